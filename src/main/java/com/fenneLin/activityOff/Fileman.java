/*
 * Shows the storage as a browsable folder list or icon grid and runs file operations on it: open,
 * copy, cut, paste, delete, rename, zip, share, search and book import. Each row in items is a map
 * built from fileModel.files in the same sorted order. When the folder is not the root, a back row
 * sits at index 0, so a row index minus one gives the file index. currentPath always ends with "/"
 * so a name can be appended to it directly. Long jobs run through ProgressTask: runInBackground
 * reads an op code from args[0] and returns a map tagged with "type", and onFinished switches on
 * that tag. Check mode swaps each row's "check_type" between 0 and the checkbox drawables, and the
 * toolbar labels are kept in step with it.
 */
package com.fenneLin.activityOff;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.AlignmentSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenneLin.adapter.ExpandableItemAdapter;
import com.fenneLin.adapter.ItemAdapter;
import com.fenneLin.animation.Rotate3dAnimation;
import com.fenneLin.application.SkinManager;
import com.fenneLin.application.StorageManager;
import com.fenneLin.chapter.UmdReader;
import com.fenneLin.file.FileManager;
import com.fenneLin.file.FileUtils;
import com.fenneLin.image.ImageCache;
import com.fenneLin.importer.AppStorage;
import com.fenneLin.importer.GlobalState;
import com.fenneLin.service.ActivityStack;
import com.fenneLin.util.AppUtils;
import com.fenneLin.util.ArchiveUtils;
import com.fenneLin.util.LogWriter;
import com.fenneLin.util.PathParts;
import com.fenneLin.util.ProgressTask;
import com.fenneLin.util.TaskCallback;
import com.fenneLin.util.TextMatcher;
import com.fenneLin.views.ExpandableListViewExt;

import java.io.File;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/** 文件管理 */
public class Fileman extends BaseActivity implements GestureDetector.OnGestureListener,View.OnClickListener,View.OnTouchListener,Animation.AnimationListener,TaskCallback{
	/**
	 * Set in onCreate and returned by getInstance; it stays null until the activity has been
	 * created.
	 */
	private static Fileman instance = null;
	/**
	 * Set to 1 or 2 by the copy and cut actions and read by paste, which treats 1 as copy and
	 * anything else as move. onFinished resets it to 0 after a paste succeeds or fails, and the
	 * paste button does nothing while it is 0.
	 */
	public int clipboardMode;				//剪切板模式，0:为空，1：复制 2：剪切
	/**
	 * Created on the first populateItems call and reused after that through changeDirectory; its
	 * files vector gives the File behind each row once the back-row offset is taken off.
	 */
	FileManager fileModel;					//当前目录的文件列表及操作
	/** 显示文件名的提示 */
	Toast toast;
	/** 空白view */
	private TextView emptyView;
	/**
	 * Both views are built in onCreate and share the same items list; isListMode decides which one
	 * is shown and refreshed.
	 */
	ListView listView;
	GridView gridView;
	/**工具栏*/
	ExpandableListViewExt toolbarList;
	private Button toolbarButton;
	/** 粘贴按钮 */
	private Button pasteButton;
	private Button cancelButton;
	/**
	 * Switches between list and icon view through refresh(true); its image is skin bitmap 4 in
	 * list mode and 5 in icon mode.
	 */
	private ImageView switchButton;
	private ImageView ftpButton;
	/**
	 * The container that startFlip rotates; its size at the time of the call sets the centre of
	 * the rotation.
	 */
	RelativeLayout listContainer;
	/** 对于一项的弹出菜单 */
	AlertDialog popupMenu;
	
	/** 	选择在哪一项弹出的菜单,一般为longclick事件的position */
	int selectedPosition;
	
	private boolean initialized;
	private GestureDetector gestureDetector;
	
	/** 当前目录翻转状态 */
	int flipState = 0;
	/** 当前目录 */
	String currentPath = "/";
	/**
	 * The name to scroll to on the next load. goToParent, navigateTo and a finished paste set it,
	 * and opening a folder clears it so the new list starts at its first row.
	 */
	String currentFileName = null;
	
	/**
	 * Pre-fills the search dialog's text field; it starts as "*.txt".
	 */
	StringBuilder searchPattern = new StringBuilder("*.txt");
	/** 时间格式化 */
	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
	
	
	/**
	 * One map per row with the keys check_type, image, name and, for real entries, is_dir, info
	 * and extrainfo. The same list instance is handed to both adapters, so it is cleared and
	 * refilled rather than replaced, and notifyDataSetChanged is enough to redraw it.
	 */
	@SuppressWarnings("unchecked")
	List items = null;
	/**
	 * Receives messages 0, 1 and 2 from onFinished for the three outcomes of a name search (op 7).
	 */
	private Handler handler = new FilemanHandler(this);
	/**
	 * Posted to listContainer by onAnimationEnd once a flip animation has finished.
	 */
	private Runnable rotateTask = new FlipAnimationRunnable(this);
	
	/** 文件类型 以数字标识 0:未知 1：txt 2: umd 3：epub 4：压缩包 5: pdf 
	 * 6: png 7: jpg 8: gif 9: bmp 10: apk 11: isk */
	public static int getFileType(String name){
		// The result is added to R.drawable.texta_p to choose an icon, so the icon drawables
		// follow that order. For example, "Book.TXT" gives "txt" after lowercasing and so 1;
		// "notes" has no dot and "a." has an empty extension, and both give 0.
		int type = 0;
		// Only the text after the last dot counts, so "a.tar.gz" is judged by "gz" and gives 0.
		int pos = name.lastIndexOf('.');
		if(pos!=-1)
		{
			name =name.substring(pos+1).toLowerCase();

			if(name.equals("txt"))
				type = 1;
			else if(name.equals("umd"))
				type = 2;
			else if(name.equals("epub"))
				type = 3;
			else if(name.equals("zip")||name.equals("rar"))
				type = 4;
			else if(name.equals("pdf"))
				type = 5;
			else if(name.equals("png"))
				type = 6;
			else if(name.equals("jpg")||name.equals("jpeg"))
				type = 7;
			else if(name.equals("gif"))
				type = 8;
			else if(name.equals("bmp"))
				type = 9;
			else if(name.equals("apk"))
				type = 10;
			else if(name.equals("isk"))
				type = 11;
		}
		return type;

	}
	
	/** 从index[0]处向后或向前查找下一张图片，找到时更新index[0]
	 * @return 图片的绝对路径，找不到时为null
	 * */
	static String findAdjacentImage(Fileman fileman,boolean forward,int[] index)
	{
		// index[0] is a position in fileModel.files, with no back row, and is updated in place so
		// the caller keeps its cursor between clicks. Example: for files [a.jpg, b.txt, c.png]
		// with index 0, a forward call skips b.txt, returns c.png and sets index to 2. A second
		// forward call returns null and leaves the index at 2.
		String path;
		if(forward)
		{
			int size = fileman.fileModel.files.size();
			for(int i = index[0]+1;i<size;i++)
			{
				path = ((File)fileman.fileModel.files.get(i)).getAbsolutePath();
				if(PictureBrowser.isImageFile(path))
				{
					index[0] = i;
					return path;
				}
			}
			return null;
		}
		for(int i = index[0]-1;i>=0;i--)
		{
			path = ((File)fileman.fileModel.files.get(i)).getAbsolutePath();
			if(PictureBrowser.isImageFile(path))
			{
				index[0] = i;
				return path;
			}
		}
		return null;
	}
	
	/** 启动切换动画
	 * 
	 * @param fromDiffeDegree 起始旋转角度
	 * @param toDiffeDegree 结束旋转角度
	 * */
	private void startFlip(float fromDiffeDegree,float toDiffeDegree)
	{
		// The centre is read from the container's current size so it turns about its middle; a
		// container that has not been laid out yet would give 0,0.
		float centerX = listContainer.getWidth() / 2.0f;  
		float centerY = listContainer.getHeight() / 2.0f;
		Rotate3dAnimation rotation  = new Rotate3dAnimation(fromDiffeDegree,toDiffeDegree,centerX,centerY,true);
		// The 300 ms animation reports to this activity, whose onAnimationEnd posts rotateTask.
		rotation.setDuration(300);					//动画时长
		rotation.setAnimationListener(this);
		listContainer.startAnimation(rotation); 
	}
	
	/** 设置标记状态
	 * @param position -1:全部标记 -2:全部取消 其它:切换该项的标记
	 * */
	@SuppressWarnings("unchecked")
	static void setCheckState(Fileman fileman,int position)
	{
		// start becomes 1 outside the root so the back row, whose map has no is_dir, never gets a
		// checkbox.
		int start = 0;
		if(-1 == position)
		{
			// Mark-all sets checkMode directly instead of calling toggleCheckMode, so rows get the
			// checked box without passing through the unchecked state. Unmark-all (-2) leaves
			// checkMode as it is.
			fileman.checkMode = true;
			int size = fileman.items.size();
			if(!fileman.isRoot())
				start = 1;
			for(;start<size;start++)
				((Map)fileman.items.get(start)).put("check_type", R.drawable.checkedbox);
		}
		else if(-2 == position)
		{
			int size = fileman.items.size();
			if(!fileman.isRoot())
				start = 1;
			for(;start<size;start++)
				((Map)fileman.items.get(start)).put("check_type", R.drawable.uncheckbox);
		}
		else
		{
			Map item = (Map)fileman.items.get(position);
			// The back row and any row outside check mode hold 0 here.
			int checkType = (Integer)item.get("check_type");
			if(checkType == R.drawable.uncheckbox)
				item.put("check_type", R.drawable.checkedbox);
			else
			{
				// A value that is neither checkbox drawable, such as 0, returns at once, so
				// nothing changes and the adapter is not notified.
				if(checkType != R.drawable.checkedbox)
					return;
				item.put("check_type", R.drawable.uncheckbox);
			}
		}
		// Only the adapter of the view now on screen is notified; the other view picks up the
		// shared maps on its next refresh.
		BaseAdapter adapter = isListMode()?(BaseAdapter)fileman.listView.getAdapter():(BaseAdapter)fileman.gridView.getAdapter();
		adapter.notifyDataSetChanged();
	}
	
	/** 在后台开始文件搜索
	 * @param wholeCard 为true时从存储卡根目录搜索，否则从当前目录搜索
	 * */
	static void startSearch(Fileman fileman,String pattern,boolean wholeCard,boolean useRegex)
	{
		// A whole-card search starts at the external storage root; otherwise it starts at the
		// folder on screen, which ends with "/".
		String dir = wholeCard?Environment.getExternalStorageDirectory().getAbsolutePath():fileman.currentPath;
		// The leading 7 selects the search branch in runInBackground and onFinished. The
		// directory, the pattern and the regex flag follow in that order.
		Object[] args = new Object[] {7,dir,pattern,useRegex};
		// The count comes back to onFinished under op 7, which turns it into a handler message
		// instead of touching views directly.
		new ProgressTask(fileman, "请稍候", "正在搜索...", fileman,0).start(args);
	}
	
	/** 新建文件或文件夹的对话框 */
	static void showCreateDialog(Fileman fileman,boolean isDir)
	{
		// The confirm listener receives the text field and the isDir flag and reads the typed name
		// only when the button is pressed.
		View view = LayoutInflater.from(fileman).inflate(R.layout.dialog_single_text, null);
		EditText editText = (EditText)view.findViewById(R.id.edit_entry);
		String title = isDir?"新建文件夹":"新建文件";
		AlertDialog dialog = new AlertDialog.Builder(fileman).setTitle(title).setView(view)
		.setPositiveButton(R.string.confirm, new NewEntryClickListener(fileman,editText,isDir))
		.setNegativeButton(R.string.cancel, null)
		.create();
		// Keeps the soft keyboard closed when the dialog opens and pans the window rather than
		// resizing it.
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/** 以图标视图加载目录文件
	 * @param path 目录
	 * @param target 定位文件名
	 * @see FileManager
	 * */
	@SuppressWarnings("unchecked")
	private void loadDirectory(String path,String target)
	{
		// pos is -1 when the target was not found at the root or the root could not be loaded;
		// otherwise it is a row index that already counts the back row.
		int pos = populateItems(path,target);
		// When storage is not readable, the rows are dropped so the grid shows its empty view with
		// the USB-mode text.
		if(!StorageManager.getInstance().readable)		//USB MODE
			items.clear();
		// The grid adapter is created on the first load only. Later loads reuse it because items
		// is the same list instance.
		BaseAdapter adapter = (BaseAdapter)gridView.getAdapter();
		FileListAdapter flAdapter;
		if(adapter!=null)
		{
			adapter.notifyDataSetChanged();
		}
		else
		{
			flAdapter = new FileListAdapter(this,this,items);
			gridView.setAdapter(new ItemAdapter(flAdapter,R.layout.fileman_iconview_item));
		}
		scrollToPosition(pos); 			//定位到target处
	}

	/** 从目录path读取信息到items中
	 * @param path 路径
	 * @param target 定位文件名，因为可能按名称等来排序，不在首部
	 * @return 定位到目标文件名处的索引
	 * */
	@SuppressWarnings("unchecked")
	private int populateItems(String path, String target)
	{
		// pos stays 0 on the unloaded and null-files paths outside the root, which selects the
		// back row.
		int pos = 0;
		// The list is created once and then cleared in place, because both adapters hold a
		// reference to this instance.
		if(items == null)
			items = new ArrayList();
		items.clear();
		
		// The first call builds the model with the current hidden-files setting; later calls only
		// switch its folder, so that setting is not re-read here.
		if(fileModel == null)
			fileModel = new FileManager(path,GlobalState.hiddenFilesVisible);
		else
			fileModel.changeDirectory(path);
		// A folder that failed to load gets just the back row outside the root, and an empty list
		// with pos -1 at the root.
		if(!fileModel.loaded)			                 //非根目录才有back项
		{
			if(!isRoot())
				addBackItem();
			else
				pos = -1;
		}
		else if(fileModel.files!=null)
		{
			// Sorting comes before the rows are built so that row order and fileModel.files order
			// match, which every index conversion in this class relies on.
			fileModel.sortFiles(GlobalState.sortType,GlobalState.fileFolderOrder,GlobalState.sortAscending);
			Vector<File> files = fileModel.files;
			File f;
			String fname;
			Map item;
			// -1 marks the target as not found yet, so only the first case-insensitive match is
			// kept.
			pos = -1;
			for(int i=0;i < files.size() ;i++)
			{
				f = files.get(i);
				fname = f.getName();
				item = new HashMap();
				// 0 hides the checkbox; check mode later swaps this for a checkbox drawable.
				item.put("check_type", 0);								//默认不显示CheckBox
				if(f.isDirectory()) 
				{
					item.put("image", R.drawable.folder);
					int count = 0;
					// list() may return null for an unreadable folder, and that case is shown as
					// "(0)".
					String[] fs = f.list();
					if(fs!=null)
						count = fs.length;
					item.put("extrainfo","("+count+")");
				}
				else
				{
					// Icon chosen by file type, offset from texta_p.
					item.put("image",R.drawable.texta_p+getFileType(fname));		//按文件类型取图标资源
					item.put("info", FileUtils.formatSize(f.length()));
					item.put("extrainfo",dateFormat.format(f.lastModified()));
				}
				item.put("is_dir", f.isDirectory());
				item.put("name", fname);
				if(target!=null && pos == -1 && target.equalsIgnoreCase(fname))
					pos = i;
				items.add(item);
			}
			// The back row goes in front after the loop, so every row shifts by one and pos is
			// moved with them. Example: a target at file index 2 returns 3, and a missing target
			// (-1) returns 0, the back row.
			if(!isRoot())
			{
				addBackItem();
				pos++;
			}
		}
		else
		{
			if(!isRoot())
				addBackItem();
			else
				pos = -1;
		}
		return pos;
	}
	
	/** 定位到某处 
	 * @param position 当前类型等滚到对应的position
	 * */
	private void scrollToPosition(int position)
	{
		// The position is passed to whichever view isListMode selects, so it must be a row index,
		// back row included.
		if(isListMode())
			listView.setSelection(position);
		else 
			gridView.setSelection(position);
	}


	
	/**
	 * Keeps toolbar labels in step with state. Group 0 (marking) shows an exit label while in
	 * check mode. In group 2 (sorting), child 4 shows folder-first or file-first and child 5 shows
	 * ascending or descending. Any other child of group 2 gets the tail marker, and every other
	 * child loses it, including 4 and 5. Callers pass child -1 with group 0, where child is
	 * ignored. These group and child numbers follow the order built in onCreate.
	 */
	@SuppressWarnings("unchecked")
	private void updateToolbarState(int group,int child)
	{
		ExpandableItemAdapter exAdapter = (ExpandableItemAdapter)toolbarList.getExpandableListAdapter();
		if(group == 0)
		{
			Map<String,Object> groupItem ;
			groupItem = (Map<String,Object>)exAdapter.getGroup(group);
			if(checkMode)
				groupItem.put("group_name", "退出标记");
			else
				groupItem.put("group_name", "标记");
		}
		else if(group ==2)
		{
			if(child ==4)
			{
				Map<String,Object> childItem;
				childItem = (Map<String,Object>)exAdapter.getChild(group, child);
				if(GlobalState.fileFolderOrder == 0)
					childItem.put("child_name", "目录优先");
				else
					childItem.put("child_name", "文件优先");
			}
			else if(child ==5){
				Map<String,Object> childItem;
				childItem = (Map<String,Object>)exAdapter.getChild(group, child);
				if(GlobalState.sortAscending)
					childItem.put("child_name", "递增");
				else
					childItem.put("child_name", "递减");
			}
			else
			{
				Map<String,Object> childItem;
				int len = exAdapter.getChildrenCount(group);
				for(int i=0;i<len;i++)
				{
					childItem = (Map<String,Object>)exAdapter.getChild(group, i);
					if(i == child)
						childItem.put("child_tail_imageid", R.drawable.toolbar_child_tail);
					else
						childItem.put("child_tail_imageid", 0);
				}
			}
		}
		exAdapter.notifyDataSetChanged();
	}
	
	/** 打开列表中的一项 */
	static void openItem(Fileman fileman,int position)
	{
		// currentPath ends with "/", so appending the row name gives the full path.
		String fullpath = new StringBuilder(String.valueOf(fileman.currentPath))
				.append((String)((Map)fileman.items.get(position)).get("name")).toString();
		if((Boolean)((Map)fileman.items.get(position)).get("is_dir"))
		{
			fileman.currentFileName = null;
			// Adds the trailing slash that isRoot, the path joins and goToParent expect.
			fileman.currentPath = new StringBuilder(String.valueOf(fullpath)).append("/").toString();
			fileman.setDirTitle(fileman.currentPath);
			// currentFileName was cleared just above, so the new folder opens at its first row.
			fileman.refresh(false);
		}
		else if(TextReader.isSupportedFile(fullpath))
		{
			if(PathParts.extensionOf(fullpath).equalsIgnoreCase("umd"))
			{
				// UMD files are routed by content type only when open returns 0; type 1 goes to
				// TextReader, type 2 goes to ReaderOfUmdCartoon, and any other type shows a toast.
				// When open does not return 0, nothing is shown.
				if(UmdReader.getInstance().open(fullpath) == 0)
				{
					if(UmdReader.getInstance().contentType == 1)
					{
						Bundle bundle = new Bundle();
						bundle.putString("filename", fullpath);
						ActivityStack.getInstance().launchActivity(TextReader.class, bundle);
					}
					else if(UmdReader.getInstance().contentType == 2)
					{
						Bundle bundle = new Bundle();
						bundle.putString(null, fullpath);
						ActivityStack.getInstance().launchActivity(ReaderOfUmdCartoon.class, bundle);
					}
					else
						Toast.makeText(fileman, "不支持的UMD格式", Toast.LENGTH_SHORT).show();
				}
			}
			else
			{
				Bundle bundle = new Bundle();
				bundle.putString("filename", fullpath);
				ActivityStack.getInstance().launchActivity(TextReader.class, bundle);
			}
		}
		else if(PathParts.extensionOf(fullpath).equalsIgnoreCase("isk"))
		{
			AlertDialog dialog = new AlertDialog.Builder(fileman).setTitle(R.string.app_title)
			.setMessage("导入并启用\"" + new PathParts(fullpath).getBaseName() + "\"皮肤包?")
			.setPositiveButton(R.string.confirm, new ImportSkinClickListener(fileman,fullpath))
			.setNegativeButton(R.string.cancel, null)
			.create();
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
		}
		else if(PictureBrowser.isImageFile(fullpath))
		{
			// Turns a row index into a file index. Example: outside the root, row 4 is file 3.
			int index = fileman.isRoot()?position:position-1;			//去掉返回项后的文件索引
			// One shared array lets the previous and next buttons move the same cursor through the
			// folder's pictures.
			int[] current = {index};
			Dialog dialog = new Dialog(fileman, R.style.customdlg_style);
			dialog.setCanceledOnTouchOutside(true);
			dialog.setContentView(R.layout.dlg_prev_image);
			Window window = dialog.getWindow();
			// The preview window is fixed at 300 by 300 dp and centred.
			window.setLayout(AppUtils.dpToPx(fileman, 300.0f), AppUtils.dpToPx(fileman, 300.0f));
			window.setGravity(Gravity.CENTER);
			String imagePath = ((File)fileman.fileModel.files.get(index)).getAbsolutePath();
			ImageView imageView = (ImageView)dialog.findViewById(R.id.thumb_iv);
			// The path is placed in the view's tag_first tag before loadSampledImage is called
			// with only the view.
			imageView.setTag(R.id.tag_first, imagePath);
			ImageCache.getInstance().loadSampledImage(imageView);
			TextView titleView = (TextView)dialog.findViewById(R.id.title_tv);
			titleView.setText(PathParts.fileNameOf(imagePath));
			Button prevButton = (Button)dialog.findViewById(R.id.prev_btn);
			Button nextButton = (Button)dialog.findViewById(R.id.next_btn);
			// Each listener gets both buttons as well as the title and image views, so one press
			// can update the whole preview.
			prevButton.setOnClickListener(new PreviewPrevClickListener(fileman,current,nextButton,titleView,imageView,prevButton));
			nextButton.setOnClickListener(new PreviewNextClickListener(fileman,current,prevButton,titleView,imageView,nextButton));
			((Button)dialog.findViewById(R.id.set_btn)).setOnClickListener(new SetReadBgClickListener(fileman,imageView));
			// A tap on the picture opens it in PictureBrowser, with the folder's other pictures.
			imageView.setOnClickListener(new PictureOpenListener());
			dialog.show();
		}
		else if(PathParts.extensionOf(fullpath).equalsIgnoreCase("zip"))
		{
			Bundle bundle = new Bundle();
			bundle.putString("filename", fullpath);
			bundle.putString("compress_type", "zip");
			ActivityStack.getInstance().launchActivity(ZipFileView.class, bundle);
		}
		else if(PathParts.extensionOf(fullpath).equalsIgnoreCase("rar"))
		{
			Bundle bundle = new Bundle();
			bundle.putString("filename", fullpath);
			bundle.putString("compress_type", "rar");
			ActivityStack.getInstance().launchActivity(ZipFileView.class, bundle);
		}
		else if(!FileUtils.openFile(fullpath))
		{
			Toast.makeText(fileman, "无法打开：找不到合适的应用程序", Toast.LENGTH_SHORT).show();
		}
	}
	
	public static Fileman getInstance() {
		return instance;
	}
	
	/** 以提示显示某项的文件名 */
	static void showNameToast(Fileman fileman,int position)
	{
		// Cancelling first makes the new name replace one still on screen instead of waiting
		// behind it.
		fileman.toast.cancel();
		fileman.toast.setText((String)((Map)fileman.items.get(position)).get("name"));
		fileman.toast.show();
	}
	
	private void setDirTitle(String title) {
		TextView tv = (TextView)this.findViewById(R.id.fileman_dir);
		tv.setText(title);
		// Title colour comes from skin colour 2, the same one applyTheme uses for this view.
		tv.setTextColor(SkinManager.getInstance().colors[2]);
	}
	
	private boolean zipItem(int position)
	{
		// position is a file index with the back row already taken off. The archive is written
		// into the current folder, and any exception is printed and reported as false.
		ArrayList<File> items = new ArrayList<File>();
		items.add((File)fileModel.files.get(position));
		try {
			ArchiveUtils.zipFiles(items, currentPath);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/** 弹出某一项的操作菜单 */
	@SuppressWarnings("unchecked")
	static void showItemMenu(Fileman fileman,int position)
	{
		// Stored for onClick, which reads the row again from items when a menu button is pressed.
		fileman.selectedPosition = position;
		List list = new ArrayList();
		// Each map is one menu row of up to four buttons, each with a label and an op number. The
		// op numbers match the cases of the switch in onClick: 0 delete through 9 skin import.
		Map menuRow = new HashMap();
		menuRow.put("item1", "删除");
		menuRow.put("op1", 0);
		menuRow.put("item2", "剪切");
		menuRow.put("op2", 1);
		menuRow.put("item3", "复制");
		menuRow.put("op3", 2);
		menuRow.put("item4", "重命名");
		menuRow.put("op4", 3);
		list.add(menuRow);
		menuRow = new HashMap();
		menuRow.put("item1", "分享");
		menuRow.put("op1", 4);
		menuRow.put("item2", "ZIP压缩");
		menuRow.put("op2", 5);
		list.add(menuRow);
		String name = (String)((Map)fileman.items.get(position)).get("name");
		// Only the first matching test adds an extra row: readable book, then .isk skin pack, then
		// folder.
		if(TextReader.isSupportedFile(new StringBuilder(String.valueOf(fileman.currentPath)).append(name).toString()))
		{
			menuRow = new HashMap();
			menuRow.put("item1", "添加到书架");
			menuRow.put("op1", 7);
			list.add(menuRow);
		}
		else if(name.toLowerCase().endsWith(".isk"))
		{
			menuRow = new HashMap();
			menuRow.put("item1", "导入皮肤包");
			menuRow.put("op1", 9);
			list.add(menuRow);
		}
		else if((Boolean)((Map)fileman.items.get(position)).get("is_dir"))
		{
			menuRow = new HashMap();
			menuRow.put("item1", "智能导入书籍");
			menuRow.put("op1", 6);
			list.add(menuRow);
			menuRow = new HashMap();
			menuRow.put("item1", "设为路径书签");
			menuRow.put("op1", 8);
			list.add(menuRow);
		}
		FileMenuHolder menuAdapter = new FileMenuHolder(fileman,fileman,list);
		ItemAdapter adapter = new ItemAdapter(menuAdapter,R.layout.fileman_popup_item);
		// The dialog gets no item listener; button presses reach onClick's fm_item branch, which
		// dismisses popupMenu.
		fileman.popupMenu = new AlertDialog.Builder(fileman).setTitle(R.string.app_title).setAdapter(adapter, null).create();
		fileman.popupMenu.setCanceledOnTouchOutside(true);
		fileman.popupMenu.getListView().setSelector(R.color.popupselector);
		fileman.popupMenu.getListView().setDivider(fileman.getResources().getDrawable(R.drawable.divider));
		fileman.popupMenu.show();
	}
	
	/** 工具栏排序选项
	 * @param option 0~3:排序方式 4:目录/文件优先切换 5:递增/递减切换
	 * */
	static void applySortOption(Fileman fileman,int option)
	{
		// Options 0–3 set the sort key directly. Option 4 flips fileFolderOrder between 0 and 1,
		// and option 5 flips the ascending flag. Example: option 4 with fileFolderOrder 0 sets it
		// to 1.
		if(option < 4)
			GlobalState.sortType = option;
		else if(option == 4)
		{
			if(GlobalState.fileFolderOrder == 0)
				GlobalState.fileFolderOrder = 1;
			else
				GlobalState.fileFolderOrder = 0;
		}
		else if(option == 5)
			GlobalState.sortAscending = !GlobalState.sortAscending;
		// The same number picks the toolbar child, so 0–3 move the tail marker and 4 or 5 relabel
		// their own item.
		fileman.updateToolbarState(2,option);
		// Re-sorts the loaded entries without resetting the hidden-files setting.
		fileman.reloadDirectory(false);
	}
	
	/** 刷新当前目录
	 * @param flip 是否切换列表/图标视图并播放翻转动画
	 * */
	final void refresh(boolean flip)
	{
		// Check mode is left before the rows are rebuilt, so stale checkbox states do not survive
		// a reload.
		if(checkMode)
			toggleCheckMode();
		if(flip)
		{
			// Both counters alternate between 0 and 1. Example: viewType 0 becomes 1, which
			// switches to icon mode.
			flipState = ++flipState % 2;
			GlobalState.viewType = ++GlobalState.viewType % 2;
		}
		if(isListMode())
		{
			int pos = populateItems(currentPath,currentFileName);
			if(pos == Integer.MAX_VALUE)
			{
				items.clear();
				emptyView.setTextColor(getResources().getColor(R.color.listitem_subtext_color));
				SpannableStringBuilder builder = new SpannableStringBuilder(getString(R.string.no_permission));
				builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.listitem_text_color)), 0, 15,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				builder.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_NORMAL), 15, builder.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				emptyView.setText(builder, TextView.BufferType.SPANNABLE);
				emptyView.setMovementMethod(LinkMovementMethod.getInstance());
			}
			else if(!StorageManager.getInstance().readable)
				items.clear();
			BaseAdapter adapter = (BaseAdapter)listView.getAdapter();
			if(adapter!=null)
			{
				adapter.notifyDataSetChanged();
			}
			else
			{
				FileListAdapter flAdapter = new FileListAdapter(this,this,items);
				listView.setAdapter(new ItemAdapter(flAdapter,R.layout.fileman_listview_item));
			}
			scrollToPosition(pos);
			switchButton.setImageBitmap(SkinManager.getInstance().getBitmap(4));
			// With a flip, only the view being switched to is hidden here while the container
			// turns; without one, the other view is hidden at once.
			if(flip)
			{
				listView.setVisibility(View.GONE);
				listView.getEmptyView().setVisibility(View.GONE);
			}
			else
			{
				gridView.setVisibility(View.GONE);
				gridView.getEmptyView().setVisibility(View.GONE);
			}
		}
		else
		{
			loadDirectory(currentPath,currentFileName);
			switchButton.setImageBitmap(SkinManager.getInstance().getBitmap(5));
			if(!flip)
			{
				listView.setVisibility(View.GONE);
				listView.getEmptyView().setVisibility(View.GONE);
			}
			else
			{
				gridView.setVisibility(View.GONE);
				gridView.getEmptyView().setVisibility(View.GONE);
			}
		}
		// After the toggle, flipState 1 rotates from 0 to 90 degrees and flipState 0 rotates from
		// 360 to 270.
		if(flip)
		{
			if(flipState % 2 == 0)
				startFlip(360.0f,270.0f);
			else
				startFlip(0.0f,90.0f);
		}
	}
	
	/** 粘贴操作 
	 * <p>粘贴或剪切到当前目录下<p>
	 * @param overwrite 是否覆盖同名
	 * @return 1需确认是否覆盖 0操作成功 其它为失败
	 * */
	private int paste(boolean overwrite)
	{
		// clipboardMode 1 passes true (copy); mode 2 passes false, which moves the files.
		return FileManager.transferFiles(currentPath, clipboardMode==1, overwrite);
	}
	
	/**
	 * Called once for the list and once for the grid, so the field ends up pointing at the grid's
	 * view; onClick also compares against the list's own empty view.
	 */
	private View createEmptyView() {
		emptyView = new TextView(this);
		emptyView.setClickable(true);
		emptyView.setGravity(Gravity.CENTER);
		emptyView.setTextSize(16);
		emptyView.setTextColor(getResources().getColor(R.color.listitem_text_color));
		emptyView.setPadding(16, 0, 6, 0);
		emptyView.setLineSpacing(0, 1.2f);
		// The default text is for storage shared over USB; refresh can replace it with the
		// no-permission message.
		emptyView.setText("(USB模式下无法加载存储卡)");
		// Laid over the whole window; the view that owns it shows or hides it as its rows appear
		// or disappear.
		addContentView(emptyView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,FrameLayout.LayoutParams.FILL_PARENT));
		// A tap on the empty view goes to onClick, which moves up one folder.
		emptyView.setOnClickListener(this);
		return emptyView;
	}
	
	
	/** 添加后退目录项 
	 * 
	 * 插入items头部
	 * */
	@SuppressWarnings("unchecked")
	private void addBackItem()
	{
		// The back row has no is_dir key and check_type 0, so the mark loops skip it by starting
		// at index 1.
		Map item = new HashMap();
		item.put("image", R.drawable.back_list);
		item.put("check_type", 0);
		item.put("name", this.getString(R.string.touchback));
		// Put at index 0 so each file row sits one past its index in fileModel.files.
		items.add(0,item);
	}
	
	/** 如处于标记模式则退出 */
	final void exitCheckModeIfOn()
	{
		// Same steps as leaving marking from the toolbar: clear checkboxes, restore the group
		// label, collapse the group.
		if(checkMode)
		{
			toggleCheckMode();  //退出标记模式
			updateToolbarState(0,-1);
			toolbarList.collapseToolbarGroup();
		}
	}

	
	final void goToParent()
	{
		// lastTwoSegments yields the parent path and the name just left, so the parent list scrolls
		// back to that folder. Null leaves the view as it is.
		String[] strs = PathParts.lastTwoSegments(currentPath);
		if(strs!=null){
			currentPath = strs[0];
			currentFileName = strs[1];
			setDirTitle(currentPath);
			refresh(false);
		}
	}
	
	static void resetMarkGroup(Fileman fileman)
	{
		fileman.updateToolbarState(0,-1);
	}
	
	/**
	 * Root is exactly "/"; this relies on every path being stored with a trailing slash.
	 */
	final boolean isRoot(){
		return currentPath.equals("/");
	}

	/** 是否是列表模式 */
	static boolean isListMode()
	{
		// viewType is global, so the chosen view carries over between uses of the activity.
		return GlobalState.viewType==0;
	}
	
	/** 进入标记模式
	 * @return 原先不在标记模式时为true
	 * */
	static boolean enterCheckMode(Fileman fileman)
	{
		// Returns false and changes nothing when already marking, so the toolbar group is not
		// expanded twice.
		boolean entered = false;
		if(!fileman.checkMode)
		{
			fileman.toggleCheckMode();
			fileman.updateToolbarState(0,-1);
			fileman.toolbarList.expandToolbarGroup();
			entered = true;
		}
		return entered;
	}
	
	/** 是否处于标记模式 */
	boolean checkMode = false;
	
	/** 切换标记模式
	 * 
	 * <p>标记模式下列表项显示CheckBox</p>
	 * */
	final void toggleCheckMode()
	{
		// The offset skips the back row. Entering sets every file row to the unchecked box, and
		// leaving sets each back to 0, which hides the box.
		int count = 0;
		checkMode =!checkMode;
		if(checkMode)
		{
			count = items.size();
			int offset = isRoot()?0:1;
			for(int i=offset;i<count;i++)
				((Map<String,Object>)items.get(i)).put("check_type",R.drawable.uncheckbox);
		}
		else
		{
			count = items.size();
			int offset = isRoot()?0:1;
			for(int i=offset;i<count;i++)
			{
				((Map<String,Object>)items.get(i)).put("check_type",0);
			}
		}
		BaseAdapter adapter = isListMode()?(BaseAdapter)listView.getAdapter():(BaseAdapter)gridView.getAdapter();
		adapter.notifyDataSetChanged();
	}
	
	/** 分享选中项 */
	@SuppressWarnings("unchecked")
	static boolean shareCheckedItems(Fileman fileman)
	{
		// Each call gets the list built so far and its return value replaces it, so the Uris build
		// up over all checked rows. Unchecked rows and the back row (0) are skipped.
		ArrayList list = null;
		for(Map item : (List<Map>)fileman.items)
		{
			if(((Integer)item.get("check_type")).intValue() == R.drawable.checkedbox)
				list = FileManager.collectFileUris(new StringBuilder(String.valueOf(fileman.currentPath))
						.append(item.get("name").toString()).toString(), list);
		}
		boolean shared;
		// The share intent is sent only when at least one Uri was collected.
		if(list != null && list.size() > 0)
			shared = true;
		else
			shared = false;
		if(shared)
			FileUtils.shareFiles(fileman, list);
		return shared;
	}
	
	@SuppressWarnings("unchecked")
	private boolean zipCheckedItems()
	{
		// The list is created on the first checked row, so null afterwards means nothing was
		// checked and no archive is made.
		ArrayList<File> cbitems=null;
		
		int offset = isRoot()?0:1;
        for(int i = 0; i < items.size(); i++)
        {
        	final Integer checkType = (Integer) ((Map<String, Object>) items.get(i)).get("check_type"); 
            if(checkType == R.drawable.checkedbox)
            {
            	if(cbitems == null)
            		cbitems  = new ArrayList<File>();
				// Subtracting the offset turns a row index into a file index. Example: outside the
				// root, row 3 is file 2. The back row is never checked, so i-offset is never -1
				// here.
				cbitems.add((File)fileModel.files.get(i-offset));
            }
        }
        boolean b =false;
		if(cbitems !=null)
		{
			try {
				ArchiveUtils.zipFiles(cbitems, currentPath);
				b =true;
			} catch (Exception e) {
				e.printStackTrace();
			}				
		}
        return b;
	}
	
	/** 带progresstask显示进度删除checked记录 */
	@SuppressWarnings("unchecked")
	private int deleteCheckedWithProgress()
	{
		// Two passes: the first sums the entries under each checked row to set the progress
		// maximum, and the second deletes.
		int count =0;
		int nsuc = 0;
		Map<String,Object> item;
		int size = items.size();
		int offset = isRoot()?0:1;
		for(int i = 0; i < size; i++)
        {
        	final Integer checkType = (Integer) ((Map<String, Object>) items.get(i)).get("check_type"); 
            if(checkType == R.drawable.checkedbox)
            {
				count += fileModel.countItemsAt(i-offset);
            }
        }
		ProgressTask.setMaxProgress(count);
		// The loop checks for cancellation before each row, so a cancel stops further deletions
		// and keeps those already done.
		for(int i = 0; i < size&&!ProgressTask.isCancelRequested(); i++)
        {
			item = (Map<String,Object>)items.get(i);
        	final Integer checkType = (Integer) item.get("check_type"); 
            if(checkType == R.drawable.checkedbox)
            {
				if((Boolean)item.get("is_dir"))
				{
					if(fileModel.deleteDirectoryAt(i-offset))
						nsuc++;
				}
				else
				{
					if(fileModel.deleteFileAt(i-offset))
						nsuc ++;
				}
            	ProgressTask.incrementProgress();
            }
        }
		// Returns the number of rows deleted successfully; onFinished reloads only when this is
		// above 0.
		return nsuc;
	}
	
	/** 是否有选中项 */
	@SuppressWarnings("unchecked")
	static boolean hasCheckedItems(Fileman fileman)
	{
		// Stops at the first checked row; the back row holds 0 and never matches.
		for(Map item : (List<Map>)fileman.items)
		{
			if(((Integer)item.get("check_type")).intValue() == R.drawable.checkedbox)
				return true;
		}
		return false;
	}
	
	/** 列出搜索对话框 
	 * <p>用于读入搜索关键词、范围、类型</p>
	 * */
	final void showSearchDialog()
	{
		// The field is pre-filled from searchPattern.
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.dialog_filesearch_entry, null);
		EditText et_filter = (EditText)view.findViewById(R.id.edit_entry);
		et_filter.setText(searchPattern.toString());
		RadioGroup rg_type = (RadioGroup)view.findViewById(R.id.radioGroup1);
		RadioGroup rg_range = (RadioGroup)view.findViewById(R.id.radioGroup2);
		AlertDialog dialog = new AlertDialog.Builder(this).setTitle("文件搜索").setView(view)
		.setPositiveButton(getString(R.string.cmn_search), new SearchOptionsClickListener(this,et_filter,rg_type,rg_range))
		.setNegativeButton(R.string.cancel, null)
		.create();
		// A third button is offered only while results from an earlier search are still held.
		if(FileManager.searchResults!=null && FileManager.searchResults.size()>0)
		{
			dialog.setButton3("历史搜索",new ClearSearchResultClickListener(this));
		}
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}
	
	/** 把选中项的路径以复制模式记入剪切板 */
	@SuppressWarnings("unchecked")
	static void copyCheckedItems(Fileman fileman)
	{
		// Mode 1 makes the later paste a copy.
		fileman.clipboardMode = 1;
		StringBuilder builder = new StringBuilder();
		for(Map item : (List<Map>)fileman.items)
		{
			if(((Integer)item.get("check_type")).intValue() == R.drawable.checkedbox)
			{
				// Folders get a trailing slash and every path, the last included, is followed by
				// "`~". Example: currentPath "/sd/" with folder "a" and file "b.txt" checked gives
				// "/sd/a/`~/sd/b.txt`~".
				if((Boolean)item.get("is_dir"))
					builder.append(new StringBuilder(String.valueOf(fileman.currentPath)).append(item.get("name").toString())
							.append("/").toString());
				else
					builder.append(new StringBuilder(String.valueOf(fileman.currentPath)).append(item.get("name").toString())
							.toString());
				builder.append("`~");			//路径分隔符
			}
		}
		// onFinished later splits this clipboard text on "`~" to find the first pasted entry.
		AppUtils.copyToClipboard(builder.toString());
	}
	
	/** 把选中项的路径以剪切模式记入剪切板 */
	@SuppressWarnings("unchecked")
	static void cutCheckedItems(Fileman fileman)
	{
		// Same text as copyCheckedItems; only mode 2 differs, which turns the paste into a move.
		fileman.clipboardMode = 2;
		StringBuilder builder = new StringBuilder();
		for(Map item : (List<Map>)fileman.items)
		{
			if(((Integer)item.get("check_type")).intValue() == R.drawable.checkedbox)
			{
				if((Boolean)item.get("is_dir"))
					builder.append(new StringBuilder(String.valueOf(fileman.currentPath)).append(item.get("name").toString())
							.append("/").toString());
				else
					builder.append(new StringBuilder(String.valueOf(fileman.currentPath)).append(item.get("name").toString())
							.toString());
				builder.append("`~");			//路径分隔符
			}
		}
		AppUtils.copyToClipboard(builder.toString());
	}
	
	/**
	 * Static entry point for other classes in the package that hold a Fileman reference.
	 */
	static void refreshView(Fileman fileman)
	{
		fileman.refresh(false);
	}
	
	
	/** 后台处理 
	 * 
	 * <p>call in a background thread</p>
	 * 
	 * @param args 第一个元素是操作类型
	 * @see TaskCallback
	 */
	@SuppressWarnings("unchecked")
	@Override
	public final Object runInBackground(Object... args) {
		// Every result carries "type" so onFinished can dispatch. Types 0, 1, 2, 4, 5, 6 and 7 also
		// set "ret", and type 5 also sets "index".
		Map result = new HashMap();
		// Op codes: 0 zips checked rows, 1 deletes checked rows, 2 pastes, 4 zips one file, 5
		// deletes one entry, 6 searches by size for import, 7 searches by name. There is no case
		// 3, so type 3 returns only its tag.
		Integer type = (Integer) args[0];
		int count;
		result.put("type", type);
		switch(type)
		{
		case 0:
			result.put("ret", this.zipCheckedItems());
			break;
		case 1:
			count = deleteCheckedWithProgress();				//根据所含子项目决定progress的max值
			result.put("ret", count); 					//任务结果
			break;
		case 4:
			result.put("ret", zipItem((Integer)args[1]));
			break;	
		case 2:
			Integer rr = (Integer)args[1];
			// args[1] of 0 pastes without overwriting; any other value overwrites.
			int ret = rr ==0?paste(false):paste(true);
			result.put("ret", ret);
			break;
		case 5:
			Integer pos = (Integer)args[1];
			// pos is a file index; it is echoed under "index" so onFinished can remove the
			// matching row.
			boolean suc = fileModel.deleteEntryAt(pos);
			result.put("index",pos);
			if(suc)
				result.put("ret", 1);
			else 
				result.put("ret", 0);
			break;
		case 6:
			count = FileManager.searchFilesBySize(args[1].toString(),args[2].toString(),0);
			result.put("ret", count);
			break;
		case 7:
			count = FileManager.searchFilesByName(args[1].toString(),args[2].toString(),(Boolean)args[3]);
			result.put("ret", count);
			break;
		}
		
		return result;
	}


	/** 全部操作完成之后的回调 
	 * @see TaskCallback
	 * */
	@SuppressWarnings("unchecked")
	@Override
	public final void onFinished(Object results, boolean cancelled) {
		// Runs after the background work ends, including after a cancel, which some branches test
		// before showing messages.
		Map result = (Map)results;
		int type = (Integer)result.get("type");
		switch(type)
		{
		case 0:
			if(!(Boolean)result.get("ret"))
				Toast.makeText(this, "压缩ZIP失败", Toast.LENGTH_SHORT).show();
			// Rebuilds the rows with the hidden-files setting re-applied, then leaves check mode,
			// whatever the zip result.
			reloadDirectory(true);
			exitCheckModeIfOn();
			break;
		case 1:
			int count=(Integer)result.get("ret");
			// When nothing was deleted, the rows and check mode are left as they were.
			if(count>0)
			{
				reloadDirectory(true);
				exitCheckModeIfOn();
			}
			break;
		case 2: //粘贴到当前目录按钮的action
			int res = (Integer)result.get("ret");
			
			// Result 1 asks before overwriting, unless cancelled. clipboardMode is kept here so
			// the confirmed paste still knows whether it is a copy or a move.
			if(res ==1)																//待覆盖操作
			{
				if(!cancelled)
				{
					AlertDialog dialog = new AlertDialog.Builder(this).setTitle("警告")
					.setMessage("同名文件已存在，是否覆盖？")
					.setPositiveButton(R.string.confirm,new PasteConfirmClickListener(this))
					.setNegativeButton(R.string.cancel, null)
					.create();
					dialog.setCanceledOnTouchOutside(true);
					dialog.show();
				}
			}
			else if(res ==0)
			{
				// The first clipboard path names the entry to scroll to once the folder is
				// refreshed.
				String name = AppUtils.getClipboardText().split("`~")[0];
				PathParts box = new PathParts(name);
				currentFileName = box.getFileName();
				refresh(false);
				if(!cancelled)
					Toast.makeText(this.getBaseContext(), clipboardMode ==1?"复制成功":"剪切成功", Toast.LENGTH_SHORT).show();
				// Cleared on success and on failure, so the same paste cannot be repeated without
				// copying again.
				clipboardMode =0;
			}
			else
			{
				if(!cancelled)
					Toast.makeText(this.getBaseContext(), clipboardMode ==1?"复制失败":"剪切失败", Toast.LENGTH_SHORT).show();
				clipboardMode = 0;
			}
			break;
		case 4:
			if(!cancelled)
				Toast.makeText(this, (Boolean)result.get("ret")?"压缩ZIP成功":"压缩ZIP失败", Toast.LENGTH_SHORT).show();
			reloadDirectory(true);
			break;
		case 5:
			if((Integer)result.get("ret")==1)
			{
				Integer index = (Integer) result.get("index");
				// index is a file index; the back row shifts it by one. Example: file 2 outside
				// the root is row 3.
				if(!isRoot())
					index++;
				// intValue makes this List.remove(int); passing the Integer would pick
				// remove(Object) and remove nothing.
				items.remove(index.intValue());
				BaseAdapter adapter;
				if(isListMode())
					adapter = (BaseAdapter)listView.getAdapter();
				else
					adapter = (BaseAdapter)gridView.getAdapter();
				if(adapter!=null)
					adapter.notifyDataSetChanged();
			}
			break;
		case 6:
			int ret = (Integer)result.get("ret");
			// -1001 reports that nothing was found, -1002 shows nothing, and 0 imports the
			// results.
			if(ret ==-1001)
			{
				Toast.makeText(this.getApplicationContext(),"搜索完成,找不到符合的书籍", Toast.LENGTH_SHORT).show();
			}
			else if(ret ==-1002)
			{
			}
			else if(ret ==0)
			{
				// A count of 0 or more means the import ran; the shelf is refreshed if that
				// activity is open.
				int imports = Bookshelf.importSearchResults();
				if(imports >= 0)
				{
					final ActivityStack as = ActivityStack.getInstance();
					final Bookshelf bs = (Bookshelf) as.findActivity(Bookshelf.class);
					if (bs != null)
						bs.refreshList(true);
					String message = "导入完成，共导入(" + imports + ")本书籍";
					Toast.makeText(this.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
					// Clearing the results also stops the search dialog from offering the history
					// button.
					FileManager.searchResults.clear();
					System.gc();
				}
			}
			break;
		case 7:
			final int res_search = (Integer)result.get("ret");
			// Only a message id is sent, chosen from -1001, -1002 or any other result.
			if(res_search ==-1001)
				handler.sendEmptyMessage(0);
			else if(res_search ==-1002)
				handler.sendEmptyMessage(1);
			else
				handler.sendEmptyMessage(2);
			break;
		}
	}


	public final void setPasteBarVisible(boolean visible){
		// The paste and cancel buttons share this parent bar; the visibility test means the
		// animation plays only on a real change.
		final LinearLayout ll  = (LinearLayout)pasteButton.getParent();
		if (visible && ll.getVisibility() != View.VISIBLE)
		{
			ll.setVisibility(View.VISIBLE);
			ll.startAnimation(SkinManager.getInstance().alphaInFromUp);
		}
		else if(!visible && ll.getVisibility()==View.VISIBLE)
		{
			ll.setVisibility(View.GONE);
			ll.startAnimation(SkinManager.getInstance().alphaOutToBottom);
		}
	}


	@Override
	public final void applyTheme() {	
		// Backgrounds, text colours and the switch icon are all taken from the current skin. Only
		// the view on screen is invalidated; the hidden one is redrawn when it is next shown.
		findViewById(R.id.listLinearLayout).setBackgroundDrawable(SkinManager.getInstance().getDrawable(1));
		((TextView)this.findViewById(R.id.headtitle)).setTextColor(SkinManager.getInstance().colors[2]);
		((TextView)this.findViewById(R.id.fileman_dir)).setTextColor(SkinManager.getInstance().colors[2]);
		final View tab_title = findViewById(R.id.title_text_container);
		tab_title.setBackgroundDrawable(SkinManager.getInstance().getDrawable(0));
		((TextView)tab_title.findViewById(R.id.toptitle_tv)).setTextColor(SkinManager.getInstance().colors[0]);
		toolbarButton.setBackgroundDrawable(SkinManager.getInstance().getDrawable(9));
		toolbarButton.setTextColor(SkinManager.getInstance().colors[1]);
		if (isListMode())
		{
			switchButton.setImageBitmap(SkinManager.getInstance().getBitmap(4));
			listView.invalidateViews();
		}
		else
		{
			switchButton.setImageBitmap(SkinManager.getInstance().getBitmap(5));
			gridView.invalidateViews();
		}
	}

	/** 到某个文件所在的目录 */
	public final void navigateTo(String fullname){
		// The file's folder becomes current and its name the scroll target, then tab 0 of
		// BottomTab is selected to bring this screen forward.
		if (fullname !=null)
		{
			PathParts name = new PathParts(fullname);
			currentPath = name.getDirectory();
			currentFileName = name.getFileName();
			setDirTitle(currentPath);									//加载并刷新currentPath目录
			refresh(false);
			BottomTab.getInstance();
			BottomTab.getTabHost().setCurrentTab(0);
		}
		else
		{
			Toast.makeText(this, R.string.no_such_fle, Toast.LENGTH_SHORT).show();
		}
	}




	public final void toggleToolbar(boolean animate){
		final LinearLayout container = (LinearLayout)toolbarList.getParent();
		// Shows the toolbar if hidden, otherwise hides it. Hiding it also leaves check mode, since
		// marked rows need the toolbar actions.
		if(container.getVisibility()!=View.VISIBLE)				//当前为隐藏，则显示
		{
			toolbarButton.setText("隐藏");
			container.setVisibility(View.VISIBLE);
			if (animate)
				container.startAnimation(SkinManager.getInstance().slideInFromLeft);
		}
		else
		{
			if(checkMode)												//退出标记模式
			{
				toggleCheckMode();
				updateToolbarState(0,-1);
				toolbarList.collapseToolbarGroup();
			}
			toolbarButton.setText("工具栏");
			container.setVisibility(View.GONE);
			if (animate)
				container.startAnimation(SkinManager.getInstance().slideOutFromRight);
		}
	}


	
	
	@Override
	public final void onProgress(Object... params) {
		// params[0] is the number of books imported so far.
		ProgressTask.setMessage("正在扫描书籍，已导入("+((Integer)params[0]).intValue()+")本");
	}

	/** sdcard状态变化 */
	public final void onSdcardStateChanged(boolean mounted) {
		if(mounted)
		{
			LogWriter.logDebug("2 Sdcard is mounted");
			// When items is null the folder was never loaded, so a full refresh builds the model
			// and adapters; otherwise the loaded entries are rebuilt in place.
			if(items!=null)
				reloadDirectory(false);
			else
				refresh(false);
		}
		else
		{
			LogWriter.logDebug("1 Sdcard is removed");
			// Removing the card clears every row so no stale entries can be opened.
			items.clear();
			BaseAdapter adapter;
			if(isListMode())
				adapter = (BaseAdapter)listView.getAdapter();
			else
				adapter = (BaseAdapter)gridView.getAdapter();
			adapter.notifyDataSetChanged();
		}
	}

	/** 重新加载当前目录，设置显示隐藏和排序
	 * 
	 * @param sort 为true时先重新设置是否显示隐藏文件
	 * */
	@SuppressWarnings("unchecked")
	public final void reloadDirectory(boolean sort){
		// Works on fileModel's current folder without reloading it from disk, so fileModel, items
		// and the active adapter must already exist. No scroll target is applied.
		items.clear();
		// The flag only decides whether the hidden-files setting is re-applied; sorting happens
		// either way.
		if(sort)
			fileModel.setShowHidden(GlobalState.hiddenFilesVisible);
		fileModel.sortFiles(GlobalState.sortType,GlobalState.fileFolderOrder,GlobalState.sortAscending);
		Vector<File> files = fileModel.files;
		File f;
		String fname;
		Map item;
		for(int i=0;i < files.size() ;i++)
		{
			f = files.get(i);
			fname = f.getName();
			item = new HashMap();
			item.put("check_type", 0);							//一切需要从头开始设置checkbox是否显示
			if(f.isDirectory()) 
			{
				item.put("image", R.drawable.folder);
				int count = 0;
				String[] fs = f.list();
				if(fs!=null)
					count = fs.length;
				item.put("extrainfo","("+count+")");
			}
			else
			{
				item.put("image",R.drawable.texta_p+getFileType(fname));		//按文件类型取图标资源
				item.put("info", FileUtils.formatSize(f.length()));
				item.put("extrainfo",dateFormat.format(f.lastModified()));
			}
			item.put("is_dir", f.isDirectory());
			item.put("name", fname);
			items.add(item);
		}
		// Back row added last at index 0, as in populateItems.
		if(!isRoot())
			addBackItem();
		BaseAdapter adapter;
		if(isListMode())
		{
			adapter = (BaseAdapter)listView.getAdapter();
		}
		else
		{
			adapter = (BaseAdapter)gridView.getAdapter();
		}
		adapter.notifyDataSetChanged();
	}

	/** 工具栏是否正显示 */
	public final boolean isToolbarShown(){
		// The toolbar's parent layout is what toggleToolbar shows and hides.
		return ((LinearLayout)toolbarList.getParent()).getVisibility()==View.VISIBLE;
	}
	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode)
		{
		case 100:
			// Request 100 returns a folder path without the trailing slash, so one is appended.
			if (resultCode == RESULT_OK) {
				String path = data.getStringExtra(null);
				currentPath = path +"/";
				setDirTitle(currentPath);									//加载并刷新currentPath目录
				refresh(false);
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onAnimationEnd(Animation animation) 
	{   
		// Posting runs rotateTask after this callback returns instead of inside the animation's
		// own callback.
		listContainer.post(rotateTask);
		
	}
	@Override
	public void onAnimationRepeat(Animation animation) {
		
	}
	@Override
	public void onAnimationStart(Animation animation) {
		
	}
	@Override
	public void onClick(View v) {
		
		// emptyView holds the grid's overlay; the list has its own.
		if (v == emptyView || v == listView.getEmptyView())
		{
			goToParent();
		}
		else if(v==ftpButton)
		{	
			startActivity(new Intent(this,FtpServer.class));
			try
			{
				// overridePendingTransition is looked up by reflection and called on the BottomTab
				// activity; any exception is ignored and the default transition is used.
				Method pendingTrans = Activity.class.getMethod("overridePendingTransition",int.class,int.class);
				pendingTrans.invoke(BottomTab.getInstance(), new Object[]{R.anim.translate_in_fromup_anim,R.anim.fake_alpha_anim});
			}catch(Exception e){}
		}
		else if (v == switchButton)
		{
			refresh(true);
		}
		else if(v == toolbarButton)
		{
			toggleToolbar(true);
		}
		else if(v==pasteButton)
		{
			// With nothing copied or cut, the button does nothing.
			if(clipboardMode!=0)
			{
				setPasteBarVisible(false);
				// Op 2 with 0 tries the paste without overwriting; a clash comes back as result 1.
				Integer[] args = new Integer[]{2,0};
				ProgressTask task = new ProgressTask(this, "请稍候", "正在粘贴...", this,1);
				task.start(args);
			}
		}
		else if(v == cancelButton)
		{
			setPasteBarVisible(false);
		}
		//=========相应弹出菜单项的点击事件===========
		else if(v.getId() == R.id.fm_item1 || v.getId() == R.id.fm_item2 || v.getId() == R.id.fm_item3 
				|| v.getId() == R.id.fm_item4 )
		{
			// The menu is dismissed first; selectedPosition still holds the row it was opened for.
			popupMenu.dismiss();
			final Integer id = (Integer) v.getTag();
			final String name = (String) ((Map<String, Object>) items.get(selectedPosition)).get("name");
			final String fullpath = new StringBuilder(String.valueOf(currentPath)).append(name).toString();
			// Row index to file index, as the file-model calls below expect.
			int itemPosition = selectedPosition;
			if(!isRoot())
				itemPosition--;
			switch(id)
			{
			case 0:			//删除
				AlertDialog dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.app_title).setMessage("确定删除\""+name+"\"？")
				.setPositiveButton(R.string.confirm, new DeleteConfirmClickListener(this,itemPosition))
				.setNegativeButton(R.string.cancel, null)
				.create();
				dialog.show();
				break;
			case 1:			//剪切
				clipboardMode = 2;
				// Cut and copy record only the path and set the mode; nothing moves until paste.
				fileModel.copyPath(itemPosition);
				setPasteBarVisible(true);
				break;
			case 2:			//复制
				clipboardMode = 1;
				fileModel.copyPath(itemPosition);
				setPasteBarVisible(true);
				break;
			case 3:			//重命名
				LayoutInflater inflater = LayoutInflater.from(this);
				View view = inflater.inflate(R.layout.dialog_single_text, null);
				final EditText editText = (EditText)view.findViewById(R.id.edit_entry);
				editText.setText(fileModel.getFileName(itemPosition));
				final AlertDialog dlg =  new AlertDialog.Builder(this).setTitle("重命名").setView(view)
				.setPositiveButton(R.string.confirm, new RenameClickListener(this,editText,itemPosition))
				.setNegativeButton(R.string.cancel, null)
				.create();
				dlg.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |
						WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
				dlg.setCanceledOnTouchOutside(true);
				dlg.show();
				break;
			case 4:			//分享
				FileUtils.shareFiles(this, FileManager.collectFileUris(fullpath,null));
				break;
			case 5:			//ZIP压缩
				// Op 4 zips the single file at itemPosition.
				Integer[] iargs = new Integer[] {4,itemPosition};
				ProgressTask utask = new ProgressTask(this, "请稍候", "正在压缩...", this,1);
				utask.start(iargs);
				break;
			case 6:			//智能导入书籍
				// The fourth text pattern is used as the match filter for the folder scan.
				final String match = TextMatcher.TEXT_PATTERNS[3];
				Object[] args = new Object[] {6,fullpath,match};
				ProgressTask xtask = new ProgressTask(this, "请稍候", "正在扫描书籍，已导入(0)本", this,0);
				xtask.start(args);
				break;
			case 7:			//添加到书架
				int b = AppStorage.addReadRecord(fullpath
						, TextReader.detectFormat(name)
						, 0.0
						, (String)((Map<String,Object>)items.get(selectedPosition)).get("info")
						, null, false);
				// 0 means the book was added and -1 that it was already on the shelf; any other
				// result shows nothing.
				if (b == 0)
				{
					final ActivityStack as = ActivityStack.getInstance();
					final Bookshelf bs = (Bookshelf) as.findActivity(Bookshelf.class);
					if (bs != null)
						bs.refreshList(true);
					Toast.makeText(this.getApplicationContext(), "~添加成功~", Toast.LENGTH_SHORT).
					show();
					
				}
				else if(b ==-1)
				{
					Toast.makeText(this.getApplicationContext(), "~该书籍已在书架中~", Toast.LENGTH_SHORT)
					.show();
				}
				break;
			case 8:			//设为路径书签
				if(AppStorage.addPathRecord(fullpath))
					Toast.makeText(this.getApplicationContext(), "添加书签成功", Toast.LENGTH_SHORT).show();
				break;
			case 9:			//导入皮肤包
				if(AppStorage.installSkin(fullpath))
					Toast.makeText(this.getApplicationContext(), "~导入皮肤包成功~", Toast.LENGTH_SHORT).show();
				else
					Toast.makeText(this.getApplicationContext(), "~导入皮肤包失败~", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	}

	/** 创建Activity */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The detector reports back to this activity's onFling; onTouch feeds it from both views.
		gestureDetector = new GestureDetector(this);
		// Published here so getInstance works from the moment the activity is created.
		instance = this;
		
		toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		// Restores the folder saved in onDestroy, falling back to the root when none was saved or
		// it no longer exists.
		currentPath = GlobalState.currentPath;
		if (currentPath == null)
			currentPath = "/";
		else if(!new File(currentPath).exists())
			currentPath = "/";
		initialized = false;
		this.setContentView(R.layout.fileman_listview);
		listContainer = (RelativeLayout)findViewById(R.id.listLinearLayout);
	
		toolbarList = (ExpandableListViewExt)findViewById(R.id.exp_list_toolbar);
		toolbarList.setGroupIndicator(null);									//去除左侧小箭头
		
		toolbarButton = (Button)this.findViewById(R.id.toolbar_btn);
		toolbarButton.setOnClickListener(this);

		switchButton = (ImageView)this.findViewById(R.id.switch_imgbtn);
		switchButton.setOnClickListener(this);
		
		ftpButton = (ImageView)this.findViewById(R.id.ftp_imgbtn);
		ftpButton.setVisibility(View.VISIBLE);
		ftpButton.setOnClickListener(this);
		
		findViewById(R.id.toptitle_tv).setVisibility(View.GONE);
	
		pasteButton = (Button)this.findViewById(R.id.dopaste_btn);
		pasteButton.setOnClickListener(this);
		
		cancelButton = (Button)this.findViewById(R.id.docancel_btn);
		cancelButton.setOnClickListener(this);
		
		listView = (ListView)findViewById(R.id.filemanListView);
		// Each view gets its own empty view; see createEmptyView for which one the field keeps.
		listView.setEmptyView(createEmptyView());
		listView.setOnTouchListener(this);
		listView.setLongClickable(true);
		listView.setOnItemClickListener(new FilemanItemClickListener(this));
		listView.setOnItemLongClickListener(new FilemanItemLongClickListener(this));
		
		gridView = (GridView)this.findViewById(R.id.filemanIconView);
		
		gridView.setEmptyView(createEmptyView());
		gridView.setOnTouchListener(this);
		gridView.setLongClickable(true);
		final GridView gridView1 = (GridView)this.findViewById(R.id.filemanIconView);
		if(gridView1!=null)
		{
			gridView1.setOnItemClickListener(new FilemanGridItemClickListener(this));
			gridView1.setOnItemLongClickListener(new FilemanGridItemLongClickListener(this));

		}
		
		
		// Eight toolbar groups; updateToolbarState relies on this order, with 0 for marking and 2
		// for sorting.
		List<Map<String,Object>> gData = new ArrayList<Map<String,Object>>();
		Map<String,Object> gItem = new HashMap<String, Object>();
		gItem.put("group_name", "标记 ");
		gItem.put("group_imageid", R.drawable.general_tool_mark);
		gItem.put("group_tail", ">");
		gData.add(gItem);
		gItem = new HashMap<String, Object>();
		gItem.put("group_name", "文件操作");
		gItem.put("group_imageid", R.drawable.fm_tool_ope);
		gItem.put("group_tail", ">");
		gData.add(gItem);
		gItem = new HashMap<String, Object>();
		gItem.put("group_name", "分类排序");
		gItem.put("group_imageid", R.drawable.bs_tool_sort);
		gItem.put("group_tail", ">");
		gData.add(gItem);
		gItem = new HashMap<String, Object>();
		gItem.put("group_name", "分享");
		gItem.put("group_imageid", R.drawable.general_tool_btshare);
		gData.add(gItem);
		gItem = new HashMap<String, Object>();
		gItem.put("group_name", "ZIP压缩");
		gItem.put("group_imageid", R.drawable.fm_tool_zip);
		gData.add(gItem);
		gItem = new HashMap<String, Object>();
		gItem.put("group_name", "删除");
		gItem.put("group_imageid", R.drawable.general_tool_delete);
		gData.add(gItem);
		gItem = new HashMap<String, Object>();
		gItem.put("group_name", "搜索");
		gItem.put("group_imageid", R.drawable.general_tool_search);
		gData.add(gItem);
		gItem = new HashMap<String, Object>();
		gItem.put("group_name", "快捷路径");
		gItem.put("group_imageid", R.drawable.fm_tool_rapidpath);
		gData.add(gItem);
		List<List<Map<String,Object>>> childData = new ArrayList<List<Map<String,Object>>>();
        List<Map<String, Object>> children;
        
        children = new ArrayList<Map<String, Object>>();						//标记
        Map<String,Object> child = new HashMap<String,Object>();
        child.put("child_name", "标记全部");
        children.add(child);
        child = new HashMap<String,Object>();
        child.put("child_name", "取消全部");
        children.add(child);
        childData.add(children);
        
        children = new ArrayList<Map<String, Object>>();						//文件操作
        child = new HashMap<String,Object>();
        child.put("child_name", "新建文件");
        children.add(child);
        child = new HashMap<String,Object>();
        child.put("child_name", "新建目录");
        children.add(child);
        child = new HashMap<String,Object>();
        child.put("child_name", "复制");
        children.add(child);
        child = new HashMap<String,Object>();
        child.put("child_name", "剪切");
        children.add(child);
        childData.add(children);
        
        children = new ArrayList<Map<String, Object>>();						//分类排序
        child = new HashMap<String,Object>();
        child.put("child_name", "按名称");
        children.add(child);
        child = new HashMap<String,Object>();
        child.put("child_name", "按类型");
        children.add(child);
        child = new HashMap<String,Object>();
        child.put("child_name", "按大小");
        children.add(child);
        child = new HashMap<String,Object>();
        child.put("child_name", "按时间");
        children.add(child);
        // Marks the current sort mode, so GlobalState.sortType must be 0..3 here.
        children.get(GlobalState.sortType).put("child_tail_imageid", R.drawable.toolbar_child_tail);
        
        // Children 4 and 5 are the toggles that applySortOption and updateToolbarState address by
        // those numbers.
        child = new HashMap<String,Object>();
        if(GlobalState.fileFolderOrder == 0)
        	child.put("child_name", "目录优先");
        else
        	child.put("child_name", "文件优先");
        children.add(child);
        child = new HashMap<String,Object>();
        if(GlobalState.sortAscending)
        	child.put("child_name", "递增");
        else
        	child.put("child_name", "递减");
        children.add(child);
        childData.add(children);
        

        
        // Groups 3 to 7 have no children, so one null each keeps childData the same length as
        // gData (8).
        childData.add(null);
        childData.add(null);
        childData.add(null);
        childData.add(null);
        childData.add(null);
        GroupChildHolder holder = new GroupChildHolder(this,gData,childData);
        ExpandableItemAdapter adapter = new ExpandableItemAdapter(holder);
		toolbarList.setAdapter(adapter);
		toolbarList.setToolbarListener(new FilemanActionListener(this));
		// Runs after every view has been looked up, since it restyles them.
		applyTheme();
		
		setDirTitle(currentPath);
		// Loads the folder last, once both views and the toolbar are ready.
		refresh(false);
	}
	
	
	@Override
	protected void onDestroy()
	{
		// Saves the folder so the next onCreate can reopen it.
		GlobalState.currentPath = currentPath;
		super.onDestroy();
	}
	


	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}



	@Override
	public boolean onFling(MotionEvent down, MotionEvent up, float velocityX,
			float velocityY) {
		// A right-to-left swipe outside check mode goes up one folder. It needs more than 50 px of
		// horizontal travel, more than 100 px/s of horizontal speed and less vertical than
		// horizontal travel. Example: x 300→200 with y moving 30 qualifies. Returning false leaves
		// the event to the view.
		if(!checkMode && down.getX() - up.getX() > 50 && Math.abs(velocityX) > 100 && Math.abs(down.getY()-up.getY())<down.getX()-up.getX())
		{
			goToParent();
		}
			return false;
	}



	@Override
	public void onLongPress(MotionEvent e) {
		
	}



	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}



	@Override
	public void onShowPress(MotionEvent e) {
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) 
		{	
		
		case KeyEvent.KEYCODE_MENU:
			// Returning false leaves the Menu key to the system.
			return false;
		case KeyEvent.KEYCODE_SEARCH:
			showSearchDialog();
			break;
		case KeyEvent.KEYCODE_BACK:
			if(checkMode)
			{
				toggleCheckMode(); 					//退出标记模式
				updateToolbarState(0,-1);
				// Only group 0 is collapsed here, the marking group that enterCheckMode expands.
				toolbarList.collapseGroup(0);
			}
			else
			{
				// Back goes up a level only when backKeyAction is 1 and the current path is not the
				// root "/". Otherwise false hands the key to the system.
				if(GlobalState.backKeyAction ==1 && currentPath.length()>1 )
					goToParent();
				else
					return false;
			}
			break;
		default:
			// Volume and other keys are left to the system.
			return false;
		}	
		return true;
	}



	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}	
	

	@Override
	public boolean onTouch(View v, MotionEvent event) 
	{	
		// The detector's result is returned; onDown answers false, so most touches are not
		// consumed and the views still scroll and take clicks.
		return gestureDetector.onTouchEvent(event);
	}	
}
