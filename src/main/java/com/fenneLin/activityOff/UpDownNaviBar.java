/*
 * Small activity docked near the bottom of the screen with Down and Up buttons. It shows text from
 * its launch extras with part of it colored by the skin. Each button forwards a distinct numeric
 * code through dispatchToTop. A finger lift that no button consumed closes it.
 */
package com.fenneLin.activityOff;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.fenneLin.application.SkinManager;

public class UpDownNaviBar extends BaseActivity implements View.OnClickListener{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Window attributes are set before super.onCreate and setContentView. The window is placed
		// at the bottom and lifted by the sum of the two dimension resources.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window wd = getWindow(); 
		WindowManager.LayoutParams lp = wd.getAttributes(); 
		lp.gravity = Gravity.BOTTOM;
		lp.y = getResources().getDimensionPixelOffset(R.dimen.mainview_cba_height) + getResources().getDimensionPixelOffset(R.dimen.readview_percentbar_height);
		wd.setAttributes(lp); 
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.down_up_toolbar);
		Bundle bundle = getIntent().getExtras();
		
		Button down = (Button) findViewById(R.id.ButtonDown);
		down.setOnClickListener(this);
		
		Button up = (Button) findViewById(R.id.ButtonUp);
		up.setOnClickListener(this);
		
		TextView searchKeyTv = (TextView)findViewById(R.id.searchKeyTv);
		
		// The text is read from the extras under a null key. The span runs from index 7 up to one
		// before the last character, so the text needs at least 8 characters or setSpan throws.
		SpannableStringBuilder ssb = new SpannableStringBuilder(bundle.getString(null));
		ForegroundColorSpan colorSpan = new ForegroundColorSpan(SkinManager.getInstance().toolbarTextColor);
		ssb.setSpan(colorSpan, 7, ssb.length()-1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		searchKeyTv.setText(ssb, TextView.BufferType.SPANNABLE);
	}
	
	@Override
	public void onClick(View v){
		// Down and Up send different codes; clicks from any other view are ignored.
		switch(v.getId()){
			case R.id.ButtonDown:
				dispatchToTop(30);
				break;
			case R.id.ButtonUp:
				dispatchToTop(31);
				break;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Activity.onTouchEvent only sees touches that no view consumed. Lifting the finger there
		// closes the bar, and returning true consumes every such event.
		if(event.getAction() == MotionEvent.ACTION_UP)
			finish();
		return true;
	}

}
