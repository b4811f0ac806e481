/*
 * Dialog button that lets the AlertDialog close and nothing more; it keeps the bookmark manager
 * but never acts on click.
 */
package com.fenneLin.activityOff;

import android.content.DialogInterface;

final class NoOpClickListener implements DialogInterface.OnClickListener {
    final FilePathMarkManager manager;

    NoOpClickListener(FilePathMarkManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
