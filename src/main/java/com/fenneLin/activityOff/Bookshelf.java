/*
 * Runs the bookshelf screen: it holds one list of book records (each a Map) loaded from AppStorage
 * and shows it either in a ListView or in a ShelvesView grid, picked by SharedState.shelfViewType.
 * The same list object is handed to both row holders, so sorting, marking or reloading it in place
 * needs only a notifyDataSetChanged afterwards. An expandable toolbar, whose group and child order
 * is fixed in onCreate, offers marking, sharing, deleting, sorting, scanning and clearing. A
 * folder scan runs through ProgressTask with this activity as TaskCallback. A cover lookup goes
 * from CoverRequester to onResult, then through ImageCache to onImageLoaded, using the cover
 * fields kept for the chosen book.
 */
package com.fenneLin.activityOff;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fenneLin.adapter.ExpandableItemAdapter;
import com.fenneLin.adapter.ItemAdapter;
import com.fenneLin.animation.Rotate3dAnimation;
import com.fenneLin.application.SkinManager;
import com.fenneLin.bookstore.BookMeta;
import com.fenneLin.bookstore.CoverRequester;
import com.fenneLin.bookstore.ResultCallback;
import com.fenneLin.importer.AppStorage;
import com.fenneLin.importer.GlobalState;
import com.fenneLin.importer.SharedState;
import com.fenneLin.file.FileManager;
import com.fenneLin.file.FileUtils;
import com.fenneLin.image.ImageCache;
import com.fenneLin.image.LoadCallback;
import com.fenneLin.util.AppUtils;
import com.fenneLin.util.PathParts;
import com.fenneLin.util.ProgressTask;
import com.fenneLin.util.TaskCallback;
import com.fenneLin.views.ExpandableListViewExt;
import com.fenneLin.views.ShelvesView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Besides being the activity, it is the callback for scan tasks, cover lookups, image loads, the
 * flip animation and its own buttons, so most asynchronous results come back into this one object.
 * Static helpers taking a Bookshelf work on the state of a given instance.
 */
public class Bookshelf extends BaseActivity implements ResultCallback
	,LoadCallback, Animation.AnimationListener, View.OnClickListener
	,TaskCallback{
	/**
	 * Assigned in onCreate and returned by getInstance; nothing here sets it back to null.
	 */
	private static Bookshelf instance = null;
	private Button listEmptyImportBtn,gridEmptyImportBtn;
	private ImageView switchBtn,ftpBtn;
	private Button toolbarBtn;
	Toast infoToast;
	AlertDialog searchDialog;
	/**
	 * Null until refreshList first loads it. Each Map carries keys such as file_fullname,
	 * file_name, read_percentage, check_type, cover_path and cover_type. Both adapters are built
	 * over this same list, so it must be changed in place rather than replaced once an adapter
	 * exists.
	 */
	List books;
	/**
	 * 书架的翻转动画需要将listview和gridview一起做动
	 * 所以将他们放在同一个布局,方便实现此效果
	 */
	RelativeLayout listContainer;
	ListView bookListView;
	ShelvesView bookGridView;
	ExpandableListViewExt toolbarList;
	String[] listItems;
	/**
	 * Sort key from 0 to 2, changed only when sortBooks gets an index below 3; index 3 flips
	 * sortDescending instead and keeps this key.
	 */
	int sortType;
	boolean sortDescending;
	private int pendingCount;
	/**
	 * Only 0 or 1; its parity picks which way the next flip animation turns.
	 */
	int switchCount = 0;
	/**
	 * While true, every book's check_type holds one of the two checkbox drawables; while false it
	 * holds 0.
	 */
	boolean checkMode;
	/**
	 * The view, file path and list index of the book whose cover is being fetched. onResult loads
	 * the image into coverItemView, and onImageLoaded names the cached file from coverBookPath and
	 * updates the record at coverIndex.
	 */
	View coverItemView;
	String coverBookPath;
	int coverIndex;
	/**
	 * 翻转动画结束时执行
	 */
	private Runnable refreshTask = new ShelfFlipRunnable(this);

	@Override
	public void resetTouchRect() {
		// Resets only the sort settings, counter and mark flag; the book maps keep whatever
		// check_type values they already hold.
		pendingCount = sortType = 0;
		sortDescending = checkMode = false;
	}
	/**
	 * 扫描书籍的进度更新
	 * @param msg msg[0]为已导入的书籍数量
	 */
	@Override
	public final void onProgress(Object... msg) {
		StringBuilder builder = new StringBuilder(64);
		// msg[0] must be an Integer, or the cast throws.
		builder.append("正在扫描书籍，已导入(").append((Integer)msg[0]).append(")本");
		ProgressTask.setMessage(builder.toString());
	}
	/**
	 * 是否是列表视图模式
	 * @return
	 */
	static boolean isListMode() {
		return SharedState.shelfViewType == 0;
	}

	public static int importSearchResults() {
		// Returns the count AppStorage reports. Unlike onFinished, this neither clears
		// FileManager.searchResults nor refreshes the shelf.
		return AppStorage.addBookRecords(FileManager.searchResults);
	}
	/**
	 * 显示搜索图书对话框
	 */
	final void showSearchDialog() {
		// Builds the label "100K", which matches the starting slider position set below.
		String configContents = new StringBuilder().append(String.valueOf(100)).append("K").toString();
		LayoutInflater factory = LayoutInflater.from(this);
		View dialogView = factory.inflate(R.layout.dialog_searchbooks, null);
		TextView minSizeView = (TextView) (dialogView
				.findViewById(R.id.text_value));
		minSizeView.setText(configContents);
		TextView searchPathView = (TextView) dialogView.findViewById(R.id.searchpath_tv);
		searchPathView.setText(SharedState.searchPath);
		
		Button searchBtn = (Button) dialogView.findViewById(R.id.searchpath_btn);
		searchBtn.setOnClickListener(new SearchPathClickListener(this));
		CheckBox txtCB = (CheckBox) dialogView.findViewById(R.id.txt_checkBox);
		CheckBox umdCB = (CheckBox) dialogView.findViewById(R.id.umd_checkBox);
		CheckBox epubCB = (CheckBox) dialogView.findViewById(R.id.epub_checkBox);
		SeekBar minSizeBar = (SeekBar) dialogView.findViewById(R.id.seekbar_entry);
		// 2 << 10 is 2048, so the slider runs from 0 to 2048 and starts at 100, in step with the
		// "100K" label.
		minSizeBar.setMax(2 << 10);
		minSizeBar.setProgress(100);
		minSizeBar.setOnSeekBarChangeListener(new SeekBarTextListener(this, minSizeView));
		// The start button receives the slider and the three type checkboxes, so the filter is
		// read when the button is pressed, not when the dialog is built. The cancel button just
		// dismisses.
		searchDialog = new AlertDialog.Builder(this).setTitle("智能搜书").setView(dialogView)
			.setPositiveButton("开始", new ScanFilterClickListener(this, minSizeBar, txtCB, umdCB, epubCB))
			.setNegativeButton(R.string.cancel, null).create();
		// Without the dim flag, the shelf behind the dialog keeps its normal brightness.
		searchDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		searchDialog.setCanceledOnTouchOutside(true);
		searchDialog.setOnDismissListener(new DialogDismissListener(this));
		searchDialog.show();
	}
	/**
	 * 切换标记模式
	 */
	final void toggleCheckAll() {
		// Does nothing on a null or empty list, so an empty shelf can never enter check mode.
		if (books == null || books.size() <= 0)
			return;
        checkMode = !checkMode;
		// Entering marks every book as unchecked rather than checked; leaving writes 0, which is
		// how a row without a checkbox is stored. deleteChecked and shareCheckedBooks count only
		// the checked drawable.
		if (checkMode) {
			for (Iterator it = books.iterator(); it.hasNext();) {
				((Map)it.next()).put("check_type",
						R.drawable.uncheckbox);
			}
		} else {
			for (Iterator it = books.iterator(); it.hasNext();) {
				((Map)it.next()).put("check_type",
						0);
			}
		}
		refreshAdapter();
	}
	/**
	 * 后台搜索书籍
	 */
	@Override
	public final Object runInBackground(Object... param) {
	    // Parameters arrive in the order startSearch builds them: search path, file types, then
	    // the minimum size as an Integer.
	    return FileManager.searchFilesBySize(param[0].toString(),param[1].toString(),((Integer)param[2]).intValue());

	}

	@Override
	public final void onFinished(Object param, boolean canceled) {
	    // -1001 means nothing matched and 0 means success. Any other code, and the canceled flag,
	    // produce no message.
	    int error = ((Integer)param).intValue();
		if (error == -1001) {
			Toast.makeText(getApplicationContext(),
					"搜索完成,找不到符合的书籍", Toast.LENGTH_SHORT).show();
		} else if (error == 0) {
			int count = AppStorage
					.addBookRecords(FileManager.searchResults);
			
			// When no book is added, there is no toast and FileManager.searchResults is left as it
			// is.
			if (count > 0) {
			    // An empty list, rather than null, makes refreshList load into this same list
			    // through loadReadRecords instead of replacing it with getReadRecords.
			    if(books==null){
			        books = new ArrayList();
			    }
                refreshList(true);
                StringBuilder builder = new StringBuilder(64);
                builder.append("搜索完成，共导入(").append(count).append(")本书籍");
                Toast.makeText(getApplicationContext(), builder.toString(),
                        Toast.LENGTH_SHORT).show();
                // Emptying the results after a successful import keeps a later importSearchResults
                // call from adding the same books again.
                FileManager.searchResults.clear();
                System.gc();
			}
		}
	}
	/**
	 * 删除选中的项
	 * @param all 是否删除全部
	 * @return 是否弹出了删除确认框
	 */
	final boolean deleteChecked(boolean all) {
	    // Returns false for a null or empty shelf without showing anything.
	    if (books == null || books.size() <= 0)
            return false;
        List waitDel = null;
        final int N = books.size();
        waitDel = new ArrayList(N);
        for (int i = 0; i < N; ++i) {
            Map curBook = (Map)books.get(i);
            // Every record must hold an Integer check_type, 0 outside check mode, or unboxing
            // throws.
            int checkType = ((Integer)curBook.get("check_type")).intValue();
            // With all set, check marks are ignored and every book is queued.
            if (all || checkType == R.drawable.checkedbox) {
                Map delBook = new HashMap();
                // Each entry stores the index counted from the end as well as the list index. For
                // example, with N = 5 and i = 1, deleteindex is 3 and ui_delindex is 1.
                delBook.put("deleteindex", N - 1 - i);
                delBook.put("ui_delindex", i);
                delBook.put("filename", curBook.get("file_fullname").toString());
                waitDel.add(delBook);
            }
        }

        // The dialog appears only if something was queued; a false return tells the caller that
        // nothing was selected.
        if (waitDel.size() > 0) {
            LayoutInflater factory = LayoutInflater.from(this);
            View dialogView = factory.inflate(R.layout.dialog_deletebooks,
                    null);
            TextView tip = (TextView)dialogView.findViewById(R.id.tip_tv);
            tip.setText(all ? R.string.bs_empty_confirm
                    : R.string.bs_batchdelete_confirm);
            CheckBox deleteBookCB = (CheckBox) dialogView
                    .findViewById(R.id.deletebook_cb);
            // The confirm listener receives the queue, the dialog's checkbox and the all flag;
            // cancel goes to EmptyClickListener.
            AlertDialog deleteOptions = new AlertDialog.Builder(this)
                    .setTitle(R.string.app_title)
                    .setView(dialogView)
                    .setPositiveButton(
                            R.string.confirm,
                            new BatchDeleteListener(this, waitDel,
                                    deleteBookCB, all)).setNegativeButton(
                            R.string.cancel, new EmptyClickListener(this))
                    .create();
            deleteOptions.show();
            return true;
        }
        return false;
	}
	/**
	 * 刷新书架列表
	 * @param fullImport 是否重新导入书籍记录
	 */
	public final void refreshList(boolean fullImport) {
	    // Both branches work the same way and differ only in the view, the holder and the row
	    // layout. A null list is loaded fresh; an existing list is reloaded in place only when
	    // fullImport is set, and otherwise it is kept as is.
	    if(isListMode()){
	        BaseAdapter adapter = (BaseAdapter)bookListView.getAdapter();
	        try{
	            if (books == null) {
	                books = AppStorage.getReadRecords();
	            } else if(fullImport){
	                AppStorage.loadReadRecords(books);
	            }
	        }catch(Exception ex){
	            ex.printStackTrace();
	            return;
	        }
	        if (books != null) {
                // After each load, the list is re-sorted by key 0 in the default direction without
                // a UI refresh, since the adapter is notified just below. On an empty list,
                // sortBooks does nothing, toolbar included.
                pendingCount = 0;
                sortDescending = false;
                sortBooks(0, false);
                // the direction is reset, so its label is too
                refreshToolbarItem(3, 3);
                // The adapter is created the first time only; after that the same list object is
                // just re-announced.
                if(adapter!=null){
                    adapter.notifyDataSetChanged();
                }else{
                    BookListHolder itemAdapter = new BookListHolder(this, this, books);
                    ItemAdapter apt = new ItemAdapter(itemAdapter, R.layout.bookshelf_list);
                    bookListView.setAdapter(apt);
                }
            }
	    }else{
	        // Mirrors the list branch, with the grid view, the cover holder and the grid row
	        // layout.
	        BaseAdapter adapter = (BaseAdapter)bookGridView.getAdapter();
	        try{
	            if (books == null) {
	                books = AppStorage.getReadRecords();
	            } else if(fullImport){
	                AppStorage.loadReadRecords(books);
	            }
	        }catch(Exception ex){
	            ex.printStackTrace();
	            return;
	        }
	        if (books != null) {
                pendingCount = 0;
                sortDescending = false;
                sortBooks(0, false);
                // the direction is reset, so its label is too
                refreshToolbarItem(3, 3);
                if(adapter!=null){
                    adapter.notifyDataSetChanged();
                }else{
                    BookCoverHolder coverAdapter = new BookCoverHolder(this, this, books);
                    ItemAdapter apt = new ItemAdapter(coverAdapter, R.layout.bookshelf_grid);
                    bookGridView.setAdapter(apt);
                }
            }
	    }
	}
	/**
	 * Relies on the active view already having an adapter, which refreshList installs; otherwise
	 * the cast result is null and the call throws.
	 */
	public final void refreshAdapter(){
		((BaseAdapter) ((isListMode() ? bookListView:bookGridView).getAdapter())).notifyDataSetChanged();
	}
	/**
	 * sortTy 0 to 2 sets the key and 3 toggles the direction; a value above 3 re-sorts with the
	 * current settings. For example, with sortType 2 and sortTy 3, sortDescending flips, the list
	 * is re-sorted, and the direction label of toolbar child 3 is rewritten.
	 */
	private void sortBooks(int sortTy, boolean refreshUI) {
		if (!books.isEmpty()) {
			if (sortTy < 3) {
				sortType = sortTy;
			} else if (sortTy == 3) {
				sortDescending = !sortDescending;
			}
			// A new comparator, built with this activity, is created for each sort.
			Collections.sort(books, new BookSortComparator(this));
			// For sortTy 3 this relabels the direction item; for the other values it moves the
			// tail mark to the chosen child.
			refreshToolbarItem(3, sortTy);
			if (refreshUI)
				refreshAdapter();
		}
	}
	/**
	 * Group 0 is the mark group and group 3 the sort group, in the order onCreate builds them. For
	 * group 3, child 3's label follows sortDescending; for any other child, that child gets the
	 * tail image and every child, child 3 included, gets 0. Other groups are only re-notified.
	 */
	private void refreshToolbarItem(int groupIndex, int childIndex) {		
		ExpandableItemAdapter adapter = (ExpandableItemAdapter) toolbarList
				.getExpandableListAdapter();
		if (groupIndex == 0) {
			Map item = (Map) adapter.getGroup(groupIndex);
			if (checkMode) {
				item.put("group_name", "退出标记");
			} else {
				item.put("group_name", "标记");
			}
			adapter.notifyDataSetChanged();
		} else if (groupIndex == 3) {
			if (childIndex == 3) {
				Map item = (Map) adapter.getChild(groupIndex,
						childIndex);
				if (sortDescending) {
					item.put("child_name", "递增");
				} else {
					item.put("child_name", "递减");
				}
			} else {
				int childCount = adapter.getChildrenCount(groupIndex);
				for (int i = 0; i < childCount; ++i) {
					Map item = (Map) adapter.getChild(
							groupIndex, i);
					if (i == childIndex) {
						item.put("child_tail_imageid",
								R.drawable.toolbar_child_tail);
					} else {
						item.put("child_tail_imageid", 0);
					}
				}
			}
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * 切换列表模式与封面模式
	 * @param flip 是否开启翻转动画
	 */
	private void switchView(boolean flip) {
		// Check mode is left first, so the checkboxes are cleared before the view changes.
		if (checkMode) {
			toggleCheckAll();
		}

		if (flip){
            // Both counters only alternate between 0 and 1. SharedState.shelfViewType picks the mode (0
            // is list, 1 is grid), and the parity of switchCount picks the rotation direction of
            // the flip.
            switchCount = (++switchCount) % 2;
            SharedState.shelfViewType = (++SharedState.shelfViewType) % 2;
		}
		// Installs the adapter for the newly chosen view on first use and keeps the current list.
		refreshList(false);
		boolean flipIn = switchCount%2==0;//是否第偶数次动画
		// isListMode now reflects the new mode. Without a flip, only the other view and its empty
		// view are hidden. With a flip, the newly chosen view and its empty view are hidden here,
		// the switch icon is updated, and refreshTask runs when the rotation ends.
		if (isListMode()) {
		    if(!flip){
		        bookGridView.setVisibility(View.GONE);
		        bookGridView.getEmptyView().setVisibility(View.GONE);
            }else{
                switchBtn.setImageBitmap(SkinManager.getInstance().getBitmap(4));
                bookListView.setVisibility(View.GONE);
                bookListView.getEmptyView().setVisibility(View.GONE);
            }
		} else {
			if(!flip){
		        bookListView.setVisibility(View.GONE);
		        bookListView.getEmptyView().setVisibility(View.GONE);
	        }else{
	            switchBtn.setImageBitmap(SkinManager.getInstance().getBitmap(5));
		        bookGridView.setVisibility(View.GONE);
		        bookGridView.getEmptyView().setVisibility(View.GONE);
	        }
		}

		if(flip){
            // Each flip covers 90 degrees. After the first flip switchCount is 1, so the container
            // turns from 0 to 90; on the next flip it is 0, so it turns from 360 to 270, the other
            // way.
            if(flipIn){
                playFlip(360, 270);
            }else{
                playFlip(0, 90);
            }
		}
	}
	/**
	 * 当没有书时,显示提示界面, 以引导用户导入书籍
	 * @param isGridLayout
	 * @return
	 */
	private View createEmptyView(boolean isGridLayout){
	    // Called once per view in onCreate; the isGridLayout flag decides which field keeps the
	    // button, so onClick can recognise either one.
	    View emptyView = getLayoutInflater().inflate(R.layout.empty_bookshelf, null);
	    if(isGridLayout){
	        gridEmptyImportBtn = (Button)emptyView.findViewById(R.id.import_btn);
	        gridEmptyImportBtn.setOnClickListener(this);
	    }else{
	        listEmptyImportBtn = (Button)emptyView.findViewById(R.id.import_btn);
	        listEmptyImportBtn.setOnClickListener(this);
	    }
	    // The top padding places the notice below the title bar height plus 14 dp.
	    int paddingTop = getResources().getDimensionPixelOffset(R.dimen.mainview_title_height) + AppUtils.dpToPx(this, 14.0F);
	    emptyView.setPadding(0, paddingTop, 0, 10);
	    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
        // The notice is added over the whole content area, outside the view it serves as empty
        // view for.
        addContentView(emptyView, params);
	    return emptyView;
	}
	/**
	 * 分享文件
	 * @param fileFullPath
	 */
	final void shareFile(String fileFullPath) {
		ArrayList<Uri> bookUris = new ArrayList();
		bookUris.add(Uri.parse("file://" + fileFullPath));
		FileUtils.shareFiles(this, bookUris);
	}
	/**
	 * 分享选中的书籍
	 * @return 是否有选中的书籍
	 */
	final boolean shareCheckedBooks() {
		ArrayList bookUris = null;
		// books must be non-null here, since it is iterated without a check.
		for (Iterator it = books.iterator(); it.hasNext();) {
			Map item = (Map) it.next();
			if (((Integer) item.get("check_type")).intValue() == R.drawable.checkedbox) {
				if (bookUris == null) {
					bookUris = new ArrayList();
				}
				bookUris.add(Uri.parse("file://"
						+ item.get("file_fullname").toString()));
			}
		}
		if (bookUris != null && bookUris.size() > 0) {
			FileUtils.shareFiles(this, bookUris);
			return true;
		} else {
			// When nothing is checked, shareFiles is still called, with null, and false is
			// returned.
			FileUtils.shareFiles(this, null);
			return false;
		}
	}
	@Override
    public void onAnimationRepeat(Animation animation) {
	    
    }
	@Override
	public void onAnimationStart(Animation animation) {
	}
    @Override
    public void onAnimationEnd(Animation animation) {
        // The view switch is finished by refreshTask, not inside this callback.
        listContainer.post(refreshTask);
    }

	private void playFlip(final float from, final float to) {
        // The pivot is the container's current centre, so the values are 0 if it has not been laid
        // out yet.
        final float centerX = listContainer.getWidth() / 2.0f;  
        final float centerY = listContainer.getHeight() / 2.0f;  
        Rotate3dAnimation rotation = new Rotate3dAnimation(from, to, centerX,  
                centerY, true);
        
        // Each half-turn lasts 300 ms; passing this as listener is what leads to refreshTask being
        // posted at the end.
        rotation.setDuration(300);
        rotation.setAnimationListener(this);
        
        listContainer.startAnimation(rotation);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Menu returns false, leaving it to default handling. Back in check mode is consumed and
        // leaves check mode; otherwise it returns false so the usual back action follows. Every
        // other key returns true and is treated as handled here.
        switch (keyCode){
        case KeyEvent.KEYCODE_MENU:
            break;
        case KeyEvent.KEYCODE_BACK:
            if (checkMode) {
                toggleCheckAll();
                refreshToolbarItem(0, -1);
                toolbarList.collapseGroup(0);
                return true;
            }

            break;
            default:
                return true;
        }
        return false;
	}

	public static Bookshelf getInstance(){
	    return instance;
	}
	/**
	 * 标记书籍: -1全部标记, -2全部取消, 否则切换该项的标记状态
	 */
	static void toggleItemCheck(Bookshelf bookshelf, int index) {
		// -1 also sets checkMode and checks every book. -2 unchecks every book but leaves
		// checkMode unchanged. Any other index flips that book between the two checkbox drawables;
		// a book holding 0 stays unchanged.
		if (index == -1) {
			bookshelf.checkMode = true;
			for (Iterator it = bookshelf.books.iterator(); it.hasNext();) {
				((Map)it.next()).put("check_type", R.drawable.checkedbox);
			}
		} else if (index == -2) {
			for (Iterator it = bookshelf.books.iterator(); it.hasNext();) {
				((Map)it.next()).put("check_type", R.drawable.uncheckbox);
			}
		} else {
			Map book = (Map) bookshelf.books.get(index);
			int checkType = ((Integer) book.get("check_type")).intValue();
			if (checkType == R.drawable.uncheckbox) {
				book.put("check_type", R.drawable.checkedbox);
			} else if (checkType == R.drawable.checkedbox) {
				book.put("check_type", R.drawable.uncheckbox);
			}
		}
		bookshelf.refreshAdapter();
	}
	/**
	 * 开始后台扫描书籍
	 */
	static void startSearch(Bookshelf bookshelf, String fileTypes, int minSize) {
		// The array order must match what runInBackground reads: path, types, size.
		Object[] params = {SharedState.searchPath, fileTypes, minSize};
		// The activity serves as both the context and the callback, and the starting message shows
		// 0 imported books.
		new ProgressTask(bookshelf, "请稍候",
				"正在扫描书籍，已导入(0)本", bookshelf, 0).start(params);
	}
	/**
	 * 书籍文件不存在时提示从书架中删除该记录
	 */
	static void showMissingBookDialog(Bookshelf bookshelf, int index) {
		AlertDialog dialog = new AlertDialog.Builder(bookshelf).setTitle(R.string.app_title)
				.setMessage("当前书籍不存在或已被移除，点击\"确定\"将从书架中删除该记录")
				.setPositiveButton(R.string.confirm, new SingleDeleteListener(bookshelf, index)).create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}
	/**
	 * 在书城中搜索书籍封面
	 */
	static void fetchCover(Bookshelf bookshelf, String bookName) {
		// The activity is passed as ResultCallback; onResult acts only on request code 1013.
		CoverRequester.getInstance().requestCover(bookName, bookshelf);
	}
	/**
	 * 显示书名与阅读进度
	 */
	static void showBookInfo(Bookshelf bookshelf, int index) {
		// One shared toast is cancelled, rewritten and shown again, so quick taps replace the text
		// instead of stacking toasts.
		bookshelf.infoToast.cancel();
		Map book = (Map) bookshelf.books.get(index);
		bookshelf.infoToast.setText((String) book.get("file_name") + "\n\n" + (String) book.get("read_percentage"));
		bookshelf.infoToast.show();
	}
	/**
	 * 长按书籍时弹出的操作菜单
	 */
	static void showBookMenu(Bookshelf bookshelf, int index) {
		// coverType stays 10 unless it is read from the record. The list view always uses items0.
		// In the grid, an empty cover path uses items3; a cover path whose file is gone clears the
		// stored path and also uses items3; an existing cover uses items1 when cover_type is 1,
		// else items2.
		int coverType = 10;
		Map book = (Map) bookshelf.books.get(index);
		String fileFullPath = (String) book.get("file_fullname");
		int itemsId;
		if (!isListMode()) {
			String coverPath = (String) book.get("cover_path");
			// In grid mode every record needs a non-null cover_path string, or this throws.
			if (coverPath.length() > 0) {
				if (!new File(coverPath).exists()) {
					AppStorage.updateReadRecord(fileFullPath, 10, "");
					itemsId = R.array.bookshelf_popup_dialog_items3;
				} else {
					coverType = ((Integer) book.get("cover_type")).intValue();
					itemsId = coverType == 1 ? R.array.bookshelf_popup_dialog_items1
							: R.array.bookshelf_popup_dialog_items2;
				}
			} else {
				itemsId = R.array.bookshelf_popup_dialog_items3;
			}
		} else {
			itemsId = R.array.bookshelf_popup_dialog_items0;
		}
		AlertDialog dialog = new AlertDialog.Builder(bookshelf).setTitle(R.string.app_title)
				.setItems(itemsId, new ItemActionListener(bookshelf, fileFullPath, index, coverType, book)).create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}
	static void sortAndRefresh(Bookshelf bookshelf, int type) {
		bookshelf.sortBooks(type, true);
	}
	static String getBookPath(Bookshelf bookshelf, int index) {
		return (String) ((Map) bookshelf.books.get(index)).get("file_fullname");
	}
	static void refreshMarkItem(Bookshelf bookshelf) {
		bookshelf.refreshToolbarItem(0, -1);
	}
	/**
	 * 进入标记模式
	 * @return 之前不在标记模式时返回true
	 */
	static boolean enterCheckMode(Bookshelf bookshelf) {
		// Returns false if check mode is already on. On an empty shelf, toggleCheckAll does
		// nothing, so checkMode stays false while the label is refreshed, the group expands and
		// true is returned.
		boolean entered = false;
		if (!bookshelf.checkMode) {
			bookshelf.toggleCheckAll();
			bookshelf.refreshToolbarItem(0, -1);
			bookshelf.toolbarList.expandToolbarGroup();
			entered = true;
		}
		return entered;
	}
	/**
	 * 退出标记模式
	 */
	static void exitCheckMode(Bookshelf bookshelf) {
		// Does nothing unless check mode is on; otherwise it clears the marks, resets the group
		// label and collapses the group.
		if (bookshelf.checkMode) {
			bookshelf.toggleCheckAll();
			bookshelf.refreshToolbarItem(0, -1);
			bookshelf.toolbarList.collapseToolbarGroup();
		}
	}
	public final boolean isToolbarVisible(){
        // Visibility is read from the toolbar list's parent LinearLayout, the same view
        // toggleToolbar shows and hides.
        return((LinearLayout)toolbarList.getParent()).getVisibility()==View.VISIBLE;
    }
    /**
     * 切换工具栏显示与隐藏
     * @param anim 是否启用动画
     */
    public final void toggleToolbar(boolean anim) {
        LinearLayout toolbar = ((LinearLayout)toolbarList.getParent());
        if(toolbar.getVisibility()!=View.VISIBLE){
            toolbarBtn.setText("隐藏");
            toolbar.setVisibility(View.VISIBLE);
            if(anim){
                toolbar.startAnimation(SkinManager.getInstance().slideInFromLeft);
            }
        }else{
            // Check mode is left before hiding, so no checkboxes remain while the toolbar is gone.
            if(checkMode){
                toggleCheckAll();
                refreshToolbarItem(0, -1);
                toolbarList.collapseToolbarGroup();
            }
            toolbarBtn.setText("工具栏");
            toolbar.setVisibility(View.GONE);
            if(anim){
                toolbar.startAnimation(SkinManager.getInstance().slideOutFromRight);
            }
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 100 with RESULT_OK updates the path, and only while the search dialog
        // exists. The path is kept in SharedState.searchPath for the next dialog and scan.
        if(requestCode==100&&resultCode==Activity.RESULT_OK&&searchDialog!=null){
            SharedState.searchPath  = data.getStringExtra(null);
            ((TextView)searchDialog.findViewById(R.id.searchpath_tv)).setText(SharedState.searchPath);
        }

    }

	/**
     * 主题切换监听
     */
    @Override
    public final void applyTheme() {
        // The switch icon follows the same mode-to-bitmap choice as switchView, and
        // invalidateViews redraws the visible rows with the new skin.
        findViewById(R.id.listLinearLayout).setBackgroundDrawable(SkinManager.getInstance().getDrawable(1));
        View title = findViewById(R.id.title_text_container);
        title.setBackgroundDrawable(SkinManager.getInstance().getDrawable(0));
        ((TextView)title.findViewById(R.id.toptitle_tv)).setTextColor(SkinManager.getInstance().colors[0]);
        toolbarBtn.setBackgroundDrawable(SkinManager.getInstance().getDrawable(9));
        toolbarBtn.setTextColor(SkinManager.getInstance().colors[1]);
        bookGridView.setShelfBackground(SkinManager.getInstance().getBitmap(3));
        if(isListMode()){
            switchBtn.setImageBitmap(SkinManager.getInstance().getBitmap(4));
            bookListView.invalidateViews();
        }else{
            switchBtn.setImageBitmap(SkinManager.getInstance().getBitmap(5));
            bookGridView.invalidateViews();
        }
    }

    @Override
	public void onCreate(Bundle savedInstanceState) {
		// The order matters: views and buttons are assigned before applyTheme uses them, and the
		// toolbar adapter is set before switchView(false). switchView then loads the books and
		// installs the adapter for the saved mode without animation.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bookshelf);
		instance = this;
		infoToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
		infoToast.setGravity(Gravity.CENTER, 0, 0);
		listContainer = (RelativeLayout) findViewById(R.id.listLinearLayout);
		toolbarList = (ExpandableListViewExt) findViewById(R.id.exp_list_toolbar);
		toolbarList.setGroupIndicator(null);
		toolbarBtn = (Button) findViewById(R.id.toolbar_btn);
		toolbarBtn.setOnClickListener(this);
		switchBtn = (ImageView) findViewById(R.id.switch_imgbtn);
		switchBtn.setOnClickListener(this);
		ftpBtn = (ImageView) findViewById(R.id.ftp_imgbtn);
		ftpBtn.setVisibility(View.GONE);

		bookListView = (ListView) findViewById(R.id.bookshelfListView);
		View emptynotice = createEmptyView(false);
		bookListView.setEmptyView(emptynotice);
		bookListView
				.setOnItemClickListener(new ShelfListClickListener(this));
		bookListView
				.setOnItemLongClickListener(new ShelfListLongClickListener(this));

		bookGridView = (ShelvesView) findViewById(R.id.bookshelfGridView);
		emptynotice = createEmptyView(true);
		bookGridView.setEmptyView(emptynotice);
		bookGridView
				.setOnItemClickListener(new ShelfGridClickListener(this));
		bookGridView
				.setOnItemLongClickListener(new ShelfGridLongClickListener(this));

		listItems = getResources().getStringArray(R.array.bookshelf_list_items);
		Map item = null;
		Map optionItem = null;
		List optionLst = null;
		// The groups are added in a fixed order (mark, share, delete, sort, search, clear), and
		// the indexes in refreshToolbarItem depend on it.
		List parentLst = new ArrayList();
		List childLst = new ArrayList();
		item = new HashMap();
		item.put("group_name", "标记 ");
		item.put("group_imageid", R.drawable.general_tool_mark);
		item.put("group_tail", ">");
		parentLst.add(item);
		item = new HashMap();
		item.put("group_name", "分享");
		item.put("group_imageid", R.drawable.general_tool_btshare);
		parentLst.add(item);
		item = new HashMap();
		item.put("group_name", "删除");
		item.put("group_imageid", R.drawable.general_tool_delete);
		parentLst.add(item);
		item = new HashMap();
		item.put("group_name", "分类排序");
		item.put("group_imageid", R.drawable.bs_tool_sort);
		parentLst.add(item);
		item = new HashMap();
		item.put("group_name", "智能搜书");
		item.put("group_imageid", R.drawable.general_tool_search);
		parentLst.add(item);
		item = new HashMap();
		item.put("group_name", "清空书架");
		item.put("group_imageid", R.drawable.general_tool_empty);
		parentLst.add(item);

		optionLst = new ArrayList();
		optionItem = new HashMap();
		optionItem.put("child_name", "标记全部");
		optionLst.add(optionItem);
		optionItem = new HashMap();
		optionItem.put("child_name", "取消全部");

		optionLst.add(optionItem);
		childLst.add(optionLst);
		// childLst runs parallel to the groups, with null for groups that have no children.
		childLst.add(null);
		childLst.add(null);

		// The sort children are time, type, name and direction, at indexes 0 to 3, matching
		// sortBooks: 0 to 2 select the key and 3 toggles the direction.
		optionLst = new ArrayList();
		optionItem = new HashMap();
		optionItem.put("child_name", "按时间");

		optionLst.add(optionItem);
		optionItem = new HashMap();
		optionItem.put("child_name", "按类型");

		optionLst.add(optionItem);
		optionItem = new HashMap();
		optionItem.put("child_name", "按名称");

		optionLst.add(optionItem);
		optionItem = new HashMap();
		// The first label of the direction item shows the current direction, as refreshToolbarItem
		// does on the next sort by direction.
		if (sortDescending)
			optionItem.put("child_name", "递增");
		else
			optionItem.put("child_name", "递减");
		optionLst.add(optionItem);
		childLst.add(optionLst);
        childLst.add(null);
		childLst.add(null);
		GroupChildHolder eventAdapter = new GroupChildHolder(this, parentLst,
				childLst);
		ExpandableItemAdapter toolbarAdapter = new ExpandableItemAdapter(
				eventAdapter);
		toolbarList.setAdapter(toolbarAdapter);
		toolbarList.setToolbarListener(new ShelfToolbarListener(this));
        applyTheme();
		switchView(false);
	}

	/**
	 * 书籍封面搜索结果回调
	 */
	@Override
	public final boolean onResult(int requestCode,int result, List t) {
		boolean dataSet = false;
		if(requestCode == 1013){
			if(result==Integer.MIN_VALUE){
				Toast.makeText(this, "~找不到匹配的书籍封面~",
						Toast.LENGTH_SHORT).show();
				LayoutInflater factory = LayoutInflater
						.from(this);
				View dialogView = factory.inflate(
						R.layout.dialog_single_text, null);
				EditText entryView = (EditText) dialogView
						.findViewById(R.id.edit_entry);
				// The retry field is prefilled with the book's file name without its extension;
				// for example, /sdcard/books/abc.txt gives abc.
				entryView.setText(PathParts.stripExtensionOf(PathParts.fileNameOf(coverBookPath)));
				AlertDialog coverEnter = new AlertDialog.Builder(this).setTitle("搜索书籍封面")
						.setView(dialogView).setPositiveButton("重试", new TextInputConfirmListener(this,entryView))
						.setNegativeButton(R.string.cancel, null).create();
				coverEnter.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
				coverEnter.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
				coverEnter.setCanceledOnTouchOutside(true);
				coverEnter.show();
			}else if(result!=0){
				Toast.makeText(this, "~网络异常，请检查网络稍后再试~",
						Toast.LENGTH_SHORT).show();
			}
			if(result == 0){
				// On result 0, t must hold at least one element, or get(0) throws.
				BookMeta.MBookSimpleInfo bookInfo = (BookMeta.MBookSimpleInfo)t.get(0);
				if (bookInfo != null) {
		            ImageView cover = (ImageView)coverItemView.findViewById(R.id.cover);
		            cover.setTag(R.id.tag_first, bookInfo.thumbUrl);
		            cover.setTag(R.id.tag_second, true);
		            // The tags carry the cover URL, a flag, and this activity, which implements
		            // LoadCallback.
		            cover.setTag(R.id.tag_third, this);
		            ImageCache.getInstance().loadAsync(cover);
		        }
			}
			dataSet = true;
		}
		return dataSet;
	}
	/**
	 * 加载书籍封面成功
	 */
	@Override
	public final void onImageLoaded(String path) {
	    // The cover is cached under the book's file name. Only when that succeeds are the record
	    // and storage updated, with cover_type 1, so that showBookMenu later offers items1.
	    String newPath = AppUtils.cacheCoverImage(PathParts.fileNameOf(coverBookPath),path);
        if (newPath != null) {
            Map bookItem = (Map)books.get(coverIndex);
            bookItem.put("cover_path", newPath);
            bookItem.put("cover_type", 1);
            AppStorage.updateCoverPath(coverBookPath, newPath);
        }
	}
	@Override
    public void onClick(View v) {
        // The empty-view import buttons always open the search dialog. The switch and toolbar
        // buttons do nothing while the shelf has no books.
        if(v== gridEmptyImportBtn||v ==listEmptyImportBtn){
            showSearchDialog();
        }else if(books!=null&&books.size()>0){
            if (v == switchBtn){
                switchView(true);
            }else if(v==toolbarBtn){
                toggleToolbar(true);
            }
        }
    }

}
