/*
 * Confirm button of the delete dialog: wraps a map holding type 0 in a one-element argument array
 * and starts a ProgressTask on the search result screen with a wait title and a deleting message.
 */
package com.fenneLin.activityOff;

import android.content.DialogInterface;

import com.fenneLin.util.ProgressTask;

import java.util.HashMap;
import java.util.Map;

final class DeleteConfirmListener implements DialogInterface.OnClickListener {
    final ResultActionListener owner;

    DeleteConfirmListener(ResultActionListener owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Map<String, Object> arg = new HashMap();
        arg.put("type", 0);
        new ProgressTask(this.owner.result, "请稍候", "正在删除...", this.owner.result, 1).start(new Object[]{arg});
    }
}
