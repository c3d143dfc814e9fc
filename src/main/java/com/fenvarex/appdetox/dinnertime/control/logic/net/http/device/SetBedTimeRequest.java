/*
 * Sets the bed time window of one device by posting its id together with the range's start and end
 * minute values as one JSON object.
 */
package com.fenvarex.appdetox.dinnertime.control.logic.net.http.device;

import com.fenvarex.appdetox.dinnertime.control.logic.net.http.ControlApiActionRequest;
import com.fenvarex.shared.web.error.ApiException;

import org.apache.http.client.methods.HttpRequestBase;
import org.json.JSONObject;

public final class SetBedTimeRequest extends ControlApiActionRequest {
	private long deviceId;
	private TimeRange bedTime;

	public SetBedTimeRequest(String url, String encodedAccessToken, long deviceId, TimeRange bedTime) {
		super(url, encodedAccessToken);
		this.deviceId = deviceId;
		this.bedTime = bedTime;
	}

	@Override
	protected HttpRequestBase createRequest(final String url) throws Exception {
		JSONObject json = new JSONObject();
		json.put("deviceId", deviceId);
		// The range's minute fields map to startTime and endTime; if bedTime is null, this line
		// throws a NullPointerException when the request is built.
		json.put("startTime", bedTime.startMinutes);
		json.put("endTime", bedTime.endMinutes);
		return createJsonPost(url, json);
	}

	@Override
	protected String getEndpointPath() throws ApiException {
		return "api/control/v1/devices/set-bed-time";
	}

}
