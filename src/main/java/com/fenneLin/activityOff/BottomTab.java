/*
 * Hosts the main screen as three bottom tabs whose contents are the Fileman, Bookshelf and
 * SystemSetting activities, run inside this ActivityGroup. It also owns the app-wide exit,
 * fullscreen, restart and storage-warning dialogs. onCreate stores the instance and the TabHost in
 * static fields, so other screens reach these helpers through getInstance() and getTabHost(); both
 * return null until onCreate has run. Update checks go through ServerApiUtil with this class as
 * listener, and silentUpdate, set before each check, decides whether onServerResult reports
 * "already latest" or network errors with a toast.
 */
package com.fenneLin.activityOff;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.fenneLin.application.MyApplication;
import com.fenneLin.application.SkinManager;
import com.fenneLin.application.StorageManager;
import com.fenneLin.http.ServerApiUtil;
import com.fenneLin.http.ServerApiUtil.UpdateInfo;
import com.fenneLin.http.UpdateListener;
import com.fenneLin.importer.AppStorage;
import com.fenneLin.service.ActivityStack;
import com.fenneLin.util.LogWriter;

public class BottomTab extends ActivityGroup implements UpdateListener {
	private static BottomTab instance = null;
	/**
	 * Static so child activities can reach the host without a reference; it holds the host's
	 * layout view, so it lives as long as the last created instance.
	 */
	public static TabHost tabHost = null;
	/**
	 * Holds only the tab selected at creation; this class never updates it on tab changes.
	 */
	int currentTab;
	/**
	 * These indexes match the order of addTab calls in onCreate (0 file list, 1 bookshelf, 2
	 * settings); reordering the tabs requires changing them too.
	 */
	static int tabFileman = 0;
	static int tabBookshelf = 1;
	static int tabSetting = 2;
	/**
	 * True for automatic checks, false for the manual menu check; it suppresses toasts for the
	 * no-update and failure outcomes only.
	 */
	private boolean silentUpdate;
	
	public static BottomTab getInstance(){
		return instance;
	}
	public static TabHost getTabHost(){
		return tabHost;
	}
	
	/**
	 * A missing "syspref_quitconfirm" preference counts as true, so the dialog shows unless the
	 * user turned it off. Without it, the host is finished and then the application exit runs.
	 */
	private void confirmQuit(){
		if(AppStorage.getBoolPref("syspref_quitconfirm", true)){
			Builder builder= new AlertDialog.Builder(BottomTab.this)
					.setTitle(R.string.app_title)
					.setMessage(R.string.exit_question)
					.setPositiveButton(R.string.confirm, new ExitConfirmListener(BottomTab.this))
					.setNegativeButton(R.string.cancel, new CancelClickListener(BottomTab.this));
			AlertDialog dialog = builder.create();
			dialog.show();
		}else{
			BottomTab.this.finish();
			MyApplication.getInstance().exit();
		}
	}
	
	@Override
	public void onServerResult(int cmd, int result, Object data) {
		if(cmd == 5){
			if(result == 0){
				silentUpdate = true;
				ServerApiUtil.getInstance().checkUpdate(this);
			}
		}else if(cmd == ServerApiUtil.CMD_CHECK_UPDATE){
			if(result == 0){
				UpdateInfo info = (UpdateInfo)data;
				if(!info.hasUpdate){
					if(!silentUpdate)
						Toast.makeText(BottomTab.this, "~当前版本已经是最新版本~", Toast.LENGTH_SHORT).show();
				}else{
					// An available update always opens Wizard, whatever silentUpdate says, so an
					// automatic check can open it too.
					Intent intent = new Intent(this,Wizard.class);
		        	intent.putExtra("fromremote", info);
		        	startActivity(intent);

				}
			}else{
				if(!silentUpdate)Toast.makeText(BottomTab.this, "~网络异常，请稍后再试~",Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Finishes the calling child activity, this host and the application. The dialog is built on
	 * the caller so it appears over that screen, and ignorePref true skips it.
	 */
	public final void confirmExit(Activity a,boolean ignorePref){
		// As in confirmQuit, a missing preference counts as true. Either flag sends every call
		// down the immediate path: child first, then host, then application.
		boolean confirm = AppStorage.getBoolPref("syspref_quitconfirm", true);
		if(ignorePref || !confirm){
			a.finish();
			BottomTab.this.finish();
			MyApplication.getInstance().exit();
			return;
		}
		Builder builder= new AlertDialog.Builder(a)
		.setTitle(R.string.app_title)
		.setMessage(R.string.exit_question)
		.setPositiveButton(R.string.confirm, new FinishAllClickListener(BottomTab.this, a))
		.setNegativeButton(R.string.cancel, new DismissClickListener(BottomTab.this));
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	public final void toggleFullscreen(boolean toggle){
		// Example: stored true and toggle true saves false and clears FLAG_FULLSCREEN. toggle
		// false only reapplies the stored value, which is how onCreate uses it.
		boolean fullscreen = AppStorage.getBoolPref("app_fullscreen", true);
		if(toggle){
			AppStorage.setBoolPref("app_fullscreen", (fullscreen = !fullscreen));
		}
		WindowManager.LayoutParams l = getWindow().getAttributes();
		if (fullscreen)
			l.flags |= (WindowManager.LayoutParams.FLAG_FULLSCREEN);
		else
			l.flags &= ~(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setAttributes(l);
	}
	
	public final void showRestartDialog(){
		Builder builder = new AlertDialog.Builder(BottomTab.this)
        .setTitle(R.string.app_title)
        .setMessage("数据恢复成功,重启软件后生效")
        .setPositiveButton("立即重启", new RestartAppClickListener(BottomTab.this));
		AlertDialog dialog = builder.create();
		// Back and outside touches cannot dismiss it, so the restart button is the only way out.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
	
	public final void showUsbWarning(){
		// The returned instance is discarded and peekTop is static. The dialog is built on the top
		// activity so it appears over whichever screen is visible.
		ActivityStack.getInstance();
		Activity top = ActivityStack.peekTop();
		AlertDialog dialog = new Builder(top).setTitle("警告")
		.setMessage("USB模式下无法加载存储卡，退出USB模式后将自动恢复")
		.setPositiveButton("退出软件", new ExitDialogListener(this)).create();
		// Not cancelable, so Back cannot close it; it stays until dismissed through StorageManager
		// or the exit button is pressed.
		dialog.setCancelable(false);
		// MediaReceiver dismisses it through StorageManager once storage is readable again.
		StorageManager.getInstance().dialog = dialog;
		dialog.show();
	}
	
	/**
	 * Needs the tabs already added and each indicator holding an R.id.title TextView, as the
	 * tab_indicator layout inflated in onCreate provides. Otherwise title is null and setTextColor
	 * throws.
	 */
	public final void applyTabStyle(){
		findViewById(android.R.id.tabs).setBackgroundDrawable(SkinManager.getInstance().getDrawable(2));
		TabWidget tabWidget = tabHost.getTabWidget();
		int count = tabWidget.getChildCount();
		for (int i = 0; i < count; i++) {
			View tabIndicator = tabWidget.getChildAt(i);
			tabIndicator.setBackgroundDrawable(SkinManager.getInstance().getDrawable(8));
			TextView title = (TextView) tabIndicator.findViewById( R.id.title);
			title.setTextColor(SkinManager.getInstance().colors[5]);
		}
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        com.umeng.a.a_2.c(this);
        instance = this;
        // Must come before setContentView; Android rejects window features requested after content
        // has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.bottomtab);
        toggleFullscreen(false);

        tabHost = (TabHost) findViewById(R.id.tab_host);
        // Setup with the LocalActivityManager is required because each tab's content is an Intent
        // that starts an activity; addTab with Intent content fails without it.
        tabHost.setup(this.getLocalActivityManager());
        TabHost.TabSpec spec;
        RelativeLayout tabIndicator;
        //添加文件浏览选项卡
        spec = tabHost.newTabSpec("TAB_FILEMAN");
        // Each tab inflates its own indicator, so applyTabStyle later finds a separate title view
        // in every one.
        tabIndicator = (RelativeLayout)getLayoutInflater().inflate(R.layout.tab_indicator, null);
        ImageView icon = (ImageView)tabIndicator.findViewById(R.id.icon);
        ((TextView)tabIndicator.findViewById(R.id.title)).setText(R.string.file_man);
        icon.setImageDrawable(getResources().getDrawable(R.drawable.bar_fileman));	
        spec.setIndicator(tabIndicator);
        spec.setContent(new Intent(this, Fileman.class));
        tabHost.addTab(spec);
        //添加书架选项卡
        spec = tabHost.newTabSpec("TAB_BOOKSHELF");
        tabIndicator = (RelativeLayout)getLayoutInflater().inflate(R.layout.tab_indicator, null);
        icon = (ImageView)tabIndicator.findViewById(R.id.icon);
        ((TextView)tabIndicator.findViewById(R.id.title)).setText(R.string.my_bookshelf);
        icon.setImageDrawable(getResources().getDrawable(R.drawable.bar_bookshelf));	
        spec.setIndicator(tabIndicator);
        spec.setContent(new Intent(this, Bookshelf.class));
        tabHost.addTab(spec);
        //添加系统设置选项卡
        spec = tabHost.newTabSpec("TAB_SETTING");
        tabIndicator = (RelativeLayout)getLayoutInflater().inflate(R.layout.tab_indicator, null);
        icon = (ImageView)tabIndicator.findViewById(R.id.icon);
        ((TextView)tabIndicator.findViewById(R.id.title)).setText(R.string.settings);
        icon.setImageDrawable(getResources().getDrawable(R.drawable.bar_setting));
        spec.setIndicator(tabIndicator);
        spec.setContent(new Intent(this, SystemSetting.class));
        tabHost.addTab(spec);
        
        // Runs after all three addTab calls so the loop sees every indicator.
        this.applyTabStyle();
        currentTab = tabBookshelf;
        // The bookshelf tab (index 1) is shown first.
        tabHost.setCurrentTab(currentTab);
        // Registered after setCurrentTab, so the initial selection is not reported to the
        // listener.
        tabHost.setOnTabChangedListener(new BottomTabChangeListener(this));
        MyApplication.newApkUrl = com.umeng.a.a_2.a(this, "newapk_url");
        LogWriter.logDebug("param = "+MyApplication.newApkUrl);
        // The default is true, so the silent check runs at each creation unless the user disabled
        // it.
        boolean vAutoUpdate = AppStorage.getBoolPref("syspref_autoupdate", true);
        LogWriter.logDebug("vAutoUpdate = " + vAutoUpdate);
        if(vAutoUpdate){
			silentUpdate = true;
			ServerApiUtil.getInstance().checkUpdate(BottomTab.this);
        }
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	MenuInflater inflater=getMenuInflater();
    	inflater.inflate(R.menu.global_menu, menu);
        return true;
    }
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first Back event counts, so holding the key does not stack dialogs. Back is
		// always consumed here; other keys get their default handling.
		if( keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount()== 0){
			confirmQuit();
            
		}
		// Returns true for every Back press, including held repeats, so the framework never
		// finishes the host itself.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	// Every branch falls through to return false, including the items handled here.
    	switch (item.getItemId()){
		case R.id.update:					//手动升级
			// A manual check clears the silent flag so that both "no update" and network failure
			// show a toast.
			silentUpdate = false;
			ServerApiUtil.getInstance().checkUpdate(BottomTab.this);
			break;
		case R.id.searchbook:				//	宣传
			boolean installed = false;
			// The loop stops at the first package whose name matches, ignoring case.
			for(PackageInfo pi : BottomTab.this.getPackageManager().getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES)){
				if(pi.packageName.equalsIgnoreCase("com.fenneLin.activity")){
					installed = true;
					break;
				}
			}
			if(installed){
				Intent i = new Intent();
				// Needed because the target belongs to another package and is started in its own
				// task.
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.setComponent(new ComponentName("com.fenneLin.activity", "com.fenneLin.activity.Splash"));
				startActivity(i);
			}else{
				AlertDialog dialog = new Builder(BottomTab.this).setTitle(R.string.app_title)
				.setMessage("您还没有安装阅读星在线版！\n【海量最新最热门书籍一网打尽，不主动联网，清爽无广告，小巧高效(<1M)，可与离线版共存，向您强力推荐】")
				.setPositiveButton("立即下载", new DownloadApkClickListener(BottomTab.this))
				.setNegativeButton(R.string.cancel, null).create();
				dialog.setCancelable(true);
				dialog.setCanceledOnTouchOutside(true);
				dialog.show();
			}
			break;
		case R.id.help:						//帮助信息
			startActivity(new Intent(getBaseContext(), Help.class));
			break;
		case R.id.about:	
			LayoutInflater factory = LayoutInflater.from(BottomTab.this);
			View aboutView = factory.inflate(R.layout.about, null);
			((TextView)aboutView.findViewById(R.id.url_tv)).setText("www.reader-app.example");
			((TextView)aboutView.findViewById(R.id.version_tv)).setText(MyApplication.versionName+MyApplication.buildTime);
			StringBuilder sb = new StringBuilder();
			sb.append("【欢迎各种电子阅读相关方咨询洽谈阅读内容、正版出售、资源互换等合作事宜】");
			sb.append('\n');
			sb.append('\n');
			sb.append("商务合作：");
			sb.append('\n');
			sb.append("QQ:　　   12345678");
			sb.append('\n');
			sb.append("Email:　   contact@reader-app.example");
			sb.append('\n');
			sb.append("新浪微博: 示例应用");
			((TextView)aboutView.findViewById(R.id.desc_tv)).setText(sb.toString());
			AlertDialog dialog = new AlertDialog.Builder(BottomTab.this).setTitle(R.string.app_title)
			.setView(aboutView).setPositiveButton(R.string.confirm, new IgnoreClickListener(BottomTab.this)).create();
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
			break;		
		case R.id.quit:
			confirmQuit();
			break;
    	}
    	return false;
    }
    
    /**
     * Runs on every return to the foreground, so the warning reappears each time while storage
     * stays unreadable.
     */
    @Override
    protected void onStart() {
    	super.onStart();
    	if(!StorageManager.getInstance().readable){
    		showUsbWarning();
    	}

    }
}
