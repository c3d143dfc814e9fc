/*
 * AppException with a fixed message, thrown for online-only tasks when the device context isn't
 * interactive.
 */
package com.fenvarex.appdetox.dinnertime.target.core.task;

import com.fenvarex.AppException;

public final class ConnectionRequiredException extends AppException {
    public ConnectionRequiredException() {
        super("Connection to the server is required to execute this request");
    }
}
