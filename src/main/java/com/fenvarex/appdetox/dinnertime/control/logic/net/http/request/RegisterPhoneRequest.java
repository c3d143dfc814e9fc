/*
 * Registers a phone by posting the phone number, device UID and the user's names from a
 * PhoneDetails, with no access token. The response's "data" object is parsed with parseUser into
 * the new account's AccountInfo.
 */
package com.fenvarex.appdetox.dinnertime.control.logic.net.http.request;

import com.fenvarex.appdetox.dinnertime.control.logic.data.objects.AccountInfo;
import com.fenvarex.appdetox.dinnertime.control.logic.net.http.account.PhoneDetails;
import com.fenvarex.appdetox.dinnertime.control.logic.net.http.ControlApiRequest;
import com.fenvarex.shared.web.error.ApiException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpRequestBase;
import org.json.JSONObject;

/**
 * Attempt to register a phone with the API
 * 
 */
public final class RegisterPhoneRequest extends ControlApiRequest<AccountInfo> {
    private PhoneDetails details;

    /**
     * @param details
     *            All relevant details to try to register the phone
     */
    public RegisterPhoneRequest(String url, PhoneDetails details) {
        // No access token is sent, since the account does not exist yet.
        super(url);

        this.details = details;
    }

    @Override
    protected final String getEndpointPath() throws ApiException {
        return "api/auth/v1/login/register/with-phone";
    }

    /**
     * Reads the registered user's information from the response data
     */
    @Override
    protected final AccountInfo parseResponse(HttpResponse response) throws Exception {
        JSONObject root = parseResponseJson(response);
        checkResponseCode(root);
        
        // The returned user object must hold every field parseUser requires; a missing permissions
        // object gives an empty set.
        return parseUser(root.getJSONObject("data"));
    }

    @Override
    protected final HttpRequestBase createRequest(String endpointUrl) throws Exception {
        // details is first dereferenced here, so a null details fails when the request is built,
        // not in the constructor.
        JSONObject params = new JSONObject();
        params.put("phoneNumber", details.phoneNumber);
        params.put("deviceUid", details.deviceUid);
        params.put("firstName", details.firstName);
        params.put("lastName", details.lastName);

        return createJsonPost(endpointUrl, params);
    }
}
