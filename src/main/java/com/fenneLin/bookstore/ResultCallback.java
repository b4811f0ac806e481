/*
 * Receives a request type, an error code and a result list, which is null on failure.
 */
package com.fenneLin.bookstore;

import java.util.List;

public interface ResultCallback {
	public boolean onResult(int reqType, int errCode, List data);
}
