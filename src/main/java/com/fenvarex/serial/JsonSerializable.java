/*
 * Paired with JsonSerializer: write fills an empty JSONObject and returns a version stored beside
 * it, and read receives that same data object back.
 */
package com.fenvarex.serial;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An object that writes its state into JSON and reads it back. Implementations keep a public
 * constructor without arguments, so that {@link JsonSerializer} can create them.
 */
public interface JsonSerializable {

	/**
	 * @return the version of the written form
	 */
	int write(JSONObject json) throws JSONException;

	void read(JSONObject json) throws JSONException;
}
