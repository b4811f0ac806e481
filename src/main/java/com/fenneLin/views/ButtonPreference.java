package com.fenneLin.views;

import android.app.Dialog;
import android.content.Context;
import android.preference.DialogPreference;
import android.view.View;

import com.fenneLin.activityOff.R;

/**
 * Dialog with a backup and a restore button. A click closes the dialog and hands the listener
 * the id of the button as an Integer.
 */
public class ButtonPreference extends DialogPreference implements View.OnClickListener {

    public ButtonPreference(Context ctx) {
        super(ctx);
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
        view.findViewById(R.id.btn_sysbackup).setOnClickListener(this);
        view.findViewById(R.id.btn_sysrestore).setOnClickListener(this);
    }

    public void onClick(View v) {
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.dismiss();
        }
        callChangeListener(Integer.valueOf(v.getId()));
    }
}
