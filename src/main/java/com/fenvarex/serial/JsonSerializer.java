/*
 * Wraps an object's written data in an envelope with three keys (its class name, the version write
 * returned, and the data) and returns the envelope as text. Deserializing reverses this: it loads
 * the named class, builds it with its no-argument constructor and hands read the data object.
 */
package com.fenvarex.serial;

import com.fenvarex.AppException;

import org.json.JSONObject;

/**
 * Turns a {@link JsonSerializable} into text that names its class, and that text back into an
 * object of the same class.
 */
public final class JsonSerializer {

	private static final String KEY_CLASS = "class";

	private static final String KEY_VERSION = "version";

	private static final String KEY_DATA = "data";

	public String serialize(JsonSerializable object) throws AppException {
		try {
			JSONObject data = new JSONObject();
			int version = object.write(data);
			JSONObject json = new JSONObject();
			json.put(KEY_CLASS, object.getClass().getName());
			json.put(KEY_VERSION, version);
			json.put(KEY_DATA, data);
			return json.toString();
		}
		catch (Exception e) {
			// Every failure becomes an AppException, from a JSONException in write to a null
			// object, whose write call throws NullPointerException.
			throw new AppException("Cannot serialize " + object, e);
		}
	}

	public Object deserialize(String text) throws AppException {
		try {
			JSONObject json = new JSONObject(text);
			Class<?> type = Class.forName(json.getString(KEY_CLASS));
			// A class that does not implement JsonSerializable, or that lacks a no-argument
			// constructor, fails here, and the catch below turns that into an AppException.
			JsonSerializable object = (JsonSerializable) type.getDeclaredConstructor().newInstance();
			object.read(json.getJSONObject(KEY_DATA));
			return object;
		}
		catch (Exception e) {
			throw new AppException("Cannot deserialize " + text, e);
		}
	}
}
