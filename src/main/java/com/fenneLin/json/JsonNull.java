/*
 * Null sentinel equal to itself and to null, printing as "null".
 */
package com.fenneLin.json;

final class JsonNull{
	@Override public final boolean equals(Object object) {
		return object == this || object == null;
	}

	@Override public final String toString() {
		return "null";
	}
}
