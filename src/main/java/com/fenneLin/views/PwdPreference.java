package com.fenneLin.views;

import android.content.Context;
import android.preference.DialogPreference;
import android.view.View;
import android.widget.EditText;

import com.fenneLin.activityOff.R;

/**
 * Password dialog with the current and the new password. On confirm the listener gets both texts
 * as String[]{current, new}; only a hash handed to setPassword is ever stored.
 */
public class PwdPreference extends DialogPreference {
    private EditText currentEdit;
    private EditText newEdit;

    public PwdPreference(Context ctx) {
        super(ctx);
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
        currentEdit = (EditText) view.findViewById(R.id.pwd_old_et);
        newEdit = (EditText) view.findViewById(R.id.pwd_new_et);
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        if (positiveResult) {
            callChangeListener(new String[] { currentEdit.getText().toString(),
                    newEdit.getText().toString() });
        }
    }

    public void setPassword(String sha1hex) {
        persistString(sha1hex);
    }
}
