/*
 * Handles the auto-brightness switch. It stores the choice in ReaderSettings and disables the
 * manual brightness bar while auto is on. It then writes the window's screenBrightness: either
 * control goes back to the system, or the saved day or night level is restored.
 */
package com.fenneLin.activityOff;

import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.SeekBar;

import com.fenneLin.importer.ReaderSettings;

//自动亮度开关
final class AutoBrightnessListener implements CompoundButton.OnCheckedChangeListener {
    final TextReader reader;
    private final SeekBar seekBar;

    AutoBrightnessListener(TextReader textReader, SeekBar seekBrightness)
    {
        reader = textReader;
        seekBar = seekBrightness;
    }
    
	@Override
	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		ReaderSettings.autoBrightness = isChecked;
		seekBar.setEnabled(!isChecked);
		WindowManager.LayoutParams lp;
		if ( isChecked ) {
			lp = reader.getWindow().getAttributes();
			// BRIGHTNESS_OVERRIDE_NONE drops the window override, so the system brightness applies
			// again.
			lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
		} else {
			lp = reader.getWindow().getAttributes();
			// Saved levels are 0–255 and the window takes 0–1; for example, a level of 128 gives
			// 128/255, about 0.50.
			if( ReaderSettings.nightMode )
				lp.screenBrightness = ReaderSettings.nightBrightness*1.0F/255.0F ;
			else
				lp.screenBrightness = ReaderSettings.brightness*1.0F/255.0F ;
		}
		reader.getWindow().setAttributes(lp);
	}

}
