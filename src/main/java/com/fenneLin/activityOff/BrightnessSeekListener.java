/*
 * Applies brightness bar moves: it updates a percentage label, saves the level as the day or night
 * setting for the current mode, and sets the window brightness.
 */
package com.fenneLin.activityOff;

import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenneLin.importer.ReaderSettings;

final class BrightnessSeekListener implements SeekBar.OnSeekBarChangeListener {
    final TextReader reader;
    private final StringBuilder textBuilder;
    private final TextView percentView;

    BrightnessSeekListener(TextReader textReader, StringBuilder builder, TextView textPercent)
    {
        reader = textReader;
        textBuilder = builder;
        percentView = textPercent;
    }
    
	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		// Keeps the builder's first 6 characters as the label prefix and replaces the rest;
		// progress 128 shows 128*100/255 = 50%.
		textBuilder.replace(6, textBuilder.length(), String.valueOf(progress*100/255) + "%");
        percentView.setText(textBuilder);
        WindowManager.LayoutParams lp = reader.getWindow().getAttributes();
        // Zero is raised to 1 after the label is written, so the label can read 0% while 1/255 is
        // saved and applied.
        if( progress <= 0 )
            progress = 1;
        if( ReaderSettings.nightMode )
            ReaderSettings.nightBrightness = progress;
        else
            ReaderSettings.brightness = progress;
        lp.screenBrightness = progress*1.0F/255.0F ;
        reader.getWindow().setAttributes(lp);
	}

	/**
	 * Touch start and stop need no work, because each change is applied as it happens.
	 */
	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) 
	{
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) 
	{
	}

}
