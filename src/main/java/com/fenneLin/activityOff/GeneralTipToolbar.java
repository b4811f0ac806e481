/*
 * Pops up a one-row text toolbar, anchored to the bottom of the screen, with four labels: copy,
 * search, share and exit. Item clicks go to ToolbarItemClickListener, and a touch lifted outside
 * the window closes it. The window attributes are set before super.onCreate so the placement holds
 * from the first layout.
 */
package com.fenneLin.activityOff;

import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GeneralTipToolbar extends BaseActivity
{
	private GridView toolbarGrid;
	
	public void onCreate(Bundle savedInstanceState) 
	{       
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window window = getWindow();  
        WindowManager.LayoutParams wl = window.getAttributes();  
        wl.gravity = Gravity.BOTTOM;  
        // With bottom gravity, y is the offset from the bottom edge: the sum of the two bar
        // heights, so the popup sits just above those bars.
        wl.y = getResources().getDimensionPixelOffset(R.dimen.mainview_cba_height)+
        getResources().getDimensionPixelOffset(R.dimen.readview_percentbar_height);
        window.setAttributes(wl);
		
        super.onCreate(savedInstanceState);
		setContentView(R.layout.general_texttoolbar);
		
		toolbarGrid = (GridView)findViewById(R.id.tool_grid);
		String []toolText = new String[]{"复制", "搜索", "分享", "退出"};
		List<Map<String,Object>> lst = new ArrayList<Map<String,Object>>();
		int cnt = toolText.length;
		for(int i = 0; i < cnt; i++)
		{
			Map<String,Object> map = new HashMap<String, Object>();
			map.put("itemText", toolText[i]);
			lst.add(map);
		}
		ListAdapter adapter = new SimpleAdapter(this, lst, R.layout.general_texttoolbar_item,
	                new String[]{"itemText"},
	                new int[]{R.id.itemText});
		// One column per label keeps all the items in a single row; adding a label adds a column.
		toolbarGrid.setNumColumns(cnt);
		toolbarGrid.setAdapter(adapter);
		toolbarGrid.setOnItemClickListener(new ToolbarItemClickListener(this));
	}
	
	public boolean onTouchEvent(MotionEvent event)
	{
		if (event.getAction() == MotionEvent.ACTION_UP)
		{
			// Only a release that isTouchInside rejects closes the popup; touches inside are
			// consumed but do nothing.
			if(!isTouchInside(event))
			{
				finish();
			}
		}
		return true;
	}
}
