/*
 * Asks the server to send a link SMS by posting the given phone number as JSON with the access
 * token. Only the response code is checked, and the result is null.
 */
package com.fenvarex.appdetox.dinnertime.control.logic.net.http.request;

import com.fenvarex.appdetox.dinnertime.control.logic.net.http.ControlApiActionRequest;
import com.fenvarex.shared.web.error.ApiException;

import org.apache.http.client.methods.HttpRequestBase;
import org.json.JSONObject;

public final class SendLinkSmsRequest extends ControlApiActionRequest {
    private String phoneNumber;

    public SendLinkSmsRequest(String url, String encodedAccessToken, String phoneNumber) {
        super(url, encodedAccessToken);
        this.phoneNumber = phoneNumber;
    }

    @Override
    protected final String getEndpointPath() throws ApiException {
        return "api/control/v1/users/send-sms/link-user-to-user";
    }

    @Override
    protected final HttpRequestBase createRequest(String endpointUrl) throws Exception {
        JSONObject params = new JSONObject();
        params.put("phoneNumber", phoneNumber);

        return createJsonPost(endpointUrl, params);
    }

}
