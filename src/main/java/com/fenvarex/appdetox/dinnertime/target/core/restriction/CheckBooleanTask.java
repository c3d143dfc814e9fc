/*
 * Asks the server for this device's enhanced lock value and returns it as a Boolean.
 */
package com.fenvarex.appdetox.dinnertime.target.core.restriction;

import com.fenvarex.AppException;
import com.fenvarex.appdetox.dinnertime.target.core.api.request.GetEnhancedLockRequest;
import com.fenvarex.appdetox.dinnertime.target.core.sync.DeviceContext;
import com.fenvarex.appdetox.dinnertime.target.core.task.ContextTask;
import com.fenvarex.appdetox.dinnertime.target.core.task.TaskType;

/**
 * Retrieves the enhanced lock status.
 *
 */
public final class CheckBooleanTask extends ContextTask<Boolean> {

	public CheckBooleanTask(DeviceContext context) {
		super(context);
	}

	@Override
	protected final int getTaskType() {
		return TaskType.ONLINE;
	}

	@Override
	protected final Boolean runOnline() throws AppException {
		// The server URL and device id both come from the shared context.
		return execute(new GetEnhancedLockRequest(coreContext.getServerUrl(), coreContext.getDeviceUid()));
	}

	/**
	 * Offline returns null rather than false, so callers that unbox the result must check for null
	 * first.
	 */
	@Override
	protected final Boolean runOffline() throws AppException {
		return null;
	}
}
