package com.fenvarex.appdetox.dinnertime.target.core.sync;

import com.fenvarex.AppException;
import com.fenvarex.appdetox.dinnertime.target.core.task.CoreTask;
import com.fenvarex.appdetox.dinnertime.target.core.task.ExecutionState;

public class DefaultTaskExecutor implements TaskExecutor {

	private static final String TAG = DefaultTaskExecutor.class.getName();
	private DeviceState state;
	public ExceptionMapper errorHandler;

	public DefaultTaskExecutor(DeviceState state) {
		this.errorHandler = null;
		this.state = state;
	}

	/**
	 * A mapper that throws is ignored, and the original error is kept.
	 */
	private AppException wrapError(AppException origin) {
		if (errorHandler != null) {
			try {
				origin = errorHandler.mapException(origin);
			} catch (Throwable th) {
			}
		}

		return origin;
	}

	@Override
	public final <R, T extends CoreTask<R>> R executeTask(T task)
			throws AppException {
		try {
			return task.runBlocking();
		} catch (AppException appEx) {
			throw wrapError(appEx);
		} finally {
			// Runs on success and failure alike. Any task that ends in a state other than RUNNING
			// sets interactive to whether it ended in SUCCEEDED.
			int taskState = task.getState();
			if (taskState != ExecutionState.RUNNING) {
				state.setInteractive(taskState == ExecutionState.SUCCEEDED);
			}
		}
	}
}
