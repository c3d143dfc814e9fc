/*
 * Asks the server with a GET whether enhanced locks apply to a device and returns the answer as a
 * Boolean. The inherited ApiRequest flow calls createRequest for the URL it builds, then
 * parseResponse, which checks the response code before reading the data field.
 */
package com.fenvarex.appdetox.dinnertime.target.core.api.request;

import com.fenvarex.appdetox.dinnertime.target.core.sync.net.client.ApiRequest;
import com.fenvarex.shared.web.error.ApiException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.json.JSONObject;

public final class GetEnhancedLockRequest extends ApiRequest
{
	public GetEnhancedLockRequest(String apiUrl, String deviceUid)
	{
		super(apiUrl, deviceUid);
	}

	@Override
	protected final Object parseResponse(HttpResponse response) throws Exception
	{
		JSONObject jsonResponse = parseResponseJson(response);
		checkResponseCode(jsonResponse);
		// getBoolean throws if data is missing or is not a boolean, so such a reply fails rather
		// than returning false.
		return jsonResponse.getBoolean("data");
	}

	@Override
	protected final HttpRequestBase createRequest(String requestUrl) throws Exception
	{
		return new HttpGet(requestUrl);
	}

	@Override
	protected final String getEndpointPath() throws ApiException
	{
		return "api/client/v1/properties/get-enhanced-lock";
	}
}
