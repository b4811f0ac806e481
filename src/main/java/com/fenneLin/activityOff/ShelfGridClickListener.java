/*
 * Handles taps on shelf grid items. In check mode the tap marks or unmarks the book. Otherwise it
 * looks up the entry's file and reports a missing file through a dialog. An existing file gets a
 * reader picked from its stored file type or, for other types, from the content type UmdReader
 * reports after opening it.
 */
package com.fenneLin.activityOff;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.fenneLin.chapter.UmdReader;
import com.fenneLin.service.ActivityStack;

import java.io.File;
import java.util.Map;

/**
 * Tap handling for this list: in check mode it toggles selection, otherwise it opens the book by
 * format.
 */
final class ShelfGridClickListener implements AdapterView.OnItemClickListener {
	final Bookshelf shelf;

	ShelfGridClickListener(Bookshelf shelf) {
		this.shelf = shelf;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		if (shelf.checkMode) {
			Bookshelf.toggleItemCheck(shelf, position);
		} else {
			// The position indexes shelf.books directly, so that list must be in the same order as
			// the grid's adapter.
			Map item = (Map) (shelf.books.get(position));
			String filePath = (String) (item.get("file_fullname"));
			File file = new File(filePath);
			if (!file.exists()) {
				Bookshelf.showMissingBookDialog(shelf, position);
			} else {
				// txt and epub go straight to the text reader. Other files open only if
				// UmdReader.open returns 0.
				int fileType = (Integer)item.get("file_type");
				// For example, a book whose file_type equals R.drawable.epub opens in TextReader
				// under the filename key and never reaches UmdReader.
				if (fileType == R.drawable.txt || fileType == R.drawable.epub) {
					Bundle bundle = new Bundle();
					bundle.putString("filename", filePath);
					ActivityStack.getInstance()
							.launchActivity(TextReader.class, bundle);
				} else if (UmdReader.getInstance().open(filePath) == 0) {
					// Type 1 UMD is text and type 2 is cartoon; the cartoon reader receives the
					// path under a null key. Any other type shows a toast.
					if (UmdReader.getInstance().contentType == 1) {
						Bundle bundle = new Bundle();
						bundle.putString("filename", filePath);
						ActivityStack.getInstance().launchActivity(
								TextReader.class, bundle);
					} else if (UmdReader.getInstance().contentType == 2) {

						Bundle bundle = new Bundle();
						bundle.putString((String) null, filePath);
						ActivityStack.getInstance().launchActivity(
								ReaderOfUmdCartoon.class, bundle);
					}else{
						Toast.makeText(shelf, "不支持的UMD格式", Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}

}
