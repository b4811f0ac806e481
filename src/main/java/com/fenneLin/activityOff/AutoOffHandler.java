/*
 * Ticks once a minute: each message posts message 10 to the reader's timerHandler one minute
 * ahead, then has TextReader count the minute.
 */
package com.fenneLin.activityOff;

import android.os.Handler;
import android.os.Message;

final class AutoOffHandler extends Handler {
    final TextReader reader;
    
    AutoOffHandler(TextReader textReader)
    {
        super();
        reader = textReader;
    }
    
	@Override
	public final void handleMessage(Message msg)
	{
        reader.timerHandler.sendEmptyMessageDelayed(10,60000);
        TextReader.countMinute(reader);
    }
}
