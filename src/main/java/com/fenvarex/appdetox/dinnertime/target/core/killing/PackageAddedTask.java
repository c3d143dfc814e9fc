package com.fenvarex.appdetox.dinnertime.target.core.killing;

import com.fenvarex.AppException;
import com.fenvarex.appdetox.dinnertime.target.core.sync.DeviceContext;
import com.fenvarex.appdetox.dinnertime.target.core.task.TaskType;
import com.fenvarex.shared.objectmodel.LHApplication;

import java.util.Collections;

/**
 * Reports a newly installed package when it is launchable and not stored yet.
 */
public final class PackageAddedTask extends AppListTask {

	private final String packageName;

	public PackageAddedTask(DeviceContext coreContext, String packageName) {
		super(coreContext);
		this.packageName = packageName;
	}

	@Override
	protected final int getTaskType() {
		return TaskType.ONLINE;
	}

	@Override
	protected final Object runOnline() throws AppException {
		if (coreContext.getProfile().findApplicationByPackage(packageName) == null) {
			for (FlaggedApplication app : getLaunchableApps()) {
				if (app.packageName.equals(packageName)) {
					reportAddedApps(Collections.<LHApplication>singletonList(app));
					break;
				}
			}
		}
		return null;
	}

	@Override
	protected final Object runOffline() throws AppException {
		throw new UnsupportedOperationException();
	}
}
