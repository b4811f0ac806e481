/*
 * Handles taps in the bookmark list and returns the chosen folder to the caller. Positions 0 to 3
 * are fixed locations under the storage root, and later positions are stored bookmarks. A usable
 * folder goes back through the launching intent with RESULT_OK and the activity finishes; a
 * missing bookmark folder opens a dialog whose buttons create it or drop the record.
 */
package com.fenneLin.activityOff;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.fenneLin.application.StorageManager;

import java.io.File;
import java.util.Map;

final class MarkItemClickListener implements AdapterView.OnItemClickListener {
    final FilePathMarkManager manager;

    MarkItemClickListener(FilePathMarkManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String path;
        // mkdir's result is ignored: it is false when the folder already exists, and the path is
        // returned either way.
        if (position == 3) {
            path = StorageManager.getInstance().storagePath + "/download";
            new File(path).mkdir();
        } else if (position == 0) {
            path = StorageManager.getInstance().storagePath;
        } else if (position == 1) {
            path = StorageManager.getInstance().storagePath + "/bluetooth";
            new File(path).mkdir();
        } else if (position == 2) {
            path = StorageManager.getInstance().storagePath + "/pictures";
            new File(path).mkdir();
        } else {
            // Bookmark row maps carry the folder under the key path.
            Map<String, Object> entry = (Map) manager.bookmarks.get(position);
            path = entry.get("path").toString();
            File dir = new File(path);
            if (!dir.exists()) {
                new AlertDialog.Builder(manager)
                        .setTitle(R.string.app_title)
                        .setMessage("该目录不存在或已移除，是否创建？")
                        .setPositiveButton("创建目录", new CreateDirListener(this, dir, path))
                        .setNegativeButton("删除记录", new RemoveMarkListener(this, position))
                        .create().show();
                // Null keeps the activity open; the dialog buttons complete the choice.
                path = null;
            }
        }
        if (path != null) {
            Intent result = manager.getIntent();
            result.putExtra(null, path);
            manager.setResult(Activity.RESULT_OK, result);
            manager.finish();
        }
    }
}
