/*
 * Runs a CoreTask to completion and returns its result; BaseDeviceTask sends every task through
 * one.
 */
package com.fenvarex.appdetox.dinnertime.target.core.sync;

import com.fenvarex.AppException;
import com.fenvarex.appdetox.dinnertime.target.core.task.CoreTask;

public interface TaskExecutor {
	<R, T extends CoreTask<R>> R executeTask(T task) throws AppException;
}
