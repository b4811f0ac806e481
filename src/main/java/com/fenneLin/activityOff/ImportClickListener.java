package com.fenneLin.activityOff;

import android.view.View;

import com.fenneLin.service.ActivityStack;

final class ImportClickListener implements View.OnClickListener{
	final Bookshelf shelf;
	ImportClickListener(Bookshelf shelf){
		this.shelf = shelf;
	}
	@Override
	public void onClick(View v) {
		// Request code 100 lets the returned path selection be told apart from other results.
		ActivityStack.getInstance().launchForResult(FilePathSelect.class,
				100, null);
	}

}
