/*
 * Links the jump seek bar of the text reader to its position text field. Dragging updates the text
 * on every change, and releasing the bar moves the reader to the chosen place.
 */
package com.fenneLin.activityOff;

import android.widget.EditText;
import android.widget.SeekBar;

import java.math.BigDecimal;

//阅读跳转拖动条响应
final class PercentSeekListener implements SeekBar.OnSeekBarChangeListener {
    final TextReader reader;
    private final EditText editText;

    PercentSeekListener(TextReader textReader, EditText posEdit)
    {
        reader = textReader;
        editText = posEdit;
    }

	/**
	 * new BigDecimal of a double shows its binary expansion; for progress 7, 7/100.0 gives
	 * 0.07000000000000000666…, which setScale rounds to 0.070.
	 */
	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) 
	{
		// Shows progress / 100 with three decimals, e.g. 150 -> "1.500".
		BigDecimal v = new BigDecimal(progress*1.0/100.0).setScale(3, BigDecimal.ROUND_HALF_UP);
        editText.setText(v.toString());
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) 
	{
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar)
	{
        // Jumps only when the drag ends. The bar runs 0..10000 for 0..100 %, so the label is a
        // percentage and the position a fraction: 150 shows "1.500" and goes to 0.015.
        TextReader.gotoPercent(reader, seekBar.getProgress()*1.0/10000.0);
        // applyProgress runs only after gotoPercent has moved the reader.
        TextReader.applyProgress(reader, Double.NEGATIVE_INFINITY,false);
	}
}
