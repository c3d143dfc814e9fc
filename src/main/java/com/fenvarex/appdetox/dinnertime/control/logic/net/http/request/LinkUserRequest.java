/*
 * Links a user by posting phoneUid, phoneNumber and token as JSON to the link-user endpoint,
 * authenticated with the access token. Through ControlApiActionRequest, only the response code is
 * checked and the result is null.
 */
package com.fenvarex.appdetox.dinnertime.control.logic.net.http.request;

import com.fenvarex.appdetox.dinnertime.control.logic.net.http.ControlApiActionRequest;
import com.fenvarex.shared.web.error.ApiException;

import org.apache.http.client.methods.HttpRequestBase;
import org.json.JSONObject;

public final class LinkUserRequest extends ControlApiActionRequest {
    private String phoneNumber;
    private String token;
    private String phoneUid;

    public LinkUserRequest(String url, String encodedAccessToken, String phoneUid, String phoneNumber, String token) {
        super(url, encodedAccessToken);
        this.phoneUid = phoneUid;
        this.phoneNumber = phoneNumber;
        this.token = token;
    }

    @Override
    protected final String getEndpointPath() throws ApiException {
        return "api/control/v1/users/link-user";
    }

    @Override
    protected final HttpRequestBase createRequest(String endpointUrl) throws Exception {
        // The three values are sent unchanged as JSON string fields.
        JSONObject params = new JSONObject();
        params.put("phoneUid", phoneUid);
        params.put("phoneNumber", phoneNumber);
        params.put("token", token);

        return createJsonPost(endpointUrl, params);
    }
}
