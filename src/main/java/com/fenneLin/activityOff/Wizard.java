/*
 * Shows release notes in one of two modes. With a parcelable update record from the intent, it
 * lists that version's change log and offers a download. Without one, it shows the installed
 * version, build date and a fixed note. In that mode the main button records the installed version
 * code and moves on to BottomTab. Description rows are built in code and appended to descLayout,
 * and the cancel button only closes the screen.
 */
package com.fenneLin.activityOff;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenneLin.application.MyApplication;
import com.fenneLin.application.SkinManager;
import com.fenneLin.http.ServerApiUtil;
import com.fenneLin.importer.AppStorage;
import com.fenneLin.service.ActivityStack;

public class Wizard extends BaseActivity implements View.OnClickListener {

	LinearLayout descLayout;
	private Button goButton;
	private Button cancelButton;

	private TextView versionTitle;
	private TextView releaseTitle;
	
	ServerApiUtil.UpdateInfo updateInfo;
	
	/**
	 * Builds one horizontal row: a star bullet followed by the given text, both sized from the
	 * same dimension resource but in different grays. The padding adds 4 px above and below each
	 * row.
	 */
	private View createBulletRow(String text) {
		LinearLayout.LayoutParams params;
		
		LinearLayout rowLayout = new LinearLayout(this);
		rowLayout.setOrientation(LinearLayout.HORIZONTAL);
		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		rowLayout.setLayoutParams(params);
		rowLayout.setPadding(0,4,0,4);
		
		TextView bullet = new TextView(this);
		bullet.setTextColor(0xFF333333);
		bullet.setTextSize(getResources().getDimension(R.dimen.label_text_height_px));
		bullet.setText("☆ ");
		rowLayout.addView(bullet);
		
		TextView bulletText = new TextView(this);
		bulletText.setTextColor(0xFF555555);
		bulletText.setTextSize(getResources().getDimension(R.dimen.label_text_height_px));
		bulletText.setText(text);
		rowLayout.addView(bulletText);
		
		return rowLayout;
	} 
	
	/**
	 * Plain text line in the list item color, used for the heading above the bullets.
	 */
	private View createTextView(String text) {
		TextView tv = new TextView(this);
		tv.setTextColor(getResources().getColor(R.color.listitem_text_color));
		tv.setTextSize(getResources().getDimension(R.dimen.label_text_height_px));
		tv.setText(text);
		return tv;
	}
	
	@Override
	public final void applyTheme() {
		// The decor view background comes from SkinManager drawable 1.
		Drawable mainBg = SkinManager.getInstance().getDrawable(1);
		getWindow().getDecorView().setBackgroundDrawable(mainBg);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Cleared before super.onCreate runs, so the value is already in place during the base
		// class setup.
		statsEnabled = false;
		
		
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since requesting a window feature after content is set
		// makes Android throw.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.wizard);
		
		// A non-null fromremote extra switches the screen to update-offer mode; when launched
		// without it, updateInfo stays null.
		updateInfo = getIntent().getParcelableExtra("fromremote");
		
		applyTheme();
		
		versionTitle = (TextView) findViewById(R.id.version_title);
		releaseTitle = (TextView) findViewById(R.id.release_title);
		
		descLayout = (LinearLayout) findViewById(R.id.desc_llayout);

		goButton = (Button) findViewById(R.id.go);
		goButton.setOnClickListener(this);
		
		cancelButton = (Button) findViewById(R.id.cancel);
		cancelButton.setOnClickListener(this);
		
		// fill in description text:
		if(updateInfo!=null)
		{
			versionTitle.setText(updateInfo.versionName);
			releaseTitle.setText("发布日期:" + updateInfo.releaseDate);
			descLayout.addView(createTextView("【--主要更新列表--】"));
			// Each change-log entry becomes one bullet row, in list order; an empty log leaves
			// only the heading.
			int size =  updateInfo.changeLog.size();
			for(int i=0; i<size; ++i)
				descLayout.addView(createBulletRow((String) updateInfo.changeLog.get(i)));
			goButton.setText("下载更新");
			// The cancel button is made visible only in update-offer mode; in the local mode its
			// visibility is whatever the layout gives it.
			cancelButton.setVisibility(LinearLayout.VISIBLE);
		}
		else
		{
			versionTitle.setText(getResources().getString(R.string.app_title)+ " " + MyApplication.versionName);
			releaseTitle.setText("发布日期:" + MyApplication.buildDate);
			descLayout.addView(createTextView("【--主要更新列表--】"));
			descLayout.addView(createBulletRow("修复安卓4.2系统不能正确打开书籍阅读的问题"));
		}
	}
	
	@Override
	public void onClick(View v) {
		if (v == goButton) {
			if(updateInfo!=null)
			{
				String url = updateInfo.downloadUrl;
				if(MyApplication.newApkUrl!=null && MyApplication.newApkUrl.startsWith("http://"))
					url = MyApplication.newApkUrl;
				Uri uri = Uri.parse(url);
				startActivity(new Intent(Intent.ACTION_VIEW, uri));
				finish();
			}
			else
			{
				try {
					// Saves the installed versionCode under sys_newversion_func. If the package
					// lookup fails, nothing is saved, but the move to BottomTab below still
					// happens.
					PackageInfo pi = getPackageManager().getPackageInfo(MyApplication.packageName, PackageManager.GET_CONFIGURATIONS);
					SharedPreferences.Editor editor = AppStorage.prefs.edit();
					editor.putInt("sys_newversion_func", pi.versionCode);
					editor.commit();
				} catch (PackageManager.NameNotFoundException e) {
				}
				ActivityStack.getInstance().launchAndFinish(BottomTab.class);
			}
		} else if (v == cancelButton) {
			finish();
		}
	}
}
