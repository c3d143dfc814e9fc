package com.fenvarex.appdetox.dinnertime.control.logic.net.http.request;

import com.fenvarex.appdetox.dinnertime.common.Edition;
import com.fenvarex.appdetox.dinnertime.control.logic.net.http.ControlApiRequest;
import com.fenvarex.shared.web.error.ApiException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpRequestBase;
import org.json.JSONObject;

/**
 * Attempt to login to the API using a phone number and device UID
 * 
 */
public class PhoneLoginRequest extends ControlApiRequest<String> {
	private String phoneNumber;
    private String deviceUid;

    /**
     * @param url
     *            The base URL of the API endpoint
     * @param phoneNumber
     *            The local device's phone number
     * @param deviceUid
     *            A unique device identifier
     */
	public PhoneLoginRequest(String url, String phoneNumber, String deviceUid) {
		// No access token is sent; this request is what obtains one.
		super(url);
		
		this.phoneNumber = phoneNumber;
		this.deviceUid = deviceUid;
	}

	/**
	 * Reads the access token from the response data
	 * 
	 * @return The access token returned by the server
	 */
	@Override
	protected final String parseResponse(HttpResponse response) throws Exception {
		JSONObject root = parseResponseJson(response);
		checkResponseCode(root);

		JSONObject data = root.getJSONObject("data");
		// Throws JSONException if "data" or "accessToken" is missing.
		return data.getString("accessToken");
	}

	@Override
	protected final HttpRequestBase createRequest(String endpointUrl)  throws Exception {
		JSONObject params = new JSONObject();
		params.put("phoneNumber", phoneNumber);
		params.put("deviceUid", deviceUid);
		// applicationType is always Edition.DT_LITE, whatever edition the caller runs.
		params.put("applicationType", Edition.DT_LITE);

		return createJsonPost(endpointUrl, params);
	}

    /**
     * Left overridable so subclasses can change only the path.
     */
    @Override
    protected String getEndpointPath() throws ApiException {
        return "api/auth/v1/login/phone";
    }
}
