/*
 * Runs a TaskCallback's work on an AsyncTask background thread while a ProgressDialog is shown,
 * and exposes that dialog through static methods. The dialog, message buffer, cancel flag and
 * current task are static, so one task at a time is tracked; each constructor resets them and
 * makes itself current. onPreExecute shows the dialog, doInBackground runs the callback, publish
 * routes values to onProgress, and onPostExecute dismisses the dialog and reports the result.
 * Cancelling the dialog only sets the flag, and background work must poll isCancelRequested to
 * stop.
 */
package com.fenneLin.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

/**
 * Runs a TaskCallback in the background while showing a progress dialog.
 **/
public final class ProgressTask extends AsyncTask implements DialogInterface.OnCancelListener {

	private static ProgressTask current = null;
    /**
     * Bit flags for the dialogFlags constructor argument, which may be combined; for example, 3
     * stops cancelling both by the back key and by an outside touch.
     */
    private static final int DIALOG_DONT_CANCEL = 1;
    private static final int DIALOG_DONT_CANCEL_OUTSIDE = 2;
	private final static int MAX_MESSAGE_LENGTH = 30;
	private static Object lock = new Object();
   
    private static boolean cancelled = false;
    private static ProgressDialog dialog = null;
	private static StringBuilder message = new StringBuilder(MAX_MESSAGE_LENGTH);

	private Context context;
    private String title;
    private TaskCallback callback;
    private int style;
	private int flags = 0;

	/**
	 * Constructs with dialog flags and the spinner style.
	 **/
	public ProgressTask(Context context, String title, String message, int dialogFlags, TaskCallback callback) {
		dialog = null;
        this.context = context;
        this.title = title;
		this.message.setLength(0);
        this.message.append(message);
        this.callback = callback;
        // Clearing the shared flag here keeps a cancel from an earlier task from stopping this
        // one.
        this.cancelled = false;
        this.style = ProgressDialog.STYLE_SPINNER;
		flags = dialogFlags;
		current = this;
    }

	/**
	 * Constructs.
	 **/
    public ProgressTask(Context context, String title, String message, TaskCallback callback, int dialogStyle) {
		dialog = null;
        this.context = context;
        this.title = title;
		this.message.setLength(0);
        this.message.append(message);
        this.callback = callback;
        this.cancelled = false;
        this.style = dialogStyle;
		current = this;
    }

	public static ProgressTask getCurrent(){
		return current;
	}
    public static void setMaxProgress(int maxProgress){if(dialog!=null)dialog.setMax(maxProgress);}
	/**
	 * Uses dialog without a null check, so it may only be called while the dialog exists, between
	 * onPreExecute and onPostExecute.
	 */
	public static void setMessage(String msg) { 
		message.setLength(0);
        message.append(msg);
		dialog.setMessage(message.toString());
	}
	/**
	 * Background work polls this under the same lock that onCancel writes it under; RarUtils stops
	 * extracting once it turns true.
	 */
	public static boolean isCancelRequested() {
		boolean b = false;
		synchronized (lock) {
			b = cancelled;
		}
		return b;
	}
	/**
	 * This function is non-blocked. The task will start in background.
	 * @param data arguments
	 **/
    public final void start(Object... data) {execute(data);}
	public static void incrementProgress() {if(dialog!=null)dialog.incrementProgressBy(1);}
	public final void publish(Object... values) {publishProgress(values);}
	@Override
	protected final Object doInBackground(Object... arg) {
		Object result = callback.runInBackground(arg);
		Log.d("GeneralAsyncTask", "doInBackground");
		return result;
	}
	@Override
	public final void onCancel(DialogInterface dialog) {
		synchronized (lock) {
			cancelled = true;
			Log.d("GeneralAsyncTask", "onCancel");
		}
	}
	/**
	 * {@inheritDoc}
     */
    @Override
    protected final void onPostExecute(Object result) {
        if (dialog != null) { 
        	dialog.dismiss();
        	dialog = null;
        }
        // The flag is read before it is reset below, so onFinished learns whether the user
        // cancelled.
        callback.onFinished(result, cancelled);
        Log.d("GeneralAsyncTask", "onPostExecute");
		cancelled = false;
    }
	
    /**
     * {@inheritDoc}
     */
	@Override
	protected final void onPreExecute() {
        dialog = new ProgressDialog(context);
		dialog.setTitle(title);
		dialog.setMessage(message.toString());
		// When cancellable, the back key cancels the dialog, which calls onCancel.
		if((flags & DIALOG_DONT_CANCEL)!=0)dialog.setCancelable(false);
		else dialog.setCancelable(true);
		if((flags & DIALOG_DONT_CANCEL_OUTSIDE)!=0)dialog.setCanceledOnTouchOutside(false);
		else dialog.setCanceledOnTouchOutside(true);
		dialog.setOnCancelListener(this);
		dialog.setProgressStyle(style);
        dialog.show();
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected final void onProgressUpdate(Object... values) {
        callback.onProgress(values);
	}
}
