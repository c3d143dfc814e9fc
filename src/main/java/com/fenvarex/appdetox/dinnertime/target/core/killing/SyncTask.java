/*
 * Online task that reconciles the device's launchable apps with the stored application list and
 * reports differences to the server. Two excludePackages calls with swapped arguments produce the
 * added and removed lists; removed apps are reported before added ones, then each stored app whose
 * icon is not yet sent is pushed with its icon and saved back. It returns false when there is
 * nothing to do and true otherwise.
 */
package com.fenvarex.appdetox.dinnertime.target.core.killing;

import com.fenvarex.AppException;
import com.fenvarex.appdetox.dinnertime.target.core.db.RestrictionStore;
import com.fenvarex.appdetox.dinnertime.target.core.sync.DeviceContext;
import com.fenvarex.appdetox.dinnertime.target.core.sync.net.client.apps.AppWithIcon;
import com.fenvarex.appdetox.dinnertime.target.core.sync.net.client.apps.NotifyAppUpdatedRequest;
import com.fenvarex.appdetox.dinnertime.target.core.task.TaskType;
import com.fenvarex.shared.objectmodel.LHApplication;

import java.util.List;

/**
 * Task for synchronizing the application list of the device with the server.
 */
public class SyncTask extends AppListTask {

	private static final String logTag = SyncTask.class.getName();

	public SyncTask(DeviceContext coreContext) {
		super(coreContext);
	}

	@Override
	protected final int getTaskType() {
		return TaskType.ONLINE;
	}

	@Override
	protected final Object runOnline() throws AppException {
		RestrictionStore store = coreContext.getStore();

		List<LHApplication> databaseApps = store.getAllApplications();

		// calculate added and removed applications
		List<LHApplication> addedApplications = null;
		List<LHApplication> removedApplications = null;

		List<FlaggedApplication> deviceApps = getLaunchableApps();
		addedApplications = excludePackages(databaseApps, deviceApps);
		removedApplications = excludePackages(deviceApps, databaseApps);

		List<LHApplication> notSentApplications = store.getApplicationsNotSentIcon();
		
		// Both excludePackages results must be non-null; only notSentApplications may be null.
		boolean hasAdded = addedApplications.size() > 0;
		boolean hasRemoved = removedApplications.size() > 0;
		boolean hasUpdated = notSentApplications != null
				&& notSentApplications.size() > 0;
		boolean hasChanges = hasAdded || hasRemoved || hasUpdated;

		if (!hasChanges) {
			return false;
		}

		if (hasRemoved) {
			reportRemovedApps(removedApplications);
		}

		if (hasAdded) {
			reportAddedApps(addedApplications);
		}

		// sync old apps
		if (notSentApplications != null && notSentApplications.size() > 0) {
			cachedIcons = null;
			List<AppWithIcon> appWithIcons = cacheIcons(notSentApplications);
			store = coreContext.getStore();

			for (AppWithIcon appWithIcon : appWithIcons) {
				// Each request also states whether the package is a system package; if execute
				// throws, the remaining apps are never saved with iconSent set.
				LHApplication application = execute(new NotifyAppUpdatedRequest(
						coreContext.getServerUrl(), coreContext
								.getDeviceUid(), appWithIcon, coreContext
								.isSystemPackage(appWithIcon.application.packageName)));
				
				// The application returned by the server, not the local one, is flagged and saved,
				// so the store keeps the server's copy with iconSent set.
				application.iconSent = true;
				store.saveApplication(application);
			}
		}

		return true;
	}

	@Override
	protected final Object runOffline() throws AppException {
		throw new UnsupportedOperationException();
	}
}
