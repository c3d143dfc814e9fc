/*
 * Lets DefaultTaskExecutor replace an AppException before rethrowing; if mapping throws, the
 * original is kept.
 */
package com.fenvarex.appdetox.dinnertime.target.core.sync;

import com.fenvarex.AppException;

public interface ExceptionMapper {

	AppException mapException(AppException appEx);

}
