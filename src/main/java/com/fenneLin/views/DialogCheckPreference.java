package com.fenneLin.views;

import android.content.Context;
import android.preference.DialogPreference;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.fenneLin.activityOff.R;
import com.fenneLin.importer.ReaderSettings;

/**
 * Dialog of the smart layout check boxes. Each toggle hands the CheckBox itself to the listener,
 * which tells them apart by id.
 */
public class DialogCheckPreference extends DialogPreference implements
        CompoundButton.OnCheckedChangeListener {

    public DialogCheckPreference(Context ctx) {
        super(ctx);
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
        bindCheckBox(view, R.id.prgind_cb, ReaderSettings.paragraphIndent);
        bindCheckBox(view, R.id.err_break_cb, ReaderSettings.removeErrBreak);
        bindCheckBox(view, R.id.filtersp_cb, ReaderSettings.filterSpLine);
    }

    private void bindCheckBox(View view, int id, boolean checked) {
        CheckBox cb = (CheckBox) view.findViewById(id);
        // checked before the listener is set, so showing the dialog changes nothing
        cb.setChecked(checked);
        cb.setOnCheckedChangeListener(this);
    }

    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        callChangeListener(button);
    }
}
