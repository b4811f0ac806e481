/*
 * Dialog button handler bound to one text reader; whichever button it is attached to, a click
 * opens that reader's colour picker.
 */
package com.fenneLin.activityOff;

import android.content.DialogInterface;

final class CustomColorListener implements DialogInterface.OnClickListener {
    final TextReader reader;
    
    CustomColorListener(TextReader textReader)
    {
        reader = textReader;
    }
    
	@Override
	public final void onClick(DialogInterface dialog, int which) 
	{
        // The custom button opens the colour picker.
        TextReader.openColorPicker(reader);
    }

}
