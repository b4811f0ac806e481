/*
 * Delete record button of the missing folder dialog: removes the bookmark at the list position
 * captured when the dialog was built, through FilePathMarkManager.removeMark.
 */
package com.fenneLin.activityOff;

import android.content.DialogInterface;

final class RemoveMarkListener implements DialogInterface.OnClickListener {
    final MarkItemClickListener owner;
    private final int position;

    RemoveMarkListener(MarkItemClickListener listener, int position) {
        this.owner = listener;
        this.position = position;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        FilePathMarkManager.removeMark(this.owner.manager, this.position);
    }
}
