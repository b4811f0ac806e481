/*
 * Dispatches taps on the reader's bottom menu by position. It first toggles the bottom bar, then
 * runs one action. The actions are tool item, search, jump, contents, theme, font, add bookmark,
 * bookmarks, brightness, auto-read, orientation and exit, in that order from 0 to 11.
 */
package com.fenneLin.activityOff;

import android.view.View;
import android.widget.AdapterView;

import com.fenneLin.application.MyApplication;

//菜单点击响应
final class MenuItemClickListener implements AdapterView.OnItemClickListener {
	final TextReader reader;
    
    MenuItemClickListener(TextReader textReader) 
    {
        reader = textReader;
    }
    
	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	{
		reader.toggleBottomBar();
		// Any position outside 0–11 only toggles the bar.
		switch(position)
		{
            case 0:
            {
                // Position 0 itself is passed to toggleToolItem as the item index.
                TextReader.toggleToolItem(reader, position);
            }
            break;
            case 1:
            {
                reader.showSearchDialog();
            }
            break;
            case 2:
            {
                TextReader.launchJumpDialog(reader);
            }
            break;
            case 3:
            {
                TextReader.showContents(reader);
            }
            break;
            case 4:
            {
                TextReader.showThemeDialog(reader);
            }
            break;
            case 5:
            {
                TextReader.showFontDialog(reader);
            }
            break;
            case 6:
            {
                TextReader.showAddBookmarkDialog(reader);
            }
            break;
            case 7:
            {
                TextReader.openBookmarks(reader);
            }
            break;
            case 8:
            {
                TextReader.showBrightnessDialogLater(reader);
            }
            break;
            case 9:
            {
                // While showWizard is set, the wizard's last step is shown before auto-read
                // starts.
                if(reader.showWizard)
                {
                    TextReader.showLastWizardStep(reader);
                }
                TextReader.startAutoRead(reader);
            }
            break;
            case 10:
            {
                TextReader.switchOrientation(reader);
            }
            break;
            case 11:
            {
                // With a BottomTab instance, exit goes through its confirmation, with false here
                // while ReaderHandler's message 5 passes true. Otherwise the reader finishes and
                // the application exits directly.
                if ( BottomTab.getInstance() != null )
                {
                    BottomTab.getInstance().confirmExit(reader,false);
                }
                else
                {
                    reader.finish();
                    MyApplication.getInstance().exit();
                }
            }
            break;
		}
    }

}
