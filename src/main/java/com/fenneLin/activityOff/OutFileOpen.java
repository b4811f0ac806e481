/*
 * Opened with a file URI, it asks in a dialog whether to import that file as a skin pack.
 * Confirming runs SkinImportClickListener, and any dismissal goes to OutFileOpenDismissListener.
 * onClick turns the up and down buttons into dispatchToTop codes.
 */
package com.fenneLin.activityOff;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;

import com.fenneLin.util.PathParts;

public class OutFileOpen extends BaseActivity implements OnClickListener
{
	String filePath;
	
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.ButtonUp:
            dispatchToTop(31);
            break;
        case R.id.ButtonDown:
            dispatchToTop(30);
            break;
		}
	}
	
	protected void onResume() 
	{
		super.onResume();
	}
	
	public void onCreate(Bundle savedInstanceState) 
	{
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window window = getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.gravity = Gravity.CENTER;
		
		window.setAttributes(wl);
		
		super.onCreate(savedInstanceState);
		// The launching intent must carry a data URI; only the base name of its path appears in
		// the prompt.
		filePath = getIntent().getData().getPath();
		AlertDialog ad = (new AlertDialog.Builder(this)).setTitle(R.string.app_title)
			.setMessage("导入\""+new PathParts(filePath).getBaseName()+"\"皮肤包?").setPositiveButton(R.string.confirm, new SkinImportClickListener(this))
			.setNegativeButton(R.string.cancel, null).create();
		ad.setOnDismissListener(new OutFileOpenDismissListener(this));
		// Back cancels the dialog, but touches outside it are ignored.
		ad.setCancelable(true);ad.setCanceledOnTouchOutside(false);
		ad.show();
	}

}
