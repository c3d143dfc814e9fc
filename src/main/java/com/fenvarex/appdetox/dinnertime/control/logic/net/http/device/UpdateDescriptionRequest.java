/*
 * Changes the description stored for one device by posting its id and the new text as one JSON
 * object to the control API.
 */
package com.fenvarex.appdetox.dinnertime.control.logic.net.http.device;

import com.fenvarex.appdetox.dinnertime.control.logic.net.http.ControlApiActionRequest;
import com.fenvarex.shared.web.error.ApiException;

import org.apache.http.client.methods.HttpRequestBase;
import org.json.JSONObject;

public final class UpdateDescriptionRequest extends ControlApiActionRequest {
	private long deviceId;
	private String description;

	public UpdateDescriptionRequest(String url, String encodedAccessToken, long deviceId, String description) {
		super(url, encodedAccessToken);
		this.deviceId = deviceId;
		this.description = description;
	}

	@Override
	protected HttpRequestBase createRequest(final String url) throws Exception {
		JSONObject json = new JSONObject();
		json.put("deviceId", deviceId);
		// org.json's put with a null value removes the key, so a null description sends only the
		// deviceId.
		json.put("description", description);
		return createJsonPost(url, json);
	}

	@Override
	protected String getEndpointPath() throws ApiException {
		return "api/control/v1/devices/update-description";
	}

}
