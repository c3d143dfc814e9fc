/*
 * Holds the package name used by the added, removed and updated tasks and fixes their type to
 * ONLINE; the offline path throws instead of running.
 */
package com.fenvarex.appdetox.dinnertime.target.core.killing;

import com.fenvarex.AppException;
import com.fenvarex.appdetox.dinnertime.target.core.sync.DeviceContext;
import com.fenvarex.appdetox.dinnertime.target.core.task.TaskType;

/**
 * Base of the tasks that report one package's change to the server; they run online only.
 */
public abstract class PackageTask extends AppListTask {

	/**
	 * Set once in the constructor and read by each subclass's runOnline.
	 */
	protected final String packageName;

	public PackageTask(DeviceContext coreContext, String packageName) {
		super(coreContext);
		this.packageName = packageName;
	}

	@Override
	protected final int getTaskType() {
		return TaskType.ONLINE;
	}

	@Override
	protected final Object runOffline() throws AppException {
		throw new UnsupportedOperationException();
	}
}
