/*
 * Switches which color the picker edits: the text color radio loads textColor into the preview
 * view and the shown values, and any other checked id loads bgColor.
 */
package com.fenneLin.activityOff;

import android.widget.RadioGroup;

final class ColorTargetListener implements RadioGroup.OnCheckedChangeListener {
    final ColorPicker picker;

    ColorTargetListener(ColorPicker colorPicker) {
        this.picker = colorPicker;
    }

    @Override
    public final void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.textcolor_radio) {
            this.picker.colorView.setColor(this.picker.textColor);
            this.picker.showColor(this.picker.textColor);
        } else {
            this.picker.colorView.setColor(this.picker.bgColor);
            this.picker.showColor(this.picker.bgColor);
        }
    }
}
