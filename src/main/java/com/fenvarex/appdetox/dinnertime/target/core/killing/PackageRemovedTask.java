package com.fenvarex.appdetox.dinnertime.target.core.killing;

import com.fenvarex.AppException;
import com.fenvarex.appdetox.dinnertime.target.core.sync.DeviceContext;
import com.fenvarex.appdetox.dinnertime.target.core.task.TaskType;
import com.fenvarex.shared.objectmodel.LHApplication;

import java.util.Collections;

/**
 * Reports a removed package when it is stored.
 */
public final class PackageRemovedTask extends AppListTask {

	private final String packageName;

	public PackageRemovedTask(DeviceContext coreContext, String packageName) {
		super(coreContext);
		this.packageName = packageName;
	}

	@Override
	protected final int getTaskType() {
		return TaskType.ONLINE;
	}

	@Override
	protected final Object runOnline() throws AppException {
		LHApplication app = coreContext.getProfile().findApplicationByPackage(packageName);
		if (app != null) {
			reportRemovedApps(Collections.singletonList(app));
		}
		return null;
	}

	@Override
	protected final Object runOffline() throws AppException {
		throw new UnsupportedOperationException();
	}
}
