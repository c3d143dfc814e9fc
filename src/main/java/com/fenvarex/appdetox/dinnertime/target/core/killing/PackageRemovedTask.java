/*
 * Looks the package up in the store and, when it is found, reports it as removed, which sends its
 * server id and deletes its row; an unknown package is ignored.
 */
package com.fenvarex.appdetox.dinnertime.target.core.killing;

import com.fenvarex.AppException;
import com.fenvarex.appdetox.dinnertime.target.core.sync.DeviceContext;
import com.fenvarex.shared.objectmodel.LHApplication;

import java.util.Collections;

/**
 * Reports a removed package when it is stored.
 */
public final class PackageRemovedTask extends PackageTask {

	public PackageRemovedTask(DeviceContext coreContext, String packageName) {
		super(coreContext, packageName);
	}

	@Override
	protected final Object runOnline() throws AppException {
		// Only packages stored earlier have a server id to send.
		LHApplication app = coreContext.getStore().findApplicationByPackage(packageName);
		if (app != null) {
			reportRemovedApps(Collections.singletonList(app));
		}
		return null;
	}
}
