/*
 * Shows a book file in a PageView and handles the reading screen around it: settings, search,
 * bookmarks and contents, themes, speech playback and a first-run guide. The format is chosen from
 * the file extension (txt, epub or umd), and each format has its own singleton reader
 * (TextChapterReader, PageNavigator, UmdReader) that hands over text one section at a time.
 * appendNextPage and prependPrevPage keep a sliding window of a few sections in the view's text,
 * and sectionLengths records each section's length so currentPosition can map the current line
 * back to a file position and a percentage. onCreate restores that position through
 * jumpToPosition, and onPause and onDestroy save it through AppStorage. Setting changes arrive
 * through onSettingChanged and dispatchToTop. Long-running searches and contents parsing go
 * through ProgressTask, which calls runInBackground and then onFinished, and results reach the UI
 * as mainHandler messages.
 */
package com.fenneLin.activityOff;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.speech.tts.TextToSpeech;
import android.text.ClipboardManager;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AlignmentSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LayoutAnimationController;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.fenneLin.adapter.ItemAdapter;
import com.fenneLin.application.MyApplication;
import com.fenneLin.application.SkinManager;
import com.fenneLin.application.StorageManager;
import com.fenneLin.chapter.PageNavigator;
import com.fenneLin.chapter.Segment;
import com.fenneLin.chapter.SegmentFactory;
import com.fenneLin.chapter.TextChapterReader;
import com.fenneLin.chapter.TextLine;
import com.fenneLin.chapter.UmdReader;
import com.fenneLin.file.FileUtils;
import com.fenneLin.importer.AppStorage;
import com.fenneLin.importer.FileFormat;
import com.fenneLin.importer.ReaderSettings;
import com.fenneLin.service.ActivityStack;
import com.fenneLin.util.AppUtils;
import com.fenneLin.util.IntStack;
import com.fenneLin.util.LogWriter;
import com.fenneLin.util.PathParts;
import com.fenneLin.util.ProgressTask;
import com.fenneLin.util.TaskCallback;
import com.fenneLin.util.TextMatcher;
import com.fenneLin.views.OnPageSelectedListener;
import com.fenneLin.views.PageView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TextReader extends BaseActivity implements View.OnClickListener, View.OnTouchListener, TaskCallback, OnPageSelectedListener {
	/**
	 * Looked up by reflection in the static block. Both stay null when AudioManager has no such
	 * method, so any use needs a null check.
	 */
	static Method registerMediaButton;
	static Method unregisterMediaButton;
	/**
	 * onTouch schedules the long-press message for the down time plus tapTimeout plus
	 * longPressTimeout.
	 */
	private static final int longPressTimeout;
	private static final int tapTimeout;
	static{
		try {
			if(registerMediaButton == null)
				registerMediaButton = AudioManager.class.getMethod("registerMediaButtonEventReceiver",
						new Class[]{ComponentName.class});
			if(unregisterMediaButton == null)
				unregisterMediaButton = AudioManager.class.getMethod("unregisterMediaButtonEventReceiver",
						new Class[]{ComponentName.class});
		} catch (NoSuchMethodException e) {
			// media button API not available on this platform version
		}
		longPressTimeout = ViewConfiguration.getLongPressTimeout();
		tapTimeout = ViewConfiguration.getTapTimeout();
	}
	/**
	 * Set by appendNextPage to the length of the section it dropped from the front of the window,
	 * or to 0 when nothing was dropped.
	 */
	private int sectionOffset;
	String filePath;
	String searchText;
	private String selectedText;
	/**
	 * 0 continues the matcher's previous hit through findNextIndex. 1 and 2 search the window text
	 * from the current line, and a hit in mode 1 also opens the result bar. In mode 2 a forward
	 * search starts after line.offset. A hit resets the mode to 0.
	 */
	int searchMode;
	/**
	 * Snapshot of the colors taken when the color picker opens; dispatchToTop 20 writes these back
	 * into ReaderSettings.
	 */
	int savedNightFore;
	int savedDayFore;
	int savedNightBack;
	int savedDayBack;
	boolean savedColorFlag;
	/**
	 * Filled by jumpToMark. Each entry is a Map holding Integer "pos" and "offset" values that are
	 * fed to jumpToOffset.
	 */
	List marks;
	int readMinutes;
	/**
	 * Character offset inside the view's buffered text. appendNextPage lowers it by the length of
	 * any section it drops, and prependPrevPage raises it by the length of the text it inserts.
	 */
	int charPosition;
	/**
	 * Set to 1 by forceReloadPage. The next umd jump clears it and passes true to getPageText
	 * once.
	 */
	int useFirstPage;
	private int toolCellWidth;
	private boolean savedHighlightFlag;
	private VelocityTracker velocityTracker;
	/**
	 * Squared distance threshold. onTouch compares it with deltaX²+deltaY², which avoids a square
	 * root.
	 */
	private int touchSlop;
	private int minFlingVelocity;
	private int maxFlingVelocity;
	private float downX;
	private float downY;
	/**
	 * True from ACTION_DOWN until the finger moves past touchSlop. On ACTION_UP it decides between
	 * a tap and the end of a drag.
	 */
	private boolean pendingLongPress;
	/**
	 * markTouchHandled sets it. While it is true, onTouch ignores the rest of the gesture's moves
	 * and its up event.
	 */
	boolean touchHandled;
	/**
	 * In scroll mode (readMode 2) this holds what readView.stopScroll returned on ACTION_DOWN.
	 * onLongPress skips opening the settings when it is true.
	 */
	private boolean tapSelectMode;
	/**
	 * Lengths of the sections in the view's text, oldest first. Each load, append, prepend and
	 * trim updates it together with the text, so the sum of the entries tracks the text length
	 * that currentPosition walks through.
	 */
	IntStack sectionLengths;
	LayoutAnimationController layoutAnimation;
	AlertDialog jumpDialog;
	TtsController ttsPlayer;
	RelativeLayout rootLayout;
	ProgressBar progressBar;
	PageView readView;
	/**
	 * One HashMap per toolbar cell with "itemImage" and "itemText". Entry 0 is the select toggle,
	 * which updateToolItem relabels.
	 */
	private ArrayList toolItems;
	private LinearLayout bottomContainer;
	private GridView toolGrid;
	private Button settingButton;
	private TextView titleView;
	private Button ttsButton;
	Toast toast;
	private int orientation;
	private RelativeLayout wizardLayer;
	private ImageView wizardClose;
	private TextView wizardTitle;
	private TextView wizardText;
	boolean showWizard;
	/**
	 * A FileFormat code from detectFormat. Nearly every method branches on it to pick the reader
	 * singleton for txt, epub or everything else (umd).
	 */
	int fileFormat;
	private boolean selectMode;
	/**
	 * Reused result object. currentPosition overwrites and returns it on every call.
	 */
	private Segment currentSegment;
	/**
	 * -1 tells jumpToMark to find the current position among the marks first. gotoPercent and
	 * resetMarkIndex put it back to -1 so a jump starts from wherever the reader is now.
	 */
	int markIndex;
	/**
	 * Minutes since the last touch or key press.
	 */
	int idleCounter;
	/**
	 * Codes posted here: 0 search miss, 1 search hit (arg1 position, arg2 offset), 2 and 3
	 * contents parse success and failure, 5 idle exit, 6 status bar height pending, 20 long press,
	 * 2001 retry of toggleBottomBar.
	 */
	Handler mainHandler;
	/**
	 * resetTouchRect queues message 10 after 60 s, and onDestroy removes it.
	 */
	Handler timerHandler;
	private BroadcastReceiver batteryReceiver;
	private BroadcastReceiver shutdownReceiver;
	/**
	 * Set by appendNextPage and prependPrevPage when their reader returns null. A successful load
	 * in one direction clears the flag for the other direction.
	 */
	private boolean reachedEnd;
	private boolean reachedStart;
	private boolean menuVisible;

	/**
	 * Handlers and receivers are created per instance and bound to this activity. onCreate
	 * registers both receivers and onDestroy unregisters them.
	 */
	public TextReader(){
		currentSegment = SegmentFactory.getInstance().createEmpty();
		markIndex = -1;
		idleCounter = 0;
		mainHandler = new ReaderHandler(this);
		timerHandler = new AutoOffHandler(this);
		batteryReceiver = new BatteryReceiver(this);
		shutdownReceiver = new ReaderDestroyReceiver(this);
		reachedEnd = false;
		reachedStart = false;
		menuVisible = false;
	}
	static void clearMarks(TextReader reader){
		reader.marks = null;
	}
	/**
	 * Re-applies the current day or night colors without flipping the mode, then refreshes the
	 * page.
	 */
	static void refreshColorMode(TextReader reader){
		reader.applyColorMode(false, true);
	}
	/**
	 * Snapshots the current mode's colors so a cancel (dispatchToTop 20) can restore them. In
	 * night mode they go to savedNightFore/savedNightBack; in day mode they go to
	 * savedDayFore/savedDayBack. dispatchToTop and setThemeColor use the same pairing. The
	 * colors travel as [text, background] under a null key.
	 */
	static void openColorPicker(TextReader reader){
		Intent intent = new Intent(reader.getBaseContext(), ColorPicker.class);
		Bundle bundle = new Bundle();
		int[] colors;
		if(ReaderSettings.nightMode){
			reader.savedColorFlag = ReaderSettings.nightUseImgBg;
			reader.savedNightFore = ReaderSettings.nightTextColor;
			reader.savedNightBack = ReaderSettings.nightBgColor;
			colors = new int[]{ReaderSettings.nightTextColor, ReaderSettings.nightBgColor};
		}else{
			reader.savedColorFlag = ReaderSettings.useImgBg;
			reader.savedDayFore = ReaderSettings.textColor;
			reader.savedDayBack = ReaderSettings.bgColor;
			colors = new int[]{ReaderSettings.textColor, ReaderSettings.bgColor};
		}
		bundle.putIntArray(null, colors);
		intent.putExtras(bundle);
		reader.startActivity(intent);
	}
	/**
	 * The second argument to addCustomTheme is the inverse of the image-background flag. The toast
	 * appears only when addCustomTheme returns true.
	 */
	static void saveCurrentTheme(TextReader reader){
		boolean saved;
		if(ReaderSettings.nightMode)
			saved = AppStorage.addCustomTheme(ReaderSettings.nightTextColor, !ReaderSettings.nightUseImgBg,
					ReaderSettings.nightBgColor, ReaderSettings.nightReadBgImg);
		else
			saved = AppStorage.addCustomTheme(ReaderSettings.textColor, !ReaderSettings.useImgBg,
					ReaderSettings.bgColor, ReaderSettings.readBgImg);
		if(saved)
			Toast.makeText(reader, "成功将当前配色方案保存为主题", Toast.LENGTH_SHORT).show();
	}
	/**
	 * A negative percent means the value is taken from currentPosition (0 if there is no line).
	 * The value is on a 0..100 scale. The dialog's seek bar has a maximum of 10000, so 37.4567
	 * shows as "37.457%" and sets progress to 3745.
	 */
	private void setProgressPercent(double percent, boolean setText){
		if(percent >= 0)
			readView.setProgressAndRefresh(percent);
		else{
			Segment pos = currentPosition();
			if(pos != null){
				percent = pos.ratio;
				readView.setProgressAndRefresh(pos.ratio);
			}else
				percent = 0;
		}
		if(setText && jumpDialog != null){
			EditText posEdit = (EditText)jumpDialog.findViewById(R.id.value_edit);
			SeekBar seekBar = (SeekBar)jumpDialog.findViewById(R.id.seekbar_entry);
			BigDecimal bigDecimal = new BigDecimal(percent);
			bigDecimal = bigDecimal.setScale(3, BigDecimal.ROUND_HALF_UP);
			posEdit.setText(bigDecimal.toString()+"%");
			seekBar.setProgress((int)(100*percent));
		}
	}
	/**
	 * offset is an Integer character offset, or for epub it may be a Double fraction of the target
	 * section. For txt the window restarts at the requested page and up to two more sections are
	 * appended. out[0] is filled by getPage and scales the first section's length, so when it is 0
	 * charPosition is just the offset.
	 */
	private void jumpToPosition(int pos, Object offset){
		if(fileFormat == FileFormat.FILE_FORMAT_TXT.getCode()){
			sectionLengths.clear();
			int[] out = new int[1];
			String text= TextChapterReader.getInstance().getPage(pos, out);

			sectionLengths.push(text.length());
			readView.setPageText(text);
			for(int i = 0; i < 2; i++){
				if(!appendNextPage())
					break;
			}
			charPosition = out[0]*text.length() + ((Integer)offset).intValue();

		}
		else {
			if(fileFormat == FileFormat.FILE_FORMAT_EPUB.getCode()){
				// A negative result means pos is not in the buffered window, and the window is
				// rebuilt below. Otherwise charPosition is the offset plus the lengths of the
				// sections before it. Example: sectionLengths [1200, 900, 1500], win 1, offset 100
				// gives 1300.
				int win = PageNavigator.getInstance().toWindowOffset(pos);
				if(win >= 0){
					if(offset instanceof Double)
						charPosition = (int)(sectionLengths.get(win)*((Double)offset).doubleValue());
					else 
						charPosition = ((Integer)offset).intValue();
					for(int i = 0; i < win; i++){
						charPosition += sectionLengths.get(i);
					}
					int len = readView.getPageText().length();
					// When the target lies within 300 characters of either end of the window, a
					// neighbouring section is loaded so there is text on both sides.
					// prependPrevPage also moves charPosition forward by the inserted length.
					if(charPosition < 300){
						prependPrevPage();
					}else if(charPosition > (len - 300))
						appendNextPage();

				}else {
					sectionLengths.clear();
					String text;
					if(offset instanceof Double){
						text = PageNavigator.getInstance().jumpTo(pos);
						sectionLengths.push(text.length());
						readView.setPageText(text);
						charPosition = (int)(text.length()*((Double)offset).doubleValue());
					}else {
						charPosition = ((Integer)offset).intValue();
						// Offset 0 in a later section is shown as the end of the previous section.
						// With a previous section of 800 characters, charPosition becomes 800, so
						// there is text above the position.
						if(charPosition == 0 && pos > 0){
							text = PageNavigator.getInstance().jumpTo(pos - 1);
							sectionLengths.push(text.length());
							readView.setPageText(text);
							charPosition += text.length();
						}else {
							text = PageNavigator.getInstance().jumpTo(pos);
							sectionLengths.push(text.length());
							readView.setPageText(text);
						}					
					}

					int len = readView.getPageText().length();
					// A window under 300 characters keeps growing until it passes 300 or the
					// reader has nothing more.
					if(len < 300){
						while(appendNextPage()){
							if(readView.getPageText().length() > 300){
								break;
							}
						}
					}else if(charPosition > (len - 300))
						appendNextPage();	
					PageNavigator.getInstance().requestCompact();
				}
			}else {
				// umd positions pack the block number above 16384 chars per block
				int blockOffset = pos % 16384;
				int page = pos/16384 + 1;
				String text;
				if(useFirstPage == 1){
					useFirstPage = 0;
					text = UmdReader.getInstance().getPageText(page, true);
				}else
					text = UmdReader.getInstance().getPageText(page, false);
				// A one-character result is parsed as the number of buffered sections before the
				// target block. The window is kept and charPosition becomes blockOffset plus those
				// lengths. Any longer result replaces the window with that block.
				if(text.length() == 1){
					int count = Integer.valueOf(text);
					charPosition = blockOffset;
					for(int i = 0; i < count; i++){
						charPosition += sectionLengths.get(i);
					}
				}else {
					sectionLengths.clear();
					sectionLengths.push(text.length());
					readView.setPageText(text);
					charPosition = blockOffset;
				}
			}
		}
		readView.jumpToPosition(charPosition);
	}
	/**
	 * In relative mode the value is a step added to the current margin. Results outside 0..40 only
	 * show a limit toast and change nothing. Absolute values are stored as given.
	 */
	private void setPageMargin(int margin, boolean relativeToCur){
		if(relativeToCur){
			margin += ReaderSettings.pageTopMargin; 
			if(margin < 0){
				Toast.makeText(this, "已到最小页边距", Toast.LENGTH_SHORT).show();
				return;
			}
			if(margin > 40){
				Toast.makeText(this, "已到最大页边距", Toast.LENGTH_SHORT).show();
				return;
			}
			ReaderSettings.pageTopMargin = margin;
		}else
			ReaderSettings.pageTopMargin = margin;
		readView.setTopMargin(ReaderSettings.pageTopMargin, true);
		readView.refreshPage();
	}

	/**
	 * A relative call with step 0 and a stored value outside 2..20 falls back to a density
	 * default: high 12, medium 10, low 8, any other 15. onCreate uses this to repair a bad stored
	 * value. With a stored value in range, step 0 re-applies it unchanged.
	 */
	private void setLineSpacing(int specifySpacing, boolean relativeToCur, boolean triggerRefresh){
		DisplayMetrics metrics;
		if(relativeToCur){ 
			if(specifySpacing == 0 && (ReaderSettings.lineHeight < 2 || ReaderSettings.lineHeight > 20)){
				metrics = StorageManager.getDisplayMetrics();
				switch(metrics.densityDpi){
				case DisplayMetrics.DENSITY_HIGH:
					ReaderSettings.lineHeight = 12;
					break;
				case DisplayMetrics.DENSITY_MEDIUM:
					ReaderSettings.lineHeight = 10;
					break;
				case DisplayMetrics.DENSITY_LOW:
					ReaderSettings.lineHeight = 8;
					break;
				default:
					ReaderSettings.lineHeight = 15;
					break;
				}
			}else{
				specifySpacing += ReaderSettings.lineHeight;
				if(specifySpacing < 2){
					Toast.makeText(this, "已到最小行距", Toast.LENGTH_SHORT).show();
					return;
				}
				if(specifySpacing > 20){
					Toast.makeText(this, "已到最大行距", Toast.LENGTH_SHORT).show();
					return;
				}
				ReaderSettings.lineHeight = specifySpacing;				
			}
		}else
			ReaderSettings.lineHeight = specifySpacing;
		readView.setLineSpacing(ReaderSettings.lineHeight);
		if(triggerRefresh)
			readView.refreshPage();
	}
	static void forceReloadPage(TextReader reader){
		reader.useFirstPage = 1;
	}
	/**
	 * percent is a 0..1 fraction here. For txt, percent 1.0 on a 50000-character file gives 50000,
	 * which is pulled back to 49900.
	 */
	static void gotoPercent(TextReader reader, double percent){
		reader.markIndex = -1;
		if(reader.fileFormat == FileFormat.FILE_FORMAT_TXT.getCode()){
			int pos = (int)(TextChapterReader.getInstance().getFileLength() * percent);
			if(pos >= TextChapterReader.getInstance().getFileLength()){
				pos -= 100;
				LogWriter.logDebug("Gogo file pos is to large, sub 100");
			}
			reader.jumpToPosition(pos, Integer.valueOf(0));
		}else if(reader.fileFormat == FileFormat.FILE_FORMAT_EPUB.getCode()){
			// 1.0 is nudged below 1 so indexForProgress lands inside the last section. ratio is a
			// one-element array that indexForProgress can rewrite. Java evaluates arguments left to
			// right, so Double.valueOf reads ratio[0] after that call.
			double[] ratio = {percent >= 1.0 ? percent - 0.0001 : percent};
			reader.jumpToPosition(PageNavigator.getInstance().indexForProgress(ratio), Double.valueOf(ratio[0]));
		}else{
			// For umd, halving here matches currentPosition's off*200/infoOffset. With infoOffset
			// 1000000 and percent 0.5, pos is 250000, and currentPosition later reports 50.0.
			int pos = (int)(UmdReader.getInstance().getInfoOffset() * percent / 2.0);
			reader.jumpToOffset(percent >= 1.0 ? pos - 100 : pos, 0);
		}
	}
	static void applyProgress(TextReader reader, double percent, boolean setText){
		reader.setProgressPercent(percent, setText);
	}
	static void gotoPosition(TextReader reader, int pos, Object offset){
		reader.jumpToPosition(pos, offset);
	}
	static void searchAgain(TextReader reader, boolean next){
		reader.searchNext(next);
	}
	/**
	 * reverse flips night mode. Unless auto brightness is on, it also sets the window brightness
	 * from that mode's 0..255 setting (128 gives about 0.502). Background and text colors then
	 * follow the new mode.
	 */
	private void applyColorMode(boolean reverse, boolean refresh){
		if(reverse){
			ReaderSettings.nightMode = !ReaderSettings.nightMode;
			if(!ReaderSettings.autoBrightness){
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				if(ReaderSettings.nightMode){
					lp.screenBrightness = ReaderSettings.nightBrightness/255.0f;
				}
				else{
					lp.screenBrightness = ReaderSettings.brightness/255.0f;
				}
				getWindow().setAttributes(lp);
			}

		}
		if(ReaderSettings.nightMode){
			if(ReaderSettings.nightUseImgBg)
				applyBackground(true);
			else{
				readView.setBackgroundColor(ReaderSettings.nightBgColor);
			}
			readView.setTextColor(ReaderSettings.nightTextColor);
		}else{
			if(ReaderSettings.useImgBg)
				applyBackground(false);
			else{
				readView.setBackgroundColor(ReaderSettings.bgColor);
			}
			readView.setTextColor(ReaderSettings.textColor);
		}
		if(refresh)
			readView.refreshPage();
	}
	private void jumpToOffset(int pos, int offset){
		jumpToPosition(pos, Integer.valueOf(offset));
	}
	private void setVerticalMargin(int margin, boolean relativeToCur){
		if(relativeToCur){
			margin += ReaderSettings.pageBottomMargin; 
			if(margin < 0){
				Toast.makeText(this, "已到最小页边距", Toast.LENGTH_SHORT).show();
				return;
			}
			if(margin > 40){
				Toast.makeText(this, "已到最大页边距", Toast.LENGTH_SHORT).show();
				return;
			}
			ReaderSettings.pageBottomMargin = margin;
		}else
			ReaderSettings.pageBottomMargin = margin;
		readView.setBottomMargin(ReaderSettings.pageBottomMargin, true);
		readView.refreshPage();
	}	
	static void toggleToolItem(TextReader reader, int position){
		reader.updateToolItem(position);
	}
	public static void setBackgroundPath(String path){
		ReaderSettings.readBgImg = path;
		ReaderSettings.useImgBg = true;
		AppStorage.saveSettings();
	}
	/**
	 * A path that fails to decode leaves the current background in place. A name without '/' is
	 * looked up among the package's drawables.
	 */
	private void applyBackground(boolean nightMode) {
		String savedName;
		if(nightMode)
			savedName = ReaderSettings.nightReadBgImg;
		else
			savedName = ReaderSettings.readBgImg;
		// a path means a user picked image, otherwise a bundled drawable name
		if(savedName.indexOf('/') != -1){
			Bitmap bitmap;
			if(nightMode)
				bitmap = BitmapFactory.decodeFile(ReaderSettings.nightReadBgImg);
			else
				bitmap = BitmapFactory.decodeFile(ReaderSettings.readBgImg);
			if(bitmap != null){
				readView.setBackgroundBitmap(bitmap);
			}
		}else{
			int resid = getResources().getIdentifier(savedName, "drawable", MyApplication.packageName);
			BitmapDrawable dw = (BitmapDrawable)getResources().getDrawable(resid);
			readView.setBackgroundBitmap(dw.getBitmap());
		}
	}
	/**
	 * Extension matching ignores case, and anything else, including a name with no dot, counts as
	 * txt. "Book.EPUB" gives epub; "notes" gives txt.
	 */
	public static int detectFormat(String filename){
		int tmp = -1;
		String ext;
		int retFmt = FileFormat.FILE_FORMAT_TXT.getCode();
		if((tmp = filename.lastIndexOf('.')) != -1){
			ext = filename.substring(tmp+1);	
			if(0 == ext.compareToIgnoreCase("umd"))
				retFmt = FileFormat.FILE_FORMAT_UMDT.getCode();
			else if(0 == ext.compareToIgnoreCase("epub"))
				retFmt = FileFormat.FILE_FORMAT_EPUB.getCode();
		}	
		return retFmt;
	}
	/**
	 * Steps are reached from outside: 0 from onCreate, 1 from onLongPress, 2 from
	 * onSettingChanged(-1), 3 from a centre tap, 4 from showLastWizardStep, 5 from the close icon
	 * or from stopping auto reading. Each text colours its bracketed label yellow.
	 */
	private void showWizardStep(int step){
		switch(step){
		case 0: {
			wizardTitle.setText("新手引导(1/5)");
			SpannableStringBuilder style = new SpannableStringBuilder("『显示快捷设置面板』: 长按屏幕上任意位置即可显示丰富的快捷设置面板");
			style.setSpan(new ForegroundColorSpan(Color.YELLOW), 1, 9, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			wizardText.setText(style);
			break;
		}
		case 1:{
			wizardLayer.setVisibility(View.GONE);
			wizardTitle.setText("新手引导(2/5)");
			SpannableStringBuilder style = new SpannableStringBuilder("『阅读参数动态设置』: 请尝试调整各项阅读参数效果，单击面板外部任意区域返回");
			style.setSpan(new ForegroundColorSpan(Color.YELLOW), 1, 9, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			wizardText.setText(style);
			break;
		}
		case 2:{
			wizardTitle.setText("新手引导(3/5)");
			SpannableStringBuilder style = new SpannableStringBuilder("『显示阅读菜单栏』: 单击屏幕中央区域即可显示全部的阅读操作项");
			style.setSpan(new ForegroundColorSpan(Color.YELLOW), 1, 8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			wizardText.setText(style);
			break;
		}
		case 3:{
			// From this step on, the tip box sits below the title bar, which is visible at this
			// point.
			RelativeLayout.LayoutParams rl_lp = (RelativeLayout.LayoutParams)((View)wizardText.getParent()).getLayoutParams();
			rl_lp.topMargin = getResources().getDimensionPixelOffset(R.dimen.mainview_title_height);
			((View)wizardText.getParent()).setLayoutParams(rl_lp);
			wizardTitle.setText("新手引导(4/5)");
			SpannableStringBuilder style = new SpannableStringBuilder("『体验自动阅读模式』: 请单击菜单/自动阅读，开始体验自动阅读模式");
			style.setSpan(new ForegroundColorSpan(Color.YELLOW), 1, 9, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			wizardText.setText(style);
			break;
		}
		case 4: {
			wizardTitle.setText("新手引导(5/5)");
			SpannableStringBuilder style = new SpannableStringBuilder("『自动阅读无级调速』: 请单击屏幕上下区域调节阅读速度，单击屏幕中央停止");
			style.setSpan(new ForegroundColorSpan(Color.YELLOW), 1, 9, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			wizardText.setText(style);
			break;
		}
		case 5: {
			wizardLayer.setVisibility(View.GONE);
			((View)wizardText.getParent()).setVisibility(View.GONE);
			showWizard = false;
			// Persisting false makes onCreate skip building the guide on later launches.
			AppStorage.setBoolPref("newerwizard", false);
			break;
		}
		}		
	}
	/**
	 * Relative steps must keep the size within 8..80. jumpToOffset(charPosition) puts the reader
	 * back at the same character after relayout, so callers set charPosition first (onLongPress
	 * does this).
	 */
	private void changeFontSize(int size, boolean relativeToCur){
		if(relativeToCur){
			size += ReaderSettings.fontHeight;
			if(size < 8){
				Toast.makeText(this, "已到最小字体", Toast.LENGTH_SHORT).show();
				return;
			}
			if(size > 80){
				Toast.makeText(this, "已到最大字体", Toast.LENGTH_SHORT).show();
				return;
			}
			ReaderSettings.fontHeight = size;
		}else
			ReaderSettings.fontHeight = size;
		readView.setFontSize(ReaderSettings.fontHeight);
		readView.jumpToOffset(charPosition);
		readView.refreshPage();
	}
	private void toggleFullscreen(boolean switchConfig){
		if(switchConfig){
			ReaderSettings.fullScreen = !ReaderSettings.fullScreen;
		}
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		if(ReaderSettings.fullScreen){
			lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
		}else{
			// Leaving fullscreen needs the status bar height, which toggleBottomBar uses for the
			// title bar margin.
			lp.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
			// A non-positive statusBarHeight is zeroed and message 6 is posted after 50 ms.
			// toggleBottomBar waits for this value to become positive before it shows the bars.
			if(StorageManager.getInstance().statusBarHeight <= 0){
				StorageManager.getInstance().statusBarHeight = 0;
				mainHandler.sendEmptyMessageDelayed(6, 50);
			}
		}
		getWindow().setAttributes(lp);
	}
	/**
	 * Only position 0 does anything. Entering select mode resets the view position and seeds a
	 * starting selection; leaving it clears the selection. Either way the label is swapped and the
	 * grid adapter is notified so the cell redraws.
	 */
	private void updateToolItem(int position){
		HashMap itemMap = (HashMap)toolItems.get(position);
		switch(position){
		case 0:
			selectMode = !selectMode;
			if(!selectMode){
				readView.clearSelection();
			}else{
				readView.resetPosition(false);
				readView.selectStart(2, 0.0f);
				readView.selectEnd(4, 500.0f);
			}
			if(selectMode)
				itemMap.put("itemText", "取消选择");
			else
				itemMap.put("itemText", "选择");
			break;
		}		
		((BaseAdapter)toolGrid.getAdapter()).notifyDataSetChanged();
	}
	/**
	 * Relative steps must keep the side margin within 0..40. Re-jumping to charPosition keeps the
	 * reading position across relayout.
	 */
	private void setSideMargin(int margin, boolean relativeToCur){
		if(relativeToCur){
			margin += ReaderSettings.horizontalMargin;
			if(margin < 0){
				Toast.makeText(this, "已到最小边距", Toast.LENGTH_SHORT).show();
				return;
			}
			if(margin > 40){
				Toast.makeText(this, "已到最大边距", Toast.LENGTH_SHORT).show();
				return;
			}
			ReaderSettings.horizontalMargin = margin;
		}else
			ReaderSettings.horizontalMargin = margin;
		readView.jumpToOffset(charPosition);
		readView.refreshPage();
	}
	/**
	 * With gravity on, the sensor decides. Otherwise a user toggle records the current
	 * orientation, and startup reuses the stored one.
	 */
	private void toggleOrientationLock(boolean switchConfig){
		if(switchConfig){
			ReaderSettings.gravity = !ReaderSettings.gravity;
		}
		if(ReaderSettings.gravity){
			// orientation records the current configuration so onConfigurationChanged can compare
			// against it.
			orientation = getResources().getConfiguration().orientation;
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}else{
			if(switchConfig)
				orientation = ReaderSettings.layoutOrientation = getResources().getConfiguration().orientation;
			else
				orientation = ReaderSettings.layoutOrientation;
			if(orientation == Configuration.ORIENTATION_PORTRAIT){
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}else{
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		}
	}
	/**
	 * Suffix check ignoring case. It accepts exactly the three extensions detectFormat recognises.
	 */
	public static boolean isSupportedFile(String filename){
		if(!filename.toLowerCase().endsWith(".txt") 
				&& !filename.toLowerCase().endsWith(".umd")
				&& !filename.toLowerCase().endsWith(".epub")
		)
			return false;
		return true;
	}
	private void scrollToPosition(int pos){
		readView.seekToLine(pos);
	}
	/**
	 * Unlike the other setters, a relative step here is clamped to 0..30 instead of being refused.
	 * With 28 and a step of +3 the value becomes 30.
	 */
	private void setParagraphSpacing(int spacing, boolean relativeToCur){
		if(relativeToCur){
			int value = ReaderSettings.charDistance + spacing;
			if(value < 0)
				value = 0;
			else if(value > 30)
				value = 30;
			ReaderSettings.charDistance = value;
		}else
			ReaderSettings.charDistance = spacing;
		readView.jumpToOffset(charPosition);
		readView.refreshPage();
	}
	static void markTouchHandled(TextReader reader){
		reader.touchHandled = true;
	}
	/**
	 * The first call builds the controller with the text. Later calls reopen its panel, and only a
	 * non-null text restarts reading, so showTtsPanel(null) just shows the panel.
	 */
	private void showTtsPanel(String text){
		if(ttsPlayer == null)
			ttsPlayer = new TtsController(this, rootLayout, text);
		else{
			ttsPlayer.setPaneVisible(true);
			if(text != null)
				ttsPlayer.startReading(text);
		}
	}
	private void toggleButtonBrightness(boolean switchConfig){
		if(switchConfig){
			ReaderSettings.keyboardLightOn = !ReaderSettings.keyboardLightOn;
		}
		Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		// -1 hands button lighting back to the system and 0 turns it off. Reflection is needed
		// because buttonBrightness is absent on older platforms. A failed lookup prints the stack,
		// and the toast appears only for a user toggle.
		float brightness = ReaderSettings.keyboardLightOn ? -1.0f : 0.0f;
		try{
			// buttonBrightness only exists on newer platforms
			lp.getClass().getField("buttonBrightness").set(lp, brightness);
			window.setAttributes(lp);
		}catch(Exception e){
			e.printStackTrace();
			if(switchConfig)
				Toast.makeText(this, "~需OS2.2及以上系统版本支持~", Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * fontScaleX is a percent in 50..200 and is passed as a factor, so 120 becomes 1.2f.
	 */
	private void setTextScale(int scaleX, boolean relativeToCur){
		if(relativeToCur){
			scaleX += ReaderSettings.fontScaleX; 
			if(scaleX < 50){
				Toast.makeText(this, "已到最小变形", Toast.LENGTH_SHORT).show();
				return;
			}
			if(scaleX > 200){
				Toast.makeText(this, "已到最大变化", Toast.LENGTH_SHORT).show();
				return;
			}
			ReaderSettings.fontScaleX = scaleX;
		}else
			ReaderSettings.fontScaleX = scaleX;
		readView.setTextScaleX(ReaderSettings.fontScaleX/ 100.0f, true);
		readView.jumpToOffset(charPosition);
		readView.refreshPage();	
	}
	/**
	 * Does nothing when there is no current line. It saves the resume point under the file name,
	 * then a read record with the percent, a size label (for epub, a chapter-count label) and the
	 * cover path, then flushes all settings.
	 */
	private void saveProgress(String coverPath){
		Segment pos = currentPosition();
		if(pos != null){
			AppStorage.saveLastReadInfo(new PathParts(filePath).getFileName(), pos);
			if(fileFormat == FileFormat.FILE_FORMAT_UMDT.getCode()){
				long length = UmdReader.getInstance().getFileSize();
				AppStorage.addReadRecord(filePath, fileFormat, pos.ratio, FileUtils.formatSize(length), coverPath, true);
			}else if(fileFormat == FileFormat.FILE_FORMAT_EPUB.getCode()){
				String info = PageNavigator.getInstance().chapterCountLabel();
				AppStorage.addReadRecord(filePath, fileFormat, pos.ratio, info, coverPath, true);
			}else{
				long length = TextChapterReader.getInstance().getFileLength();
				AppStorage.addReadRecord(filePath, fileFormat, pos.ratio, FileUtils.formatSize(length), coverPath, true);
			}
			AppStorage.saveSettings();
		}
	}
	/**
	 * When nothing is found in the buffered window, the search continues section by section in
	 * searchInBackground.
	 */
	private void searchNext(boolean next){
		int pos = -1;
		if(searchMode > 0){
			String pageText = readView.getPageText().toString();
			TextLine line = readView.currentLine();
			int offset = line.start;
			if(searchMode == 2){
				if(next)
					offset += line.offset;
			}
			pos = TextMatcher.getInstance().findIndex(pageText, offset, searchText, next);
			if(pos != -1){
				scrollToPosition(pos);
				if(searchMode == 1)
					openSearchResults();
				searchMode = 0;
			}else
				searchInBackground(next);
		}else{
			pos = TextMatcher.getInstance().findNextIndex(next);
			if(pos != -1){
				scrollToPosition(pos);
			}else 
				searchInBackground(next);
		}
	}
	/**
	 * Returns 1 after a jump, 0 with no marks, -1 when the txt list cannot load, Integer.MAX_VALUE
	 * at the last mark going forward and Integer.MIN_VALUE at the first going back. On a fresh
	 * search the loader receives the current position in queryPos[0], and whatever value it leaves
	 * there becomes markIndex.
	 */
	final int jumpToMark(boolean next){
		int[] queryPos = null;
		if(markIndex == -1){
			Segment current = currentPosition();
			if(fileFormat == FileFormat.FILE_FORMAT_EPUB.getCode()){
				queryPos = new int[]{current.start};
			}else
				queryPos = new int[]{current.start + current.end*2};
		}else queryPos = new int[1];
		if(fileFormat == FileFormat.FILE_FORMAT_TXT.getCode()){
			try {
				marks = AppStorage.loadContentList(new PathParts(filePath).getFileName(), queryPos);
			} catch (Exception e) {
				e.printStackTrace();
				return -1;
			}
		}else if(fileFormat == FileFormat.FILE_FORMAT_EPUB.getCode()){
			marks = PageNavigator.getInstance().buildChapterList(queryPos);
		}else
			marks = UmdReader.getInstance().getChapters(queryPos);
		if(marks != null && marks.size() > 0){
			if(markIndex == -1)
				markIndex = queryPos[0];
			Map mark;
			if(next){
				if(markIndex >= (marks.size() - 1))
					return Integer.MAX_VALUE;
				mark = (Map)marks.get(++markIndex);
			}else{
				if(markIndex <= 0)
					return Integer.MIN_VALUE;
				mark = (Map)marks.get(--markIndex);
			}
			jumpToOffset(((Integer)mark.get("pos")).intValue(), ((Integer)mark.get("offset")).intValue());
			return 1;
		}else 
			return 0;
	}
	/**
	 * Only hides the panel. The controller stays alive, unlike releaseTts, which also frees it.
	 */
	private void pauseTts(){
		if(ttsPlayer != null)
			ttsPlayer.setPaneVisible(false);
	}
	final void releaseTts(){
		if(ttsPlayer != null){
			ttsPlayer.setPaneVisible(false);
			ttsPlayer.release();
			ttsPlayer = null;
		}
	}
	/**
	 * charPosition is read before loading because appendNextPage and prependPrevPage shift it.
	 * jumpToOffset then returns to the same line. A changed window also outdates the matcher's
	 * copy of the text, so a search in mode 0 goes on from the current line (mode 2).
	 */
	private void prepareNextSection(boolean isForward){
		charPosition = readView.currentLine().start;
		if(searchMode == 0)
			searchMode = 2;
		if(isForward){
			if(appendNextPage()){
				readView.jumpToOffset(charPosition);
				LogWriter.logDebug("PrepareNextSection: readNextSection true");
			}
		}else{
			if(prependPrevPage()){
				readView.jumpToOffset(charPosition);
				LogWriter.logDebug("PrepareNextSection: readPrevSection true");
			}
		}
	}
	/**
	 * Counts every minute. restTime opens a tip every N minutes. idleExitMode <= 0 disables
	 * the idle exit.
	 */
	static void countMinute(TextReader reader){
		// idleCounter is reset by key presses and touch downs, readMinutes only by the rest tip.
		// With idleExitMode 30, the exit starts after 30 minutes without input.
		reader.idleCounter++;
		reader.readMinutes++;
		reader.readView.updateTime();
		if(reader.readMinutes == ReaderSettings.restTime){
			reader.readMinutes = 0;
			ActivityStack.getInstance().launchAndReturnCurrent(GeneralTipToast.class);
		}
		int limit = ReaderSettings.idleExitMode;
		int maxMinutes = limit <= 0 ? Integer.MAX_VALUE : limit;
		if(reader.idleCounter >= maxMinutes){
			// While TTS speaks and ttsIdleQuit is off, the counter restarts instead of
			// exiting.
			if(reader.isTtsSpeaking() && !ReaderSettings.ttsIdleQuit){
				reader.idleCounter = 0;
			}else{
				Toast exitToast = Toast.makeText(reader, "~空闲时间已到，即将退出书虫~", Toast.LENGTH_LONG);
				((TextView)((LinearLayout)exitToast.getView()).getChildAt(0)).setTextSize(18.0f);
				exitToast.show();
				// Message 5 follows after 2 s, leaving time for the long toast to show.
				reader.mainHandler.sendEmptyMessageDelayed(5, 2000);
			}
		}
	}
	/**
	 * Task type 2. params[0] = 0 makes runInBackground call searchInText in the given direction.
	 */
	private void searchInBackground(boolean isNext){
		Object[] params = {0, isNext};
		new ProgressTask(this, "请稍候", "正在查找...", 2, this).start(params);
	}
	final boolean isTtsSpeaking(){
		return ttsPlayer != null && ttsPlayer.isSpeaking();
	}
	private boolean isTtsPaused(){
		return ttsPlayer != null && ttsPlayer.isPaneVisible();
	}
	/**
	 * Runs inside runInBackground. It saves the reader's state, reads sections past the window in
	 * the given direction, and checks for cancel before searching each one from its start
	 * (forward) or its end (backward). A hit restores the state and posts message 1 with the
	 * section position and match offset for the UI. A miss or cancel also restores the state.
	 * Returns true only on a hit.
	 */
	private boolean searchInText(boolean isNext){
		String text = null;                
		int offset;
		if(fileFormat == FileFormat.FILE_FORMAT_TXT.getCode()){
			TextChapterReader.getInstance().saveState();
			while((text = TextChapterReader.getInstance().readText(isNext)) != null){
				if(ProgressTask.isCancelRequested()){
					LogWriter.logDebug("0 search canceled");
					text = null;
					break;
				}
				offset = isNext? 0 : (text.length() - 1);
				int pageOffset = TextMatcher.getInstance().findIndex(text, offset, searchText, isNext);
				if(pageOffset != -1){
					// Forward, the hit is in the section just read, hence the last page start;
					// backward, it is the current page start.
					int pos = isNext ? TextChapterReader.getInstance().getLastPageStart() : TextChapterReader.getInstance().getPageStart();
					TextChapterReader.getInstance().restoreState();
					mainHandler.obtainMessage(1, pos, pageOffset).sendToTarget();
					break;
				}
			}	
			if(text == null)
				TextChapterReader.getInstance().restoreState();
		}
		else if(fileFormat == FileFormat.FILE_FORMAT_EPUB.getCode()){
			PageNavigator.getInstance().saveState();
			while((text = PageNavigator.getInstance().turnPage(isNext)) != null){
				if(ProgressTask.isCancelRequested()){
					LogWriter.logDebug("1 search canceled");
					text = null;
					break;
				}
				offset = isNext? 0 : (text.length() - 1);
				int pageOffset = TextMatcher.getInstance().findIndex(text, offset, searchText, isNext);
				if(pageOffset != -1){
					int pos = isNext ? PageNavigator.getInstance().topPosition() : PageNavigator.getInstance().startPosition();
					PageNavigator.getInstance().restoreState();
					mainHandler.obtainMessage(1, pos, pageOffset).sendToTarget();
					break;
				}
			}	
			if(text == null)
				PageNavigator.getInstance().restoreState();
		}
		else{
			UmdReader.getInstance().saveState();
			while((text = UmdReader.getInstance().loadChapter(isNext)) != null){
				if(ProgressTask.isCancelRequested()){
					LogWriter.logDebug("2 search canceled");
					text = null;
					break;
				}
				offset = isNext? 0 : (text.length() - 1);
				int pageOffset = TextMatcher.getInstance().findIndex(text, offset, searchText, isNext);
				if(pageOffset != -1){
					// umd folds the match into one position, so arg2 is 0.
					int pos = (isNext ? UmdReader.getInstance().getLastBlockOffset() : UmdReader.getInstance().getFirstBlockOffset())+pageOffset;
					UmdReader.getInstance().restoreState();
					mainHandler.obtainMessage(1, pos, 0).sendToTarget();
					break;
				}
			}	
			if(text == null)
				UmdReader.getInstance().restoreState();
		}
		return text != null;
	}
	/**
	 * In fullscreen, showing the bars first forces non-fullscreen. If statusBarHeight is not yet
	 * positive, the toggle is undone and message 2001 retries it after 50 ms.
	 */
	final void toggleBottomBar(){
		menuVisible = !menuVisible;
		if(ReaderSettings.fullScreen){
			if(menuVisible){
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);	
				if(StorageManager.getInstance().statusBarHeight <= 0){
					menuVisible = !menuVisible;
					mainHandler.sendEmptyMessageDelayed(2001, 50);					
					return;
				}
			}else
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		}
		bottomContainer.setVisibility(menuVisible ? View.VISIBLE : View.GONE);		
		if(menuVisible){
			bottomContainer.startAnimation(SkinManager.getInstance().alphaInFromBottom);
		}
		View tileContainer = findViewById(R.id.toptile_container);
		if(menuVisible){
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)tileContainer.getLayoutParams();
			if(ReaderSettings.fullScreen){
				// In fullscreen the title bar is pushed down by statusBarHeight pixels, otherwise
				// it sits at 0. The margin is only rewritten when it differs.
				if(lp.topMargin != StorageManager.getInstance().statusBarHeight)
					lp.setMargins(0, StorageManager.getInstance().statusBarHeight, 0, 0);
			}else {
				if(lp.topMargin != 0)
					lp.setMargins(0, 0, 0, 0);
			}
		}
		tileContainer.setVisibility(menuVisible ? View.VISIBLE : View.GONE); 
		if(menuVisible){
			tileContainer.bringToFront();
			tileContainer.startAnimation(SkinManager.getInstance().alphaInFromUp);
		}
	}
	/**
	 * Task type 3 with params {1}, so runInBackground runs parseChapters.
	 */
	static void generateContents(TextReader reader){
		new ProgressTask(reader, "请稍候", "正在分析生成目录...", 3, reader).start(new Object[]{Integer.valueOf(1)});
	}
	/**
	 * Builds the 12 cells once; the two resource arrays are parallel and their order is the
	 * position order that item clicks and updateToolItem(0) rely on. In single-line mode the grid
	 * is one row inside a horizontal scroll view. Its width is the larger of screen width and
	 * count × cell width: 12 × 60 px = 720 on a 1080 px screen gives 1080. Otherwise it is a
	 * 4-column grid. The container stays hidden until toggleBottomBar.
	 */
	private void initToolbar(){
		int size;
		int[] toolImageResIdArray = 
			{R.drawable.tool_select, R.drawable.tool_find, R.drawable.tool_go, R.drawable.tool_content,
				R.drawable.tool_palette, R.drawable.tool_ttf, R.drawable.tool_link, R.drawable.tool_linkmanager,	
				R.drawable.tool_powersave, R.drawable.tool_autoread, R.drawable.sc_gravity, R.drawable.sc_idleexit};
		int[] toolNameResIdArray = 
			{R.string.rd_tool_select, R.string.rd_tool_search, R.string.rd_tool_goto, R.string.rd_tool_viewcontent, 
				R.string.rd_tool_color, R.string.rd_tool_importttf, R.string.rd_tool_addmark, R.string.rd_tool_marks, 
				R.string.rd_tool_brightness, R.string.rd_tool_autoread, R.string.rd_tool_swtichscreenlayout, R.string.rd_tool_quitapp};
		if(toolItems == null){
			size = toolImageResIdArray.length;
			toolItems = new ArrayList();
			HashMap item;
			for(int i = 0; i < size; i++){
				item = new HashMap();
				item.put("itemImage", toolImageResIdArray[i]);
				item.put("itemText", getString(toolNameResIdArray[i]));
				toolItems.add(item);
			}
		}else{
			size = toolItems.size();
		}
		if(ReaderSettings.singleLineToolbar){
			RelativeLayout.LayoutParams rlLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			rlLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			rlLp.height = getResources().getDimensionPixelSize(R.dimen.mainview_cba_height);
			bottomContainer.setLayoutParams(rlLp);
			HorizontalScrollView scrollView = new HorizontalScrollView(this);
			scrollView.setHorizontalFadingEdgeEnabled(false);
			FrameLayout gridContainer = new FrameLayout(this);
			LinearLayout gridLayout = new LinearLayout(this);
			gridLayout.setOrientation(LinearLayout.HORIZONTAL);
			toolGrid = new GridView(this);
			toolGrid.setBackgroundResource(R.drawable.menu_bg);
			toolGrid.setPadding(0, 0, 0, 4);					
			toolGrid.setSelector(R.drawable.toolbarselector);
			toolGrid.setVerticalSpacing(0);
			toolGrid.setHorizontalSpacing(0);
			toolGrid.setColumnWidth((int)(getResources().getDimension(R.dimen.grid_toolitem_width_small)));
			toolGrid.setNumColumns(size);
			LinearLayout.LayoutParams gridLp;
			DisplayMetrics metrics = StorageManager.getDisplayMetrics();
			int gridWidth = size * toolCellWidth;


			gridLp = new LinearLayout.LayoutParams(gridWidth  < metrics.widthPixels ? metrics.widthPixels : gridWidth, 
					LinearLayout.LayoutParams.MATCH_PARENT);

			toolGrid.setLayoutParams(gridLp);
			gridLayout.addView(toolGrid);
			FrameLayout.LayoutParams flLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			gridContainer.addView(gridLayout,flLp);
			FrameLayout.LayoutParams fl1Lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			scrollView.addView(gridContainer, fl1Lp);
			RelativeLayout.LayoutParams rll2Lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			bottomContainer.addView(scrollView, rll2Lp);

		}else{
			toolGrid = new GridView(this);
			toolGrid.setBackgroundColor(Color.TRANSPARENT);
			toolGrid.setPadding(0, 6, 0, 6);
			toolGrid.setSelector(R.drawable.toolbarselector);
			toolGrid.setVerticalSpacing(12);
			toolGrid.setHorizontalSpacing(0);
			toolGrid.setGravity(Gravity.CENTER_HORIZONTAL);
			toolGrid.setColumnWidth((int)(getResources().getDimension(R.dimen.grid_toolitem_width_small)));
			toolGrid.setStretchMode(GridView.STRETCH_SPACING_UNIFORM);
			toolGrid.setNumColumns(4);
			bottomContainer.addView(toolGrid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		toolGrid.setOnItemClickListener(new MenuItemClickListener(this));
		toolGrid.setAdapter(new SimpleAdapter(this, toolItems, R.layout.reader_toolbar_item, 
				new String[]{"itemImage", "itemText"}, 
				new int[]{R.id.itemImage, R.id.itemText}));
		bottomContainer.setVisibility(View.GONE);

	}
	/**
	 * The seek bar runs 0..10000, so a percent of 12.3456 shows "12.346" and progress 1234. The
	 * dismiss listener is attached after show().
	 */
	static void launchJumpDialog(TextReader reader){		
		Segment pos = reader.currentPosition();
		BigDecimal bigDecimal = new BigDecimal(pos.ratio).setScale(3, BigDecimal.ROUND_HALF_UP);
		View view = LayoutInflater.from(reader).inflate(R.layout.read_percent_seek, null);
		Button prevButton = (Button)view.findViewById(R.id.prevcharpterBtn);
		Button nextButton = (Button)view.findViewById(R.id.nextcharpterBtn);
		EditText posEdit = (EditText)view.findViewById(R.id.value_edit);
		posEdit.setText(bigDecimal.toString());
		SeekBar seekBar = (SeekBar)view.findViewById(R.id.seekbar_entry);
		seekBar.setMax(10000);
		seekBar.setProgress((int)(bigDecimal.doubleValue()*100.0));
		seekBar.setOnSeekBarChangeListener(new PercentSeekListener(reader, posEdit));
		posEdit.setOnTouchListener(new EditTouchListener(reader, posEdit));
		posEdit.setOnEditorActionListener(new EditorActionListener(reader, posEdit, seekBar));
		prevButton.setOnClickListener(new PrevChapterListener(reader));
		nextButton.setOnClickListener(new NextChapterListener(reader));
		reader.jumpDialog = new AlertDialog.Builder(reader).
		setTitle("阅读跳转").setView(view).create();
		reader.jumpDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN |
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		reader.jumpDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		reader.jumpDialog.setCanceledOnTouchOutside(true);
		reader.jumpDialog.show();
		reader.jumpDialog.setOnDismissListener(new ReleaseOnDismissListener(reader));
	}
	/**
	 * Loads the next section in the current format. Once more than 3 sections are buffered and the
	 * text exceeds 300 characters, the oldest is dropped from the front. Example: lengths [1000,
	 * 1200, 900] plus 800 becomes [1200, 900, 800], and charPosition 2500 becomes 1500. Returns
	 * false at the end of the book.
	 */
	private boolean appendNextPage(){
		boolean succ = false;
		String text;
		if(fileFormat == FileFormat.FILE_FORMAT_TXT.getCode())
			text = TextChapterReader.getInstance().readText(true);
		else if(fileFormat == FileFormat.FILE_FORMAT_EPUB.getCode())
			text = PageNavigator.getInstance().turnPage(true);
		else
			text = UmdReader.getInstance().loadChapter(true);
		reachedEnd = text == null;
		if(!reachedEnd){
			reachedStart = false;
			sectionOffset = 0;
			sectionLengths.push(text.length());
			StringBuilder pageText = readView.getPageText();
			// keep at most a few sections buffered: drop the oldest one
			if(sectionLengths.size() > 3 && pageText.length() > 300){
				sectionOffset = sectionLengths.get(0);
				sectionLengths.removeAt(0);
				charPosition -= sectionOffset;
				pageText.delete(0, sectionOffset);
				pageText.append(text);
			}else
				readView.appendText(text);
			succ = true;
		}
		return succ;
	}
	/**
	 * A txt book without stored contents first offers to generate them. Other formats open the
	 * contents screen directly.
	 */
	static void showContents(TextReader reader){
		if(reader.fileFormat == FileFormat.FILE_FORMAT_TXT.getCode()){
			if(!AppStorage.hasContent(new PathParts(reader.filePath).getBaseName())){
				AlertDialog dialog = new AlertDialog.Builder(reader).
				setTitle(R.string.app_title).setMessage(R.string.rd_auto_generate_contents).
				setPositiveButton(R.string.confirm, new GenerateContentsListener(reader)).
				setNegativeButton(R.string.cancel, null).create();
				dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
				dialog.setCanceledOnTouchOutside(true);
				dialog.show();
			}else
				reader.openContents();
		}else
			reader.openContents();
	}
	/**
	 * The section is inserted in front, so charPosition grows by its length. Past 3 sections and
	 * 300 characters, the newest section is cut from the end. Example: [900, 800, 1200] plus 700
	 * in front becomes [700, 900, 800]. Returns false at the start of the book.
	 */
	private boolean prependPrevPage(){
		boolean succ = false;
		String text;
		if(fileFormat == FileFormat.FILE_FORMAT_TXT.getCode())
			text = TextChapterReader.getInstance().readText(false);
		else if(fileFormat == FileFormat.FILE_FORMAT_EPUB.getCode())
			text = PageNavigator.getInstance().turnPage(false);
		else
			text = UmdReader.getInstance().loadChapter(false);
		reachedStart = text == null;
		if(!reachedStart){
			reachedEnd = false;
			charPosition += text.length();
			sectionLengths.addFirst(text.length());
			int itemCount = sectionLengths.size();
			StringBuilder pageText = readView.getPageText();
			if(itemCount > 3 && pageText.length() > 300){
				int lastLen = sectionLengths.get(itemCount - 1);
				sectionLengths.removeAt(itemCount - 1);
				pageText.delete(pageText.length()-lastLen, pageText.length());
				pageText.insert(0, text);
			}else
				pageText.insert(0, text);
			succ = true;
		}
		return succ;
	}
	final void openReaderSettings(){
		startActivity(new Intent(this, ReaderSettingTab.class));
	}
	/**
	 * Shows nothing when AppStorage has no theme list.
	 */
	static void showThemeDialog(TextReader reader){
		List themes = AppStorage.getThemes();
		if(themes != null){
			View view = LayoutInflater.from(reader).inflate(R.layout.theme_gridview, null);
			GridView themeGrid = (GridView)view.findViewById(R.id.theme_gv);
			themeGrid.setLongClickable(true);
			ThemePreviewAdapter provider = new ThemePreviewAdapter(reader, reader, themes);
			ItemAdapter adapter = new ItemAdapter(provider, R.layout.theme_gridview_item);
			themeGrid.setAdapter(adapter);
			themeGrid.setOnItemClickListener(new ThemeClickListener(reader));
			themeGrid.setOnItemLongClickListener(new ThemeLongClickListener(reader, themes, adapter));
			AlertDialog dialog = new AlertDialog.Builder(reader).
			setTitle("阅读主题(长按删除)").setView(view).
			setPositiveButton("自定义", new CustomColorListener(reader)).
			setNeutralButton("保存主题", new SaveThemeListener(reader)).
			setNegativeButton("返回", null).create();
			dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
		}
	}
	final void showSearchDialog(){
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_search_entry, null);
		EditText searchEdit = (EditText)view.findViewById(R.id.edit_entry);
		RadioGroup directionGroup = (RadioGroup)view.findViewById(R.id.radioGroup1);
		searchEdit.setText(searchText);
		AlertDialog dialog = new AlertDialog.Builder(this).
		setTitle("全文搜索").setView(view).
		setPositiveButton(getString(R.string.cmn_search), new SearchDialogListener(this, searchEdit, directionGroup)).
		setNegativeButton(R.string.cancel, null).create();
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN |
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}
	/**
	 * Lists the fonts directory on external storage through TtfFileFilter. Entry 0 is the default
	 * font, and the stored font name is matched ignoring case to pre-check a row. charPosition is
	 * captured first so the page can return to it after the font changes. A missing directory
	 * gives a null list and falls through to the hint toast.
	 */
	static void showFontDialog(TextReader reader){
		int checkedIndex = 0;
		if(!StorageManager.getInstance().readable){
			Toast.makeText(reader, "sdcard不存在", Toast.LENGTH_SHORT).show();
		}else{
			String fontDir = Environment.getExternalStorageDirectory().getAbsolutePath()+"/fonts/";
			String[] fonts = new File(fontDir).list(new TtfFileFilter(reader));
			if(fonts != null){
				String[] items = new String[fonts.length + 1];
				items[0] = "默认";
				System.arraycopy(fonts, 0, items, 1, fonts.length);
				for(int i = 0; i < fonts.length; i++){
					if(fonts[i].equalsIgnoreCase(ReaderSettings.fontName)){
						checkedIndex = i + 1;
						break;
					}
				}
				reader.charPosition = reader.readView.currentLine().start;
				AlertDialog dialog = new AlertDialog.Builder(reader).setTitle("ttf字体选择").
				setSingleChoiceItems(items, checkedIndex, new FontChoiceListener(reader, items, fontDir)).create();
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setCanceledOnTouchOutside(true);
				dialog.show();
				Window window = dialog.getWindow();
				int width = AppUtils.dpToPx(reader, 300.0f);
				int height = AppUtils.dpToPx(reader, 340.0f);
				WindowManager.LayoutParams lp = window.getAttributes();
				lp.width = width;
				lp.height = height;
				lp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
				lp.gravity = Gravity.CENTER;
				window.setAttributes(lp);
				return;
			}
			Toast.makeText(reader, "找不到ttf字体~\n请先将ttf字体放到/sdcard/fonts/路径下", Toast.LENGTH_SHORT).show();
		}
	}
	final void openSearchResults(){		
		Intent intent = new Intent(this, UpDownNaviBar.class);
		Bundle bundle = new Bundle();		
		// The title goes under a null key, the same convention openColorPicker uses for its color
		// array.
		bundle.putString(null, "全文搜索: \""+searchText+'\"');		
		intent.putExtras(bundle);
		startActivity(intent);
	}
	static void showAddBookmarkDialog(TextReader reader){
		Segment pos = reader.currentPosition();
		View view = LayoutInflater.from(reader).inflate(R.layout.dialog_single_text, null);
		EditText nameEdit = (EditText)view.findViewById(R.id.edit_entry);
		nameEdit.setText(pos.text);
		AlertDialog dialog = new AlertDialog.Builder(reader).
		setTitle("添加书签").setView(view).
		setPositiveButton(R.string.confirm, new BookmarkAddListener(reader, nameEdit, pos)).
		setNegativeButton(R.string.cancel, null).create();
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN |
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}
	/**
	 * The current segment start and end go under a null key. Request code 101 comes back in
	 * onActivityResult as a position to jump to. overridePendingTransition is called by
	 * reflection, and any failure is ignored.
	 */
	final void openContents(){
		Segment pos = currentPosition();
		Bundle bundle = new Bundle();
		bundle.putString("filename", filePath);	
		bundle.putIntArray(null, new int[]{pos.start, pos.end});
		ActivityStack.getInstance().launchForResult(BookContentsManager.class, 101, bundle);
		try{
			Activity.class.getMethod("overridePendingTransition", int.class, int.class).invoke(this,
					R.anim.translate_in_fromup_anim, R.anim.fake_alpha_anim);
		}catch(Exception e){
		}
	}
	static void openBookmarks(TextReader reader){
		Bundle bundle = new Bundle();
		bundle.putString(null, reader.filePath);
		// Request code 100 shares onActivityResult handling with the contents screen.
		ActivityStack.getInstance().launchForResult(BookmarkManager.class, 100, bundle);
		try{
			Activity.class.getMethod("overridePendingTransition", int.class, int.class).invoke(reader,
					R.anim.translate_in_fromup_anim, R.anim.fake_alpha_anim);
		}catch(Exception e){
		}
	}
	/**
	 * Shows the brightness as an integer percent of 255, so 128 shows "50%". The seek bar is
	 * disabled while auto brightness is checked.
	 */
	final void showBrightnessDialog(){
		StringBuilder valueHolder = new StringBuilder("当前亮度: ");

		View view = LayoutInflater.from(this).inflate(R.layout.dialog_adjustlight, null);
		TextView textView = (TextView)view.findViewById(R.id.text_entry);
		SeekBar seekBar = (SeekBar)view.findViewById(R.id.seekbar_entry);
		seekBar.setMax(255);
		if(ReaderSettings.nightMode){
			valueHolder.append((ReaderSettings.nightBrightness*100)/255);
			seekBar.setProgress(ReaderSettings.nightBrightness);
		}else{
			valueHolder.append((ReaderSettings.brightness*100)/255);
			seekBar.setProgress(ReaderSettings.brightness);
		}
		valueHolder.append('%');
		textView.setText(valueHolder);
		seekBar.setOnSeekBarChangeListener(new BrightnessSeekListener(this,valueHolder, textView));

		CheckBox autoLightBtn = (CheckBox)view.findViewById(R.id.auto_chkbtn);
		autoLightBtn.setChecked(ReaderSettings.autoBrightness);
		autoLightBtn.requestFocus();
		seekBar.setEnabled(!ReaderSettings.autoBrightness);
		autoLightBtn.setOnCheckedChangeListener(new AutoBrightnessListener(this, seekBar));
		AlertDialog dialog = new AlertDialog.Builder(this).
		setTitle("屏幕亮度调节").setView(view).create();
		dialog.setOnKeyListener(new BrightnessKeyListener(this, seekBar));
		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}
	static void showBrightnessDialogLater(TextReader reader){
		// Delayed by 500 ms through mainHandler instead of being shown immediately.
		reader.mainHandler.postDelayed(new BrightnessDialogTask(reader), 500);
	}
	/**
	 * Maps the current line's start into the section window. retPos[1] is the section whose
	 * running total first reaches the start, and retPos[0] is the offset inside it. A start
	 * exactly at a section's end counts as that section, because the test is <=. With sectionLengths
	 * [1000, 1200] and a line start of 1500, the result is section 1, offset 500. Returns null
	 * when there is no current line. Otherwise it returns the shared currentSegment, which is
	 * overwritten on every call.
	 */
	final Segment currentPosition(){
		TextLine textLine = readView.currentLine();
		if(textLine != null){
			int charpos = textLine.start;
			// retPos[0]: offset inside the section, retPos[1]: section index
			int[] retPos = new int[2], bounds = new int[2];
			bounds[0] = 0;
			bounds[1] = 0;
			int itemCount = sectionLengths.size();
			for(int i = 0; i < itemCount; i++){
				bounds[1] += sectionLengths.get(i);
				if(charpos <= bounds[1]){
					retPos[0] = charpos - bounds[0];
					retPos[1] = i;
					break;
				}
				bounds[0] = bounds[1];
			}

			// Interpolates within the page's span of the file on a 0..100 scale. With page offsets
			// 20000 and 30000 in a 100000-character file and offset 250 of a 1000-character page:
			// min 20, max 30, ratio 22.5.
			if(fileFormat == FileFormat.FILE_FORMAT_TXT.getCode()){
				int pageLen = sectionLengths.get(retPos[1]);
				int pageStart = TextChapterReader.getInstance().getPageOffsets().get(retPos[1]);
				double minRatio = pageStart;
				minRatio *= 100.0d;
				minRatio /= TextChapterReader.getInstance().getFileLength();
				double maxRatio = TextChapterReader.getInstance().getPageOffsets().get(retPos[1]+1);
				maxRatio *= 100.0d;
				maxRatio /= TextChapterReader.getInstance().getFileLength();

				double ratio = minRatio + (maxRatio - minRatio)*(retPos[0]*1.0d/pageLen);
				currentSegment.text = textLine.text;
				currentSegment.start = pageStart;
				currentSegment.end = retPos[0];
				currentSegment.ratio = ratio;
			}else if(fileFormat == FileFormat.FILE_FORMAT_EPUB.getCode()){
				int pageLen = sectionLengths.get(retPos[1]);
				double minRatio = 100.0d* PageNavigator.getInstance().progressAt(retPos[1]);
				double maxRatio = 100.0d* PageNavigator.getInstance().progressAfter(retPos[1]);
				double ratio = minRatio + (maxRatio - minRatio)*(retPos[0]*1.0d/pageLen);

				currentSegment.text = textLine.text;
				currentSegment.start = PageNavigator.getInstance().positionAt(retPos[1]);
				currentSegment.end = retPos[0];
				currentSegment.ratio = ratio;
			}else{
				// umd stores an absolute character position in start, and end stays 0.
				int off = (int)UmdReader.getInstance().getBlockOffset(retPos[1]) + retPos[0];
				double ratio = off*200.0/UmdReader.getInstance().getInfoOffset();
				currentSegment.text = textLine.text;
				currentSegment.start = off;			
				currentSegment.end = 0;
				currentSegment.ratio = ratio;
			}
			return currentSegment;
		}
		return null;
	}
	static void showLastWizardStep(TextReader reader){
		reader.showWizardStep(4);
	}
	/**
	 * The usage tip is shown only while the stored counter is below 3, so it appears on the first
	 * three starts.
	 */
	static void startAutoRead(TextReader reader){
		reader.readView.startAutoTurn();
		int count = AppStorage.getIntPref("autoread_tip_count");
		if(count < 3){
			count++;
			AppStorage.setIntPref("autoread_tip_count", count);
			reader.toast.setGravity(Gravity.BOTTOM, 0, -50);
			reader.toast.setDuration(Toast.LENGTH_LONG);
			TextView tv = (TextView)((LinearLayout)reader.toast.getView()).getChildAt(0);
			tv.setGravity(Gravity.CENTER_HORIZONTAL);
			tv.setLineSpacing(0.0f, 1.2f);
			SpannableStringBuilder style = new SpannableStringBuilder();
			style.append("【自动阅读操作提醒】\n减速: 单击屏幕上部\n停止: 单击屏幕中央\n加速: 单击屏幕下部");
			style.setSpan(new ForegroundColorSpan(0xfff3eb1d), 0, 10, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			style.setSpan(new RelativeSizeSpan(1.4F), 0, 10, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			style.setSpan(new RelativeSizeSpan(1.2F), 10, style.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			tv.setText(style);
			reader.toast.show();
		}
	}
	/**
	 * Turns off sensor rotation and flips to the other orientation. It stores 0 for landscape and
	 * 1 for portrait, which toggleOrientationLock reads back by comparing with
	 * ORIENTATION_PORTRAIT (1).
	 */
	static void switchOrientation(TextReader reader){
		ReaderSettings.gravity = false;
		if(reader.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
			ReaderSettings.layoutOrientation = 0;
			reader.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}else{
			ReaderSettings.layoutOrientation = 1;
			reader.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}
	static void resetMarkIndex(TextReader reader){
		reader.markIndex = -1;
	}
	/**
	 * Opens filePath; filename is only the key for the saved resume point.
	 */
	public final Boolean loadEpubChapter(String filename){
		boolean succ = PageNavigator.getInstance().open(filePath);
		if(succ){
			Segment pos = SegmentFactory.getInstance().createEmpty();
			AppStorage.loadLastReadInfo(filename, pos);
			readView.setProgress(pos.ratio);
			jumpToPosition(pos.start, Integer.valueOf(pos.end));
		}
		return succ;
	}
	/**
	 * Dispatches on params[0]: 0 searches, 1 parses txt chapters. The returned map carries "type"
	 * and "result" so onFinished can tell which task finished.
	 */
	@Override
	public final Object runInBackground(Object... params) {
		Map retMap = new HashMap();
		int type = (Integer)params[0];
		retMap.put("type", type);
		if(type == 0){
			retMap.put("result", searchInText(((Boolean)params[1]).booleanValue()));
		}else if(type == 1)
			retMap.put("result", TextChapterReader.getInstance().parseChapters());
		return retMap;
	}
	public final String readVisibleText(boolean next){
		readView.stopScroll();
		// the highlighted sentence's row and characters belong to the page being left
		readView.clearSelection();
		// Returns the newly visible text after a turn, or null when there is no page to turn to.
		return (next ? readView.turnNext(false) : readView.turnPrev(false)) ? readView.getVisibleText() : null; 
	}
	/**
	 * Re-reads the window attributes between the brightness and keep-screen-on writes. Timer
	 * message 10 is posted after 60 s, and onDestroy removes it. BaseActivity.onCreate runs it
	 * before setContentView, so toolCellWidth is set before initToolbar.
	 */
	@Override
	public final void resetTouchRect(){
		toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
		sectionLengths = new IntStack(3);
		selectMode = false;
		toolCellWidth = getResources().getDimensionPixelSize(R.dimen.grid_toolitem_width_small);
		layoutAnimation = new LayoutAnimationController(SkinManager.getInstance().alphaInFromBottom);
		toggleOrientationLock(false);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		if(ReaderSettings.nightMode){
			if(ReaderSettings.autoBrightness)
				lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
			else
				lp.screenBrightness = ReaderSettings.nightBrightness/255.0f;
		}else{
			if(ReaderSettings.autoBrightness)
				lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
			else
				lp.screenBrightness = ReaderSettings.brightness/255.0f;
		}
		getWindow().setAttributes(lp);
		lp = getWindow().getAttributes();
		if(ReaderSettings.keepScreenOn)
			lp.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		else
			lp.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		getWindow().setAttributes(lp);
		toggleButtonBrightness(false);
		timerHandler.sendEmptyMessageDelayed(10, 60000);
		readMinutes = 0;	
	}
	/**
	 * 20 restores the color snapshot (cancel). 21 applies only the values that differ from the
	 * snapshot. 22 restores, then asks for an image that returns as request 103. 30 and 31 repeat
	 * the search. 41 to 44 leave select mode first, then copy, search or message the selected
	 * text.
	 */
	@Override
	public final void dispatchToTop(int what){
		switch(what){
		case 20:{
			if(ReaderSettings.nightMode){
				ReaderSettings.nightUseImgBg = savedColorFlag;
				ReaderSettings.nightTextColor = savedNightFore;
				ReaderSettings.nightBgColor = savedNightBack;
				break;
			}
			ReaderSettings.useImgBg = savedColorFlag;
			ReaderSettings.textColor = savedDayFore;
			ReaderSettings.bgColor = savedDayBack;	
			break;
		}
		case 21:{
			if(ReaderSettings.nightMode){
				if(ReaderSettings.nightTextColor != savedNightFore)
					readView.setTextColor(ReaderSettings.nightTextColor);
				if(ReaderSettings.nightUseImgBg != savedColorFlag){
					if(ReaderSettings.nightUseImgBg)
						applyBackground(true);
				}
				else if(!ReaderSettings.nightUseImgBg && ReaderSettings.nightBgColor != savedNightBack)
					readView.setBackgroundColor(ReaderSettings.nightBgColor);
			}else{
				if(ReaderSettings.textColor != savedDayFore)
					readView.setTextColor(ReaderSettings.textColor);
				if(ReaderSettings.useImgBg != savedColorFlag){
					if(ReaderSettings.useImgBg)
						applyBackground(false);
				}
				else if(!ReaderSettings.useImgBg && ReaderSettings.bgColor != savedDayBack)
					readView.setBackgroundColor(ReaderSettings.bgColor);				
			}
			readView.refreshPage();
			break;
		}
		case 22:{
			dispatchToTop(20);
			Intent intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			startActivityForResult(intent, 103);
			break;
		}
		case 30:{
			searchNext(true);
			break;
		}
		case 31:{
			searchNext(false);
			break;
		}
		case 41:{
			updateToolItem(0);
			ClipboardManager cmb = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
			cmb.setText(selectedText);
			Toast.makeText(this, "已复制到剪贴板", Toast.LENGTH_SHORT).show();
			break;
		}
		case 42:{
			updateToolItem(0);
			searchText = selectedText;
			showSearchDialog();
			break;
		}
		case 43:{
			updateToolItem(0);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.putExtra("sms_body", selectedText);   
			intent.setType("vnd.android-dir/mms-sms");
			startActivity(intent);
			break;
		}	
		case 44:{
			updateToolItem(0);
			break;
		}
		}
	}
	/**
	 * For stepped items Integer.MAX_VALUE means one step up, Integer.MIN_VALUE one step down, and
	 * any other value is absolute. Cycled items wrap: underline mod 5, page animation mod 6, read
	 * mode mod 4, auto-read type mod 2.
	 */
	public final void onSettingChanged(int item, int value){
		switch(item){
		case -1:
			if(showWizard)
				showWizardStep(2);
			break;
		case 0:
			if(value == Integer.MAX_VALUE)
				changeFontSize(1, true);
			else if(value == Integer.MIN_VALUE)
				changeFontSize(-1, true);
			else
				changeFontSize(value, false);
			break;
		case 1:
			if(value == Integer.MAX_VALUE)
				setLineSpacing(1, true, true);
			else if(value == Integer.MIN_VALUE)
				setLineSpacing(-1, true, true);
			else
				setLineSpacing(value, false, true);
			break;
		case 2:
			if(value == Integer.MAX_VALUE)
				setSideMargin(1, true);
			else if(value == Integer.MIN_VALUE)
				setSideMargin(-1, true);
			else
				setSideMargin(value, false);
			break;
		case 3:
			if(value == Integer.MAX_VALUE)
				setParagraphSpacing(3, true);
			else if(value == Integer.MIN_VALUE)
				setParagraphSpacing(-3, true);
			else
				setParagraphSpacing(value, false);
			break;
		case 4:
			ReaderSettings.fontUnderline = ++ReaderSettings.fontUnderline % 5;
			readView.setLineStyle(ReaderSettings.fontUnderline);
			readView.refreshPage();
			break;
		case 5:
			if(value == Integer.MAX_VALUE)
				setTextScale(5, true);
			else if(value == Integer.MIN_VALUE)
				setTextScale(-5, true);
			else
				setTextScale(value, false);
			break;
		case 6:
			ReaderSettings.fontItalic = !ReaderSettings.fontItalic;
			readView.setItalic(ReaderSettings.fontItalic);
			readView.refreshPage();
			break;
		case 7:
			ReaderSettings.fontBold = !ReaderSettings.fontBold;
			readView.setBold(ReaderSettings.fontBold);
			readView.refreshPage();
			break;
		case 8:
			ReaderSettings.fontAntiAlias = !ReaderSettings.fontAntiAlias;
			readView.setAntiAlias(ReaderSettings.fontAntiAlias);
			readView.refreshPage();
			break;
		case 10:
			ReaderSettings.pageAnim = ++ReaderSettings.pageAnim % 6;
			break;
		case 11:
			ReaderSettings.readMode = ++ReaderSettings.readMode % 4;
			readView.resetPosition(ReaderSettings.readMode == 2);
			break;
		case 12:
			ReaderSettings.autoReadType = ++ReaderSettings.autoReadType % 2;
			break;
		case 13:
			applyColorMode(true, true);
			break;
		case 14:
			toggleFullscreen(true);
			break;
		case 15:
			if(1 == ReaderSettings.movePageAction)
				ReaderSettings.movePageAction = 2;
			else
				ReaderSettings.movePageAction = 1;
			break;
		case 16:
			toggleOrientationLock(true);
			break;
		case 17:
			toggleButtonBrightness(true);
			break;
		case 18:
			ReaderSettings.showReadInfo = !ReaderSettings.showReadInfo;
			readView.updateFooter();
			break;
		case 102:
			if(value == Integer.MAX_VALUE)
				setPageMargin(1, true);
			else if(value == Integer.MIN_VALUE)
				setPageMargin(-1, true);
			else
				setPageMargin(value, false);
			break;
		case 103:
			if(value == Integer.MAX_VALUE)
				setVerticalMargin(1, true);
			else if(value == Integer.MIN_VALUE)
				setVerticalMargin(-1, true);
			else
				setVerticalMargin(value, false);
			break;
		}
	}
	/**
	 * Integer.MIN_VALUE as the page only refreshes the progress bar. selectedIndex past lastIndex
	 * means reading forward, so a section may be appended near the end; otherwise one may be
	 * prepended near the start.
	 */
	@Override
	public final void onPageSelected(int page, int selectedIndex, int lastIndex){
		if(page == Integer.MIN_VALUE)
			showCurrentPositionToast();
		else
			setProgressPercent(Double.NEGATIVE_INFINITY, false);
		if(selectedIndex > lastIndex){
			if(readView.isNearEnd())
				prepareNextSection(true);
		}
		else{
			if(readView.isNearStart())
				prepareNextSection(false);
		}		
	}
	@Override
	public final void onFinished(Object result, boolean canceled) {
		if(!canceled){
			Map retMap = (Map)result;
			int type = (Integer)retMap.get("type"); 
			if(type == 0){
				if(!((Boolean)retMap.get("result")))
					mainHandler.sendEmptyMessage(0);
			}
			else if(type == 1){
				if((Boolean)retMap.get("result"))
					mainHandler.sendEmptyMessage(2);
				else
					mainHandler.sendEmptyMessage(3);	
			}
		}
	}
	/**
	 * Previews the color on the view and records it in the snapshot field of the active mode;
	 * ReaderSettings is not written here. Choosing a background color also clears savedColorFlag.
	 */
	public final void setThemeColor(boolean isForeground, int color){
		if(isForeground){
			if(ReaderSettings.nightMode)
				savedNightFore = color;
			else
				savedDayFore = color;
			readView.setTextColor(color);
		}
		else{
			savedColorFlag = false;
			if(ReaderSettings.nightMode)
				savedNightBack = color;
			else
				savedDayBack = color;
			readView.setBackgroundColor(color);
		}
		readView.refreshPage();
	}
	/**
	 * While a range is shown, highlightEnabled is switched off; savedHighlightFlag remembers that
	 * so hiding the range turns it back on. If highlighting was already off, it stays off.
	 */
	public final void setHighlightState(boolean visible, int top, int bottom){
		if(visible){
			if(ReaderSettings.highlightEnabled){
				savedHighlightFlag = ReaderSettings.highlightEnabled;
				ReaderSettings.highlightEnabled = false;
			}
			readView.selectRange(top, bottom);
		}
		else{
			if(savedHighlightFlag){
				ReaderSettings.highlightEnabled = savedHighlightFlag;
				savedHighlightFlag = false;
			}
			readView.clearSelection();
		}
	}
	/**
	 * Ignored when no speech controller exists. Volume keys only resync while speaking.
	 */
	public final void onMediaKey(int keyCode){
		if(ttsPlayer != null){
			switch(keyCode){
			case KeyEvent.KEYCODE_VOLUME_UP:
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				if(isTtsSpeaking())
					ttsPlayer.syncVolume();
				break;
			case KeyEvent.KEYCODE_HEADSETHOOK:
			case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
				ttsPlayer.togglePlaybackIfReady();
				break;
			case KeyEvent.KEYCODE_MEDIA_NEXT:
				ttsPlayer.skipSentence(true);
				break;
			case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
				ttsPlayer.skipSentence(false);
				break;
			}
		}
	}
	@Override
	public final void onProgress(Object... values) {
	}
	/**
	 * Records the current line start before opening settings so later relayouts can return to it.
	 */
	public final void onLongPress(){
		if(showWizard)
			showWizardStep(1);
		if(!tapSelectMode){
			charPosition = readView.currentLine().start;
			openReaderSettings();
		}
	}
	public final void showCurrentPositionToast(){
		Segment pos = currentPosition();
		if(pos != null)
			readView.setProgress(pos.ratio);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		int offset = 0;
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode){
		case 0:
			switch(resultCode){
			case TextToSpeech.Engine.CHECK_VOICE_DATA_MISSING_VOLUME:
			case TextToSpeech.Engine.CHECK_VOICE_DATA_MISSING_DATA:
			case TextToSpeech.Engine.CHECK_VOICE_DATA_BAD_DATA:{
				TtsController player = ttsPlayer;
				new AlertDialog.Builder(player.reader).
				setTitle("语音朗读引擎数据错误").
				setMessage("请自行搜索并下载安装语音朗读引擎!(如讯飞TTS、三星TTS、SVOX等)\n\n安装及设置步骤:\n1.安装主程序和语音包\n2.进入系统设置->语音输入输出设置界面自行配置\n3.若系统中没有语音输入输出设置界面，请下载第三方TTS Extended软件\n\n【更多疑问请上bbs.reader.example解决】").
				setNegativeButton("下载TTS Extended", new TtsDownloadListener(player)).
				setPositiveButton("确定", null).show();
				return;
			}
			case TextToSpeech.Engine.CHECK_VOICE_DATA_PASS:
				ttsPlayer.createTts();
				return;
			default:
				return;
			}
		case 100:
		case 101:{
			if(resultCode == Activity.RESULT_OK){
				Bundle extras = data.getExtras();
				int pos;
				if(fileFormat == FileFormat.FILE_FORMAT_TXT.getCode()){
					pos = extras.getInt("pos");
					offset = extras.getInt("offset");
				}
				else if(fileFormat == FileFormat.FILE_FORMAT_EPUB.getCode()){
					pos = extras.getInt("pos");
					offset = extras.getInt("offset");
				}
				else{
					// umd results carry only a position, so offset stays 0.
					pos = extras.getInt("pos");	
				}
				jumpToOffset(pos, offset);
			}
			break;
		}
		case 103:{			
			if(resultCode == Activity.RESULT_OK){
				Uri uri = data.getData();
				ContentResolver cr = this.getContentResolver();
				Bitmap bitmap; 
				try {

					InputStream in = cr.openInputStream(uri);
					bitmap = BitmapFactory.decodeStream(in);
					in.close();
					if(bitmap != null){
						// Prefers the file path from the media DATA column. Without a cursor it
						// falls back to the URI path. The decoded bitmap is applied right away.
						String[] proj = { MediaStore.Images.Media.DATA };
						Cursor cursor = managedQuery(uri,proj,null,null,null); 	
						if(cursor != null){
							cursor.moveToFirst();
							int dataColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA); 
							if(ReaderSettings.nightMode){
								ReaderSettings.nightReadBgImg = cursor.getString(dataColumn);
								ReaderSettings.nightUseImgBg = true;
							}
							else{
								ReaderSettings.readBgImg = cursor.getString(dataColumn);
								ReaderSettings.useImgBg = true;
							}	
							
						}else if(ReaderSettings.nightMode){
							ReaderSettings.nightReadBgImg = uri.getPath();
							ReaderSettings.nightUseImgBg = true;
						}
						else{
							ReaderSettings.readBgImg = uri.getPath();
							ReaderSettings.useImgBg = true;
						}						

						readView.setBackgroundBitmap(bitmap);
						readView.refreshPage();
					}
				} catch (IOException e) {
					Log.e("Exception", e.getMessage(),e);
				}
			}
			break;
		}
		}
	}

	@Override
	public void onClick(View v) {
		if(v == settingButton){
			toggleBottomBar();	
			mainHandler.postDelayed(new OpenSettingsTask(this), 500);
		}else if(v == ttsButton){
			if(!AppStorage.getBoolPref("tts_tip", false)){
				toast.setGravity(Gravity.CENTER, 0, 0);				
				toast.setDuration(Toast.LENGTH_LONG);
				TextView tv = (TextView)((LinearLayout)toast.getView()).getChildAt(0);
				SpannableStringBuilder style = new SpannableStringBuilder();
				StringBuilder text = new StringBuilder();
				text.append("语音朗读重要提醒\n");
				text.append("书虫当前支持各种标准TTS语音朗读引擎(如科大讯飞、三星、SVOX等)，");
				text.append("若要正常使用语音朗读，前提是必须自行安装上述语音引擎和中文语音包，");
				text.append("此过程可能门槛较高，务必请耐心。如需帮助，请上官方论坛求助: bbs.reader.example\n");
				text.append("请再次点击朗读开始");
				style.append(text);
				style.setSpan(new ForegroundColorSpan(0xfff3eb1d), 0, 8, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				style.setSpan(new RelativeSizeSpan(1.4F), 0, 8, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				style.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER), 0, 8, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				style.setSpan(new RelativeSizeSpan(1.2F), 8, style.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				style.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER), style.length() - 9, style.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				style.setSpan(new ForegroundColorSpan(0xfff3eb1d), style.length() - 9, style.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				tv.setText(style);
				toast.show();
				AppStorage.setBoolPref("tts_tip",true);
			}else{
				toast.cancel();
				toggleBottomBar();	
				showTtsPanel(readView.getVisibleText());
			}
		}else if(v == wizardClose){
			showWizardStep(5);
		}

	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if(newConfig.orientation != orientation){
			orientation = newConfig.orientation;		
		}
	}
	/**
	 * Order matters: the reader view is created after the toolbar at full screen size and inserted
	 * at index 1 of the root layout. Colors and font settings are applied before the file is
	 * opened so the first layout uses them. Any exception while opening shows a toast and
	 * finishes.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.textreader);
		registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		registerReceiver(shutdownReceiver, new IntentFilter(Intent.ACTION_SHUTDOWN));
		toggleFullscreen(false);
		bottomContainer = (LinearLayout)findViewById(R.id.bottom_grid_container);
		titleView = (TextView)findViewById(R.id.title_tv);
		settingButton = (Button)findViewById(R.id.setting_btn);
		settingButton.setOnClickListener(this);
		ttsButton = (Button)findViewById(R.id.tts_btn);
		ttsButton.setOnClickListener(this);

		progressBar = (ProgressBar)findViewById(R.id.progressBar1);
		initToolbar();
		int widthPixels = getResources().getDisplayMetrics().widthPixels;
		int heightPixels = getResources().getDisplayMetrics().heightPixels;
		readView = new PageView(this, widthPixels, heightPixels);
		readView.setOnTouchListener(this);
		readView.setPageListener(this);
		ViewConfiguration configuration = ViewConfiguration.get(this);
		minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
		maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
		int scaledTouchSlop = configuration.getScaledTouchSlop();
		// Example: a scaled slop of 16 gives 128, so the long press is cancelled after about 11.3
		// px of movement.
		touchSlop = scaledTouchSlop * scaledTouchSlop / 2;
		velocityTracker = VelocityTracker.obtain();
		rootLayout = (RelativeLayout)findViewById(R.id.frame_layout);
		rootLayout.addView(readView, 1);
		showWizard = AppStorage.getBoolPref("newerwizard", true);
		if(showWizard){
			wizardLayer = new RelativeLayout(this);
			RelativeLayout.LayoutParams layerLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			wizardLayer.setBackgroundResource(R.drawable.desc_bg);
			wizardLayer.setLayoutParams(layerLp);
			rootLayout.addView(wizardLayer);
			RelativeLayout tipLayout = new RelativeLayout(this);
			int padding = AppUtils.dpToPx(this, 8.0f);
			tipLayout.setPadding(padding, padding, padding, padding);
			RelativeLayout.LayoutParams tipLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(this, 80.0f));
			tipLp.setMargins(padding, padding, padding, padding);
			tipLayout.setBackgroundResource(R.drawable.indicator_bg);
			tipLayout.setLayoutParams(tipLp);
			wizardTitle = new TextView(this);
			wizardTitle.setTextSize(22.0f);
			wizardTitle.setId(1000);
			RelativeLayout.LayoutParams titleLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			titleLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
			tipLayout.addView(wizardTitle, titleLp);
			wizardText = new TextView(this);
			wizardText.setTextSize(16.0f);
			wizardText.setGravity(Gravity.CENTER);
			wizardText.setMaxLines(2);
			wizardText.setEllipsize(TextUtils.TruncateAt.END);
			RelativeLayout.LayoutParams textLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			textLp.addRule(RelativeLayout.BELOW, wizardTitle.getId());
			tipLayout.addView(wizardText, textLp);
			wizardClose = new ImageView(this);
			wizardClose.setImageResource(R.drawable.tail_delete);
			wizardClose.setOnClickListener(this);
			RelativeLayout.LayoutParams closeLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			closeLp.rightMargin = AppUtils.dpToPx(this, 6.0f);
			closeLp.topMargin = closeLp.rightMargin / 2;
			closeLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			tipLayout.addView(wizardClose, closeLp);
			rootLayout.addView(tipLayout);
			showWizardStep(0);
		}
		applyColorMode(false, false);
		
		if(ReaderSettings.fontName.length() > 0){
			readView.setTypefaceFromFile(Environment.getExternalStorageDirectory().getAbsolutePath()+"/fonts/"+ReaderSettings.fontName, false);					
		}
		readView.setTextScaleX(ReaderSettings.fontScaleX/100.0f, false);
		readView.setItalic(ReaderSettings.fontItalic);
		readView.setLineStyle(ReaderSettings.fontUnderline);
		readView.setBold(ReaderSettings.fontBold);
		readView.setAntiAlias(ReaderSettings.fontAntiAlias);
		readView.setFontSize(ReaderSettings.fontHeight);
		readView.setTopMargin(ReaderSettings.pageTopMargin, false);
		readView.setBottomMargin(ReaderSettings.pageBottomMargin, false);
		setLineSpacing(0, true, false);
		try{
			filePath = getIntent().getExtras().getString("filename");
			PathParts parts = new PathParts(filePath);
			String fileName = parts.getFileName();			
			fileFormat = detectFormat(fileName);
			String title = parts.getBaseName();
			titleView.setText(title);
			if(fileFormat == FileFormat.FILE_FORMAT_UMDT.getCode()){
				// A non-zero contentType is taken to mean a umd file is already loaded, so it is
				// not opened again.
				boolean succ = UmdReader.getInstance().contentType != 0;
				if(!succ){
					succ = UmdReader.getInstance().open(filePath) == 0;
				}
				if(succ){
					Segment info = SegmentFactory.getInstance().createEmpty();
					AppStorage.loadLastReadInfo(fileName, info);
					readView.setProgress(info.ratio);
					jumpToPosition(info.start, Integer.valueOf(0));
				}
			}else if(fileFormat == FileFormat.FILE_FORMAT_EPUB.getCode()){
				// epub loads asynchronously in TextLoadTask instead of inline.
				new TextLoadTask(this).execute(new String[]{fileName});
			}
			else if(TextChapterReader.getInstance().open(filePath)){
				if(TextChapterReader.getInstance().getContentLength() <= 0){
					LogWriter.logDebug("Emtty File");
					Toast.makeText(this, "该书籍没有任何内容~", Toast.LENGTH_SHORT).show();
					finish();
					return;
				}
				Segment info = SegmentFactory.getInstance().createEmpty();
				AppStorage.loadLastReadInfo(fileName, info);
				readView.setProgress(info.ratio);
				jumpToPosition(info.start, Integer.valueOf(info.end));
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "该书籍无法打开~", Toast.LENGTH_SHORT).show();
			finish();
		}
	}
	@Override
	protected void onDestroy() {
		readView.stopAutoTurn();
		ReaderSettingTab settingTab = ReaderSettingTab.getInstance();
		if(settingTab != null){
			settingTab.finish();
		}
		releaseTts();
		if(fileFormat == FileFormat.FILE_FORMAT_TXT.getCode()){
            saveProgress(null);
            TextChapterReader.releaseInstance();
		}
		else if(fileFormat == FileFormat.FILE_FORMAT_EPUB.getCode()){
			String coverpath = PageNavigator.getInstance().extractCover();
			LogWriter.logDebug("epub coverpath = "+coverpath);
			saveProgress(coverpath);
			PageNavigator.release();
		}else{
			String coverpath = UmdReader.getInstance().getCoverPath();
			LogWriter.logDebug("umd coverpath = "+coverpath);
			saveProgress(coverpath);
			UmdReader.release();
		}
		ActivityStack.getInstance();
		Bookshelf shelf = (Bookshelf)ActivityStack.findActivity(Bookshelf.class);
		if(shelf != null)
			shelf.refreshList(true);
		velocityTracker.recycle();
		velocityTracker = null;
		readView.release();
		timerHandler.removeMessages(10);
		unregisterReceiver(batteryReceiver);
		unregisterReceiver(shutdownReceiver);

		System.gc();
		super.onDestroy();
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		idleCounter = 0;
		readView.stopAutoTurn();
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
			if(menuVisible){
				toggleBottomBar();
				return true;
			}
			if(selectMode){
				updateToolItem(0);
				return true;
			}
			if(isTtsPaused()){
				pauseTts();
				return true;
			}
			if(isTtsSpeaking()){
				releaseTts();
				Toast.makeText(this, "退出语音朗读", Toast.LENGTH_SHORT).show();
				return true;
			}
			if(BottomTab.getInstance() == null){
				Intent intent = new Intent(this, BottomTab.class);
				startActivity(intent);
				finish();
				return true;
			}
		}else if(keyCode == KeyEvent.KEYCODE_MENU && event.getRepeatCount() == 0){
			if(isTtsPaused())
				pauseTts();
			else if(isTtsSpeaking())
				showTtsPanel(null);
			else
				toggleBottomBar();
		}else if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP){
			if(!isTtsSpeaking()){
				if(ReaderSettings.volumePageAction == 3){
					showBrightnessDialog();
					return true;
				}
				else if(ReaderSettings.volumePageAction == 2){
					if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN){
						readView.turnNext(true);
					}
					else
						readView.turnPrev(true);
				}
				return true;
			}
		}
		else if(keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0){
			showSearchDialog();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN){
			if(isTtsSpeaking()){
				boolean ret =  super.onKeyUp(keyCode, event);
				ttsPlayer.syncVolume();
				return ret;
			}
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
	@Override
	protected void onPause() {
		super.onPause();
		if(menuVisible)
			toggleBottomBar();
		readView.stopAutoTurn();
		saveProgress(null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		readView.refreshPage();
	}


	@SuppressWarnings("deprecation")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean handled = true;
		int action = event.getAction();
		if(action == MotionEvent.ACTION_DOWN)
			idleCounter = 0;
		if(isTtsSpeaking()){
			if(action == MotionEvent.ACTION_UP){
				if(isTtsPaused())
					pauseTts();
				else
					showTtsPanel(null);
			}
		}else if(isTtsPaused()){
			if(action == MotionEvent.ACTION_UP)
				pauseTts();
		}else if(selectMode){
			switch(action){		
			case MotionEvent.ACTION_DOWN:{
				int lineIdx = readView.getLineAt((int)event.getY());
				readView.selectStart(lineIdx, event.getX());
				break;
			}		
			case MotionEvent.ACTION_UP:{
				selectedText = readView.getSelectedText();
				if(selectedText.length() > 0)
					ActivityStack.getInstance().launchAndReturnCurrent(GeneralTipToolbar.class);
				break;
			}
			case MotionEvent.ACTION_MOVE:{
				int lineIdx = readView.getLineAt((int)event.getY());
				readView.selectEnd(lineIdx, event.getX());
				break;
			}
			}
		}else{
			final float x = event.getX();
			final float y = event.getY();
			if(action == MotionEvent.ACTION_DOWN){
				if(readView.isAnimating()){
					// while auto reading: bottom third speeds up, top third slows down, middle stops
					if(y > (readView.viewHeight*2/3)){
						if(PageView.adjustAutoReadDelay(true)){
							toast.setDuration(Toast.LENGTH_SHORT);
							toast.setText("正在加速: 当前延时"+ReaderSettings.autoReadDelay[ReaderSettings.autoReadType]);						
							toast.show();
						}
						else{
							toast.setText("已达到最大速度");						
							toast.show();
						}
					}else if(y < (readView.viewHeight/3)){
						PageView.adjustAutoReadDelay(false);
						toast.setDuration(Toast.LENGTH_SHORT);
						toast.setText("正在减速: 当前延时"+ReaderSettings.autoReadDelay[ReaderSettings.autoReadType]);						
						toast.show();
					}else{
						readView.stopAutoTurn();
						if(showWizard)
							showWizardStep(5);
					}
					// Returning false leaves the auto-reading touch to other handlers.
					handled = false;
				}else{
					velocityTracker.addMovement(event);
					if(ReaderSettings.readMode == 2){
						tapSelectMode = readView.stopScroll();
					}else{
						tapSelectMode = false;
						readView.onTouchPage(event);
					}
					downX = x;
					downY = y;
					pendingLongPress = true;
					touchHandled = false;
					mainHandler.removeMessages(20);
					// With a 100 ms tap timeout and a 500 ms long-press timeout, message 20 fires
					// 600 ms after the down unless a move or the up cancels it.
					mainHandler.sendEmptyMessageAtTime(20, event.getDownTime() + tapTimeout + longPressTimeout);
				}
			}else if(action == MotionEvent.ACTION_MOVE){
				velocityTracker.addMovement(event);
				if(!touchHandled){
					int deltaX = (int)(downX - x);
					int deltaY = (int)(downY - y);
					if(pendingLongPress){
						// The first move past the slop cancels the long press and becomes a drag.
						// After that, any movement is forwarded.
						if(deltaX*deltaX + deltaY*deltaY > touchSlop){
							downX = x;
							downY = y;
							pendingLongPress = false;
							mainHandler.removeMessages(20);
							if(ReaderSettings.readMode == 2){
								readView.dragBy((float)deltaY);
							}else
								readView.onTouchPage(event);
						}
					}else if(Math.abs(deltaX) > 0 || Math.abs(deltaY) > 0){
						downX = x;
						downY = y;
						if(ReaderSettings.readMode == 2){		
							readView.dragBy((float)deltaY);
						}else
							readView.onTouchPage(event);
					}
				}
			}else if (action == MotionEvent.ACTION_UP) {
				if(!touchHandled){
					if(pendingLongPress){
						mainHandler.removeMessages(20);
						if(menuVisible){
							toggleBottomBar();
						}else if(readView.isInCenterZone((int)event.getX(), (int)event.getY())){
							if(isTtsSpeaking())
								showTtsPanel(null);
							else {
								toggleBottomBar();
								if(showWizard)
									showWizardStep(3);
							}
						}
						else{
							// In scroll mode, edge taps turn pages: action 1 splits the screen
							// into left and right halves, action 2 into top and bottom. The right
							// or lower half goes forward.
							if(ReaderSettings.readMode == 2){
								if(ReaderSettings.movePageAction == 1){
									if(event.getRawX() > (readView.getWidth()/2)){
										readView.turnNext(true);
									}else
										readView.turnPrev(true);	
								}else if(ReaderSettings.movePageAction == 2){
									if(event.getRawY() > (readView.getHeight()/2)){
										readView.turnNext(true);
									}else
										readView.turnPrev(true);	
								}
							}else
								readView.onTouchPage(event);
						}
					}else{
						if(ReaderSettings.readMode == 2){
							// Velocity is in pixels per second, capped at the maximum. Only a
							// speed above the minimum fling velocity starts a fling.
							velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
							int yVelocity = (int)velocityTracker.getYVelocity();
							if(Math.abs(yVelocity) > minFlingVelocity)
								readView.fling((float)yVelocity);
						}else
							readView.onTouchPage(event);
					}
				}
				velocityTracker.clear();
			}
		}

		return handled;
	}
}
