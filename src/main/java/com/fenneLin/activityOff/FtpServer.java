/*
 * Runs an FTP server screen: onCreate starts FTPServerService unless it is already running, and
 * onDestroy stops it. The static updateUi reads wifi and server state through FTPServerService's
 * static methods and writes the results into this activity's four views, so those views must be
 * set in onCreate before it is called. uiHandler and wifiReceiver are both built around this
 * activity and are attached to UiUpdater and to the wifi and connectivity broadcasts while it is
 * resumed.
 */
package com.fenneLin.activityOff;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenneLin.application.SkinManager;
import com.fenneLin.swiftp.Globals;
import com.fenneLin.swiftp.UiUpdater;
import com.fenneLin.util.LogWriter;

import java.lang.reflect.Method;
import java.net.InetAddress;

public class FtpServer extends BaseActivity implements OnClickListener
{
	TextView ftpAddrView;
	TextView ftpStateView;
	TextView wifiNameView;
	ImageView wifiStateView;
	/**
	 * Given to UiUpdater as a client in onCreate and in every onResume, and removed in onPause.
	 */
	public Handler uiHandler = new FtpServerHandler(this);
	/**
	 * Registered in onResume for wifi state and connectivity changes and unregistered in onPause,
	 * so each pause undoes the registration of the resume before it.
	 */
	BroadcastReceiver wifiReceiver = new FtpServerReceiver(this);
	
	private Button leftButton;

	// Refreshes the wifi and FTP server state shown on the screen
	static void updateUi(FtpServer server)
	{
		WifiManager wifiManager = (WifiManager) server.getSystemService(Context.WIFI_SERVICE);
		wifiManager.getWifiState();
		WifiInfo info = wifiManager.getConnectionInfo();
		String ssid = info != null ? info.getSSID() : null;
		// Whether wifi counts as connected comes from the service, not from the WifiManager; the
		// SSID is shown only in that case.
		boolean wifiEnabled = FTPServerService.isWifiConnected();
		server.wifiNameView.setText(wifiEnabled ? "无线网络【" + ssid + "】" : "无线网络【无】");
		server.wifiStateView.setImageResource(wifiEnabled ? R.drawable.wifi_state4 : R.drawable.wifi_state0);
		boolean running = FTPServerService.isRunning();
		// Wifi up and server running shows the address, or stops the service if there is no
		// address. Wifi up and server not running changes no FTP text, leaving "creating" in
		// place. Wifi down stops a running server and shows 0.0.0.0. Wifi down with no server
		// touches nothing.
		if (wifiEnabled)
		{
			if (running)
			{
				InetAddress address = FTPServerService.getWifiAddress();
				if (address != null)
				{
					String url = "ftp://" + address.getHostAddress() + ":" + FTPServerService.getPortNumber();
					server.ftpAddrView.setText(url);
					server.ftpStateView.setText("FTP服务创建成功");
				}
				else
				{
					Context ctx = server.getApplicationContext();
					ctx.stopService(new Intent(ctx, FTPServerService.class));
					server.ftpAddrView.setText("ftp://0.0.0.0");
					server.ftpStateView.setText("FTP服务创建失败");
				}
			}
		}
		else if (running)
		{
			Context ctx = server.getApplicationContext();
			ctx.stopService(new Intent(ctx, FTPServerService.class));
			server.ftpAddrView.setText("ftp://0.0.0.0");
			server.ftpStateView.setText("FTP服务已停止");
		}
	}

	/**
	 * Reads leftButton and wifiNameView, so it must run after onCreate assigns them.
	 */
	@Override
	public final void applyTheme() 
	{
		View titlecontainer = findViewById(R.id.title_text_container);
		titlecontainer.setBackgroundDrawable(SkinManager.getInstance().getDrawable(0));
		((TextView)titlecontainer.findViewById(R.id.title_tv)).setTextColor(SkinManager.getInstance().colors[0]);
		findViewById(R.id.listLinearLayout).setBackgroundDrawable(SkinManager.getInstance().getDrawable(1));
		leftButton.setBackgroundDrawable(SkinManager.getInstance().getDrawable(9));
		leftButton.setTextColor(SkinManager.getInstance().colors[1]);
		wifiNameView.setTextColor(SkinManager.getInstance().gridTipTextColor);
	}

	/**
	 * Finishes first, then looks up overridePendingTransition by reflection to play the slide-out
	 * animation. Any exception is swallowed, so where the lookup fails the activity still closes
	 * with the default transition.
	 */
	private void closeActivity()
	{
		finish();
		try {
			Method override = Activity.class.getMethod("overridePendingTransition", int.class,int.class);
			override.invoke(this,0,R.anim.translate_out_frombottom_anim);
		} catch (Exception e) {}
	}
	
	public void onClick(View v) 
	{
		if(v == leftButton)
		{
			closeActivity();
		}
	}

	
	
	/** Called when the activity is first created. */
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ftpserver);
        ((TextView)findViewById(R.id.title_tv)).setText("资源同步管理");
    	
		ftpAddrView = (TextView) findViewById(R.id.ftpaddr_tv);
		ftpStateView = (TextView) findViewById(R.id.ftpstate_tv);
		ftpStateView.setText("正在创建FTP服务...");
		wifiNameView = (TextView) findViewById(R.id.wifiname_tv);
		wifiStateView = (ImageView) findViewById(R.id.wifistate_iv);
		
		leftButton = (Button)findViewById(R.id.toolbar_left_btn);
		leftButton.setText("关闭");
		leftButton.setOnClickListener(this);
		
		applyTheme();
		
		// The wifi checks need the context before the service has set it
		Globals.setContext(getApplicationContext());
		UiUpdater.registerClient(uiHandler);
		Context ctx = getApplicationContext();
		Intent serverServiceIntent = new Intent(ctx, FTPServerService.class);
		// Starts the service only when it is not already running, so reopening the screen does not
		// start it twice.
		if (!FTPServerService.isRunning())
		{
			startService(serverServiceIntent);
		}
	}

	/**
	 * Stops the service unconditionally, so the server lives only as long as this activity.
	 */
	protected void onDestroy() 
	{
		super.onDestroy();
		Context ctx = getApplicationContext();
		Intent serverServiceIntent = new Intent(ctx, FTPServerService.class);
		stopService(serverServiceIntent);
	} 

	public boolean onKeyDown(int keycode, KeyEvent event) 
	{
		// Only the first back press, with repeat count 0, closes the screen; repeats and other
		// keys return false without going to super.
		if (keycode == KeyEvent.KEYCODE_BACK&&event.getRepeatCount() == 0) 
		{
			closeActivity();
			return true;
		}
		return false;
	}

	protected void onPause() {
		super.onPause();
		UiUpdater.unregisterClient(uiHandler);
		LogWriter.logDebug("Unregistering the FTPServer actions");
		unregisterReceiver(wifiReceiver);
	}
	
	protected void onResume() {
		super.onResume();
		UiUpdater.registerClient(uiHandler);
		LogWriter.logDebug("Registered for wifi updates");
		IntentFilter wifiFilter = new IntentFilter();
		wifiFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
    	wifiFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(wifiReceiver, wifiFilter);
	}

}
