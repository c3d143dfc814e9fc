/*
 * Report kinds that LockManager.handleReport acts on as a lock reports progress.
 */
package com.fenvarex.appdetox.dinnertime.target.core.lock;

public enum LockStatus
{
	RESUMED,
	PAUSED,
	TIME_UPDATED,
	TIME_IS_OVER,
}
