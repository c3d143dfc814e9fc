/*
 * Asks the control API to delete one device: the id given at construction is the only field of a
 * JSON body, which is posted to the delete endpoint path.
 */
package com.fenvarex.appdetox.dinnertime.control.logic.net.http.device;

import com.fenvarex.appdetox.dinnertime.control.logic.net.http.ControlApiActionRequest;
import com.fenvarex.shared.web.error.ApiException;

import org.apache.http.client.methods.HttpRequestBase;
import org.json.JSONObject;

public final class DeleteDeviceRequest extends ControlApiActionRequest {
	private long deviceId;

	public DeleteDeviceRequest(String url, String encodedAccessToken, long deviceId) {
		super(url, encodedAccessToken);
		this.deviceId = deviceId;
	}

	@Override
	protected HttpRequestBase createRequest(String url) throws Exception {
		JSONObject json = new JSONObject();
		// The id goes as a JSON number under the key deviceId, so device 42 gives {"deviceId":42}.
		json.put("deviceId", deviceId);
		return createJsonPost(url, json);
	}

	@Override
	protected String getEndpointPath() throws ApiException {
		return "api/control/v1/devices/delete";
	}

}
