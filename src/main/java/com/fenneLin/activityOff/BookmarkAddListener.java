/*
 * Saves a bookmark from the name dialog of the text reader. On confirm it takes the typed name and
 * stores it as the text of the segment that was captured when the dialog was built. The segment is
 * then recorded under the current book, and a toast confirms it.
 */
package com.fenneLin.activityOff;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import com.fenneLin.R;
import com.fenneLin.chapter.Segment;
import com.fenneLin.importer.AppStorage;
import com.fenneLin.util.TextMatcher;

import java.io.File;

final class BookmarkAddListener implements DialogInterface.OnClickListener {
    final TextReader reader;
    private final EditText editText;
    private final Segment segment;

    BookmarkAddListener(TextReader textReader, EditText nameEdit, final Segment position)
    {
        reader = textReader;
        editText = nameEdit;
        segment = position;
    }
    
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
        String val = editText.getText().toString();
        // Empty input adds nothing.
        if( val != null && val.length() > 0 )
        {
            // Whitespace is stripped before the text is stored on the segment.
            val = TextMatcher.removeWhitespace(val);
            // The segment object itself is changed, so any other holder of the same segment sees
            // the new text too.
            segment.text = val;
            // Filed under the book's file name without its directory.
            AppStorage.addBookmark(new File(reader.filePath).getName(), segment);
            Toast.makeText(reader.getBaseContext(), R.string.add_success, Toast.LENGTH_SHORT).show();
        }
    }

}
