/*
 * Holds the app-wide singleton, version constants and shutdown logic. onCreate publishes the
 * instance before starting the storage and skin managers, which read it. exit loops through
 * MainHandler every 50 ms until the activity stack is empty, then releases shared resources and
 * ends the process. changeSkin pushes a new skin to the tab bar and to any open list or settings
 * screens.
 */
package com.fenneLin.application;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.view.WindowManager;

import com.fenneLin.activityOff.BaseActivity;
import com.fenneLin.activityOff.BasePreferenceActivity;
import com.fenneLin.activityOff.Bookshelf;
import com.fenneLin.activityOff.BottomTab;
import com.fenneLin.activityOff.Fileman;
import com.fenneLin.activityOff.SystemSetting;
import com.fenneLin.http.ServerApiUtil;
import com.fenneLin.image.ImageCache;
import com.fenneLin.importer.AppStorage;
import com.fenneLin.service.ActivityStack;
import com.fenneLin.util.LogWriter;

public class MyApplication extends Application {
	public static String versionName;
	public static String buildTime;
	public static String buildDate;
	public static String productCode;
	public static String channelId;
	static {
		// version information
		versionName = "V2.71";
		buildTime = " Build20121217 20:00";
		buildDate = " 2012-12-17";
		productCode = "ibook_offline";
		channelId = "mobilemm";
	}
	private static MyApplication instance;	
	public static MyApplication getInstance() {
		return instance;
	}
	public static String packageName;	
	public static String newApkUrl;
	private Handler handler;
	private WindowManager.LayoutParams layoutParams;
	public MyApplication() {
		super();
		// Built with the no-argument Handler constructor, so it posts to the thread that creates
		// the application object, where MainHandler then calls exit.
		this.handler = new MainHandler(this);
		layoutParams = new WindowManager.LayoutParams();
	}

	/**
	 * The new skin must be set before applyTabStyle and applyTheme run, because they read its colors
	 * and drawables. Only screens still on the activity stack are refreshed.
	 */
	public static void changeSkin(final String skin) {
		SkinManager.getInstance().setSkin(skin);
		BottomTab.getInstance().applyTabStyle();
		Activity activity = ActivityStack.getInstance()
				.findActivity(Bookshelf.class);
		if (activity != null)
			((BaseActivity) activity).applyTheme();
		activity = ActivityStack.getInstance().findActivity(
				Fileman.class);
		if (activity != null)
			((BaseActivity) activity).applyTheme();
		activity = ActivityStack.getInstance().findActivity(
				SystemSetting.class);
		if (activity != null)
			((BasePreferenceActivity) activity).applyTheme();
	}

	public final void exit() {
		// retry until the activity stack is empty
		if (ActivityStack.getInstance().size() > 0)
			handler.sendEmptyMessageDelayed(3, 50L);
		else {
			ImageCache.getInstance().release();
			ServerApiUtil.getInstance().shutdown();
			// Settings are saved and the log closed before System.exit, because nothing runs after
			// it.
			AppStorage.saveSettings();
			LogWriter.close();		
			
			System.exit(0);
		}
	}

	public void onCreate() {
		super.onCreate();
		// Must come first: StorageManager.init and SkinManager.init get the context through
		// getInstance.
		instance = this;
		StorageManager.init();
		SkinManager.init();
		AppStorage.loadSettings();		
		com.umeng.a.a_2.a();
		packageName = getPackageName();
	}

	public void onLowMemory() {
		super.onLowMemory();
		System.gc();
	}
}
