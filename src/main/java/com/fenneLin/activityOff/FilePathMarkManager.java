/*
 * Shows the saved path bookmarks from AppStorage in a themed list, with toolbar buttons to go back
 * or to clear all custom marks after a confirmation dialog. Rows come from MarkAdapter wrapped in
 * ItemAdapter, taps go to MarkItemClickListener, and removeMark keeps the list and storage in
 * step. The back key, the back button and a tap outside the window all finish with
 * RESULT_CANCELED.
 */
package com.fenneLin.activityOff;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.fenneLin.adapter.ItemAdapter;
import com.fenneLin.application.SkinManager;
import com.fenneLin.importer.AppStorage;

import java.util.List;

public class FilePathMarkManager extends BaseActivity implements View.OnClickListener {
	private Button clearButton;
	private Button backButton;
	ListView listView;
	List bookmarks;

	/**
	 * List row position maps to storage record position minus 4, so row 5 deletes record 1. The
	 * row is removed only if storage reports success, so the list never drops a mark that is still
	 * stored.
	 */
	static void removeMark(FilePathMarkManager manager, int position) {
		if (AppStorage.deletePathRecord(position - 4)) {
			manager.bookmarks.remove(position);
			((BaseAdapter) manager.listView.getAdapter()).notifyDataSetChanged();
		}
	}

	@Override
	public final void applyTheme()
	{
		View toolbar = findViewById(R.id.title_text_container);
		toolbar.setBackgroundDrawable(SkinManager.getInstance().getDrawable(0));
		TextView title = (TextView)toolbar.findViewById(R.id.title_tv);
		title.setTextColor(SkinManager.getInstance().colors[0]);
		backButton.setBackgroundDrawable(SkinManager.getInstance().getDrawable(9));
		backButton.setTextColor(SkinManager.getInstance().colors[1]);
		clearButton.setBackgroundDrawable(SkinManager.getInstance().getDrawable(9));
		clearButton.setTextColor(SkinManager.getInstance().colors[1]);
		findViewById(R.id.listLinearLayout).setBackgroundDrawable(SkinManager.getInstance().getDrawable(1));
	}
	@Override
	public void onClick(View v) {
		if(v == backButton)
		{
			setResult(RESULT_CANCELED);
			finish();
		}
		else if(v == clearButton)
		{
	    	// Nothing is cleared here; the dialog's confirm button hands off to
	    	// ClearExtraMarksListener.
	    	new AlertDialog.Builder(this)
			.setTitle(R.string.app_title)
		    .setMessage("确定删除全部自定义书签？")
            .setPositiveButton(R.string.confirm, new ClearExtraMarksListener(this))
            .setNegativeButton(R.string.cancel, new NoOpClickListener(this))
			.create().show();
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.filepathmanager);
        TextView titleTv = (TextView)findViewById(R.id.title_tv);
        titleTv.setText("快捷目录");
		backButton = (Button)findViewById(R.id.toolbar_left_btn);
		backButton.setOnClickListener(this);
		clearButton = (Button)findViewById(R.id.toolbar_right_btn);
		clearButton.setVisibility(View.VISIBLE);
		clearButton.setText("全部清空");
		clearButton.setOnClickListener(this);
        listView = (ListView)findViewById(R.id.listView);
        TextView emp = new TextView(this);
        emp.setGravity(Gravity.CENTER);
        emp.setTextSize(getResources().getDimension(R.dimen.label_text_height));
        emp.setTextColor(getResources().getColor(R.color.listitem_text_color));
        emp.setText("(空)");
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The placeholder fills the window and is set as the list's empty view, so it shows
        // whenever the list has no rows or no adapter.
        addContentView(emp, params);
        listView.setEmptyView(emp);
        applyTheme();
		bookmarks = AppStorage.getPathRecords();
		// With no records no adapter is set and only the placeholder shows, though the item click
		// listener is still attached.
		if(bookmarks != null)
		{
			BaseAdapter adapter = (BaseAdapter) listView.getAdapter();
			if (adapter == null)//首次显示列表
			{
				MarkAdapter item = new MarkAdapter(this, this, bookmarks);
				ItemAdapter itemAdapter = new ItemAdapter(item, R.layout.filepath_listitem);
				listView.setAdapter(itemAdapter);
			}
			else//更改列表内容后刷新显示
			{
				adapter.notifyDataSetChanged();
			}
		}
		listView.setOnItemClickListener(new MarkItemClickListener(this));
	}
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
	    	// Only the first press of back is handled; every other key is reported as unhandled.
	    	if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount()==0) {
	    		//返回按钮.
	    		setResult(RESULT_CANCELED);
	    		finish();
	    		return true;
	    	}
	    	return false;
    }    
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
				// Lifting a touch outside the window area closes it as cancelled; every touch
				// event is consumed.
				if(!isTouchInside(event))
				{
					setResult(RESULT_CANCELED);
					finish();
				}
				break;
		}
		return true;
	}	
}
