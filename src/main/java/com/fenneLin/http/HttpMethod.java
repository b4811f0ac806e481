/*
 * Request verbs for HttpRequest. HttpManager sends POST for METHOD_POST and GET for anything else.
 */
package com.fenneLin.http;

public enum HttpMethod {
	METHOD_GET,
	METHOD_POST
}
