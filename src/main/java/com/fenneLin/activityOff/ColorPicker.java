/*
 * Lets the user edit a text or background color through three RGB edits and a color view, pushing
 * each change to the previous activity on ActivityStack, which must be a TextReader. Starting
 * colors arrive as an int array extra under a null key: [0] is text, [1] is background. The radio
 * group chooses which of the two a change targets. Text watchers route edits into updateFromEdit,
 * the color view calls onColorChanged, and both end in applyColor. The buttons dispatch a code to
 * the top activity and finish, and onDestroy then dispatches 21 on every close.
 */
package com.fenneLin.activityOff;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.fenneLin.service.ActivityStack;
import com.fenneLin.views.OnColorChangedListener;
import com.fenneLin.views.UniversalColorView;

public class ColorPicker extends BaseActivity implements android.view.View.OnClickListener, android.view.View.OnTouchListener, OnColorChangedListener {

	EditText redEdit;
	EditText greenEdit;
	EditText blueEdit;
	RadioGroup colorTypeGroup;
	UniversalColorView colorView;
	/**
	 * Last value applied to each target; only textColor is shown at start.
	 */
	int textColor;
	int bgColor;

	// Reads the RGB edits (clamped to 255, an emptied edit becomes 0) and applies the resulting color
	static void updateFromEdit(ColorPicker picker, View v){
		// blue starts at 255, so an over-range blue entry yields 255, matching the red and green
		// clamps.
		int blue = 255;
		if(v == picker.redEdit && picker.redEdit.getText().length() <= 0)
			picker.redEdit.setText("0");
		else if(v == picker.greenEdit && picker.greenEdit.getText().length() <= 0)
			picker.greenEdit.setText("0");
		else if(v == picker.blueEdit && picker.blueEdit.getText().length() <= 0)
			picker.blueEdit.setText("0");
		// Each edit must hold a plain integer by now; Integer.parseInt throws on anything else.
		int red = Integer.parseInt(picker.redEdit.getText().toString());
		if(red > 255){
			picker.redEdit.setText(String.valueOf(255));
			red = 255;
		}
		int green = Integer.parseInt(picker.greenEdit.getText().toString());
		if(green > 255){
			picker.greenEdit.setText(String.valueOf(255));
			green = 255;
		}
		int blueValue = Integer.parseInt(picker.blueEdit.getText().toString());
		if(blueValue > 255)
			picker.blueEdit.setText(String.valueOf(255));
		else
			blue = blueValue;
		// Example: red 18, green 52, blue 86 give 0xFF123456, with alpha forced opaque.
		int color = red << 16 | green << 8 | blue | 0xFF000000;
		if(picker.colorTypeGroup.getCheckedRadioButtonId() == R.id.textcolor_radio)
			picker.textColor = color;
		else
			picker.bgColor = color;
		picker.colorView.setColor(color);
		picker.applyColor(color);
	}

	final void applyColor(int color){
		// True means the text color is the target; the same flag goes to setThemeColor.
		boolean fgOrBk = colorTypeGroup.getCheckedRadioButtonId() == R.id.textcolor_radio;
		if(fgOrBk)
			textColor = color;
		else
			bgColor = color;
		// The instance is discarded. The cast requires the activity below this one to be a
		// TextReader, or it throws ClassCastException.
		ActivityStack.getInstance();
		((TextReader)ActivityStack.peekPrevious()).setThemeColor(fgOrBk, color);
	}
	
	final void showColor(int color){
		// Example: 0xFF123456 fills the edits with 18, 52 and 86; alpha is dropped.
		redEdit.setText(String.valueOf((color >> 16) & 0xFF));
		greenEdit.setText(String.valueOf((color >> 8) & 0xFF));
		blueEdit.setText(String.valueOf(color & 0xFF));
	}
	
	@Override
	public final void onColorChanged(int newColor){
		showColor(newColor);
		applyColor(newColor);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.readbgBtn)
			dispatchToTop(22);
		else if(id == R.id.applyBtn)
			dispatchToTop(20);
		else if(id == R.id.cancelBtn)
			dispatchToTop(21);
		// Reached for any click routed here, so each of the three buttons closes the picker after
		// its dispatch.
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.colorpicker);
		// Requires extras with an int array of at least two entries under the null key.
		int[] param = getIntent().getExtras().getIntArray(null);
		textColor = param[0];
		bgColor = param[1];
		redEdit = (EditText) findViewById(R.id.colorEditText_R);
		redEdit.setOnTouchListener(this);
		greenEdit = (EditText) findViewById(R.id.colorEditText_G);
		greenEdit.setOnTouchListener(this);
		blueEdit = (EditText) findViewById(R.id.colorEditText_B);
		blueEdit.setOnTouchListener(this);
		colorTypeGroup = (RadioGroup)findViewById(R.id.colortype_rg);
		colorView = (UniversalColorView)findViewById(R.id.colorview);
		// The color view and edits both start on the text color.
		colorView.init(this, textColor);
		// Filled before the watchers are attached, so this initial text does not trigger
		// updateFromEdit.
		showColor(textColor);
		redEdit.addTextChangedListener(new RedTextWatcher(this));
		greenEdit.addTextChangedListener(new GreenTextWatcher(this));
		blueEdit.addTextChangedListener(new BlueTextWatcher(this));
		// Taking focus here keeps the edits from starting focused.
		colorTypeGroup.requestFocus();
		colorTypeGroup.setOnCheckedChangeListener(new ColorTargetListener(this));
		((Button)findViewById(R.id.applyBtn)).setOnClickListener(this);
		((Button)findViewById(R.id.cancelBtn)).setOnClickListener(this);
		((Button)findViewById(R.id.readbgBtn)).setOnClickListener(this);
	}
	
	@Override
	protected void onDestroy() {
		// Sent on every destroy, so applying sends 20 and then 21.
		dispatchToTop(21);
		super.onDestroy();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Consuming the touch skips the edit's own touch handling. That is why focus, select-all
		// and the soft keyboard are requested by hand; select-all lets typing replace the old
		// value.
		boolean vRet = false;
		if(v == redEdit){
			redEdit.requestFocus();
			redEdit.selectAll();
			((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE)).showSoftInput(redEdit, 0);
			vRet = true;
		}else if(v == greenEdit){
			greenEdit.requestFocus();
			greenEdit.selectAll();
			((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE)).showSoftInput(greenEdit, 0);
			vRet = true;
		}else if(v == blueEdit){
			blueEdit.requestFocus();
			blueEdit.selectAll();
			((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE)).showSoftInput(blueEdit, 0);
			vRet = true;
		}
		return vRet;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Keys not taken by the focused view, Back included, are swallowed, so only the buttons
		// close the picker.
		return true;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches that no view consumed end here and are swallowed.
		return true;
	}
}
