package com.fenvarex.shared.web.error;

import com.fenvarex.AppException;

/**
 * General exception thrown in all API-related stuff
 */
public class ApiException extends AppException
{
    /**
     * The base type that wrapException passes through without wrapping.
     */
    public ApiException(String message) {
        super(message);
    }

    public ApiException(Throwable ex) {
        super(ex);
    }
}
