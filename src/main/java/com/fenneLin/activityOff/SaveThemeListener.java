/*
 * Dialog button handler bound to one text reader; a click on the button it is attached to stores
 * that reader's current colours as a theme.
 */
package com.fenneLin.activityOff;

import android.content.DialogInterface;

final class SaveThemeListener implements DialogInterface.OnClickListener {
    final TextReader reader;
    
    SaveThemeListener(TextReader textReader)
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
