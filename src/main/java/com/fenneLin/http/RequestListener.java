/*
 * Callback for HttpManager results. response is a String, or null when no body was read.
 */
package com.fenneLin.http;

/**
 * Called on the main thread when an HttpRequest ends. statusCode is the HTTP status, or -1 when no
 * response came; response is the body text.
 */
public interface RequestListener {
	public void onResult(int requestId, int statusCode, Object response);
}
