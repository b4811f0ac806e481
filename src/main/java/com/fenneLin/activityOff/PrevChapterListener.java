/*
 * Moves to the previous chapter mark and reports jumpToMark's result. Integer.MIN_VALUE means the
 * first page is already reached, and 0 means the book has no contents. Any other value means a
 * jump happened.
 */
package com.fenneLin.activityOff;

import android.view.View;
import android.widget.Toast;

//上一章按钮响应
final class PrevChapterListener implements View.OnClickListener {
    final TextReader reader;

    PrevChapterListener(TextReader textReader)
    {
        reader = textReader;
    }
    
	@Override
	public final void onClick(View v) 
	{
        int status = reader.jumpToMark(false);
        if( status == Integer.MIN_VALUE )
        {
        	Toast.makeText(reader, "已到本书首页", Toast.LENGTH_SHORT).show();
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
