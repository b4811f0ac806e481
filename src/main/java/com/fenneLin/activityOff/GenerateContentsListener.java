/*
 * Dialog button handler bound to one text reader; a click on any button it is set on builds that
 * reader's table of contents.
 */
package com.fenneLin.activityOff;

import android.content.DialogInterface;

final class GenerateContentsListener implements DialogInterface.OnClickListener {
    final TextReader reader;

    GenerateContentsListener(TextReader textReader)
    {
        reader = textReader;
    }
    
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
        // The confirm button generates the table of contents.
        TextReader.generateContents(reader);
    }

}
