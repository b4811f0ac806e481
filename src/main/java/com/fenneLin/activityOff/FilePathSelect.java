/*
 * Lets the user browse directories only and return one as the activity result: a path ending in
 * "/" stored under a null extra key. refreshList rebuilds the shared entries list for currentPath
 * and adds a back row outside the root. chooseEntry ends the activity with a chosen folder,
 * openEntry descends into one, and goUp climbs back while remembering the folder it left so the
 * list can scroll to it. The menu key opens the bookmark list, and a path it returns is passed
 * straight back.
 */
package com.fenneLin.activityOff;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenneLin.adapter.ItemAdapter;
import com.fenneLin.application.SkinManager;
import com.fenneLin.application.StorageManager;
import com.fenneLin.file.FileManager;
import com.fenneLin.importer.AppStorage;
import com.fenneLin.importer.FilePref;
import com.fenneLin.importer.GlobalState;
import com.fenneLin.util.PathParts;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class FilePathSelect extends BaseActivity implements View.OnClickListener, View.OnTouchListener {
	Button cancelButton;
	Button newFolderButton;
	/**
	 * Always ends with "/", so folder names are appended directly and isRoot can compare against
	 * "/".
	 */
	String currentPath = "/";
	/**
	 * Name of the folder just left by goUp; refreshList selects its row, and openEntry clears it.
	 */
	String pendingDirName = null;
	ListView fileListView;
	FileManager fileBrowser;
	List entries = null;
	private GestureDetector gestureDetector;
	private boolean sortAscending = true;

	/**
	 * Appends the row's name and a slash, so "/sdcard/" and "Music" give "/sdcard/Music/", and
	 * returns the result on the launching intent.
	 */
	static void chooseEntry(FilePathSelect select, int position) {
		Intent intent = select.getIntent();
		select.currentPath = select.currentPath + (String) ((Map) select.entries.get(position)).get("name") + "/";
		intent.putExtra(null, select.currentPath);
		select.setResult(RESULT_OK, intent);
		select.finish();
	}

	static void openEntry(FilePathSelect select, int position) {
		String path = select.currentPath + (String) ((Map) select.entries.get(position)).get("name");
		select.pendingDirName = null;
		select.currentPath = path + "/";
		select.refreshList();
	}

	private void addBackEntry() {
		Map map = new HashMap();
		map.put("image", R.drawable.back_list);
		map.put("name", getString(R.string.touchback));
		map.put("tail_imageid", 0);//not show
		entries.add(0, map);
	}
	/**
	 * Refills entries in place rather than replacing it, because the adapter made on the first
	 * call keeps that list object and afterward only needs notifyDataSetChanged.
	 */
	final void refreshList() {
		// First call wires the toolbar. newFolderButton is the right button labelled for a new
		// directory. cancelButton is the left button, which cancels (see onClick).
		if (fileListView == null) {
			cancelButton = (Button)findViewById(R.id.toolbar_left_btn);
			cancelButton.setOnClickListener(this);
			newFolderButton = (Button)findViewById(R.id.toolbar_right_btn);
			newFolderButton.setVisibility(View.VISIBLE);
			newFolderButton.setText("新建目录");
			newFolderButton.setOnClickListener(this);
			fileListView = (ListView)findViewById(R.id.filemanListView);
			fileListView.setOnTouchListener(this);
			fileListView.setLongClickable(true);
			fileListView.setOnItemClickListener(new SelectorItemClickListener(this));
		}

		((TextView)findViewById(R.id.fileman_dir)).setText(currentPath);
		String mCurrentDirPath = currentPath;
		String scrollDownTo = pendingDirName;
		int currentSelect = -1;
		if (entries == null) {
			entries = new ArrayList();
		}
		entries.clear();
		boolean showdot = GlobalState.hiddenFilesVisible;			//same setting as the file browser (fm_hidefilesvisible)
		if(fileBrowser == null) {
			fileBrowser = new FileManager(mCurrentDirPath, showdot);
		} else {
			fileBrowser.changeDirectory(mCurrentDirPath);
		}
		
		if(fileBrowser.files != null)
		{
			fileBrowser.sortFiles(0, 2, sortAscending); 
			Vector files = fileBrowser.files;
			for (int i = 0; i < files.size(); i++) {
				File file = (File) files.get(i);
				if(file.isDirectory())
				{
					Map map = new HashMap();
					map.put("image", R.drawable.folder);
					map.put("name", file.getName());
					map.put("tail_imageid", R.drawable.listtailbtnselector);
					// Only the first case-insensitive name match is recorded.
					if(scrollDownTo != null && currentSelect==-1)
					{
						if(scrollDownTo.equalsIgnoreCase(file.getName()))
						{
							currentSelect = entries.size();		// its row, as only folders are listed
						}
					}
					entries.add(map);
				}
			}
			// The back row is inserted at index 0 and shifts every folder down one, so the
			// selected index moves with it; with no match, -1 becomes 0 and the back row is
			// selected.
			if(!isRoot())
			{
				++currentSelect;
				addBackEntry();
			}
		}
		else
		{
			// When FileManager gives no file list, only the back row is shown outside the root.
			if(!isRoot())
			{
				currentSelect = 0;
				addBackEntry();
			}
		}

		BaseAdapter adapter = (BaseAdapter) fileListView.getAdapter();
		if (adapter == null) {
			ElementAdapter item = new ElementAdapter(this, this, entries);
			ItemAdapter itemAdapter = new ItemAdapter(item, R.layout.filepathselect_listview_item);
			fileListView.setAdapter(itemAdapter);
		} else//更改列表内容后刷新显示
		{
			adapter.notifyDataSetChanged();
		}
		fileListView.setSelection(currentSelect);
	}
	/**
	 * Takes the parent path and the name of the folder being left from PathParts; when it returns
	 * null, nothing changes.
	 */
	final void goUp(){
		String[] parts = PathParts.lastTwoSegments(currentPath);
		if(parts != null)
		{
			this.currentPath = parts[0];
			this.pendingDirName = parts[1];
			refreshList();
		}
	}
	final boolean isRoot(){
		return this.currentPath.equals("/");
	}
	@Override
	public final void applyTheme()
	{
		View toolbar = findViewById(R.id.title_text_container);
		toolbar.setBackgroundDrawable(SkinManager.getInstance().getDrawable(0));
		TextView title = (TextView)toolbar.findViewById(R.id.title_tv);
		title.setTextColor(SkinManager.getInstance().colors[0]);
		cancelButton.setBackgroundDrawable(SkinManager.getInstance().getDrawable(9));
		cancelButton.setTextColor(SkinManager.getInstance().colors[1]);
		newFolderButton.setBackgroundDrawable(SkinManager.getInstance().getDrawable(9));
		newFolderButton.setTextColor(SkinManager.getInstance().colors[1]);
		findViewById(R.id.listLinearLayout).setBackgroundDrawable(SkinManager.getInstance().getDrawable(1));
		((TextView)findViewById(R.id.headtitle)).setTextColor(SkinManager.getInstance().colors[2]);
		((TextView)findViewById(R.id.fileman_dir)).setTextColor(SkinManager.getInstance().colors[2]);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK)
		{
			String path = data.getStringExtra(null)+"/";
			Intent intent = getIntent();
			intent.putExtra(null, path);
			this.setResult(RESULT_OK, intent);
			finish();
		}
	}
	@Override
	public void onClick(View v) {
		if(v == newFolderButton)
		{
			View view = LayoutInflater.from(this).inflate(R.layout.dialog_single_text, null);
			final EditText edit = (EditText)view.findViewById(R.id.edit_entry);
			// The typed name goes to FileNameEntryListener on confirm; tapping outside dismisses
			// the dialog.
			final AlertDialog dialog = new AlertDialog.Builder(this).setTitle("新建文件夹").setView(view)
			.setPositiveButton(R.string.confirm, new FileNameEntryListener(this, edit))
			.setNegativeButton(R.string.cancel, null).create();
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
		}
		else if(v == cancelButton)
		{
			this.setResult(RESULT_CANCELED);
			this.finish();
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.filepathselectview);
        TextView titleTv = (TextView)findViewById(R.id.title_tv);
        titleTv.setText("路径选择");
        // Starts at external storage's canonical path plus "/" when StorageManager reports it
        // readable; if that lookup throws, currentPath keeps its initial "/".
        if (StorageManager.getInstance().readable) {
			try {
				this.currentPath = Environment.getExternalStorageDirectory().getCanonicalPath()+"/";
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			currentPath = "/";
		}
		refreshList();
		applyTheme();
		gestureDetector = new GestureDetector(new FlingGestureListener(this));
	}
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Menu opens the bookmark list with request code 0 and falls through to return true; back
		// climbs one directory instead of leaving.
		if(keyCode == KeyEvent.KEYCODE_MENU && event.getRepeatCount()==0) {
			startActivityForResult(new Intent(this, FilePathMarkManager.class), 0);
		} else if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount()==0) {
    		//返回按钮.
    		goUp();
    		return true;
    	} else {
        	return super.onKeyDown(keyCode, event);
        }
    	return true;
    }
    @Override
    public boolean onTouch(View v, MotionEvent event) {
    	// Touches on the folder list feed the gesture detector built on FlingGestureListener; its
    	// result says whether the touch was consumed.
    	return this.gestureDetector.onTouchEvent(event);
    }
}
