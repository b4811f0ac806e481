/*
 * On confirm, asks AppStorage to delete the contents stored for the manager's file name and, only
 * when that succeeds, empties the in-memory list and refreshes the list view; on failure nothing
 * changes.
 */
package com.fenneLin.activityOff;

import android.content.DialogInterface;
import android.widget.BaseAdapter;

import com.fenneLin.importer.AppStorage;

final class ClearListListener implements DialogInterface.OnClickListener {
    final BookContentsManager manager;

    ClearListListener(BookContentsManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        boolean ok = AppStorage.deleteContent(this.manager.fileName, -1);
        if (ok) {
            this.manager.contents.clear();
            ((BaseAdapter) this.manager.listView.getAdapter()).notifyDataSetChanged();
        }
    }
}
