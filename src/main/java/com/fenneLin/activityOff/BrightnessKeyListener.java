/*
 * Lets the volume keys move the brightness bar in steps of 5 while its dialog is open, through
 * setProgress, so whatever listens to the bar applies the new value.
 */
package com.fenneLin.activityOff;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.SeekBar;

import com.fenneLin.importer.ReaderSettings;

//按音量键调节亮度
final class BrightnessKeyListener implements DialogInterface.OnKeyListener {
    final TextReader reader;
    private final SeekBar seekBar;

    BrightnessKeyListener(TextReader textReader, SeekBar seekBrightness)
    {
        reader = textReader;
        seekBar = seekBrightness;
    }
    
	@Override
	public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
	{
		// Back is left unhandled so it still reaches the dialog.
		if ( keyCode == KeyEvent.KEYCODE_BACK )
			return false;
		int ac = event.getAction();
		// Only key-down events act; other actions, and every key while auto-brightness is on, are
		// consumed without effect.
		if ( ac != KeyEvent.ACTION_DOWN || ReaderSettings.autoBrightness )
			return true;
		int val = seekBar.getProgress();
		if ( keyCode == KeyEvent.KEYCODE_VOLUME_DOWN ) {
			// Clamped to 0..max; for example, from 3, volume down gives -2, which becomes 0.
			val -= 5;
			if ( val < 0 )
				val = 0;
			seekBar.setProgress(val);
		} else if ( keyCode == KeyEvent.KEYCODE_VOLUME_UP ) {
			val += 5;
			if ( val > seekBar.getMax() )
				val = seekBar.getMax();
			seekBar.setProgress(val);
		}
		return true;
	}
}
