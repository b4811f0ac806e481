/*
 * Watches the blue channel field of a ColorPicker and, after every edit, hands the picker and its
 * blueEdit field to ColorPicker.updateFromEdit.
 */
package com.fenneLin.activityOff;

import android.text.Editable;
import android.text.TextWatcher;

final class BlueTextWatcher implements TextWatcher {
    final ColorPicker picker;

    BlueTextWatcher(ColorPicker colorPicker) {
        this.picker = colorPicker;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        // Runs once the text has already changed, so updateFromEdit sees the final field contents.
        ColorPicker.updateFromEdit(this.picker, this.picker.blueEdit);
    }

    @Override
    public final void beforeTextChanged(CharSequence text, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence text, int start, int before, int count) {
    }
}
