/*
 * Unlinks a user by posting the user id and the linked and linker flags as JSON with the access
 * token. The result is always null.
 */
package com.fenvarex.appdetox.dinnertime.control.logic.net.http.request;

import com.fenvarex.appdetox.dinnertime.control.logic.net.http.ControlApiRequest;
import com.fenvarex.shared.web.error.ApiException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpRequestBase;
import org.json.JSONObject;

public final class UnlinkUserRequest extends ControlApiRequest<Object> {
    private long userId;
	private boolean linked;
	private boolean linker;

    public UnlinkUserRequest(String url, String encodedAccessToken, long userId, boolean linked, boolean linker) {
        super(url, encodedAccessToken);
        
        this.userId = userId;
        this.linked = linked;
        this.linker = linker;
    }

    @Override
    protected final String getEndpointPath() throws ApiException {
        return "api/control/v1/users/unlink-user";
    }

    @Override
    protected final Object parseResponse(HttpResponse response) throws Exception {
        // The base check still collects any CONTROL commands into commands before the code is
        // checked.
        checkResponseCode(parseResponseJson(response));
        return null;
    }

    @Override
    protected final HttpRequestBase createRequest(String endpointUrl) throws Exception {
        JSONObject params = new JSONObject();
        // userId goes out as a JSON number and the two flags as JSON booleans, not as strings.
        params.put("userId", userId);
        params.put("linked", linked);
        params.put("linker", linker);

        return createJsonPost(endpointUrl, params);
    }
}
