package com.fenneLin.activityOff;

import android.content.DialogInterface;

final class DialogCloseListener implements DialogInterface.OnClickListener {
    final TextReader reader;

    DialogCloseListener(TextReader textReader)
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
