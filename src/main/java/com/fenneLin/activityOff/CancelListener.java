/*
 * Cancel button of the delete confirmation dialog; it adds nothing to the closing that AlertDialog
 * performs on its own.
 */
package com.fenneLin.activityOff;

import android.content.DialogInterface;

final class CancelListener implements DialogInterface.OnClickListener {
    final ResultActionListener owner;

    CancelListener(ResultActionListener owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
