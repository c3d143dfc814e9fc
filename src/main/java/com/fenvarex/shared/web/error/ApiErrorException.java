/*
 * Carries the server's API error code alongside the resolved message.
 */
package com.fenvarex.shared.web.error;

/**
 * Exception from server
 */
public final class ApiErrorException extends ApiException
{
    public int code;

    public ApiErrorException(String message, int code)
    {
        super(message);
        this.code = code;
    }
}
