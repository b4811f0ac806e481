/*
 * Startup screen that decides where the app goes next. onCreate picks a book path, either from a
 * VIEW intent's data or from the last-read file when directToRead is on, and shows that book's
 * name. With no stored user token it posts a SplashRunnable after one second. Otherwise it shows a
 * password field, and the entered text must match the token before openNextScreen runs.
 * openNextScreen sends the user to Wizard, straight to TextReader, or to BottomTab.
 */
package com.fenneLin.activityOff;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fenneLin.application.MyApplication;
import com.fenneLin.importer.AppStorage;
import com.fenneLin.importer.ReaderSettings;
import com.fenneLin.service.ActivityStack;
import com.fenneLin.util.AppUtils;
import com.fenneLin.util.PathParts;

import java.io.File;

public class Splash extends BaseActivity implements View.OnClickListener {

	private final int splashDelayMillis = 1000;
	private String userToken;
	private boolean openedFromExternal;
	private String lastBookPath;

	final void openNextScreen() {
		int versionCode = 0;
		try {
			PackageInfo info = getPackageManager().getPackageInfo(
					MyApplication.packageName,
					PackageManager.GET_CONFIGURATIONS);
			versionCode = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}
		// Show the wizard once for each new version
		int old = AppStorage.prefs.getInt("sys_newversion_func",
				-1);
		// The stored value defaults to -1, so on a first run with versionCode 5 the check fails
		// and Wizard opens. If the package lookup failed, versionCode stays 0, and any stored
		// value of 0 or more passes.
		if (old >= versionCode) {
			if (openedFromExternal && lastBookPath != null) {
				File f = new File(lastBookPath);
				// The reader is only launched, with the path under "filename", if the file still
				// exists. Otherwise a toast reports it, and the main tabs open instead.
				if (f.exists()) {
					Bundle params = new Bundle();
					params.putString("filename", lastBookPath);
					ActivityStack.getInstance().launchActivity(
							TextReader.class, params);
					finish();
				} else {
					Toast.makeText(this, "最后阅读书籍已被移除", Toast.LENGTH_SHORT).show();
					ActivityStack.getInstance().launchAndFinish(BottomTab.class);
				}
			} else
				ActivityStack.getInstance().launchAndFinish(BottomTab.class);
		} else
			ActivityStack.getInstance().launchAndFinish(Wizard.class);
	}

	public void onClick(View v) {
		String pwd = ((EditText) findViewById(R.id.edit_pwd)).getText()
				.toString();
		// The entered text is hashed with AppUtils.sha1Hex and compared exactly with the stored
		// token; only an equal result moves on.
		if (userToken.compareTo(AppUtils.sha1Hex(pwd)) == 0) {
			openNextScreen();
		} else {
			Toast.makeText(this, "您输入的用户口令不正确", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		statsEnabled = false;
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.splash);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
						| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		Intent intent = getIntent();
		if (Intent.ACTION_VIEW.equals(intent.getAction())) {
			Uri fileUri = intent.getData();
			lastBookPath = fileUri.getPath();
			openedFromExternal = true;
		} else {
			// Without a VIEW intent the flag follows the directToRead setting, so the last-read
			// book is offered only when that setting is on.
			openedFromExternal = ReaderSettings.directToRead;
			lastBookPath = AppStorage.getLastReadFileName();
		}
		if (openedFromExternal && lastBookPath != null) {
			findViewById(R.id.lastread_container).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.lastbookname_tv))
					.setText(new PathParts(lastBookPath).getBaseName());
		}
		// Without a stored password token the splash moves on by itself
		userToken = AppStorage.getStringPref("syspref_usertoken",
				"");
		if (userToken.length() <= 0)
			new Handler().postDelayed(new SplashRunnable(this), splashDelayMillis);
		else {
			findViewById(R.id.pwd_parent_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.btn_enter).setOnClickListener(this);
		}
	}
}
