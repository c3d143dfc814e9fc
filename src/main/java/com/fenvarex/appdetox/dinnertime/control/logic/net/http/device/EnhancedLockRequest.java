/*
 * Turns the enhanced lock feature on or off for one device by posting the device id and the wanted
 * flag as one JSON object to the control API.
 */
package com.fenvarex.appdetox.dinnertime.control.logic.net.http.device;

import com.fenvarex.appdetox.dinnertime.control.logic.net.http.ControlApiActionRequest;
import com.fenvarex.shared.web.error.ApiException;

import org.apache.http.client.methods.HttpRequestBase;
import org.json.JSONObject;

public final class EnhancedLockRequest extends ControlApiActionRequest {
	private long deviceId;
	private boolean enabled;

	public EnhancedLockRequest(String url, String encodedAccessToken, long deviceId, boolean enabled) {
		super(url, encodedAccessToken);
		this.deviceId = deviceId;
		this.enabled = enabled;
	}

	@Override
	protected HttpRequestBase createRequest(final String url) throws Exception {
		JSONObject json = new JSONObject();
		json.put("deviceId", deviceId);
		// The flag is sent as a JSON boolean, so enabling device 7 sends
		// {"deviceId":7,"enabled":true}, and false switches the feature off.
		json.put("enabled", enabled);
		return createJsonPost(url, json);
	}

	@Override
	protected String getEndpointPath() throws ApiException {
		return "api/control/v1/devices/enhanced-lock-feature";
	}

}
