/*
 * Pairs a sent timestamp with a link URL and converts them to and from a JSON object with sentGmt
 * and linkUrl keys; PrefsDeviceState stores that JSON.
 */
package com.fenvarex.appdetox.dinnertime.target.core.sync;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceLinkInfo {
	private static final String TAG = DeviceLinkInfo.class.getName();

	long sentGmt;
	String linkUrl;

	public DeviceLinkInfo(long sentGmt, String linkUrl) {
		this.sentGmt = sentGmt;
		this.linkUrl = linkUrl;
	}

	/**
	 * Returns null for null, empty or malformed input or when either key is missing.
	 */
	public static DeviceLinkInfo fromJson(String json) {
		DeviceLinkInfo result = null;

		if (json != null && json.length() != 0) {
			try {
				JSONObject all = new JSONObject(json);
				result = new DeviceLinkInfo(all.getLong("sentGmt"),
						all.getString("linkUrl"));
			} catch (JSONException e) {
			}
		}

		return result;
	}

	public final String toJson() {
		try {
			return new JSONObject().put("sentGmt", sentGmt)
					.put("linkUrl", linkUrl).toString();
		} catch (JSONException e) {
		}

		// Empty string if building the JSON fails.
		return "";
	}
}
