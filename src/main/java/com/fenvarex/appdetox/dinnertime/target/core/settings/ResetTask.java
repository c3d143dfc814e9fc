/*
 * Pings the server with the device id and returns nothing. The task type allows both run modes,
 * and both of them send the same request.
 */
package com.fenvarex.appdetox.dinnertime.target.core.settings;

import com.fenvarex.AppException;
import com.fenvarex.appdetox.dinnertime.target.core.api.request.PingServerRequest;
import com.fenvarex.appdetox.dinnertime.target.core.sync.DeviceContext;
import com.fenvarex.appdetox.dinnertime.target.core.task.CoreTask;
import com.fenvarex.appdetox.dinnertime.target.core.task.TaskType;

/**
 * Sends a ping request to the server.
 *
 */
public final class ResetTask extends CoreTask<Void> {

	public ResetTask(DeviceContext context) {
		super(context);
	}

	@Override
	protected final int getTaskType() {
		return TaskType.ONLINE_OR_OFFLINE;
	}

	@Override
	protected final Void runOnline() throws AppException {
		// The reply is discarded, so a failed ping shows only as a thrown AppException.
		execute(new PingServerRequest(coreContext.getServerUrl(), coreContext.getDeviceUid()));
		return null;
	}

	/**
	 * Does the same as {@link #runOnline()}.
	 *
	 * @throws AppException
	 */
	@Override
	protected final Void runOffline() throws AppException {
		// Even offline this goes through execute, so it can fail the same way the online run does.
		execute(new PingServerRequest(coreContext.getServerUrl(), coreContext.getDeviceUid()));
		return null;
	}
}
