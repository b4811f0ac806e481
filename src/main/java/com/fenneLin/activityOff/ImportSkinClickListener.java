/*
 * Confirm handler that installs the skin package named at construction through
 * AppStorage.installSkin. On success, it switches the app skin to the base name that PathParts
 * gives for that name. On failure, it shows a short toast.
 */
package com.fenneLin.activityOff;

import android.content.DialogInterface;
import android.widget.Toast;

import com.fenneLin.application.MyApplication;
import com.fenneLin.importer.AppStorage;
import com.fenneLin.util.PathParts;

final class ImportSkinClickListener implements DialogInterface.OnClickListener {
	ImportSkinClickListener(Fileman fileman, String name) {
		super();
		this.fileman = fileman;
		skinName = name;
	}

	public final void onClick(DialogInterface dialog, int which) {
		if(AppStorage.installSkin(skinName)) {
			MyApplication.getInstance();
			// The skin is switched by base name, not the full string passed to installSkin.
			MyApplication.changeSkin((new PathParts(skinName)).getBaseName());
		} else {
			Toast.makeText(fileman.getApplicationContext(), "~\u5BFC\u5165\u76AE\u80A4\u5305\u5931\u8D25~", Toast.LENGTH_SHORT).show();
		}
	}
	
	final Fileman fileman;
	private final String skinName;
}
