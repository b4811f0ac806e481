/*
 * Confirm handler for deleting the checked files. It starts a ProgressTask on the Fileman activity
 * with the delete progress text and a single parameter, operation code 1.
 */
package com.fenneLin.activityOff;

import android.content.DialogInterface;

import com.fenneLin.util.ProgressTask;

final class DeleteAllConfirmClickListener
    implements android.content.DialogInterface.OnClickListener {

	DeleteAllConfirmClickListener(FilemanActionListener listener) {
		super();
		this.menuListener = listener;
	}

	public final void onClick(DialogInterface dialog, int which) {
		ProgressTask deltask = new ProgressTask(menuListener.fileman, "请稍候", "正在删除...", menuListener.fileman, 1);
		Object params[] = new Object[1];
		// Code 1 carries no index. The single-item delete in DeleteConfirmClickListener sends code
		// 5 plus a row index instead.
		params[0] = Integer.valueOf(1);
		deltask.start(params);
	}

	final com.fenneLin.activityOff.FilemanActionListener menuListener;
}
