package com.fenneLin.activityOff;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import java.math.BigDecimal;

//阅读跳转编辑框响应
final class EditorActionListener implements TextView.OnEditorActionListener {
    final TextReader reader;
    private final EditText editText;
    private final SeekBar seekBar;

    EditorActionListener(TextReader textReader, EditText percentEdit, SeekBar percentBar)
    {
        reader = textReader;
        editText = percentEdit;
        seekBar = percentBar;
    }
    
	@Override
	public final boolean onEditorAction(TextView v, int actionId, KeyEvent event)
	{
        // Acts on the Go action or on Enter. event is null for plain IME actions.
        if ( actionId == EditorInfo.IME_ACTION_GO || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER ) )
        {
            String text = editText.getText().toString();
            // A trailing % (as TextReader writes it) is dropped; text that is not a number, such
            // as a lone dot, is taken as an empty field.
            Double value = null;
            if ( text != null && text.length() > 0 )
            {
                try { value = Double.valueOf(text.replace("%", "")); }
                catch ( NumberFormatException e ) { }
            }
            if ( value != null )
            {
                // Clamps to 0..100. Progress is value * 100, e.g. 1.5 -> 150, the same scale the
                // seek listener shows.
                if( value < 0.0 )
                    value = 0.0;
                else if( value > 100.0 )
                    value = 100.0;
                seekBar.setProgress((int)(value*100.0));
                TextReader.applyProgress(reader, value,false);
                //跳转到该百分比
                TextReader.gotoPercent(reader, value/100.0);
            }
            else
            {
                // An empty field, or text that is not a number, gets the current bar value written
                // back.
                double val = (seekBar.getProgress()*1.0/100.0);
                BigDecimal bv = new BigDecimal(val).setScale(3, BigDecimal.ROUND_HALF_UP);
                editText.setText(bv.toString());
            }
        }
        // Returning false lets default editor-action handling still run.
        return false;
    }

}
