/*
 * Fetches the current state of one device from version 2 of the control API. The id travels as a
 * query parameter on a GET, and after the response code is checked, the reply's data object is
 * parsed into a device.
 */
package com.fenvarex.appdetox.dinnertime.control.logic.net.http.device;

import com.fenvarex.appdetox.dinnertime.control.logic.data.objects.Device;
import com.fenvarex.appdetox.dinnertime.control.logic.net.http.ControlApiRequest;
import com.fenvarex.shared.web.error.ApiException;
import com.fenvarex.util.UrlUtils;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Fetches the current state of one device and returns it parsed as a single device from the data
 * object.
 */
public final class UpdateStatusRequest extends ControlApiRequest<Device> {
	private long deviceId;

	public UpdateStatusRequest(String url, String encodedAccessToken, long deviceId) {
		super(url, encodedAccessToken);
		this.deviceId = deviceId;
	}

	@Override
	protected HttpRequestBase createRequest(String url) throws Exception {
		ArrayList params = new ArrayList();
		// The id is sent as decimal text, so device 42 yields the pair deviceId=42, which
		// appendParams adds to the request URL.
		params.add(new BasicNameValuePair("deviceId", Long.toString(deviceId)));
		return new HttpGet(UrlUtils.appendParams(url, params));
	}

	@Override
	protected Device parseResponse(HttpResponse response) throws Exception {
		JSONObject json = parseResponseJson(response);
		checkResponseCode(json);
		// Unlike the list request, data here is the device object itself rather than a wrapper
		// holding a list.
		return parseDevice(json.getJSONObject("data"));
	}

	@Override
	protected String getEndpointPath() throws ApiException {
		return "api/control/v2/devices/update-status";
	}

}
