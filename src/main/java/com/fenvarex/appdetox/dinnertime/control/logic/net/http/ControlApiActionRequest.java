package com.fenvarex.appdetox.dinnertime.control.logic.net.http;

import org.apache.http.HttpResponse;

/**
 * A request when the only thing that happens is the server did something and we are just given an A-OK response
 * 
 */
public abstract class ControlApiActionRequest extends ControlApiRequest<Object> {
    public ControlApiActionRequest(String url, String encodedAccessToken) {
        super(url, encodedAccessToken);
    }

    /**
     * No result is returned; only the response code is checked
     */
    @Override
    protected final Object parseResponse(HttpResponse response) throws Exception {
        // The body is parsed only for the code check and any control commands; callers always get
        // null.
        checkResponseCode(parseResponseJson(response));
        return null;
    }

}
