/*
 * Applies a tapped theme to the settings of the active mode, day or night, then refreshes the
 * reader's colors. Each item is a map with textcolor, usebgcolor, bgimage and bgcolor. When
 * usebgcolor is false the image path is stored; otherwise the solid color is stored. Rows whose
 * caption contains 不存在 are only logged.
 */
package com.fenneLin.activityOff;

import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenneLin.importer.ReaderSettings;
import com.fenneLin.util.LogWriter;

import java.util.Map;

final class ThemeClickListener implements AdapterView.OnItemClickListener {
    final TextReader reader;

    ThemeClickListener(TextReader textReader)
    {
        reader = textReader;
    }
	@SuppressWarnings("unchecked")
	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	{
        // Each row must be a RelativeLayout whose first child is the caption TextView; any other
        // layout throws ClassCastException.
        RelativeLayout rl = (RelativeLayout)view;
        TextView tv = (TextView) rl.getChildAt(0);
        if( tv.getText().toString().contains("不存在") )
            LogWriter.logDebug("该主题背景图不存在");
        else
        {
            Map<String,Object> item = (Map<String,Object>)parent.getAdapter().getItem(position);
            if( ReaderSettings.nightMode )
            {
                // Only one background field is written; the other keeps its old value, and the
                // use-image flag records which one applies.
                ReaderSettings.nightTextColor = (Integer)item.get("textcolor");
                ReaderSettings.nightUseImgBg = !(Boolean)item.get("usebgcolor");
                if( ReaderSettings.nightUseImgBg )
                {
                    ReaderSettings.nightReadBgImg = item.get("bgimage").toString();
                }
                else
                    ReaderSettings.nightBgColor = (Integer)item.get("bgcolor");
            }
            else
            {
                ReaderSettings.textColor = (Integer)item.get("textcolor");
                ReaderSettings.useImgBg = !(Boolean)item.get("usebgcolor");
                if( ReaderSettings.useImgBg )
                {
                    ReaderSettings.readBgImg = item.get("bgimage").toString();
                }
                else
                    ReaderSettings.bgColor = (Integer)item.get("bgcolor");
            }
            // Redraws with the new colors after the settings are written.
            TextReader.refreshColorMode(reader);
        }

    }

}
