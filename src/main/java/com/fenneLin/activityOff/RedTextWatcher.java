/*
 * Watches the red channel field of a ColorPicker and, after every edit, calls
 * ColorPicker.updateFromEdit with the picker and its redEdit field.
 */
package com.fenneLin.activityOff;

import android.text.Editable;
import android.text.TextWatcher;

final class RedTextWatcher implements TextWatcher {
    final ColorPicker picker;

    RedTextWatcher(ColorPicker picker) {
        this.picker = picker;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        // Runs after the edit is applied, so the update reads the final text.
        ColorPicker.updateFromEdit(this.picker, this.picker.redEdit);
    }

    @Override
    public final void beforeTextChanged(CharSequence text, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence text, int start, int before, int count) {
    }
}
