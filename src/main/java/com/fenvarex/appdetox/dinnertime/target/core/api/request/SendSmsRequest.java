/*
 * Asks the server to send a registration SMS to a phone number for a device, and returns the
 * server's data string. createRequest builds a JSON POST body holding the device id, the number
 * and Edition.DT_LITE as the application type, encoded as UTF-8. parseResponse checks the response
 * code before reading data.
 */
package com.fenvarex.appdetox.dinnertime.target.core.api.request;

import com.fenvarex.appdetox.dinnertime.common.Edition;
import com.fenvarex.appdetox.dinnertime.target.core.sync.net.client.ApiRequest;
import com.fenvarex.shared.web.error.ApiException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public final class SendSmsRequest extends ApiRequest
{
	/**
	 * Kept here as well as passed to super, because createRequest writes it into the body.
	 */
	private String deviceUid;
	private String phoneNumber;

	public SendSmsRequest(String apiUrl, String deviceUid, String phoneNumber)
	{
		super(apiUrl, deviceUid);

		this.deviceUid = deviceUid;
		this.phoneNumber = phoneNumber;
	}

	@Override
	protected final Object parseResponse(HttpResponse response) throws Exception
	{
		JSONObject jsonResponse = parseResponseJson(response);
		checkResponseCode(jsonResponse);
		return jsonResponse.getString("data");
	}

	@Override
	protected final HttpRequestBase createRequest(String requestUrl) throws Exception
	{
		HttpPost request = new HttpPost(requestUrl);
		// The content type is set before the entity is attached, and the body is JSON text, not
		// form fields.
		setJsonContentType(request);

		JSONObject requestJson = new JSONObject();
		requestJson.put("deviceUID", deviceUid);
		requestJson.put("phoneNumber", phoneNumber);
		requestJson.put("applicationType", Edition.DT_LITE);
		request.setEntity(new StringEntity(requestJson.toString(), "UTF-8"));

		return request;
	}

	@Override
	protected final String getEndpointPath() throws ApiException
	{
		return "api/client/v1/registration/send-sms";
	}
}
