/*
 * Applies a choice from the font list. Entry 0 means the default typeface; any other entry loads
 * the file at prefix plus name. After either change, the view returns to the reader's saved
 * character position and redraws.
 */
package com.fenneLin.activityOff;

import android.content.DialogInterface;

import com.fenneLin.importer.ReaderSettings;

final class FontChoiceListener implements DialogInterface.OnClickListener {
    final TextReader reader;
    private final String[] names;
    private final String prefix;

    FontChoiceListener(TextReader textReader, String[] fileNames, String filePrefix)
    {
        reader = textReader;
        names = fileNames;
        prefix = filePrefix;

    }
    
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
        if( which == 0 )
        {
            // An empty fontName means the default is already in use, so nothing is reloaded.
            if( ReaderSettings.fontName.length() > 0 )
            {
                ReaderSettings.fontName = "";
                reader.readView.setTypefaceFromFile(null, true);
                // Jumping back to charPosition after the typeface change resumes reading at the
                // same character once the new font reflows the pages.
                reader.readView.jumpToOffset(reader.charPosition);
                reader.readView.refreshPage();
            }
        }
        else if( !ReaderSettings.fontName.equalsIgnoreCase(names[which]) )
        {
            ReaderSettings.fontName = names[which];
            reader.readView.setTypefaceFromFile(prefix+names[which], true);
            reader.readView.jumpToOffset(reader.charPosition);
            reader.readView.refreshPage();
        }
    }

}
