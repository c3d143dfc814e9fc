/*
 * Skips a package already in the store. Otherwise it looks the package up among the launchable
 * apps and reports that single app, which then saves it under its server id. A package without a
 * launcher activity is never reported.
 */
package com.fenvarex.appdetox.dinnertime.target.core.killing;

import com.fenvarex.AppException;
import com.fenvarex.appdetox.dinnertime.target.core.sync.DeviceContext;
import com.fenvarex.shared.objectmodel.LHApplication;

import java.util.Collections;

/**
 * Reports a newly installed package when it is launchable and not stored yet.
 */
public final class PackageAddedTask extends PackageTask {

	public PackageAddedTask(DeviceContext coreContext, String packageName) {
		super(coreContext, packageName);
	}

	@Override
	protected final Object runOnline() throws AppException {
		if (coreContext.getStore().findApplicationByPackage(packageName) == null) {
			for (FlaggedApplication app : getLaunchableApps()) {
				if (app.packageName.equals(packageName)) {
					reportAddedApps(Collections.<LHApplication>singletonList(app));
					// A package appears at most once in that list, so stopping at the first match
					// loses nothing.
					break;
				}
			}
		}
		return null;
	}
}
