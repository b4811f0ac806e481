/*
 * When the jump dialog closes, drops the reader's reference to it, resets the mark index, and
 * empties the chapter marks so their memory can be reclaimed.
 */
package com.fenneLin.activityOff;

import android.content.DialogInterface;

final class ReleaseOnDismissListener implements DialogInterface.OnDismissListener {
    final TextReader reader;
    
    ReleaseOnDismissListener(TextReader textReader)
    {
        reader = textReader;
    }
    
	@Override
	public final void onDismiss(DialogInterface dialog) 
	{
		reader.jumpDialog = null;
        TextReader.resetMarkIndex(reader);
		if ( reader.marks != null ) {
			reader.marks.clear();
			TextReader.clearMarks(reader);
			System.gc();
		}

	}

}
