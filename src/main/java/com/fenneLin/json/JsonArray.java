/*
 * Wrapper over org.json.JSONArray that turns JSONException into JsonException. Elements pass
 * through JsonObject.wrap and unwrap, so nested objects and arrays come back as JsonObject and
 * JsonArray views of the same data rather than copies.
 */
package com.fenneLin.json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JSON array over the platform's org.json. Objects taken from it share their data with it.
 */
public final class JsonArray {
	final JSONArray json;

	public JsonArray() {
		json = new JSONArray();
	}

	/**
	 * Null text throws too, since a missing file reads as null.
	 */
	public JsonArray(String text) throws JsonException {
		if (text == null)
			throw new JsonException("null text");
		try {
			json = new JSONArray(text);
		} catch (JSONException e) {
			throw new JsonException(e.getMessage());
		}
	}

	JsonArray(JSONArray json) {
		this.json = json;
	}

	public int size() {
		return json.length();
	}

	/**
	 * The element at index, with objects and arrays wrapped; null when out of range.
	 */
	public Object get(int index) {
		// opt returns null for an index out of range. wrap passes strings, numbers and booleans
		// through unchanged.
		return JsonObject.wrap(json.opt(index));
	}

	/**
	 * Null when the element is missing or not an object.
	 */
	public JsonObject optObject(int index) {
		JSONObject object = json.optJSONObject(index);
		return object == null ? null : new JsonObject(object);
	}

	public JsonObject getObject(int index) throws JsonException {
		try {
			// A missing element or one that is not an object throws, unlike optObject.
			return new JsonObject(json.getJSONObject(index));
		} catch (JSONException e) {
			throw new JsonException(e.getMessage());
		}
	}

	/**
	 * Appends value at the end.
	 */
	public JsonArray add(Object value) {
		json.put(JsonObject.unwrap(value));
		return this;
	}

	/**
	 * Returns false when index is out of range.
	 */
	public boolean remove(int index) {
		if (index < 0 || index >= json.length())
			return false;
		json.remove(index);
		return true;
	}

	@Override
	public String toString() {
		return json.toString();
	}
}
