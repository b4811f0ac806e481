/*
 * Makes any touch on the jump-percent field focus it, select all its text so typing replaces it,
 * and show the soft keyboard.
 */
package com.fenneLin.activityOff;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

//阅读跳转编辑框响应
final class EditTouchListener implements View.OnTouchListener {
	final TextReader reader;
	private final EditText editText;
	
	EditTouchListener(TextReader textReader, EditText percentEdit)
	{
		reader = textReader;
		editText = percentEdit;
	}
	
	@Override
	public final boolean onTouch(View v, MotionEvent event)
	{
		editText.requestFocus();
		editText.selectAll();
		((InputMethodManager)reader.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(editText, 0);
		// Returning true consumes the touch, so the EditText's own touch handling does not run
		// afterward.
		return true;
	}

}
