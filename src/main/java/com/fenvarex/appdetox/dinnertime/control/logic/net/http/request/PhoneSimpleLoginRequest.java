/*
 * Sends the same body as PhoneLoginRequest and reads the same access token; only the endpoint path
 * differs.
 */
package com.fenvarex.appdetox.dinnertime.control.logic.net.http.request;

import com.fenvarex.shared.web.error.ApiException;

public final class PhoneSimpleLoginRequest extends PhoneLoginRequest {
    public PhoneSimpleLoginRequest(String url, String phoneNumber, String deviceUid) {
        super(url, phoneNumber, deviceUid);
    }

    @Override
    protected final String getEndpointPath() throws ApiException {
        return "api/auth/v1/login/phone-simple";
    }

}
