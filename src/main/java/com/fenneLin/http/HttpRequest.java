/*
 * Immutable request description that HttpManager reads through package-private fields. A null
 * listener means the result is dropped.
 */
package com.fenneLin.http;

/**
 * One request for HttpManager; requestType is handed back to the listener as the request id.
 */
public final class HttpRequest {
	final int requestType;
	final String url;
	final HttpMethod method;
	final RequestListener listener;

	public HttpRequest(int requestType, String url, HttpMethod method, RequestListener listener) {
		this.requestType = requestType;
		this.url = url;
		this.method = method;
		this.listener = listener;
	}
}
