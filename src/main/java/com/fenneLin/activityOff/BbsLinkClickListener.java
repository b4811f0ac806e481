/*
 * Dialog button handler that builds an ACTION_VIEW intent for a fixed forum web address and starts
 * it from the SystemSetting screen it was given.
 */
package com.fenneLin.activityOff;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class BbsLinkClickListener implements DialogInterface.OnClickListener
{
	final SystemSetting setting;
	BbsLinkClickListener(SystemSetting s)
	{
		super();
		setting=s;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		Uri uri = Uri.parse("http://bbs.readerforum.example");
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		setting.startActivity(intent);
	}
}
