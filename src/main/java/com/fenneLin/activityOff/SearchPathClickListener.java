/*
 * Click handler on the bookshelf that opens FilePathSelect and waits for its result. The shelf's
 * result callback must check for the same request code, 100, to pick up the chosen path.
 */
package com.fenneLin.activityOff;

import android.content.Intent;
import android.view.View;

final class SearchPathClickListener implements View.OnClickListener{
	final Bookshelf shelf;
	SearchPathClickListener(Bookshelf shelf){
		this.shelf = shelf;
	}
	@Override
	public void onClick(View v) {
		// Request code 100 lets the returned path selection be told apart from other results. It is
		// started from the shelf itself, so the result comes back to the shelf and not to whichever
		// tab activity is on top of the stack.
		shelf.startActivityForResult(new Intent(shelf, FilePathSelect.class), 100);
	}

}
