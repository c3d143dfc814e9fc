/*
 * Fetches, with a GET on a system settings path, the API address the server prefers, and returns
 * it as a String taken from the data field. Unlike the client requests, it is built from the API
 * address alone, with no device id.
 */
package com.fenvarex.appdetox.dinnertime.target.core.api.request;

import com.fenvarex.appdetox.dinnertime.target.core.sync.net.client.ApiRequest;
import com.fenvarex.shared.web.error.ApiException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.json.JSONObject;

public final class GetPreferredApiUrlRequest extends ApiRequest
{
	public GetPreferredApiUrlRequest(String apiUrl)
	{
		super(apiUrl);
	}

	@Override
	protected final Object parseResponse(HttpResponse response) throws Exception
	{
		JSONObject jsonResponse = parseResponseJson(response);
		checkResponseCode(jsonResponse);
		// getString throws if data is absent, so a reply without it fails instead of yielding
		// null.
		return jsonResponse.getString("data");
	}

	@Override
	protected final HttpRequestBase createRequest(String requestUrl) throws Exception
	{
		return new HttpGet(requestUrl);
	}

	@Override
	protected final String getEndpointPath() throws ApiException
	{
		return "api/system/v2/settings/get-preferred-api-url";
	}
}
