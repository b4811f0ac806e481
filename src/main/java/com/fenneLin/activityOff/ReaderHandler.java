/*
 * Runs UI work posted to the reader, keyed by msg.what: search and analysis outcomes, opening
 * contents, exit, status-bar measuring and long-press timeouts. A search hit arrives as code 1,
 * with its position in arg1 and arg2. Codes 6 and 2001 both measure the status bar, and 2001 then
 * also toggles the bottom bar. Unknown codes are ignored.
 */
package com.fenneLin.activityOff;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.fenneLin.application.MyApplication;
import com.fenneLin.application.StorageManager;

final class ReaderHandler extends Handler {
    final TextReader reader;

    ReaderHandler(TextReader textReader)
    {
        super();
        reader = textReader;
    }
    
	@Override  
	public final void handleMessage(Message msg)
	{
        switch(msg.what)
        {
            case 0:
            {
                Toast.makeText(reader.getApplicationContext(), "搜索结束,找不到下一个", Toast.LENGTH_SHORT).show();
            }
            break;
            case 1:
            {
                // The page is reloaded before jumping to the hit.
                TextReader.forceReloadPage(reader);
                TextReader.gotoPosition(reader, msg.arg1, Integer.valueOf(msg.arg2));
                // searchMode 1 is set by the search dialog, so only a new search opens the results
                // list; mode 2 makes later hits just move the page.
                if ( reader.searchMode == 1 )
                {
                    reader.openSearchResults();
                }
                reader.searchMode = 2;
            }
            break;
            case 2:
            {
                reader.openContents();
            }
            break;
            case 3:
            {
                Toast.makeText(reader.getApplicationContext(), "分析结束，找不到任何有效关键字", Toast.LENGTH_SHORT).show();
            }
            break;
            case 5:
            {
                if ( BottomTab.getInstance() != null )
                {
                    // true marks an exit asked for by message 5; the menu passes false.
                    BottomTab.getInstance().confirmExit(reader,true);
                }
                else
                {
                    reader.finish();
                    MyApplication.getInstance().exit();
                }
            }
            break;
            case 6:
            case 2001:
            {
            	Rect r = new Rect();
                reader.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                // A top of 0 or less means the window frame is not measured yet.
                if ( r.top <= 0 )
                {
                    // retry a few times until the window frame is laid out, then fall back to 38
                    StorageManager.getInstance().statusBarHeight--;
                    if ( StorageManager.getInstance().statusBarHeight > -5 )
                    {
                        // A retry keeps its code, so a 2001 still toggles the bars once measured.
                        reader.mainHandler.sendEmptyMessageDelayed(msg.what, 50);
                        break;
                    }
                    StorageManager.getInstance().statusBarHeight = 38;
                }
                else
                {
                    // Once measured, the frame's top is taken as the status bar height.
                    StorageManager.getInstance().statusBarHeight = r.top;
                }
                if ( msg.what == 2001 ) {
                	reader.toggleBottomBar();
                }
            }
            break;
            case 20:
            {
                // Long-press timeout: the rest of this gesture is ignored and the settings open.
                TextReader.markTouchHandled(reader);
                reader.onLongPress();
            }
            break;
            default:
            break;
        }
    }
}
