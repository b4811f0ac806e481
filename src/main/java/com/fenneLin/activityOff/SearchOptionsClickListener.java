package com.fenneLin.activityOff;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.RadioGroup;

final class SearchOptionsClickListener implements android.content.DialogInterface.OnClickListener {

	SearchOptionsClickListener(Fileman fileman, EditText edittext, RadioGroup radiogroup, RadioGroup radiogroup1) {
		this.fileman = fileman;
		input = edittext;
		patternTypeGroup = radiogroup;
		rangeGroup = radiogroup1;
	}

	public final void onClick(DialogInterface dialog, int which) {
		String searchText = input.getText().toString();
		// Empty text leaves the previous searchPattern and results untouched.
		if(searchText != null && searchText.length() > 0) {
			// searchPattern is cleared and refilled in place, so every holder of this builder sees
			// the new text.
			fileman.searchPattern.setLength(0);
			fileman.searchPattern.append(searchText);
			// radio1 means a regular expression (else '*' wildcards) and radio3 the whole card (else
			// the current directory). Any other checked button, or none (-1), counts as false.
			boolean useRegex = patternTypeGroup.getCheckedRadioButtonId() == R.id.radio1;
			boolean wholeCard = rangeGroup.getCheckedRadioButtonId() == R.id.radio3;
			Fileman.startSearch(fileman, searchText, wholeCard, useRegex);
		}
	}

	final Fileman fileman;
	private final EditText input;
	private final RadioGroup patternTypeGroup;
	private final RadioGroup rangeGroup;


}
