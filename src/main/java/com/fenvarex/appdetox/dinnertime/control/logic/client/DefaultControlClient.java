/*
 * An empty final exception type that adds nothing to AppException.
 */
package com.fenvarex.appdetox.dinnertime.control.logic.client;

import com.fenvarex.AppException;

public final class DefaultControlClient extends AppException {
}
