package com.fenvarex.shared.web.error;

/**
 * Exception that's raised in case of network problems
 */
public final class NetworkException extends ApiException
{
    /**
     * Raised when the cause chain holds a socket, DNS or timeout error.
     */
    public NetworkException(Throwable ex) {
        super(ex);
    }
}
