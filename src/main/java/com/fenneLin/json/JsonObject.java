/*
 * Thin wrapper over org.json.JSONObject. Every checked getter and put converts JSONException into
 * JsonException, and the getters that take a default never throw. wrap and unwrap convert nested
 * values between the raw org.json types and these wrappers on the way in and out. getObject and
 * getArray therefore hand back live views of nested data rather than copies.
 */
package com.fenneLin.json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JSON object over the platform's org.json. Wrappers share the wrapped object, so a change made
 * through an object taken from an array or another object shows up in its parent. Getters without
 * a default throw JsonException when the key is missing.
 */
public final class JsonObject {
	final JSONObject json;

	public JsonObject() {
		json = new JSONObject();
	}

	/**
	 * Null text throws too, since a missing file reads as null.
	 */
	public JsonObject(String text) throws JsonException {
		if (text == null)
			throw new JsonException("null text");
		try {
			json = new JSONObject(text);
		} catch (JSONException e) {
			throw new JsonException(e.getMessage());
		}
	}

	JsonObject(JSONObject json) {
		this.json = json;
	}

	/**
	 * Unwraps JsonObject and JsonArray values, so they are stored as JSON, not as text.
	 */
	static Object unwrap(Object value) {
		if (value instanceof JsonObject)
			return ((JsonObject) value).json;
		if (value instanceof JsonArray)
			return ((JsonArray) value).json;
		return value;
	}

	/**
	 * The inverse of unwrap for values read out. A raw JSONObject or JSONArray gets a new wrapper
	 * around the same instance; anything else, null included, is returned as it is.
	 */
	static Object wrap(Object value) {
		if (value instanceof JSONObject)
			return new JsonObject((JSONObject) value);
		if (value instanceof JSONArray)
			return new JsonArray((JSONArray) value);
		return value;
	}

	public JsonObject put(String key, int value) throws JsonException {
		// The cast selects the Object overload, so every primitive put shares its JSONException
		// handling.
		return put(key, (Object) Integer.valueOf(value));
	}

	public JsonObject put(String key, long value) throws JsonException {
		return put(key, (Object) Long.valueOf(value));
	}

	/**
	 * Doubles take the same path. org.json rejects NaN and infinities, which then surface as
	 * JsonException.
	 */
	public JsonObject put(String key, double value) throws JsonException {
		return put(key, (Object) Double.valueOf(value));
	}

	public JsonObject put(String key, boolean value) throws JsonException {
		return put(key, (Object) Boolean.valueOf(value));
	}

	/**
	 * A null value removes the key.
	 */
	public JsonObject put(String key, Object value) throws JsonException {
		try {
			json.put(key, unwrap(value));
		} catch (JSONException e) {
			throw new JsonException(e.getMessage());
		}
		return this;
	}

	public Object remove(String key) {
		// Returns the removed value wrapped, or null when the key was absent.
		return wrap(json.remove(key));
	}

	public String getString(String key) throws JsonException {
		try {
			// org.json's getString also turns a non-string value, such as a number, into its text;
			// a missing key throws.
			return json.getString(key);
		} catch (JSONException e) {
			throw new JsonException(e.getMessage());
		}
	}

	public String getString(String key, String defaultValue) {
		// A present key is read with optString, which converts numbers and booleans to text.
		return json.has(key) ? json.optString(key, defaultValue) : defaultValue;
	}

	/**
	 * Never null: a missing key gives "".
	 */
	public String getText(String key) {
		return json.optString(key, "");
	}

	public int getInt(String key) throws JsonException {
		try {
			// Accepts numbers and numeric strings and truncates fractions toward zero; other
			// values throw.
			return json.getInt(key);
		} catch (JSONException e) {
			throw new JsonException(e.getMessage());
		}
	}

	public int getInt(String key, int defaultValue) {
		// Falls back to defaultValue both for a missing key and for a value that cannot be
		// converted.
		return json.optInt(key, defaultValue);
	}

	public long getLong(String key) throws JsonException {
		try {
			return json.getLong(key);
		} catch (JSONException e) {
			throw new JsonException(e.getMessage());
		}
	}

	public double getDouble(String key) throws JsonException {
		try {
			return json.getDouble(key);
		} catch (JSONException e) {
			throw new JsonException(e.getMessage());
		}
	}

	public double getDouble(String key, double defaultValue) {
		return json.optDouble(key, defaultValue);
	}

	public boolean getBoolean(String key) throws JsonException {
		try {
			// Accepts a boolean or the strings "true" and "false" in any case; other values throw.
			return json.getBoolean(key);
		} catch (JSONException e) {
			throw new JsonException(e.getMessage());
		}
	}

	public boolean getBoolean(String key, boolean defaultValue) {
		return json.optBoolean(key, defaultValue);
	}

	public JsonObject getObject(String key) throws JsonException {
		try {
			// The result shares data with this object: puts made through it change this object.
			return new JsonObject(json.getJSONObject(key));
		} catch (JSONException e) {
			throw new JsonException(e.getMessage());
		}
	}

	public JsonArray getArray(String key) throws JsonException {
		try {
			return new JsonArray(json.getJSONArray(key));
		} catch (JSONException e) {
			throw new JsonException(e.getMessage());
		}
	}

	/**
	 * Null when the key is missing or does not hold an array.
	 */
	public JsonArray optArray(String key) {
		JSONArray array = json.optJSONArray(key);
		return array == null ? null : new JsonArray(array);
	}

	@Override
	public String toString() {
		return json.toString();
	}
}
