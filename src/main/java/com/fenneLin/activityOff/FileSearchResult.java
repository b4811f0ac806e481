/*
 * Shows the files from a file search as a list and runs single-file and batch operations on them.
 * Each row map in itemData is built from fileList.files in the same order, so a row index is also
 * the index into fileList.files, and several methods rely on this. An expandable toolbar switches
 * check mode, changes the sort and acts on marked rows. A long-press popup stores the row in
 * selectedIndex, and onClick later reads it back. runInBackground and onFinished form the
 * TaskCallback pair: the map returned by the first, carrying type and ret, is read by the second.
 */
package com.fenneLin.activityOff;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenneLin.adapter.ExpandableItemAdapter;
import com.fenneLin.adapter.ItemAdapter;
import com.fenneLin.application.SkinManager;
import com.fenneLin.file.FileManager;
import com.fenneLin.file.FileUtils;
import com.fenneLin.image.ImageCache;
import com.fenneLin.importer.AppStorage;
import com.fenneLin.service.ActivityStack;
import com.fenneLin.util.ArchiveUtils;
import com.fenneLin.util.IntStack;
import com.fenneLin.util.PathParts;
import com.fenneLin.util.ProgressTask;
import com.fenneLin.util.TaskCallback;
import com.fenneLin.util.AppUtils;
import com.fenneLin.views.ExpandableListViewExt;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class FileSearchResult extends BaseActivity implements View.OnClickListener,
		TaskCallback {
	ListView listView;
	ExpandableListViewExt toolbarList;
	/**
	 * Holds the result files in the order the rows are shown; refreshList re-sorts it and rebuilds
	 * itemData to match.
	 */
	FileManager fileList;
	private Button batchButton;
	private Button backButton;
	/**
	 * One map per row with keys image, path, name, is_dir and check_type, plus info (a formatted
	 * size) for files only.
	 */
	List itemData = null;
	/**
	 * While true every row shows a box; while false every check_type is 0 and no row can count as
	 * marked.
	 */
	boolean checkMode = false;

	/**
	 * Index 0 to 3 of the sort children in the toolbar, passed straight to sortFiles.
	 */
	int sortType = 0;
	boolean ascending = true;
	/**
	 * A single toast reused by showItemInfo, so a new tap can cancel the previous text.
	 */
	Toast nameToast;

	/**
	 * 从position处向后（forward为true）或向前查找图片文件，找到时更新position并返回其路径
	 */
	String findAdjacentImage(boolean forward, int[] position) {
		String path;
		// position is a one-cell in/out cursor, and the search starts one step past it. For
		// example, with files a.jpg, b.txt, c.png and position {0}, a forward search skips b.txt,
		// sets position to {2} and returns the path of c.png. At either end it returns null and
		// leaves position unchanged.
		if (forward) {
			int size = fileList.files.size();
			for (int i = position[0] + 1; i < size; i++) {
				path = ((File) fileList.files.get(i)).getAbsolutePath();
				if (PictureBrowser.isImageFile(path)) {
					position[0] = i;
					return path;
				}
			}
			return null;
		}
		for (int i = position[0] - 1; i >= 0; i--) {
			path = ((File) fileList.files.get(i)).getAbsolutePath();
			if (PictureBrowser.isImageFile(path)) {
				position[0] = i;
				return path;
			}
		}
		return null;
	}

	/**
	 * -1：全部标记；-2：全部取消；其他：切换该项的标记状态
	 */
	void setCheckState(int position) {
		if (position == -1) {
			// Marking all also turns check mode on, but the toolbar label is not refreshed here.
			checkMode = true;
			for (Iterator<Map> iterator = itemData.iterator();
			iterator.hasNext();) {
				Map item = iterator.next();
				item.put("check_type", R.drawable.checkedbox);
			}
		} else if (position == -2) {
			for (Iterator<Map> iterator = itemData.iterator();
			iterator.hasNext();) {
				Map item = iterator.next();
				item.put("check_type", R.drawable.uncheckbox);
			}
		} else {
			// A single row only flips between the two box states; a row whose check_type is 0
			// (outside check mode) is left as it is.
			Map item = (Map) itemData.get(position);
			int checkType = (Integer) item.get("check_type");
			if (checkType == R.drawable.uncheckbox) {
				item.put("check_type", R.drawable.checkedbox);
			} else if (checkType == R.drawable.checkedbox) {
				item.put("check_type", R.drawable.uncheckbox);
			}
		}
		((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
	}

	private void refreshList(boolean baseDirNotChanged) {
		// The list adapter is built on this same list object in onCreate, so the list is cleared
		// and refilled rather than replaced.
		if (itemData == null)
			itemData = new ArrayList();
		itemData.clear();
		// With false the file set is rebuilt from FileManager.searchResults; with true the current
		// fileList is only re-sorted.
		if (baseDirNotChanged == false) {
			fileList = new FileManager(FileManager.searchResults);
		}
		fileList.sortFiles(sortType, 0, ascending);
		for (File file : (Vector<File>) fileList.files) {
			Map item = new HashMap();
			String name = file.getName();
			if (file.isDirectory()) {
				item.put("image", R.drawable.folder);
				// "path" is the parent folder with its trailing slash, as for files below.
				item.put("path", file.getParent() + "/");
				item.put("is_dir", true);
			} else {
				// 文件类型图标的起始资源ID加上文件类型
				item.put("image", R.drawable.texta_p +
						Fileman.getFileType(name));
				item.put("info", FileUtils.formatSize(file.length()));
				String path = file.getAbsolutePath();
				int index = path.lastIndexOf('/');
				if (index == -1) {
					path = null;
				} else {
					if (index != (path.length() - 1)) {
						path = path.substring(0, index + 1);
					}
				}
				item.put("path", path);
				item.put("is_dir", false);
			}
			item.put("name", name);
			// Every row starts without a mark, as an empty box in check mode and with no box
			// (0) otherwise, so any refresh drops existing marks. The three states are 0,
			// uncheckbox and checkedbox.
			item.put("check_type", checkMode ? R.drawable.uncheckbox : 0);
			itemData.add(item);
		}
	}

	private boolean packCheckedFiles(String path) {
		// files stays null when no row is marked, so the method then returns false without calling
		// zipFiles.
		ArrayList<File> files = null;
		for (int i = 0; i < itemData.size(); i++) {
			Map item = (Map) itemData.get(i);
			if ((Integer) item.get("check_type") == R.drawable.checkedbox) {
				if (files == null)
					files = new ArrayList<File>();
				// Reads fileList.files at the row index, which is valid only because rows and
				// files share one order.
				files.add((File) fileList.files.get(i));
			}
		}
		boolean ret = false;
		if (files != null) {
			try {
				ArchiveUtils.zipFiles(files, path);
				ret = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return ret;
	}

	/**
	 * 参数为Map：type为0时删除已标记项，结果存入ret；type为1时将已标记项压缩到path
	 */
	@Override
	public final Object runInBackground(Object... args) {
		Map param = (Map) args[0];
		int type = (Integer) param.get("type");
		Map ret = new HashMap();
		ret.put("type", type);
		// For type 0, ret holds the int from deleteCheckedFiles; for type 1 it holds a Boolean.
		// Any other type returns a map with only type, which onFinished ignores.
		if (type == 0)
			ret.put("ret", deleteCheckedFiles());
		else if (type == 1)
			ret.put("ret", packCheckedFiles((String) param.get("path")));
		return ret;
	}

	@Override
	public final void onProgress(Object... args) {
	}

	@Override
	public final void onFinished(Object result, boolean isCanceled) {
		Map ret = (Map) result;
		int type = (Integer) ret.get("type");
		if (type == 0) {
			// Only a positive delete result rebuilds the rows and leaves check mode; otherwise the
			// marks stay as they are.
			if ((Integer) ret.get("ret") > 0) {
				refreshAdapter();
				exitCheckMode();
			}
		} else if (type == 1) {
			// A failed zip keeps the marks, so the user can pick another folder.
			if ((Boolean) ret.get("ret"))
				exitCheckMode();
			else
				Toast.makeText(this, "压缩ZIP失败", Toast.LENGTH_SHORT).show();
		}
	}

	private void updateToolbarState(int group, int child) {
		ExpandableItemAdapter adapter = (ExpandableItemAdapter)
		toolbarList.getExpandableListAdapter();
		// Group 0 only changes the first group's label to match checkMode.
		if (group == 0) {
			Map gdata = (Map)adapter.getGroup(group);
			if (checkMode) {
				gdata.put("group_name", "退出标记");
			} else {
				gdata.put("group_name", "标记");
			}
		} else if (group == 1) {
			// In group 1, child 4 is the direction entry, so only its text changes. Any other
			// child index becomes the single sort entry with the tail image, and the tail image is
			// cleared from all other children.
			if (child == 4) {
				Map cdata = (Map) adapter.getChild(group, child);
				if (ascending) {
					cdata.put("child_name", "递增");
				} else {
					cdata.put("child_name", "递减");
				}
			} else {
				int nItem = adapter.getChildrenCount(group);
				for (int i = 0; i < nItem; i++) {
					Map cdata = (Map) adapter.getChild(group, i);
					if (i == child) {
						cdata.put("child_tail_imageid", R.drawable.toolbar_child_tail);
					} else {
						cdata.put("child_tail_imageid", 0);
					}
				}
			}
		}
		adapter.notifyDataSetChanged();
	}

	void refreshMarkGroup() {
		updateToolbarState(0, -1);
	}

	/**
	 * 0-3：选择排序方式；4：切换递增/递减
	 */
	void changeSort(int type) {
		// A type of 0 to 3 picks the sort key and 4 flips the direction. Either way refreshAdapter
		// re-sorts and rebuilds the rows, which clears any marks.
		if (type < 4) {
			sortType = type;
		} else if (type == 4) {
			ascending = !ascending;
		}
		updateToolbarState(1, type);
		refreshAdapter();
	}

	void openItem(int position) {
		// path plus name is the full path. For a folder, path is its parent with a slash, so this
		// gives the folder's own path.
		String selectFile = (String) ((Map) itemData.get(position)).get("path") +
				(String) ((Map) itemData.get(position)).get("name");
		// The order of checks matters: folder first, then text the reader supports, then images,
		// and only then an outside app.
		if ((Integer) ((Map) itemData.get(position)).get("image") == R.drawable.folder) {
			// the trailing slash makes the folder itself the directory that opens
			Fileman.getInstance().navigateTo(selectFile + "/");
			finish();
		} else if (TextReader.isSupportedFile(selectFile)) {
			Intent intent = new Intent(this, TextReader.class);
			Bundle bundle = new Bundle();
			bundle.putString("filename", selectFile);
			intent.putExtras(bundle);
			startActivity(intent);
		} else if (PictureBrowser.isImageFile(selectFile)) {
			// A one-cell array shared by the prev and next listeners, so both move one common
			// position.
			int[] current = { position };
			Dialog dialog = new Dialog(this, R.style.customdlg_style);
			dialog.setCanceledOnTouchOutside(true);
			dialog.setContentView(R.layout.dlg_prev_image);
			Window window = dialog.getWindow();
			// The preview window is a square of 300 dp per side.
			window.setLayout(AppUtils.dpToPx(this, 300.0F), AppUtils.dpToPx(this, 300.0F));
			window.setGravity(Gravity.CENTER);
			String imagePath = ((File) fileList.files.get(position)).getAbsolutePath();
			ImageView thumbView = (ImageView) dialog.findViewById(R.id.thumb_iv);
			thumbView.setTag(R.id.tag_first, imagePath);
			// loadSampledImage is passed only the view, after its tag_first tag has been set to
			// the image path.
			ImageCache.getInstance().loadSampledImage(thumbView);
			TextView titleView = (TextView) dialog.findViewById(R.id.title_tv);
			titleView.setText(PathParts.fileNameOf(imagePath));
			Button prevButton = (Button) dialog.findViewById(R.id.prev_btn);
			Button nextButton = (Button) dialog.findViewById(R.id.next_btn);
			prevButton.setOnClickListener(new SearchResultPrevClickListener(this, current,
					nextButton, titleView, thumbView, prevButton));
			nextButton.setOnClickListener(new SearchResultNextClickListener(this, current,
					prevButton, titleView, thumbView, nextButton));
			((Button) dialog.findViewById(R.id.set_btn)).setOnClickListener(
					new SetReaderBackgroundListener(this, thumbView));
			dialog.show();
		} else if (!FileUtils.openFile(selectFile)) {
			Toast.makeText(this, "无法打开：找不到合适的应用程序",
					Toast.LENGTH_SHORT).show();
		}
	}

	boolean enterCheckMode() {
		// Returns true only when it actually switched check mode on. Calling it while already in
		// check mode changes nothing.
		boolean ret = false;
		if (!checkMode) {
			toggleCheckMode();
			updateToolbarState(0, -1);
			toolbarList.expandToolbarGroup();
			ret = true;
		}
		return ret;
	}

	private void toggleToolbar() {
		// The toolbar is the parent layout of toolbarList; isToolbarShown checks the same view.
		LinearLayout toolbar = (LinearLayout) toolbarList.getParent();
		if (toolbar.getVisibility() != View.VISIBLE) {
			batchButton.setText("隐藏");
			toolbar.setVisibility(View.VISIBLE);
			toolbar.startAnimation(SkinManager.getInstance().slideInFromLeft);
		} else {
			// Hiding the toolbar also leaves check mode, so no marks remain while their controls
			// are hidden.
			if (checkMode)
				exitCheckMode();
			batchButton.setText("批量操作");
			toolbar.setVisibility(View.GONE);
			toolbar.startAnimation(SkinManager.getInstance().
					slideOutFromRight);
		}
	}

	void showItemInfo(int position) {
		// Cancelling first makes a quick second tap replace the shown text instead of waiting
		// behind it.
		nameToast.cancel();
		nameToast.setText((String) ((Map) itemData.get(position)).get("name") + "\n\n" +
				(String) ((Map) itemData.get(position)).get("path"));
		nameToast.show();
	}

	boolean hasCheckedItems() {
		// Returns true on the first marked row; with no rows or outside check mode it returns
		// false.
		for (Iterator<Map> iterator = itemData.iterator();
		iterator.hasNext();) {
			Map item = iterator.next();
			if ((Integer) item.get("check_type") == R.drawable.checkedbox) {
				return true;
			}
		}
		return false;
	}

	final void refreshAdapter() {
		// Passing true keeps the current fileList and only re-sorts it; every row is rebuilt, so
		// marks are reset.
		refreshList(true);
		BaseAdapter adapter = (BaseAdapter) listView.getAdapter();
		adapter.notifyDataSetChanged();
	}

	void copyCheckedFiles() {
		// Mode 1 is copy here, and cutCheckedFiles uses 2 with the same path format.
		Fileman.getInstance().clipboardMode = 1;
		Fileman.getInstance().setPasteBarVisible(true);
		StringBuilder paths = new StringBuilder();
		for (Iterator<Map> iterator = itemData.iterator();
		iterator.hasNext();) {
			Map item = iterator.next();
			if ((Integer) item.get("check_type") == R.drawable.checkedbox) {
				// Each entry is path plus name, with a slash added for folders, and every entry,
				// the last included, is followed by the `~ separator. For example, a marked folder
				// docs under /sdcard/a/ and a marked file /sdcard/b.txt give
				// /sdcard/a/docs/`~/sdcard/b.txt`~.
				if ((Boolean) item.get("is_dir")) {
					paths.append(item.get("path").toString());
					paths.append(item.get("name").toString());
					paths.append("/");
				} else {
					paths.append(item.get("path").toString());
					paths.append(item.get("name").toString());
				}
				paths.append("`~");
			}
		}
		AppUtils.copyToClipboard(paths.toString());
	}

	void showItemMenu(int position) {
		// onClick reads this index after a menu entry is chosen.
		selectedIndex = position;
		List menu = new ArrayList();
		// The first row holds four entries, item1 to item4, and each later row holds one. The op
		// numbers match the cases of onClick's switch: 0 delete, 1 cut, 2 copy, 3 rename, 4
		// locate, 5 share and 6 add to bookshelf.
		Map row = new HashMap();
		row.put("item1", "删除");
		row.put("op1", 0);
		row.put("item2", "剪切");
		row.put("op2", 1);
		row.put("item3", "复制");
		row.put("op3", 2);
		row.put("item4", "重命名");
		row.put("op4", 3);
		menu.add(row);
		row = new HashMap();
		row.put("item1", "定位到文件");
		row.put("op1", 4);
		menu.add(row);
		row = new HashMap();
		row.put("item1", "分享");
		row.put("op1", 5);
		menu.add(row);
		// The bookshelf entry is added only when the reader supports this row's full path.
		if (TextReader.isSupportedFile((String) ((Map) itemData.get(position)).get("path") +
				(String) ((Map) itemData.get(position)).get("name"))) {
			row = new HashMap();
			row.put("item1", "添加到书架");
			row.put("op1", 6);
			menu.add(row);
		}
		FileSearchResultAdapter popupAdapter = new FileSearchResultAdapter(this, this, menu);
		ItemAdapter menuAdapter = new ItemAdapter(popupAdapter, R.layout.filesearch_popup_item);
		popupDialog = new AlertDialog.Builder(this).setTitle(R.string.app_title)
				.setAdapter(menuAdapter, null).create();
		popupDialog.setCanceledOnTouchOutside(true);
		popupDialog.getListView().setSelector(R.color.popupselector);
		popupDialog.getListView().setDivider(getResources().getDrawable(R.drawable.divider));
		popupDialog.show();
	}

	final void exitCheckMode() {
		// Does nothing outside check mode; otherwise it undoes enterCheckMode and collapses the
		// toolbar group.
		if (checkMode) {
			toggleCheckMode();
			updateToolbarState(0, -1);
			toolbarList.collapseToolbarGroup();
		}
	}

	final void toggleCheckMode() {
		// Entering check mode gives every row an empty box and leaving sets all of them to 0, so
		// earlier marks never carry over.
		checkMode = !checkMode;
		if (checkMode) {
			for (Iterator<Map> iterator = itemData.iterator();
			iterator.hasNext();) {
				Map item = iterator.next();
				item.put("check_type", R.drawable.uncheckbox);
			}
		} else {
			for (Iterator<Map> iterator = itemData.iterator();
			iterator.hasNext();) {
				Map item = iterator.next();
				item.put("check_type", 0);
			}
		}
		BaseAdapter adapter = (BaseAdapter) listView.getAdapter();
		adapter.notifyDataSetChanged();
	}

	void cutCheckedFiles() {
		// Mode 2 is cut; apart from that, the path string is built exactly as in copyCheckedFiles.
		Fileman.getInstance().clipboardMode = 2;
		Fileman.getInstance().setPasteBarVisible(true);
		StringBuilder paths = new StringBuilder();
		for (Iterator<Map> iterator = itemData.iterator();
		iterator.hasNext();) {
			Map item = iterator.next();
			if ((Integer) item.get("check_type") == R.drawable.checkedbox) {
				if ((Boolean) item.get("is_dir")) {
					paths.append(item.get("path").toString());
					paths.append(item.get("name").toString());
					paths.append("/");
				} else {
					paths.append(item.get("path").toString());
					paths.append(item.get("name").toString());
				}
				paths.append("`~");
			}
		}
		AppUtils.copyToClipboard(paths.toString());
	}

	private int deleteCheckedFiles() {
		IntStack index = new IntStack();
		int count = itemData.size();
		int size = 0;
		// Marked row indices are pushed in ascending order and handed to deleteSelected as one
		// stack.
		for (int offset = 0; offset < count; offset++) {
			Map item = (Map) itemData.get(offset);
			if ((Integer) item.get("check_type") == R.drawable.checkedbox) {
				index.push(offset);
				// The progress maximum adds up what countItemsAt reports for each marked row, not
				// the number of marked rows.
				size += fileList.countItemsAt(offset);
			}
		}
		ProgressTask.setMaxProgress(size);
		return fileList.deleteSelected(index);
	}

	boolean shareCheckedFiles() {
		ArrayList files = null;
		for (Iterator<Map> iterator = itemData.iterator();
		iterator.hasNext();) {
			Map item = iterator.next();
			if ((Integer) item.get("check_type") == R.drawable.checkedbox) {
				// collectFileUris is given the list built so far, which starts as null, and its
				// result is kept for the next marked row.
				files = FileManager.collectFileUris(item.get("path").toString() +
						item.get("name").toString(), files);
			}
		}
		// With nothing collected, no share is started and false is returned.
		boolean ret = files != null && files.size() > 0;
		if (ret) {
			FileUtils.shareFiles(this, files);
		}
		return ret;
	}

	int addCheckedToBookshelf() {
		Vector files = new Vector();
		int count = itemData.size();
		for (int i = 0; i < count; i++) {
			Map item = (Map) itemData.get(i);
			// Only checked files whose name the reader supports are added. The method returns -1
			// when none qualify, otherwise the result of addBookRecords.
			if ((Integer) item.get("check_type") == R.drawable.checkedbox
					&& TextReader.isSupportedFile(item.get("name").toString())) {
				files.add((File) fileList.files.get(i));
			}
		}
		return files.size() > 0 ? AppStorage.addBookRecords(files) : -1;
	}

	public final boolean isToolbarShown() {
		// Uses the same parent layout that toggleToolbar shows and hides.
		return ((LinearLayout) (toolbarList.getParent())).getVisibility()
				== View.VISIBLE;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case 100: {
				// The result of request 100 carries the zip target path under a null extra key; it
				// starts a type 1 task handled by runInBackground.
				if (resultCode == RESULT_OK) {
					String path = data.getStringExtra(null);
					Map<String, Object> params = new HashMap();
					params.put("type", 1);
					params.put("path", path);
					ProgressTask task = new ProgressTask(this,
					"请稍候", "正在压缩...", this, 1);
					task.start(new Object[] { params });
				}
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v == batchButton) {
			toggleToolbar();
		} else if (v == backButton) {
			finish();
		} else if (v.getId() == R.id.fs_item1
				|| v.getId() == R.id.fs_item2
				|| v.getId() == R.id.fs_item3
				|| v.getId() == R.id.fs_item4
				) {
			popupDialog.dismiss();
			switch ((Integer) v.getTag()) {
				case 0:
					// The row is removed from itemData only when deleteEntryAt reports success, so
					// a failed delete leaves the list as it is.
					if (fileList.deleteEntryAt(selectedIndex)) {
						itemData.remove(selectedIndex);
						((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
					}
					break;
				case 1: {
					int index = selectedIndex;
					Fileman.getInstance().clipboardMode = 2;
					Fileman.getInstance().setPasteBarVisible(true);
					// Cut and copy both call copyPath; only the clipboardMode set just before it
					// tells them apart (2 cut, 1 copy).
					fileList.copyPath(index);
				}
				break;
				case 2: {
					int index = selectedIndex;
					Fileman.getInstance().clipboardMode = 1;
					Fileman.getInstance().setPasteBarVisible(true);
					fileList.copyPath(index);
				}
				break;
				case 3: {
					final int index = selectedIndex;
					View layout = LayoutInflater.from
					(this).inflate(R.layout.dialog_single_text, null);
					final EditText oldName = (EditText) layout.findViewById
					(R.id.edit_entry);
					// The edit box starts with the current name, and RenameDialogListener is given
					// the same row index.
					oldName.setText(fileList.getFileName(index));
					AlertDialog dialog = new AlertDialog.Builder
					(this).setTitle("重命名").setView(layout).setPositiveButton(
					R.string.confirm, new RenameDialogListener(this, oldName, index))
					.setNegativeButton(R.string.cancel, null).create();
					// The soft keyboard starts hidden, and the window pans instead of resizing
					// when the keyboard opens.
					dialog.getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |
					WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
					dialog.setCanceledOnTouchOutside(true);
					dialog.show();
				}
				break;
				case 4: {
					String selectFile = (String) ((Map) itemData.
								get(selectedIndex)).get("path") +
								(String) ((Map) itemData.get(selectedIndex))
										.get("name");
					// Hands the row's full path to the main file manager and closes this screen.
					Fileman.getInstance().navigateTo(selectFile);
					finish();
				}
				break;
				case 5: {
					String fileName = (String) ((Map) (itemData.get(selectedIndex))).get("path") +
						(String) ((Map) (itemData.get(selectedIndex))).get("name");
					ArrayList files = FileManager.collectFileUris(fileName, null);
					FileUtils.shareFiles(this, files);
				}
				break;
				case 6: {
					String selectFile = (String) ((Map) itemData.
								get(selectedIndex)).get("path") +
								(String) ((Map) itemData.get(selectedIndex))
										.get("name");
					// A return of 0 means added, which refreshes an open Bookshelf, and -1 means
					// already on the shelf; any other value shows nothing. Folder rows have no
					// info key, so null is passed for them.
					int ret = AppStorage.addReadRecord
					(selectFile, TextReader.detectFormat(selectFile), 0.0d,
									(String) ((Map) itemData
									.get(selectedIndex))
									.get("info"), null, false);
					if (ret == 0) {
						Bookshelf bookshelf = (Bookshelf)
						ActivityStack.getInstance().findActivity(Bookshelf.class);
						if (bookshelf != null)
							bookshelf.refreshList(true);
						Toast.makeText(getApplicationContext(), "~添加成功~",
						Toast.LENGTH_SHORT).show();
					} else if (ret == -1)
						Toast.makeText(getApplicationContext(), "~该书籍已在书架中~",
						Toast.LENGTH_SHORT).show();
				}
				break;
				default:
					break;
			}
		}
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// Android needs window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.filesearchresult);
		nameToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
		nameToast.setGravity(Gravity.CENTER, 0, 0);

		((TextView)findViewById(R.id.title_tv)).setText("文件搜索结果");
		((TextView)findViewById(R.id.headtitle)).setText("搜索关键字:");
		TextView textView = (TextView)findViewById(R.id.fileman_dir);
		textView.setTextColor(getResources().getColor
		(R.color.grid_tiptext_color));
		textView.setText(FileManager.searchKeyword);
		toolbarList = (ExpandableListViewExt)
				findViewById(R.id.exp_list_toolbar);
		toolbarList.setGroupIndicator(null);
		batchButton = (Button) findViewById(R.id.toolbar_left_btn);
		batchButton.setText("批量操作");
		batchButton.setOnClickListener(this);
		backButton = (Button) findViewById(R.id.toolbar_right_btn);
		backButton.setVisibility(Button.VISIBLE);
		backButton.setText("返回");
		backButton.setOnClickListener(this);
		// Must come after both buttons are found, because applyTheme styles them.
		applyTheme();

		// Eight toolbar groups are built: mark, sort, copy, cut, delete, share, zip and add to
		// bookshelf.
		List group = new ArrayList();
		Map groupItem = new HashMap();
		groupItem.put("group_name", "标记 ");
		groupItem.put("group_imageid", R.drawable.general_tool_mark);
		groupItem.put("group_tail", ">");
		group.add(groupItem);

		groupItem = new HashMap();
		groupItem.put("group_name", "分类排序");
		groupItem.put("group_imageid", R.drawable.bs_tool_sort);
		groupItem.put("group_tail", ">");
		group.add(groupItem);

		groupItem = new HashMap();
		groupItem.put("group_name", "复制");
		groupItem.put("group_imageid", R.drawable.general_tool_copy);
		group.add(groupItem);

		groupItem = new HashMap();
		groupItem.put("group_name", "剪切");
		groupItem.put("group_imageid", R.drawable.general_tool_cut);
		group.add(groupItem);

		groupItem = new HashMap();
		groupItem.put("group_name", "删除");
		groupItem.put("group_imageid", R.drawable.general_tool_delete);
		group.add(groupItem);

		groupItem = new HashMap();
		groupItem.put("group_name", "分享");
		groupItem.put("group_imageid", R.drawable.general_tool_btshare);
		group.add(groupItem);

		groupItem = new HashMap();
		groupItem.put("group_name", "ZIP压缩");
		groupItem.put("group_imageid", R.drawable.fm_tool_zip);
		group.add(groupItem);

		groupItem = new HashMap();
		groupItem.put("group_name", "加入书架");
		groupItem.put("group_imageid", R.drawable.addtobookshelf);
		group.add(groupItem);

		// The child list needs one entry per group. Only mark and sort have children; the six
		// nulls below stand for the groups without children.
		List child = new ArrayList();
		List childItem = new ArrayList();
		Map item = new HashMap();
		item.put("child_name", "标记全部");
		childItem.add(item);
		item = new HashMap();
		item.put("child_name", "取消全部");
		childItem.add(item);
		child.add(childItem);

		childItem = new ArrayList();
		item = new HashMap();
		// Children 0 to 3 match sortType and the fifth child is the direction toggle, the same
		// numbering changeSort uses.
		item.put("child_name", "按名称");
		childItem.add(item);
		item = new HashMap();
		item.put("child_name", "按类型");
		childItem.add(item);
		item = new HashMap();
		item.put("child_name", "按大小");
		childItem.add(item);
		item = new HashMap();
		item.put("child_name", "按时间");
		childItem.add(item);
		((Map) childItem.get(sortType)).put("child_tail_imageid",
		R.drawable.toolbar_child_tail);
		item = new HashMap();
		if (ascending) {
			item.put("child_name", "递增");
		} else {
			item.put("child_name", "递减");
		}
		childItem.add(item);
		child.add(childItem);

		child.add(null);
		child.add(null);
		child.add(null);
		child.add(null);
		child.add(null);
		child.add(null);
		GroupChildHolder groupChildHolder = new GroupChildHolder
		(this, group, child);
		ExpandableItemAdapter groupChildAdapter = new
		ExpandableItemAdapter(groupChildHolder);
		toolbarList.setAdapter(groupChildAdapter);
		toolbarList.setToolbarListener(new ResultActionListener(this));

		// Listeners are attached only when the list view has not been found yet.
		if (listView == null) {
			listView = (ListView) findViewById(R.id.filemanListView);
			listView.setLongClickable(true);
			listView.setOnItemClickListener(new ResultItemClickListener(this));
			listView.setOnItemLongClickListener(new
			ResultItemLongClickListener(this));
		}

		// false builds fileList from FileManager.searchResults before the first rows are made.
		refreshList(false);
		BaseAdapter adapter = (BaseAdapter) listView.getAdapter();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		} else {
			// The adapter is built once over itemData; later refreshes fill that same list and
			// only notify.
			SearchResultAdapter searchAdapter = new SearchResultAdapter(this, this, itemData);
			ItemAdapter adapterWrapper = new ItemAdapter
			(searchAdapter, R.layout.filesearch_listview_item);
			listView.setAdapter(adapterWrapper);
		}
	}

	@Override
	public final void applyTheme() {
		// Every background and text colour comes from SkinManager, by index into its drawables and
		// colours.
		View titleContainer = findViewById(R.id.title_text_container);
		titleContainer.setBackgroundDrawable(
		SkinManager.getInstance().getDrawable(0));
		((TextView) titleContainer.findViewById(R.id.title_tv)).setTextColor(
				SkinManager.getInstance().colors[0]);
		batchButton.setBackgroundDrawable(SkinManager.getInstance().
				getDrawable(9));
		batchButton.setTextColor(SkinManager.getInstance().
				colors[1]);
		backButton.setBackgroundDrawable(SkinManager.getInstance().
				getDrawable(9));
		backButton.setTextColor(SkinManager.getInstance().
				colors[1]);
		findViewById(R.id.listLinearLayout).setBackgroundDrawable(
		SkinManager.getInstance().getDrawable(1));
		((TextView) findViewById(R.id.headtitle)).setTextColor
		(SkinManager.getInstance().colors[2]);
		((TextView) findViewById(
				R.id.fileman_dir))
				.setTextColor(
						SkinManager.getInstance().colors[2]);
	}
	/**
	 * The popup menu shown last; onClick closes it before running the chosen operation.
	 */
	AlertDialog popupDialog;
	int selectedIndex;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		// The menu key shows or hides the toolbar and is consumed; all other keys go to the base
		// class.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			toggleToolbar();
		} else
			ret = super.onKeyDown(keyCode, event);
		return ret;
	}
}
