/*
 * Handles taps on rows of the shelf list with the same steps as the grid handler. shelf.books is
 * read by position, and the shared UmdReader instance must be opened on the file before its
 * contentType is read, because that value decides between the text and the cartoon reader.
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
 * In check mode a tap toggles selection. Otherwise it opens the book, or passes a file that no
 * longer exists to showMissingBookDialog.
 */
final class ShelfListClickListener implements AdapterView.OnItemClickListener {
	final Bookshelf shelf;
	ShelfListClickListener(Bookshelf shelf){
		this.shelf = shelf;
	}
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		if (shelf.checkMode) {
			Bookshelf.toggleItemCheck(shelf, position);
		} else {
			Map item = (Map) (shelf.books.get(position));
			String filePath = (String) (item.get("file_fullname"));
			// Only existence is checked, so a path that now names a directory still goes on to the
			// readers.
			File file = new File(filePath);
			if (!file.exists()) {
				Bookshelf.showMissingBookDialog(shelf, position);
			} else {
				// The cast unboxes, so a missing or non-Integer file_type throws here.
				int fileType = (Integer)item.get("file_type");
				// txt and epub open in the text reader. Everything else is tried as UMD, and
				// nothing happens if open does not return 0.
				if (fileType == R.drawable.txt || fileType == R.drawable.epub) {
					Bundle bundle = new Bundle();
					bundle.putString("filename", filePath);
					ActivityStack.getInstance()
							.launchActivity(TextReader.class, bundle);
				} else if (UmdReader.getInstance().open(filePath) == 0) {
					// UMD content type 1 opens in the text reader and 2 in the cartoon reader,
					// which gets the path under a null key. Other types only show a toast.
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
					} else {
						Toast.makeText(shelf, "不支持的UMD格式",
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	
	}

}
