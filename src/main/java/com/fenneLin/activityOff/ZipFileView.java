/*
 * Browses a zip or rar archive as a folder tree and extracts its entries. The archive type comes
 * from the file extension. The entry list is read once in a ProgressTask background run marked
 * type 0, and refreshList filters it by currentDir to show one folder at a time. Tapping a folder
 * descends, and tapping a file extracts just that entry to a cache folder and opens it.
 * Extract-all sets a name filter and asks FilePathSelect for a destination. All extractions are
 * type 1 runs, sharing runInBackground and onFinished with the listing, keyed by the map's type
 * value.
 */
package com.fenneLin.activityOff;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenneLin.adapter.ItemAdapter;
import com.fenneLin.application.MyApplication;
import com.fenneLin.application.SkinManager;
import com.fenneLin.application.StorageManager;
import com.fenneLin.file.FileUtils;
import com.fenneLin.importer.PathConstants;
import com.fenneLin.service.ActivityStack;
import com.fenneLin.util.ArchiveUtils;
import com.fenneLin.util.PathParts;
import com.fenneLin.util.ProgressTask;
import com.fenneLin.util.TaskCallback;
import com.fenneLin.util.RarUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ZipFileView extends BaseActivity implements View.OnClickListener, View.OnTouchListener, TaskCallback{
	
	/** 文件列表 */
	private ListView fileListView;
	
	/** 关闭按钮 */
	Button closeButton;
	
	/** 解压全部按钮 */
	Button selectButton;
	
	/** 当前路径 */
	String currentDir = "";
	
	/** 压缩文件路径 */
	private String zipFullFilename = null;

	private String extractPath = null;

	/** 当前显示的文件和文件夹 */
	List zipFileList = null;
	
	/** 从压缩包里读取的所有文件名 */
	private List archiveEntries = null;
	
	/** 压缩包类型: 0 为 zip, 1 为 rar */
	int archiveType;
	
	/** 解压过的文件数量 */
	private int extractCount = 0;

	/**
	 * Receives the list's touch events through onTouch, with gesture callbacks handled by a
	 * FlingListener built around this activity.
	 */
	private GestureDetector gestureDetector;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.zipfileview);
		
		TextView title_tv = (TextView) this.findViewById(R.id.title_tv);
		
	
		Intent intent = this.getIntent();
		// When opened through ACTION_VIEW, the path comes from the intent's data URI. Otherwise
		// the caller must put it under filename in the extras.
		if (Intent.ACTION_VIEW.equals(intent.getAction())) {
			zipFullFilename = intent.getData().getPath();
		} else {
			zipFullFilename = this.getIntent().getExtras().getString("filename");
		}
		
		// Any extension other than zip or rar, compared case-insensitively, leaves archiveType at
		// its default 0 and the title empty, so the file is then treated as a zip.
		String type_str = PathParts.extensionOf(zipFullFilename);
		
		StringBuffer title = new StringBuffer();
		if (type_str.equalsIgnoreCase("zip")) {
			this.archiveType = 0;	
			title.append("ZIP解压");
		} else if (type_str.equalsIgnoreCase("rar")) {
			this.archiveType = 1;
			title.append("RAR解压");
		}
		title_tv.setText(title.toString());
		
		// currentDir is still empty here, so the path label shows /.
		showCurrentDir(currentDir);
		
		closeButton = (Button) findViewById(R.id.toolbar_left_btn);
		closeButton.setOnClickListener(this);
		selectButton = (Button) findViewById(R.id.toolbar_right_btn);
		selectButton.setOnClickListener(this);
		// applyTheme styles closeButton and selectButton, so it has to run after they are looked
		// up above.
		applyTheme();
		
		gestureDetector = new GestureDetector(new FlingListener(this));
		Map<String,Object> param = new HashMap<String,Object>();
		param.put("type", 0);
		// Type 0 routes runInBackground and onFinished to the listing branch, which fills
		// archiveEntries.
		new ProgressTask(this, "请稍候","正在读取数据...",this, 1).start(new Object[]{param});
	}
	@Override
	public final void applyTheme() {
		View titleContainer = findViewById(R.id.title_text_container);
		titleContainer.setBackgroundDrawable(SkinManager.getInstance().getDrawable(0));
		TextView titleText = (TextView)titleContainer.findViewById(R.id.title_tv);
		titleText.setTextColor(SkinManager.getInstance().colors[0]);
		closeButton.setBackgroundDrawable(SkinManager.getInstance().getDrawable(9));
		closeButton.setTextColor(SkinManager.getInstance().colors[1]);
		selectButton.setBackgroundDrawable(SkinManager.getInstance().getDrawable(9));
		selectButton.setTextColor(SkinManager.getInstance().colors[1]);
		findViewById(R.id.listLinearLayout).setBackgroundDrawable(SkinManager.getInstance().getDrawable(1));
		((TextView)findViewById(R.id.headtitle)).setTextColor(SkinManager.getInstance().colors[2]);
		((TextView)findViewById(R.id.fileman_dir)).setTextColor(SkinManager.getInstance().colors[2]);
	}
	
	/**
	 * 刷新文件列表
	 */
	final void refreshList() {
		// Nothing is shown until the background listing has produced archiveEntries; if the read
		// failed it stays null and the list is never built.
		if(archiveEntries==null)
			return;
		// The first successful call wires the list view, its listeners and the extract-all button;
		// later calls only refill the data.
		if (fileListView == null) {
			selectButton.setVisibility(View.VISIBLE);
			selectButton.setText("解压全部");
			fileListView = (ListView) this.findViewById(R.id.filemanListView);
			fileListView.setLongClickable(true);
			fileListView.setOnTouchListener(this);
			fileListView.setOnItemClickListener(new ZipItemClickListener(this));
			fileListView.setOnItemLongClickListener(new ZipItemLongClickListener(this));
		}

		// The list is refilled in place rather than replaced, because this same object was handed
		// to FolderItemHolder when the adapter was created.
		if (zipFileList != null) {
			zipFileList.clear();
			zipFileList.addAll(listCurrentDirItems());
		} else {
			zipFileList = listCurrentDirItems();
		}

		// Below the root, a back row is inserted at index 0. It carries no isdir key, and onClick
		// skips it by its back_list image.
		if (!isAtRoot()) {
			Map<String, Object> item = new HashMap<String, Object>();
			item.put("image", R.drawable.back_list);
			item.put("name", getString(R.string.touchback));
			zipFileList.add(0, item);
		}

		// After the first build, notifying the existing adapter is enough, since it was created
		// over the same zipFileList.
		BaseAdapter adapter = (BaseAdapter) fileListView.getAdapter();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		} else {

			FolderItemHolder zipdir = new FolderItemHolder(this, this, zipFileList);
			ItemAdapter itemadapter = new ItemAdapter(zipdir, R.layout.zipfile_listview_item);
			fileListView.setAdapter(itemadapter);
		}
	}
	
	/**
	 * 罗列出当前目录的内容，包含文件和文件夹
	 */
	private List listCurrentDirItems() {
		// An entry belongs to the current folder when its name starts with currentDir and has no
		// separator after that prefix. Example: with currentDir docs/, docs/a.txt is listed but
		// docs/sub/b.txt is not; at the root only names without any separator pass. Folder entries
		// therefore match only when stored without a trailing slash, which openEntry and onClick
		// add themselves.
		List items = new ArrayList();
		for (Iterator iter = archiveEntries.iterator(); iter.hasNext();) {
			Map map = (Map) iter.next();
			String name = map.get("name").toString();
			if (name.startsWith(currentDir)) {
				int i = name.indexOf(File.separator, currentDir.length());
				if (i == -1) { // 当前目录的直接子项
					items.add(map);
				}
			}
		}
		return items;
	}
	
	/**
	 * 从当前文件夹中罗列出所有文件夹 or 文件(包括子目录和子文件)
	 */
	private void collectEntriesUnder(List zipFileMap, String dir) {
		// This is a plain prefix match, so every entry at any depth under dir is appended by name
		// to the caller's list. With dir ending in a separator, as onClick passes it, a sibling
		// such as docs2 does not match docs/.
		for (Iterator iter = archiveEntries.iterator(); iter.hasNext();) {
			Map map = (Map) iter.next();
			String name = map.get("name").toString();
			if (name.startsWith(dir)) {
				zipFileMap.add(name);
			}
		}
	}

	/** 显示当前的路径 */
	private void showCurrentDir(String dir) {
		TextView headtitle = (TextView) findViewById(R.id.fileman_dir);
		// The empty root path is displayed as /.
		headtitle.setText(dir.length() > 0 ? dir : "/");
	}
	
	/**
	 * 判断当前是否处于ZIP包的顶层
	 */
	final boolean isAtRoot() {
		return currentDir.length() <= 0;
	}

	/**
	 * 点击列表项: 文件夹则进入, 文件则解压后打开
	 */
	static void openEntry(ZipFileView view, int position) {
		String name = (String) ((Map) view.zipFileList.get(position)).get("name");
		// Rows are told apart by their image resource. The folder icon means descend; otherwise
		// the name decides between TextReader and opening through another app.
		if (((Integer) ((Map) view.zipFileList.get(position)).get("image")).intValue() == R.drawable.folder) {
			// Folder names normally have no separator past currentDir, so index is -1 and a slash
			// is appended. If one is found, the name is cut just after it. Example: currentDir a/
			// and name a/b give a/b/.
			int index = name.indexOf(File.separatorChar, view.currentDir.length());
			if (index == -1) {
				view.currentDir = name + "/";
			} else {
				index++;
				view.currentDir = name.substring(0, index);
			}
			view.showCurrentDir(view.currentDir);
			view.refreshList();
		} else if (TextReader.isSupportedFile(name)) {
			// A one-name filter is set on the utility matching archiveType before extraction is
			// started.
			ArrayList<String> exlist = new ArrayList<String>(1);
			exlist.add(name);
			if (view.archiveType == 0) {
				ArchiveUtils.setNameFilter(exlist);
			} else if (view.archiveType == 1) {
				RarUtils.setNameFilter(exlist);
			}
			// The target is a def_unzip folder under the external cache directory when
			// StorageManager reports external storage readable, otherwise the app's private
			// def_unzip directory. Both end with /, so onFinished can append the entry name.
			String path = StorageManager.getInstance().readable
					? Environment.getExternalStorageDirectory().getAbsolutePath() + PathConstants.cacheDirName + "/def_unzip/"
					: MyApplication.getInstance().getDir("def_unzip", Context.MODE_PRIVATE).getAbsolutePath() + "/";
			Map<String,Object> param = new HashMap<String,Object>();
			param.put("type", 1);
			param.put("path", path);
			// tip false makes onFinished open the extracted file instead of showing a result
			// toast; filesupport true selects TextReader.
			param.put("tip", false);
			param.put("filesupport", true);
			param.put("filename", name);
			new ProgressTask(view, "请稍候","正在解压...",view, 1).start(new Object[]{param});
		} else {
			// Same extraction as above, but filesupport false, so onFinished hands the file to
			// FileUtils.openFile.
			ArrayList<String> exlist = new ArrayList<String>(1);
			exlist.add(name);
			if (view.archiveType == 0) {
				ArchiveUtils.setNameFilter(exlist);
			} else if (view.archiveType == 1) {
				RarUtils.setNameFilter(exlist);
			}
			String path = StorageManager.getInstance().readable
					? Environment.getExternalStorageDirectory().getAbsolutePath() + PathConstants.cacheDirName + "/def_unzip/"
					: MyApplication.getInstance().getDir("def_unzip", Context.MODE_PRIVATE).getAbsolutePath() + "/";
			Map<String,Object> param = new HashMap<String,Object>();
			param.put("type", 1);
			param.put("path", path);
			param.put("tip", false);
			param.put("filesupport", false);
			param.put("filename", name);
			new ProgressTask(view, "请稍候","正在解压...",view, 1).start(new Object[]{param});
		}
	}

	static void collectEntriesFor(ZipFileView view, List list, String dir) {
		// Static bridge that lets other classes reach the private collectEntriesUnder.
		view.collectEntriesUnder(list, dir);
	}

	/**
	 * 返回上一级目录
	 */
	static void goUp(ZipFileView view) {
		// When lastTwoSegments returns null the view goes back to the root; otherwise its first
		// element becomes the new currentDir.
		String[] parts = PathParts.lastTwoSegments(view.currentDir);
		if (parts != null) {
			view.currentDir = parts[0];
		} else {
			view.currentDir = "";
		}
		view.showCurrentDir(view.currentDir);
		view.refreshList();
	}

	/**
	 * 长按列表项时弹出的操作菜单
	 */
	static void showItemMenu(ZipFileView view, int position) {
		// Each menu choice goes to a MenuActionListener that keeps the long-pressed position.
		AlertDialog dialog = new AlertDialog.Builder(view).setTitle(R.string.app_title)
				.setItems(R.array.zipfile_popup_dialog_items, new MenuActionListener(view, position)).create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 100 matches the destination picker launched from the extract-all button.
		switch (requestCode) {
			case 100:
				if (Activity.RESULT_OK == resultCode) {
					// The chosen folder arrives under a null extra key. tip true makes onFinished
					// report success or failure by toast rather than opening a file.
					String uncompressAbsPath = data.getStringExtra(null);
					Map<String,Object> param = new HashMap<String,Object>();
					param.put("type", 1);
					param.put("path", uncompressAbsPath);
					param.put("tip", true);
					new ProgressTask(this, "请稍候","正在解压...",this, 1).start(new Object[]{param});
				} else {		// no folder chosen: drop the names set for this extract
					ArchiveUtils.setNameFilter(null);
					RarUtils.setNameFilter(null);
				}
				break;
		}
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}
	
	@Override
	public void onClick(View v) {
		if (v == selectButton) {
			// Builds the filter from every visible row except the back row. Files are added by
			// name; folders by name plus /, followed by every archive entry under that prefix.
			List<String> exlist = new ArrayList<String>();
			for (Iterator iter = zipFileList.iterator(); iter.hasNext();) {
				Map map = (Map) iter.next();
				int resid = ((Integer) map.get("image")).intValue();
				if (resid != R.drawable.back_list) {
					// Every row other than the back row must carry isdir, since unboxing a missing
					// value throws.
					if ((Boolean)map.get("isdir")) {
						// 把文件夹的斜杠加上
						String str = map.get("name").toString() + "/";
						exlist.add(str);
						collectEntriesUnder(exlist, str);
					} else {
						exlist.add(map.get("name").toString());
					}
				}
			}
			// When the current folder has no entries, no filter is set and no picker opens.
			if (exlist.size() > 0) {
				if (this.archiveType == 0) {
					ArchiveUtils.setNameFilter(exlist);
				} else if (this.archiveType == 1) {
					RarUtils.setNameFilter(exlist);
				}
				// The picker's answer comes back to onActivityResult under request code 100.
				ActivityStack.getInstance().launchForResult(FilePathSelect.class, 100, null);
			}
		} else if (v == closeButton) {
			this.finish();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A first press of the Menu key is reported as unhandled and never reaches the base class;
		// repeats and other keys go through normally.
		if (keyCode == KeyEvent.KEYCODE_MENU && event.getRepeatCount() == 0) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The progress maximum is set to the entry count before extraction. A null path calls
	 * extractIntoParent; otherwise entries are extracted into path. Any exception makes the result
	 * false, and extractCount only grows on success.
	 */
	private boolean extractEntries(String path) {
		boolean success = false;
		try {
			if (path == null) {
				if (this.archiveType == 0) {	
					ProgressTask.setMaxProgress(ArchiveUtils.countEntries(zipFullFilename));
					ArchiveUtils.extractIntoParent(zipFullFilename);
				} else if (this.archiveType == 1) {
					ProgressTask.setMaxProgress(RarUtils.countEntries(zipFullFilename));
					RarUtils.extractIntoParent(zipFullFilename);
				}
			} else {
				if (this.archiveType == 0) {	
					ProgressTask.setMaxProgress(ArchiveUtils.countEntries(zipFullFilename));
					ArchiveUtils.extract(zipFullFilename, path);
				} else if (this.archiveType == 1) {
					ProgressTask.setMaxProgress(RarUtils.countEntries(zipFullFilename));
					RarUtils.extract(zipFullFilename, path);
				}
			}
			extractCount++;
			success = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return success;
	}
	
	@Override
	public final void onProgress(Object ... values) {
		
	}
	
	@Override
	public final Object runInBackground(Object ... values) {
		// values[0] is the parameter map built by the caller; its type selects the work, with 0
		// listing entries and 1 extracting.
		Map param = (Map)values[0];
		Integer type = (Integer)param.get("type");
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("type", type);
		if (type==0) {
			try {
				if (this.archiveType == 0) {
					ProgressTask.setMaxProgress(ArchiveUtils.countEntries(zipFullFilename));
					// On an exception archiveEntries keeps its previous value, which is null on
					// the first run; onFinished then shows the corrupt-file toast.
					archiveEntries = ArchiveUtils.listEntries(new File(zipFullFilename));
				} else if (this.archiveType == 1) {
					ProgressTask.setMaxProgress(RarUtils.countEntries(zipFullFilename));
					archiveEntries = RarUtils.listEntries(new File(zipFullFilename));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (type==1) {
			String path = (String)param.get("path");
			boolean ret = extractEntries(path);
			// The caller's parameters are copied into the result so onFinished gets path, tip,
			// filesupport and filename back next to ret.
			map.putAll(param);
			map.put("ret", ret);
		}
		return map;
	}
	
	@Override
	public final void onFinished(Object result, boolean canceled) {
		Map map = (Map)result;
		Integer type = (Integer)map.get("type");
		// A listing result always refreshes, even when canceled, while type 1 results are dropped
		// when the task was canceled.
		if (type==0) {
			if (archiveEntries == null)
				Toast.makeText(this, "文件或被损坏,无法解压",Toast.LENGTH_SHORT).show();
			refreshList();
		} else if (type==1 && !canceled) {
			Boolean tip = (Boolean)map.get("tip");
			Boolean ret = (Boolean)map.get("ret");
			// tip is always unboxed for type 1, so every extraction request must set it; requests
			// with tip false must also set filesupport.
			if (tip) {
				if (ret) {
					Toast.makeText(this, "解压成功",Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(this, "解压失败",Toast.LENGTH_SHORT).show();
				}
			} else {
				if ((Boolean)map.get("filesupport")) {
					if (ret) {
						String path = (String)map.get("path");
						String filename = (String)map.get("filename");
						// Example: path ending in def_unzip/ and name a/b.txt give a file path
						// ending in def_unzip/a/b.txt.
						String afilename = path + filename;
						Intent intent = new Intent(this, TextReader.class);
						Bundle bundle = new Bundle();
						bundle.putString("filename", afilename);
						intent.putExtras(bundle);
						startActivity(intent);
					} else {
						Toast.makeText(this, "文件或被损坏,无法解压",Toast.LENGTH_SHORT).show();
					}
				} else {
					if (ret) {
						String path = (String)map.get("path");
						String filename = (String)map.get("filename");
						String afilename = path + filename;
						// A false return from FileUtils.openFile is reported as no suitable
						// application.
						if (!FileUtils.openFile(afilename)) {
							Toast.makeText(this, "无法打开：找不到合适的应用程序",Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(this, "文件或被损坏,无法解压",Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}
}
