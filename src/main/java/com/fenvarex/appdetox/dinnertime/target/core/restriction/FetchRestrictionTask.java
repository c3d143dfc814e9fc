/*
 * Builds one request from the context's server URL and device id, and returns the
 * ModificationFlags it yields unchanged. It reads no local state, and no storage is written on
 * this path.
 */
package com.fenvarex.appdetox.dinnertime.target.core.restriction;

import com.fenvarex.AppException;
import com.fenvarex.appdetox.dinnertime.target.core.request.settings.HasUpdatedSettingsRequest;
import com.fenvarex.appdetox.dinnertime.target.core.request.settings.ModificationFlags;
import com.fenvarex.appdetox.dinnertime.target.core.sync.DeviceContext;
import com.fenvarex.appdetox.dinnertime.target.core.task.CoreTask;
import com.fenvarex.appdetox.dinnertime.target.core.task.TaskType;

/**
 * Asks the server which settings have changed for this device. Online only: runOffline throws
 * UnsupportedOperationException.
 */
public final class FetchRestrictionTask extends CoreTask<ModificationFlags> {

	public FetchRestrictionTask(DeviceContext context) {
		super(context);
	}

	@Override
	protected final int getTaskType() {
		return TaskType.ONLINE;
	}

	@Override
	protected final ModificationFlags runOnline() throws AppException {
		// No null check or filtering is done on the result, so callers receive exactly what
		// execute returns, null included.
		return execute(new HasUpdatedSettingsRequest(coreContext.getServerUrl(), coreContext.getDeviceUid()));
	}

	@Override
	protected final ModificationFlags runOffline() throws AppException {
		throw new UnsupportedOperationException();
	}
}
