/*
 * Confirm button of an exit dialog: finishes the bottom tab activity first, then asks the
 * application object to exit.
 */
package com.fenneLin.activityOff;

import android.content.DialogInterface;

import com.fenneLin.application.MyApplication;

final class ExitDialogListener implements DialogInterface.OnClickListener {
    final BottomTab tab;

    ExitDialogListener(BottomTab tab) {
        this.tab = tab;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        tab.finish();
        MyApplication.getInstance().exit();
    }
}
