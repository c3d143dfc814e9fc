/*
 * Reports a failed HTTP status; for example, code 404 gives the message "Web request failed with
 * code 404".
 */
package com.fenvarex.shared.web.error;

public final class HttpStatusException extends ApiException
{
    private int code;

    public HttpStatusException(int code)
    {
        super("Web request failed with code ".concat(String.valueOf(code)));
        this.code = code;
    }
}
