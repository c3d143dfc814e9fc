package com.fenvarex.appdetox.dinnertime.control.logic;

import com.fenvarex.shared.web.error.ApiException;

/**
 * Thrown when the session could not be restored by an automatic relogin.
 */
public final class LoggedOutException extends ApiException {
    /**
     * Extends ApiException, so handlers that catch ApiException also receive it.
     */
    public LoggedOutException(){
        super("User has been logged out");
    }
}
