/*
 * Sends each HttpRequest with HttpURLConnection and hands the status and body text to its
 * RequestListener on the main thread. addRequest either queues the request on one shared worker
 * thread, so queued requests run one after another in the order they were added, or runs it on the
 * calling thread. In both cases the listener call is posted to the main looper, so it arrives
 * after the blocking part has finished.
 */
package com.fenneLin.http;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs HttpRequests one at a time on a worker thread and posts each result to the main looper,
 * because listeners show dialogs and toasts.
 */
public final class HttpManager {
	private static HttpManager instance = null;
	private final ExecutorService worker = Executors.newSingleThreadExecutor();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * Lazily created on the first call; every caller shares the one worker queue.
	 */
	public static HttpManager getInstance() {
		if (instance == null)
			instance = new HttpManager();
		return instance;
	}

	/**
	 * async false runs the request on the calling thread.
	 */
	public final void addRequest(final HttpRequest request, boolean async) {
		Runnable task = new Runnable() {
			public void run() {
				execute(request);
			}
		};
		if (async)
			worker.execute(task);
		else
			task.run();
	}

	private void execute(final HttpRequest request) {
		// Stays -1 when the connection fails before a status arrives, and is forced back to -1 on
		// any exception. A failure while reading therefore reports -1 with a null body.
		int status = -1;
		String body = null;
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(request.url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			conn.setRequestMethod(request.method == HttpMethod.METHOD_POST ? "POST" : "GET");
			status = conn.getResponseCode();
			// Statuses of 400 and above read the error stream, which may be null; the body then
			// stays null.
			InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
			if (in != null) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int n;
				while ((n = in.read(buffer)) != -1)
					out.write(buffer, 0, n);
				in.close();
				// The whole body is buffered in memory and decoded as UTF-8.
				body = out.toString("UTF-8");
			}
		} catch (Exception e) {
			Log.w("HttpManager", request.url + ": " + e);
			status = -1;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
		final int code = status;
		final String response = body;
		if (request.listener != null)
			mainHandler.post(new Runnable() {
				public void run() {
					request.listener.onResult(request.requestType, code, response);
				}
			});
	}
}
