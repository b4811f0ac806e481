package com.fenneLin.activityOff;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.fenneLin.importer.AppStorage;
import com.fenneLin.util.PathParts;

import java.util.Map;

/**
 * Item menu choices: 0 deletes the read record, 1 shows the file in the file manager, 2 shares it,
 * 3 does the cover action.
 */
final class ItemActionListener  implements DialogInterface.OnClickListener {
	final Bookshelf shelf;
	private final String path;
	private final int position;
	private final int coverType;
	private final Map item;

	ItemActionListener(Bookshelf shelf, String path, int position,
			int coverType, Map item) {
		this.shelf = shelf;
		this.path = path;
		this.position = position;
		this.coverType = coverType;
		this.item = item;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case 0:
			// Deletion asks first. The checkbox is handed to BookDeleteConfirmListener and is read
			// only when confirm is pressed, to decide whether the file goes too.
			View layout = LayoutInflater.from(shelf).inflate(
					R.layout.dialog_deletebooks, null);
			TextView tipTv = (TextView) layout.findViewById(R.id.tip_tv);
			String baseName = new PathParts(path).getBaseName();
			tipTv.setText("确定删除" + '"' + baseName + '"' + "的阅读记录？");
			CheckBox deleteFile = (CheckBox) layout
					.findViewById(R.id.deletebook_cb);
			new AlertDialog.Builder(shelf).setTitle(R.string.app_title)
					.setView(layout)
					.setPositiveButton(R.string.confirm, new BookDeleteConfirmListener(this, path, deleteFile,position))
					.setNegativeButton(R.string.cancel, null).create().show();
			break;
		case 1:
			Fileman.getInstance().navigateTo(Bookshelf.getBookPath(shelf, position));
			break;
		case 2:
			shelf.shareFile(path);
			break;
		case 3:
			// Type 10 stores the book's full path in coverBookPath, so the cover goes to its own
			// record, and searches covers by the book's base name.
			if (coverType == 10) {
				PathParts ppts = new PathParts(path);
				shelf.coverBookPath = path;
				Bookshelf.fetchCover(shelf, ppts.getBaseName());
			}else{	// toggle the cover display type
				// The cover type is taken from the menu's type, not from item: 0 becomes 1 and any
				// other type becomes 0, both in memory and in storage.
				int displayType = (coverType == 0) ? 1
						: 0;
				item.put("cover_type", displayType);
				AppStorage.updateReadRecord(path, displayType, null);
				((BaseAdapter) shelf.bookGridView.getAdapter()).notifyDataSetChanged();
			}
			break;
		default:
			break;
		}

	}

}
