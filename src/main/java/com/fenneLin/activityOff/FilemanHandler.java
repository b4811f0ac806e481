/*
 * Turns the msg.what codes posted to it into UI actions. Codes 0 and 1 show short toasts, 2 opens
 * the FileSearchResult activity through ActivityStack, and any other code is ignored.
 */
package com.fenneLin.activityOff;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.fenneLin.service.ActivityStack;

final class FilemanHandler extends Handler {
		
		/**
		 * The no-argument Handler constructor binds to the looper of the constructing thread.
		 * Fileman must create it on the UI thread so these toasts and launches run there.
		 */
		FilemanHandler(Fileman fileman) {
			super();
			this.fileman = fileman;
		}

		public final void handleMessage(Message msg)
        {
            switch(msg.what)
            {
            default:
                break;

            case 0:
                Toast.makeText(fileman.getApplicationContext(), "\u641C\u7D22\u5B8C\u6210,\u627E\u4E0D\u5230\u7B26\u5408\u7684\u6587\u4EF6", Toast.LENGTH_SHORT).show();
                break;

            case 1:
                Toast.makeText(fileman.getApplicationContext(), "\u6B63\u5219\u8868\u8FBE\u5F0F\u8BED\u6CD5\u9519\u8BEF", Toast.LENGTH_SHORT).show();
                break;

            case 2:
                ActivityStack.getInstance().launchAndReturnCurrent(com.fenneLin.activityOff.FileSearchResult.class);
                break;
            }
        }
		
		final Fileman fileman;
}
