/*
 * On confirm, deletes the stored path records through AppStorage and, only if that reports
 * success, drops every bookmark after index 3 and refreshes the list view.
 */
package com.fenneLin.activityOff;

import android.content.DialogInterface;
import android.widget.BaseAdapter;

import com.fenneLin.importer.AppStorage;

final class ClearExtraMarksListener implements DialogInterface.OnClickListener {
    final FilePathMarkManager manager;

    ClearExtraMarksListener(FilePathMarkManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        boolean ok = AppStorage.deletePathRecord(-1);
        int n;
        // the first four entries are the fixed locations and stay in the list
        if (ok && (n = manager.bookmarks.size()) > 4) {
            // Removes from the end backward so no index shifts mid-loop; e.g. with 7 entries it
            // removes 6, 5 and 4 and leaves 4.
            for (int k = n - 1; k >= 4; k--) {
                manager.bookmarks.remove(k);
            }
            ((BaseAdapter) manager.listView.getAdapter()).notifyDataSetChanged();
        }
    }
}
