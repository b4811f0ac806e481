package com.fenneLin.util;

/**
 * A callback interface for asynchronous tasks.
 */
public interface TaskCallback {

    /**
     * Called when the task is finished.
     * 
     * @param result the result value
     * @param cancelled to be true if the task was canceled or false if it was finished
     */
    void onFinished(Object result, boolean cancelled);

    /**
     * Called when the progress value of the task is updated.
     * 
     * @param data the progress data
     */
    void onProgress(Object... data);

    /**
     * Runs the work in the background; the result is passed to onFinished.
     * 
     * @param data the task arguments
     * @return the result value
     */
    Object runInBackground(Object... data);

}
