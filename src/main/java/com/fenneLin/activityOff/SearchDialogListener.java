/*
 * Starts a search from the dialog's text and chosen direction.
 */
package com.fenneLin.activityOff;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.fenneLin.R;

//搜索对话框确认响应
final class SearchDialogListener implements DialogInterface.OnClickListener {
    final TextReader reader;
    private final EditText editText;
    private final RadioGroup radioGroup;

    SearchDialogListener(TextReader textReader, EditText editTextSearch, RadioGroup radioGroupDirection)
    {
        reader = textReader;
        editText = editTextSearch;
        radioGroup = radioGroupDirection;
    }
    
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
        String val = editText.getText().toString();
        // An empty query starts no search and leaves searchText unchanged.
        if( val == null || val.length() <= 0 ) return;
        reader.searchText = val;
        // Mode 1 marks a new search from the dialog: ReaderHandler opens the results list on the
        // first hit, then switches to mode 2.
        reader.searchMode = 1;
        // The direction flag is true when radio1 is checked.
        TextReader.searchAgain(reader, radioGroup.getCheckedRadioButtonId() == R.id.radio1);
    }
}
