/*
 * Declared OFFLINE, so only runOffline, which returns the list from getLaunchableApps, is meant to
 * run.
 */
package com.fenvarex.appdetox.dinnertime.target.core.killing;

import com.fenvarex.AppException;
import com.fenvarex.appdetox.dinnertime.target.core.sync.DeviceContext;
import com.fenvarex.appdetox.dinnertime.target.core.task.TaskType;

/**
 * Lists the launchable applications, on the device only.
 */
public final class LauncherAppsTask extends AppListTask {

	public LauncherAppsTask(DeviceContext coreContext) {
		super(coreContext);
	}

	@Override
	protected final int getTaskType() {
		return TaskType.OFFLINE;
	}

	@Override
	protected final Object runOnline() throws AppException {
		// Reaching the online path fails loudly instead of returning null.
		throw new UnsupportedOperationException();
	}

	@Override
	protected final Object runOffline() throws AppException {
		return getLaunchableApps();
	}
}
