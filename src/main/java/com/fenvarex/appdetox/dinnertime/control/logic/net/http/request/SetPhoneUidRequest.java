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
        // A refused reset (any code but 10000) throws ApiErrorException; a missing "code" throws
        // JSONException.
        JSONObject root = parseResponseJson(response);
        checkResponseCode(root);
        return root.getInt("code");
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
