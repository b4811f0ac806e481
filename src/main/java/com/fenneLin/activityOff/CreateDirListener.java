/*
 * Create button of the missing folder dialog: makes the folder with any missing parents and, only
 * if mkdirs succeeds, returns the path as RESULT_OK through the bookmark activity's launching
 * intent and finishes it.
 */
package com.fenneLin.activityOff;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import java.io.File;

final class CreateDirListener implements DialogInterface.OnClickListener {
    final MarkItemClickListener owner;
    private final File dir;
    private final String path;

    CreateDirListener(MarkItemClickListener listener, File dir, String path) {
        this.owner = listener;
        this.dir = dir;
        this.path = path;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // mkdirs also returns false when the folder already exists; then the dialog simply closes.
        if (this.dir.mkdirs()) {
            Intent result = this.owner.manager.getIntent();
            result.putExtra(null, this.path);
            this.owner.manager.setResult(Activity.RESULT_OK, result);
            this.owner.manager.finish();
        }
    }
}
