package com.fenneLin.activityOff;

import android.content.DialogInterface;

final class DialogPositiveListener implements DialogInterface.OnClickListener {
    final TextReader reader;
    
    DialogPositiveListener(TextReader textReader)
    {
        reader = textReader;
    }
    
	@Override
	public final void onClick(DialogInterface dialog, int which) 
	{
        // The neutral button saves the current colours as a theme.
        TextReader.saveCurrentTheme(reader);
    }

}
