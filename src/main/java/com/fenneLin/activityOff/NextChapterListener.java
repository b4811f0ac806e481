/*
 * Moves to the next chapter mark and reports jumpToMark's result. Integer.MAX_VALUE means the last
 * chapter is already reached, and 0 means the book has no contents. Any other value means a jump
 * happened.
 */
package com.fenneLin.activityOff;

import android.view.View;
import android.widget.Toast;

//下一章按钮响应
final class NextChapterListener implements View.OnClickListener {
    final TextReader reader;

    NextChapterListener(TextReader textReader)
    {
        reader = textReader;
    }
    
	@Override
	public final void onClick(View v) 
	{
        int status = reader.jumpToMark(true);
        if( status == Integer.MAX_VALUE )
        {
        	Toast.makeText(reader, "已到最后一章", Toast.LENGTH_SHORT).show();
        }
        else if( status == 0 )
        {
        	Toast.makeText(reader, "本书目录不存在,TXT格式书籍请先智能生成目录", Toast.LENGTH_SHORT).show();
        }
        else
        {
            // Only a completed jump refreshes the progress display.
            TextReader.applyProgress(reader, Double.NEGATIVE_INFINITY, true);
        }
    }

}
