/*
 * Sends a POST to a client ping path for a device and returns null. Success shows only in
 * parseResponse completing: the JSON is still parsed and its response code checked, so any failure
 * comes from those inherited checks.
 */
package com.fenvarex.appdetox.dinnertime.target.core.api.request;

import com.fenvarex.appdetox.dinnertime.target.core.sync.net.client.ApiRequest;
import com.fenvarex.shared.web.error.ApiException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.json.JSONObject;

public final class PingServerRequest extends ApiRequest
{
	public PingServerRequest(String apiUrl, String deviceUid)
	{
		super(apiUrl, deviceUid);
	}

	@Override
	protected final Object parseResponse(HttpResponse response) throws Exception
	{
		JSONObject jsonResponse = parseResponseJson(response);
		checkResponseCode(jsonResponse);
		return null;
	}

	@Override
	protected final HttpRequestBase createRequest(String requestUrl) throws Exception
	{
		// No entity is set, so the POST carries no body.
		return new HttpPost(requestUrl);
	}

	@Override
	protected final String getEndpointPath() throws ApiException
	{
		return "api/client/v1/properties/ping-server";
	}
}
