/*
 * Displays a UMD comic book page by page from the UmdReader singleton, whose pageBitmap holds the
 * current page image. The ImageSwitcher takes two prebuilt ImageViews through makeView. Taps on a
 * screen half or a fling trigger loadPage, which runs CartoonLoadTask, and refreshPage redraws the
 * bitmap and page counter. The hidden toolbar offers full screen, a jump dialog, and scale and
 * rotation submenus; menuMode decides what the four submenu buttons do, and rotation and scaleMode
 * are applied whenever a page is drawn. onCreate restores the last read page through AppStorage.
 * onDestroy saves the progress ratio and a read record, then releases UmdReader and refreshes any
 * open Bookshelf.
 */
package com.fenneLin.activityOff;

import android.app.AlertDialog;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.fenneLin.application.SkinManager;
import com.fenneLin.application.StorageManager;
import com.fenneLin.chapter.Segment;
import com.fenneLin.chapter.SegmentFactory;
import com.fenneLin.chapter.UmdReader;
import com.fenneLin.file.FileUtils;
import com.fenneLin.importer.AppStorage;
import com.fenneLin.importer.FileFormat;
import com.fenneLin.importer.ReaderSettings;
import com.fenneLin.service.ActivityStack;
import com.fenneLin.util.AppUtils;
import com.fenneLin.util.PathParts;

import java.util.ArrayList;
import java.util.List;

public class ReaderOfUmdCartoon extends BaseActivity implements View.OnClickListener,
		ViewSwitcher.ViewFactory {
	/** 漫画视图最大高宽的放大倍数 */
	private static final int PIC_EXPAND_RATIO = 3;

	/**
	 * Rotation code used by updatePageImage: 0 is 0°, 1 is 90°, 2 is 270° and 3 is 180°. The
	 * submenu buttons set 0, 1, 2 and 3 for their 0°, clockwise, counter-clockwise and 180°
	 * labels.
	 */
	private int rotation;
	/**
	 * 0 maps to CENTER_INSIDE in getScaleType; any other value falls back to CENTER.
	 */
	private int scaleMode;
	private int pageCount;
	/**
	 * 2 means the submenu buttons choose a scale mode, 3 means they choose a rotation.
	 */
	private int menuMode;
	/**
	 * Toggles between 0 and 1 in makeView to pick which prebuilt view to hand out next.
	 */
	private int currentViewIndex;
	private String bookPath;
	private Matrix rotationMatrix;
	private RelativeLayout container;
	private TextView percentText;
	private ImageSwitcher imageSwitcher;
	/**
	 * Holds exactly the two ImageViews built in onCreate, which the ImageSwitcher uses as its
	 * children.
	 */
	private List pageViews;
	private GestureDetector gestureDetector;
	private LinearLayout toolbar;
	private LinearLayout topTileContainer;

	private Handler handler = new PageTurnHandler(this);

	/**
	 * 更新当前页面图片
	 * @param copyToNewImage 强制复制图像，以替换掉显示的内容
	 * */
	private void updatePageImage(boolean copyToNewImage) {
		// 直接替换且无需旋转
		if (copyToNewImage && rotation == 0) {
			//直接生成图像画到当前的图像视图内
			BitmapDrawable drawable = new BitmapDrawable(UmdReader
					.getInstance().pageBitmap);
			imageSwitcher.setImageDrawable(drawable);
			return;
		}// else 否则需要复制 或者需要旋转
		// 重置坐标变换矩阵
		rotationMatrix.reset();
		// 设置当前变换的角度(0，1，3，2分别对应变换0，90，180，270度)
		if(rotation==0) {
			rotationMatrix.postRotate(0.0f);
		}else if(rotation==1) {
			rotationMatrix.postRotate(90.0f);
		}else if(rotation==3) {
			rotationMatrix.postRotate(180.0f);
		}else if(rotation==2) {
			rotationMatrix.postRotate(270.0f);
		}

		final Bitmap pageBmp = UmdReader.getInstance().pageBitmap;
		// 按当前角度旋转生成一张新的图像
		Bitmap bmp = Bitmap.createBitmap(pageBmp, 0, 0, pageBmp.getWidth(),
				pageBmp.getHeight(), rotationMatrix, true);
		//强制复制图像，以更换显示的版面
		if (copyToNewImage) {
			BitmapDrawable drawable = new BitmapDrawable(bmp);
			imageSwitcher.setImageDrawable(drawable);
		}// else 无需强制复制
		else {
			ImageView currentView = (ImageView) imageSwitcher.getCurrentView();
			currentView.setImageBitmap(bmp);
			currentView.invalidate();
		}
	}

	/**
	 * With toggleMode true the shared ReaderSettings.fullScreen flag is flipped first; with false,
	 * as in onCreate, the stored flag is only applied to the window.
	 */
	private void setFullScreen(boolean toggleMode) {
		if (toggleMode) {
			ReaderSettings.fullScreen = !ReaderSettings.fullScreen;
		}
		//切换“是否全屏”这个标记后，就设置下窗体的属性
		WindowManager.LayoutParams attrs = getWindow().getAttributes();
		//如果要全屏
		if (ReaderSettings.fullScreen) {
			attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
		} else {
			attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
		}
		getWindow().setAttributes(attrs);
	}

	static boolean isPageAvailable(int page) {
		// A page counts as available when UmdReader returns non-null text for it.
		return UmdReader.getInstance().getPageText(page, false) != null;
	}

	private ImageView.ScaleType getScaleType() {
		ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER;
		if (scaleMode == 0) {// 充满当前版面(居中)
			scaleType = ImageView.ScaleType.CENTER_INSIDE;
		}
		// 不恰当的值等同于默认的缩放方式
		return scaleType;
	}

	/**
	 * 显示二级菜单
	 */
	private void showSubmenu(int mode) {
		// Scale mode shows only the first two choices and hides the third, fourth and their
		// separators, while rotation mode shows all four. The arrow marks which top-level button
		// is active. Other modes leave the toolbar unchanged.
		if (mode == 2) {// 二级菜单，缩放模式
			((TextView) toolbar.findViewById(R.id.submenu_1)).setText("适应屏幕");
			((TextView) toolbar.findViewById(R.id.submenu_2)).setText("原始尺寸");
			toolbar.findViewById(R.id.line_2).setVisibility(View.GONE);
			toolbar.findViewById(R.id.submenu_3)
					.setVisibility(View.GONE);
			toolbar.findViewById(R.id.line_3).setVisibility(View.GONE);
			toolbar.findViewById(R.id.submenu_4)
					.setVisibility(View.GONE);
			toolbar.findViewById(R.id.display_scale)
					.findViewById(R.id.arrow).setVisibility(View.VISIBLE);
			toolbar.findViewById(R.id.rotate_angle)
					.findViewById(R.id.arrow).setVisibility(View.INVISIBLE);
		} else if (mode == 3) {// 二级菜单，旋转模式
			((TextView) toolbar.findViewById(R.id.submenu_1)).setText("0°");
			((TextView) toolbar.findViewById(R.id.submenu_2)).setText("顺时针");
			toolbar.findViewById(R.id.line_2).setVisibility(View.VISIBLE);
			((TextView) toolbar.findViewById(R.id.submenu_3)).setText("逆时针");
			toolbar.findViewById(R.id.submenu_3)
					.setVisibility(View.VISIBLE);
			toolbar.findViewById(R.id.line_3).setVisibility(View.VISIBLE);
			((TextView) toolbar.findViewById(R.id.submenu_4)).setText("180°");
			toolbar.findViewById(R.id.submenu_4)
					.setVisibility(View.VISIBLE);
			toolbar.findViewById(R.id.rotate_angle)
					.findViewById(R.id.arrow).setVisibility(View.VISIBLE);
			toolbar.findViewById(R.id.display_scale)
					.findViewById(R.id.arrow).setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 前后翻页
	 * 
	 * @param forward
	 *            是否是向后翻页
	 */
	final void loadPage(boolean forward) {
		// The page turn runs in CartoonLoadTask, with the direction as its only argument.
		new CartoonLoadTask(this).execute(new Boolean[] { forward });
	}

	/** 显示页码 */
	final void showPageNumber() {
		// The counter uses the reader's current chapter as the page number, e.g. "12/40".
		String pageNumber = UmdReader.getInstance().getCurrentChapter() + "/"
				+ pageCount;
		percentText.setText(pageNumber);
	}

	/**
	 * The top title bar and bottom toolbar are always shown or hidden together, and only showing
	 * them is animated.
	 */
	private void toggleToolbar() {
		if (toolbar.getVisibility() == View.VISIBLE) {
			toolbar.setVisibility(View.GONE);
			topTileContainer.setVisibility(View.GONE);
		} else {
			topTileContainer.setVisibility(View.VISIBLE);
			topTileContainer.startAnimation(SkinManager.getInstance().alphaInFromUp);
			toolbar.setVisibility(View.VISIBLE);
			toolbar.startAnimation(SkinManager.getInstance().alphaInFromBottom);
		}
	}

	/**
	 * Forcing a copy makes the switcher move to its other child, so a newly loaded page appears
	 * through the switch animation with the current rotation applied.
	 */
	final void refreshPage() {
		// 直接绘制图像到视图上
		updatePageImage(true);
		showPageNumber();
	}

	@Override
	public View makeView() {
		// The switcher calls makeView once for each child it builds. The pre-increment then modulo
		// flips the index 0→1 or 1→0, so consecutive calls hand out the two prebuilt views in
		// turn.
		ImageView view = (ImageView) pageViews.get(currentViewIndex);
		currentViewIndex = ++currentViewIndex % 2;
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.switch_screen:
			// 点击了切换屏幕
			setFullScreen(true);
			break;
		case R.id.read_go:
			// 跳转阅读
			int currentPage = (int) UmdReader.getInstance().getCurrentChapter();
			StringBuilder stringBuilder = new StringBuilder();
			stringBuilder.append("当前进度: ").append(
					"【" + currentPage + "/" + pageCount + "】");
			final View dialogView = LayoutInflater.from(this).inflate(
					R.layout.dialog_seekbar, null);
			TextView progressView = (TextView) dialogView.findViewById(R.id.text_entry);
			progressView.setText(stringBuilder);

			SeekBar slider = (SeekBar) dialogView.findViewById(R.id.seekbar_entry);
			// The slider runs from 0 to pageCount and starts at the current page;
			// CartoonProgressListener gets the text builder and view to update the progress line
			// as it moves.
			slider.setMax(pageCount);
			slider.setProgress(currentPage);
			slider.setOnSeekBarChangeListener(new CartoonProgressListener(this,
					stringBuilder, progressView));
			AlertDialog dialog = new AlertDialog.Builder(this).setTitle("阅读跳转")
					.setView(dialogView).create();
			// Dimming is cleared so the page stays visible behind the jump dialog.
			dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();

			// Opening the dialog also closes the toolbar, which must have been visible for this
			// button to be tapped.
			toggleToolbar();
			break;
		case R.id.display_scale:
			// 菜单-选择缩放模式
			menuMode = 2;
			showSubmenu(menuMode);
			break;
		case R.id.rotate_angle:
			// 菜单-选择旋转模式
			menuMode = 3;
			showSubmenu(menuMode);
			break;
		case R.id.submenu_1: {
			// 根据所处的不同菜单
			switch (menuMode) {
			case 2:
				// 设置缩放模式的子级菜单
				scaleMode = 0;

				// Both children get the new scale type so the next switched page uses it too; only
				// the shown one is invalidated for an immediate redraw.
				int displayedChild = imageSwitcher.getDisplayedChild();
				int childCount = imageSwitcher.getChildCount();
				ImageView curImageView = null;
				// 使修改缩放状态立即生效
				for (int i = 0; i < childCount; ++i) {
					curImageView = (ImageView) imageSwitcher.getChildAt(i);
					curImageView.setScaleType(getScaleType());
					if (i == displayedChild) {
						curImageView.invalidate();
					}
				}
				break;
			case 3:
				// 设置顺时针/逆时针模式的子级菜单
				rotation = 0;
				// 重绘页面
				updatePageImage(false);
				break;
			}
			break;
		}
		case R.id.submenu_2: {
			// 根据所处的不同菜单
			switch (menuMode) {
			case 2:
				// 设置缩放模式的子级菜单
				scaleMode = 1;

				int displayedChild = imageSwitcher.getDisplayedChild();
				int childCount = imageSwitcher.getChildCount();
				ImageView curImageView = null;
				// 使修改缩放状态立即生效
				for (int i = 0; i < childCount; ++i) {
					curImageView = (ImageView) imageSwitcher.getChildAt(i);
					curImageView.setScaleType(getScaleType());
					if (i == displayedChild) {
						curImageView.invalidate();
					}
				}
				break;
			case 3:
				// 设置顺时针/逆时针模式的子级菜单
				rotation = 1;
				// 重绘页面
				updatePageImage(false);
				break;
			}
			break;
		}
		// The third and fourth buttons act only in rotation mode, since scale mode hides them.
		case R.id.submenu_3:
			// 根据所处的不同菜单
			switch (menuMode) {
			case 3:
				// 设置逆时针模式
				rotation = 2;
				// 重绘页面
				updatePageImage(false);
				break;
			}
			break;
		case R.id.submenu_4:
			// 根据所处的不同菜单
			switch (menuMode) {
			case 3:
				// 设置180度模式
				rotation = 3;
				// 重绘页面
				updatePageImage(false);
				break;
			}
			break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title feature is requested after super.onCreate but before setContentView, which is
		// the point Android requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.readerofumdcartoon);
		setFullScreen(false);
		// The book path comes from the intent extras and supplies the title and the keys for saved
		// progress.
		this.bookPath = getIntent().getExtras().getString(null);
		currentViewIndex = 0;// 0或1

		rotation = 0;
		scaleMode = 0;// 充满当前版面(居中)
		pageViews = new ArrayList(2);
		// One centred wrap-content LayoutParams object is shared by both page views.
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		//centre the image,设置imageview布局参数
		lp.gravity = Gravity.CENTER;
		for (int i = 0; i < 2; i++) {
			ImageView iv = new ImageView(this);
			iv.setAdjustViewBounds(true);// 图像将按照其原始宽高比调整视图边界
			iv.setPadding(4, 0, 4, 0);
			// Views may grow to three times the screen size; for example, a 1280-pixel-tall screen
			// allows a 3840-pixel-tall view.
			iv.setMaxHeight(StorageManager.getDisplayMetrics().heightPixels
					* PIC_EXPAND_RATIO);
			iv.setMaxWidth(StorageManager.getDisplayMetrics().widthPixels
					* PIC_EXPAND_RATIO);
			iv.setScaleType(getScaleType());
			iv.setLayoutParams(lp);
			pageViews.add(iv);
		}
		////底部功能栏，按钮
		toolbar = (LinearLayout) findViewById(R.id.toolbar);
		toolbar.setVisibility(View.GONE);
		toolbar.findViewById(R.id.switch_screen)
				.setOnClickListener(this);
		toolbar.findViewById(R.id.read_go)
				.setOnClickListener(this);
		toolbar.findViewById(R.id.display_scale)
				.setOnClickListener(this);
		toolbar.findViewById(R.id.rotate_angle)
				.setOnClickListener(this);
		toolbar.findViewById(R.id.submenu_1).setOnClickListener(this);
		toolbar.findViewById(R.id.submenu_2).setOnClickListener(this);
		toolbar.findViewById(R.id.submenu_3).setOnClickListener(this);
		toolbar.findViewById(R.id.submenu_4).setOnClickListener(this);
		// The toolbar starts on the scale submenu.
		menuMode = 2;
		showSubmenu(menuMode);
		////顶部条
		topTileContainer = ((LinearLayout) findViewById(R.id.toptile_container));
		topTileContainer.setVisibility(View.GONE);
		////容器布局，进度“num/num”相对布局
		container = (RelativeLayout) findViewById(R.id.containerLayout);
		percentText = (TextView) findViewById(R.id.percent_tv);
		TextView tv = (TextView) findViewById(R.id.title_tv);
		tv.setText(new PathParts(this.bookPath).getFileName());
		imageSwitcher = (ImageSwitcher) findViewById(R.id.switcher);
		imageSwitcher.setFactory(this);
		rotationMatrix = new Matrix();
		// The page count is read before restoring the position because showPageNumber in
		// refreshPage needs it.
		pageCount = UmdReader.getInstance().countPages();
		final String fileName = new PathParts(this.bookPath).getFileName();
		Segment startPage = SegmentFactory.getInstance().createEmpty();
		// 加载图像页面
		int chapter = (AppStorage.loadLastReadInfo(fileName, startPage)) ? startPage.start : 1;
		//提前加载当前进度页，见refreshPage()方法
		if (UmdReader.getInstance().getPageText(chapter, false) != null) {
			refreshPage();
		}
		gestureDetector = new GestureDetector(new FlingPageTurnListener(this));// 手势滑动监听器
	}

	@Override
	protected void onDestroy() {
		// The cover path is taken before UmdReader is released below.
		final String coverPath = UmdReader.getInstance().getCoverPath();
		Segment lastReadSegment = SegmentFactory.getInstance().createEmpty();
		lastReadSegment.text = "";
		lastReadSegment.start = (int) UmdReader.getInstance().getCurrentChapter();
		lastReadSegment.end = 0;
		// The ratio is a percentage, e.g. page 12 of 40 gives 30.0. With a pageCount of 0 the
		// double division gives infinity or NaN instead of throwing.
		lastReadSegment.ratio = lastReadSegment.start * 100.0 / pageCount;
		AppStorage.saveLastReadInfo(new PathParts(bookPath).getFileName(), lastReadSegment);
		AppStorage.addReadRecord(bookPath, FileFormat.FILE_FORMAT_UMDC.getCode(),
				lastReadSegment.ratio, FileUtils.formatSize(UmdReader
						.getInstance().getFileSize()), coverPath, true);
		// 释放阅读器资源
		UmdReader.release();

		Bookshelf bookshelf = (Bookshelf) ActivityStack.getInstance().findActivity(
				Bookshelf.class);
		if (bookshelf != null) {
			bookshelf.refreshList(true);
		}
		System.gc();// 强制垃圾回收加速内存释放
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consume = false;
		// The repeat-count check stops a held menu key from toggling the toolbar again and again.
		if (keyCode == KeyEvent.KEYCODE_MENU
				&& event.getRepeatCount() == 0) {
			// 点击菜单时，将底边状态栏显示出来
			toggleToolbar();
			consume = true;
		} else {
			consume = super.onKeyDown(keyCode, event);
		}
		return consume;
	}

	@Override
	protected void onResume() {
		AppUtils.applyScrollBarMode(this.findViewById(R.id.scroll_view));
		super.onResume();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A fling turns the page itself, so its release is no tap.
		if (gestureDetector.onTouchEvent(event))
			return true;
		// Only a finger lift does anything further, and every event reaching here is reported as
		// consumed.
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			if (toolbar.getVisibility() == View.VISIBLE) {
				// 若工具栏已经显示，则关闭状态栏
				toggleToolbar();
			} else {
				// 依据阅读设置的翻页区域判断用户当前操作是向前(后)翻页
				boolean forward;
				// Setting 1 splits the screen into left and right halves and setting 2 into top
				// and bottom halves; any other value disables tap turning. Raw screen coordinates
				// are compared with half the container size, e.g. a tap at x 500 on a 720-wide
				// container turns forward.
				if (ReaderSettings.movePageAction == 1) {
					// 左/右区域
					forward = event.getRawX() > container.getWidth() / 2;
				} else if (ReaderSettings.movePageAction == 2) {
					// 上/下区域
					forward = event.getRawY() > container.getHeight() / 2;
				} else {
					return true;
				}

				// 触屏点击右侧或下侧区域时向后翻页
				if (forward) {
					// The animations are compared by reference and set only when the turn
					// direction changes, not on every tap.
					if (SkinManager.getInstance().slideInFromRight != imageSwitcher
							.getInAnimation()) {
						imageSwitcher
								.setInAnimation(SkinManager.getInstance().slideInFromRight);
						imageSwitcher
								.setOutAnimation(SkinManager.getInstance().slideOutFromRight);
					}
					loadPage(true);
				}// 触屏点击左侧或上侧区域时向前翻页
				else {
					// 切换翻页动画
					if (SkinManager.getInstance().slideInFromLeft != imageSwitcher
							.getInAnimation()) {
						imageSwitcher
								.setInAnimation(SkinManager.getInstance().slideInFromLeft);
						imageSwitcher
								.setOutAnimation(SkinManager.getInstance().slideOutFromLeft);
					}
					loadPage(false);
				}
			}
			break;
		}
		return true;
	}

}
