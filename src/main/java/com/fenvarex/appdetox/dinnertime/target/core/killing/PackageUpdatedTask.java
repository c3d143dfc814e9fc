/*
 * For a stored package, reads its icon and sends it to the server with the stored app and a
 * system-package flag, then saves the application the server returns with its icon marked as sent.
 * Packages that are not stored are ignored.
 */
package com.fenvarex.appdetox.dinnertime.target.core.killing;

import com.fenvarex.AppException;
import com.fenvarex.appdetox.dinnertime.target.core.sync.DeviceContext;
import com.fenvarex.appdetox.dinnertime.target.core.sync.net.client.apps.AppWithIcon;
import com.fenvarex.appdetox.dinnertime.target.core.sync.net.client.apps.NotifyAppUpdatedRequest;
import com.fenvarex.shared.objectmodel.LHApplication;

import java.util.Collections;

/**
 * Reports an updated package with its icon when it is stored.
 */
public final class PackageUpdatedTask extends PackageTask {

	public PackageUpdatedTask(DeviceContext coreContext, String packageName) {
		super(coreContext, packageName);
	}

	@Override
	protected final Object runOnline() throws AppException {
		LHApplication app = coreContext.getStore().findApplicationByPackage(packageName);
		if (app != null) {
			// cacheIcons returns one entry per input, in order, so index 0 is this app.
			AppWithIcon withIcon = cacheIcons(Collections.singletonList(app)).get(0);
			LHApplication updated = execute(new NotifyAppUpdatedRequest(
					coreContext.getServerUrl(), coreContext.getDeviceUid(), withIcon,
					coreContext.isSystemPackage(packageName)));
			// The server's copy replaces the stored one, with iconSent set because the icon just
			// went with the request.
			updated.iconSent = true;
			coreContext.getStore().saveApplication(updated);
		}
		return null;
	}
}
