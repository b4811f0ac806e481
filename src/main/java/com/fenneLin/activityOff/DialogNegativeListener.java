package com.fenneLin.activityOff;

import android.content.DialogInterface;

final class DialogNegativeListener implements DialogInterface.OnClickListener {
    final TextReader reader;
    
    DialogNegativeListener(TextReader textReader)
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
