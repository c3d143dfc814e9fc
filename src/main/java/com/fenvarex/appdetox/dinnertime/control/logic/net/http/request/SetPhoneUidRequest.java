package com.fenvarex.appdetox.dinnertime.control.logic.net.http.request;

import com.fenvarex.appdetox.dinnertime.control.logic.net.http.ControlApiRequest;
import com.fenvarex.shared.web.error.ApiException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpRequestBase;
import org.json.JSONObject;

/**
 * Attempt to update a user's phone UID to a new value
 * 
 */
public final class SetPhoneUidRequest extends ControlApiRequest<Integer> {
    private String phoneNumber;
    private String newPhoneUid;
    private String resetToken;

    /**
     * @param phoneNumber
     *            The existing phone number for the user
     * @param newPhoneUid
     *            The new phone UID
     * @param resetToken
     *            The reset token
     */
    public SetPhoneUidRequest(String url, String phoneNumber, String newPhoneUid, String resetToken) {
        super(url);

        this.phoneNumber = phoneNumber;
        this.newPhoneUid = newPhoneUid;
        this.resetToken = resetToken;
    }

    @Override
    protected final String getEndpointPath() throws ApiException {
        return "api/control/v1/users/set-phone-uid";
    }

    @Override
    protected final Integer parseResponse(HttpResponse response) throws Exception {
        // checkResponseCode is never called here. The raw "code" is returned whatever its value,
        // and control commands in extras are not read, so commands stays null. A missing "code"
        // throws JSONException.
        return parseResponseJson(response).getInt("code");
    }

    @Override
    protected final HttpRequestBase createRequest(String endpointUrl) throws Exception {
        JSONObject params = new JSONObject();
        params.put("phoneNumber", phoneNumber);
        params.put("newPhoneUid", newPhoneUid);
        params.put("resetToken", resetToken);

        return createJsonPost(endpointUrl, params);
    }
}
