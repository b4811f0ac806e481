/*
 * Shows a fixed joke text from the tiptoast layout and closes as soon as any touch is lifted.
 */
package com.fenneLin.activityOff;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.TextView;

public class GeneralTipToast extends BaseActivity
{
	public void onCreate(Bundle savedInstanceState) 
	{       
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The title feature is requested before super.onCreate and setContentView, as Android
		// requires.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tiptoast);
		TextView tv = (TextView)findViewById(R.id.tv_content);
		tv.setText("【开心一刻】 有一位神经病院的医生问患者：如果我把你的一只耳朵割掉，你会怎样？那位患者回答：那我会听不到。医生听了：嗯嗯，很正常。医生又问道：那如果我再把你另一只耳朵也割掉，你会怎样？那位患者回答:那我会看不到。医生开始紧张了，怎么会看不到咧？患者回答:因为眼镜会掉下来。");
	}

	/**
	 * Consumes every touch event; only ACTION_UP finishes, so a tap anywhere dismisses it.
	 */
	public boolean onTouchEvent(MotionEvent event) 
	{
		if(event.getAction() == MotionEvent.ACTION_UP)
		{
			finish();
		}
		return true;
	}
}
