/*
 * Shows the reader's quick settings as clickable rows, each with a text view showing the current
 * value. Clicking a row does not change anything itself. It passes a fixed code to the TextReader
 * found through ActivityStack, then reads the matching static ReaderSettings field again to
 * refresh that row's label. The keyboard light row also depends on a stored
 * "keyboard_light_confirm" preference. While that preference is absent, toggling the row brings up
 * a confirmation dialog, and if it is stored as false the row is disabled.
 */
package com.fenneLin.activityOff;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenneLin.importer.AppStorage;
import com.fenneLin.importer.ReaderSettings;
import com.fenneLin.service.ActivityStack;

public class ReaderSettingToast extends BaseActivity implements
		View.OnClickListener {

	private RelativeLayout pageAnimLayout;
	private RelativeLayout readModeLayout;
	private RelativeLayout autoReadTypeLayout;
	private RelativeLayout lightModeLayout;
	private RelativeLayout fullScreenLayout;
	private RelativeLayout flipRegionLayout;
	private RelativeLayout gravityLayout;
	private RelativeLayout screenOnLayout;
	private RelativeLayout readInfoLayout;

	/**
	 * Each row has a fixed slot: 0 read mode, 1 page animation, 2 flip region, 3 day or night, 4
	 * full screen, 5 auto-read type, 6 gravity, 7 keyboard light, 8 read info. onCreate and
	 * onClick must use the same index for a row.
	 */
	private TextView[] valueViews = new TextView[9];

	private static String getPageAnimLabel(int mode) {
		switch (mode) {
		case 1:
			return "翻书";
		case 2:
			return "平移";
		case 3:
			return "消隐";
		case 4:
			return "垂直卷帘";
		case 5:
			return "水平卷帘";

		// The default label is shared with case 0, so any value outside 1 to 5, say 9 or -1, shows
		// the same text as 0.
		default:
		case 0:
			return "关闭";
		}
	}

	private static String getReadModeLabel(int mode) {
		switch (mode) {
		case 0:
			return "手势平移";
		case 1:
			return "手势翻书";
		case 2:
			return "自由滑动";
		// Any mode other than 0, 1 or 2 falls through to the last label.
		default:
			return "点击翻页";
		}
	}

	private static String getAutoReadTypeLabel(int type) {
		switch (type) {
		case 1:
			return "像素滚动";
		// Only type 1 has its own label; 0 and every other value show the other one.
		default:
			return "无限卷帘";
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.readersettingtoast);

		pageAnimLayout = (RelativeLayout) findViewById(R.id.btn_pageanim);
		pageAnimLayout.setOnClickListener(this);

		readModeLayout = (RelativeLayout) findViewById(R.id.btn_readmode);
		readModeLayout.setOnClickListener(this);

		autoReadTypeLayout = (RelativeLayout) findViewById(R.id.btn_autoreadtype);
		autoReadTypeLayout.setOnClickListener(this);

		lightModeLayout = (RelativeLayout) findViewById(R.id.btn_lightmode);
		lightModeLayout.setOnClickListener(this);

		fullScreenLayout = (RelativeLayout) findViewById(R.id.btn_fullscreen);
		fullScreenLayout.setOnClickListener(this);

		flipRegionLayout = (RelativeLayout) findViewById(R.id.btn_flippage_region);
		flipRegionLayout.setOnClickListener(this);

		gravityLayout = (RelativeLayout) findViewById(R.id.btn_gravity);
		gravityLayout.setOnClickListener(this);

		screenOnLayout = (RelativeLayout) findViewById(R.id.btn_screen_on);
		screenOnLayout.setOnClickListener(this);

		readInfoLayout = (RelativeLayout) findViewById(R.id.btn_readinfo);
		readInfoLayout.setOnClickListener(this);

		valueViews[0] = (TextView) findViewById(R.id.readmode_tv);
		valueViews[0].setText(getReadModeLabel(ReaderSettings.readMode));

		valueViews[1] = (TextView) findViewById(R.id.pageanim_tv);
		valueViews[1].setText(getPageAnimLabel(ReaderSettings.pageAnim));

		valueViews[2] = (TextView) findViewById(R.id.flippage_region_tv);
		// Only movePageAction 1 maps to the left/right label; every other value shows the
		// top/bottom one.
		valueViews[2].setText((ReaderSettings.movePageAction == 1) ? "左右单击" : "上下单击");

		valueViews[3] = (TextView) findViewById(R.id.lightmode_tv);
		valueViews[3].setText(ReaderSettings.nightMode ? "夜间" : "白天");

		valueViews[4] = (TextView) findViewById(R.id.fullscreen_tv);
		valueViews[4].setText(ReaderSettings.fullScreen ? "开" : "关");

		valueViews[5] = (TextView) findViewById(R.id.autoreadtype_tv);
		valueViews[5].setText(getAutoReadTypeLabel(ReaderSettings.autoReadType));

		valueViews[6] = (TextView) findViewById(R.id.gravity_tv);
		valueViews[6].setText(ReaderSettings.gravity ? "开" : "关");

		valueViews[8] = (TextView) findViewById(R.id.readinfo_tv);
		valueViews[8].setText(ReaderSettings.showReadInfo ? "开" : "关");

		// The stored flag defaults to true, so until an answer is saved the row is enabled and
		// shows the current keyboardLightOn state.
		valueViews[7] = (TextView) findViewById(R.id.screenon_tv);
		// The keyboard light option is disabled once the user reported it does not work
		if (AppStorage.getBoolPref("keyboard_light_confirm", true)) {
			valueViews[7].setText(ReaderSettings.keyboardLightOn ? "开" : "关");
			screenOnLayout.setEnabled(true);
		} else {
			valueViews[7].setText("无效");
			screenOnLayout.setEnabled(false);
		}
	}

	public void onClick(View v) {

		String value;
		ActivityStack.getInstance();
		// Each branch below follows the same steps. It hands its code to
		// TextReader.onSettingChanged, then reads the matching ReaderSettings field again, so the
		// row shows whatever value the reader left there.
		TextReader reader = (TextReader) ActivityStack
				.findActivity(TextReader.class);
		if (v == pageAnimLayout) {
			reader.onSettingChanged(10, 0);
			valueViews[1].setText(getPageAnimLabel(ReaderSettings.pageAnim));
			return;
		}
		if (v == readModeLayout) {
			reader.onSettingChanged(11, 0);
			valueViews[0].setText(getReadModeLabel(ReaderSettings.readMode));
			return;
		}
		if (v == flipRegionLayout) {
			reader.onSettingChanged(15, 0);
			value = ReaderSettings.movePageAction == 1 ? "左右单击" : "上下单击";
			valueViews[2].setText(value);
			return;
		}
		if (v == lightModeLayout) {
			reader.onSettingChanged(13, 0);
			value = ReaderSettings.nightMode ? "夜间" : "白天";
			valueViews[3].setText(value);
			return;
		}
		if (v == fullScreenLayout) {
			reader.onSettingChanged(14, 0);
			value = ReaderSettings.fullScreen ? "开" : "关";
			valueViews[4].setText(value);
			return;
		}

		if (v == autoReadTypeLayout) {
			reader.onSettingChanged(12, 0);
			value = getAutoReadTypeLabel(ReaderSettings.autoReadType);
			valueViews[5].setText(value);
			return;
		}

		if (v == gravityLayout) {
			reader.onSettingChanged(16, 0);
			value = ReaderSettings.gravity ? "开" : "关";
			valueViews[6].setText(value);
			return;
		}

		if (v == readInfoLayout) {
			reader.onSettingChanged(18, 0);
			value = ReaderSettings.showReadInfo ? "开" : "关";
			valueViews[8].setText(value);
			return;
		}

		// This branch is last and needs no return. After the toggle, the dialog is shown whenever
		// no answer to the keyboard light question has been stored yet.
		if (v == screenOnLayout) {
			reader.onSettingChanged(17, 0);
			value = ReaderSettings.keyboardLightOn ? "开" : "关";
			valueViews[7].setText(value);
			if (!AppStorage.hasPref("keyboard_light_confirm")) {
				AlertDialog confirmDlg = new AlertDialog.Builder(this)
						.setTitle("键盘灯控制确认")
						.setMessage(
								"请确认是否能正常控制键盘灯?\n"
										+ "若选择\"否\"，下次进入阅读时不再控制键盘灯，"
										+ "建议您使用专业软件来完成")
						.setPositiveButton("是",
								new KeyboardLightConfirmListener(this))
						.setNegativeButton("否",
								new KeyboardLightCancelListener(this)).create();
				// Because the dialog is not cancelable, back or an outside tap cannot dismiss it;
				// the user has to pick one of the two buttons, each with its own listener.
				confirmDlg.setCancelable(false);
				confirmDlg.show();
			}
		}
	}
}
