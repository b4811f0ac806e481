/*
 * Dialog button that installs the file opened in OutFileOpen as a skin package through
 * AppStorage.installSkin, and shows a short toast reporting success or failure.
 */
package com.fenneLin.activityOff;

import android.content.DialogInterface;
import android.widget.Toast;

import com.fenneLin.importer.AppStorage;

final class SkinImportClickListener implements DialogInterface.OnClickListener
{
	final OutFileOpen activity;
	SkinImportClickListener(OutFileOpen a)
	{
		super();
		activity=a;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		if (AppStorage.installSkin(activity.filePath))
			Toast.makeText(activity.getApplicationContext(), "~导入皮肤包成功~", Toast.LENGTH_SHORT).show();
		else
			Toast.makeText(activity.getApplicationContext(), "~导入皮肤包失败~", Toast.LENGTH_SHORT).show();
	}
}
