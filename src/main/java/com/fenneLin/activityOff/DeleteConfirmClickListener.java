/*
 * Confirm handler for deleting one item. It starts a delete ProgressTask on Fileman with two
 * parameters: operation code 5 and the item index captured at construction.
 */
package com.fenneLin.activityOff;

import android.content.DialogInterface;

import com.fenneLin.util.ProgressTask;

final class DeleteConfirmClickListener implements android.content.DialogInterface.OnClickListener {

	DeleteConfirmClickListener(Fileman fileman, int i) {
		this.fileman = fileman;
		index = i;
	}

	public final void onClick(DialogInterface dialog, int which) {
		ProgressTask deltask = new ProgressTask(fileman, "请稍候", "正在删除...", fileman, 1);
		Integer params[] = new Integer[2];
		params[0] = Integer.valueOf(5);
		// The index set in the constructor tells the task which entry code 5 applies to.
		params[1] = Integer.valueOf(index);
		deltask.start(params);
	}

	final Fileman fileman;
	private final int index;
}
