/*
 * Callback interface for update-server results, with one method taking a command, a result code
 * and data.
 */
package com.fenneLin.http;

/**
 * Receives update-server results on the main thread. cmd 4 is the update check, whose data is a
 * ServerApiUtil.UpdateInfo when result is 0.
 */
public interface UpdateListener {
	public void onServerResult(int cmd, int result, Object data);
}
