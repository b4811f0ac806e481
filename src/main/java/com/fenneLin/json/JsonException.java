/*
 * Checked exception that carries only a message string.
 */
package com.fenneLin.json;

@SuppressWarnings("serial")
public final class JsonException extends Exception {
	public JsonException(String message) {
		super(message);
	}
}
