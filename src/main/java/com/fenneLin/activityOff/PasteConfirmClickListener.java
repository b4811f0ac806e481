/*
 * Confirm handler that starts a paste ProgressTask on Fileman with two Integer parameters:
 * operation code 2 and a second value of 1.
 */
package com.fenneLin.activityOff;

import android.content.DialogInterface;

import com.fenneLin.util.ProgressTask;

final class PasteConfirmClickListener implements android.content.DialogInterface.OnClickListener {

	PasteConfirmClickListener(Fileman fileman) {
		this.fileman = fileman;
	}

	public final void onClick(DialogInterface dialog, int which) {
		ProgressTask pastetask = new ProgressTask(fileman, "请稍候", "正在粘贴...", fileman, 1);
		Integer params[] = new Integer[2];
		params[0] = Integer.valueOf(2);
		params[1] = Integer.valueOf(1);
		pastetask.start(params);
	}

	final Fileman fileman;
}
