/*
 * Accepts file names ending in .ttf, in any letter case, with at least one character before the
 * extension.
 */
package com.fenneLin.activityOff;

import java.io.File;
import java.io.FilenameFilter;

//找到所有ttf字体
final class TtfFileFilter implements FilenameFilter {
    final TextReader reader;
    int nameLength;

    TtfFileFilter(TextReader textReader) 
    {
        reader = textReader;
    }
    
	@Override
	public final boolean accept(File dir, String filename)
	{
        nameLength = filename.length();
        // nameLength > 4 rejects a bare ".ttf"; for example, Song.TTF has length 8 and passes.
        return (nameLength > 4 && filename.substring(nameLength-4).equalsIgnoreCase(".ttf"));
    }
}
