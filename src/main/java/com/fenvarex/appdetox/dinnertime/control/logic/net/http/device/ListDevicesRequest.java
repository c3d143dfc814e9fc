/*
 * Reads the account's device list from version 2 of the control API with a plain GET that carries
 * no parameters. The reply then goes through the inherited JSON parsing, the response-code check
 * and the device parser to become a list of devices.
 */
package com.fenvarex.appdetox.dinnertime.control.logic.net.http.device;

import com.fenvarex.appdetox.dinnertime.control.logic.data.objects.Device;
import com.fenvarex.appdetox.dinnertime.control.logic.net.http.ControlApiRequest;
import com.fenvarex.shared.web.error.ApiException;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches every device of the account and returns each entry parsed as a device, in the order
 * the server lists them.
 */
public final class ListDevicesRequest extends ControlApiRequest<List<Device>> {

	public ListDevicesRequest(String url, String encodedAccessToken) {
		super(url, encodedAccessToken);
	}

	@Override
	protected HttpRequestBase createRequest(String url) throws Exception {
		return new HttpGet(url);
	}

	@Override
	protected List<Device> parseResponse(HttpResponse response) throws Exception {
		JSONObject json = parseResponseJson(response);
		// Runs before the data is touched, so a reply that this check rejects never reaches the
		// parsing below.
		checkResponseCode(json);
		List<Device> devices = new ArrayList<Device>();
		// Devices sit under data.list. An empty array yields an empty list, while a missing key
		// makes getJSONArray throw a JSONException.
		JSONArray list = json.getJSONObject("data").getJSONArray("list");
		for (int i = 0; i < list.length(); i++) {
			devices.add(parseDevice(list.getJSONObject(i)));
		}
		return devices;
	}

	@Override
	protected String getEndpointPath() throws ApiException {
		return "api/control/v2/devices/list";
	}
}
