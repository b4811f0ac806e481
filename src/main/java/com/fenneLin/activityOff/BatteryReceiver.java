/*
 * Receives battery broadcasts and passes the charge to the reading view as a whole percentage.
 */
package com.fenneLin.activityOff;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

//显示电池电量变化
final class BatteryReceiver extends BroadcastReceiver {
    final TextReader reader;

    BatteryReceiver(TextReader textReader)
    {
        super();
        reader = textReader;
    }
    
	@Override
	public final void onReceive(Context context, Intent intent)
	{
        int level = intent.getIntExtra("level", 0);
        int scale = intent.getIntExtra("scale", 100);
        // Integer division truncates: level 37 of scale 50 gives 3700/50 = 74; missing extras give
        // 0 of 100, so 0.
        reader.readView.setBatteryLevel(level*100/scale);
    }

}
