/*
 * Dialog button handler that asks the system to view a fixed APK download address. It builds an
 * ACTION_VIEW intent and starts it from the BottomTab activity.
 */
package com.fenneLin.activityOff;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class DownloadApkClickListener implements DialogInterface.OnClickListener
{
	final BottomTab tab;
	DownloadApkClickListener(BottomTab tab)
	{
		this.tab = tab;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		Uri uri = Uri.parse("https://www.bookapp.example/res/download/apk/app_newest.apk");
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		tab.startActivity(intent);
	}
}
