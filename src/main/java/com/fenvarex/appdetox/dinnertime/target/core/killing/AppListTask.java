/*
 * Gives subclasses the steps to sync installed applications with the server. getLaunchableApps
 * reads launcher activities from the PackageManager, excludePackages takes the difference of two
 * lists by package name, cacheIcons pairs applications with PNG icons, and reportAddedApps and
 * reportRemovedApps send the difference. Store writes come only after the server call, so when
 * execute throws, the store is left as it was. The icon map belongs to the task instance, so an
 * icon read once is reused by later reports of the same task.
 */
package com.fenvarex.appdetox.dinnertime.target.core.killing;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;

import com.fenvarex.AppException;
import com.fenvarex.appdetox.dinnertime.target.core.db.DeleteApplicationsTask;
import com.fenvarex.appdetox.dinnertime.target.core.db.RestrictionStore;
import com.fenvarex.appdetox.dinnertime.target.core.sync.DeviceContext;
import com.fenvarex.appdetox.dinnertime.target.core.sync.net.client.apps.AppWithIcon;
import com.fenvarex.appdetox.dinnertime.target.core.sync.net.client.apps.NotifyAppsInstalledRequest;
import com.fenvarex.appdetox.dinnertime.target.core.sync.net.client.apps.NotifyAppsUninstalledRequest;
import com.fenvarex.shared.objectmodel.LHApplication;
import com.fenvarex.util.IconUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Base of the tasks that compare the launchable applications with the stored ones and report the
 * differences to the server.
 */
public abstract class AppListTask extends BaseTask {

	/** Icons already read in this task, as PNG bytes by package name; null reads them again. */
	protected Map<String, byte[]> cachedIcons;

	public AppListTask(DeviceContext coreContext) {
		super(coreContext);
	}

	/**
	 * One application per package that has a launcher activity, not yet known to the server.
	 */
	protected final List<FlaggedApplication> getLaunchableApps() {
		PackageManager pm = coreContext.getContext().getPackageManager();
		// Matches every activity that appears in the launcher; apps without one are never listed.
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		List<FlaggedApplication> apps = new ArrayList<FlaggedApplication>();
		// A package with several launcher activities appears once, under the label of its first
		// activity in the order the query returns.
		Set<String> seen = new HashSet<String>();
		for (ResolveInfo info : pm.queryIntentActivities(launcher, 0)) {
			String packageName = info.activityInfo.packageName;
			if (seen.add(packageName)) {
				FlaggedApplication app = new FlaggedApplication(false);
				app.packageName = packageName;
				CharSequence label = info.loadLabel(pm);
				// A null label falls back to the package name, so name is never null.
				app.name = label != null ? label.toString() : packageName;
				app.allowed = true;
				apps.add(app);
			}
		}
		return apps;
	}

	/**
	 * The applications of from whose package is not among exclude's.
	 */
	public static List<LHApplication> excludePackages(List<? extends LHApplication> exclude,
			List<? extends LHApplication> from) {
		// Only package names are compared: from a, b, c minus exclude b gives a, c, in from's
		// order.
		Set<String> packages = new HashSet<String>();
		// A null list counts as empty on either side, and the result is always a new list.
		if (exclude != null) {
			for (LHApplication app : exclude) {
				packages.add(app.packageName);
			}
		}
		List<LHApplication> result = new ArrayList<LHApplication>();
		if (from != null) {
			for (LHApplication app : from) {
				if (!packages.contains(app.packageName)) {
					result.add(app);
				}
			}
		}
		return result;
	}

	/**
	 * Each application with its icon; an icon that cannot be read is sent empty.
	 */
	protected final List<AppWithIcon> cacheIcons(List<LHApplication> apps) {
		// Created lazily and kept for the life of the task, so repeated calls reuse icons already
		// encoded.
		if (cachedIcons == null) {
			cachedIcons = new HashMap<String, byte[]>();
		}
		List<AppWithIcon> result = new ArrayList<AppWithIcon>(apps.size());
		for (LHApplication app : apps) {
			byte[] icon = cachedIcons.get(app.packageName);
			if (icon == null) {
				Bitmap bitmap = IconUtils.getAppIcon(coreContext.getContext(), app.packageName);
				// An empty array is stored as well, so an unreadable icon is not tried again in
				// this task.
				icon = bitmap != null ? IconUtils.toPngBytes(bitmap) : new byte[0];
				cachedIcons.put(app.packageName, icon);
			}
			result.add(new AppWithIcon(app, icon));
		}
		return result;
	}

	/**
	 * Reports new applications; each one is stored under the id the server gave it, with its icon
	 * marked as sent.
	 */
	@SuppressWarnings("unchecked")
	protected final void reportAddedApps(List<LHApplication> apps) throws AppException {
		List<AppWithIcon> withIcons = cacheIcons(apps);
		// The unchecked cast expects the request's result to map package names to the ids the
		// server assigned.
		Map<String, Long> ids = (Map<String, Long>) execute(new NotifyAppsInstalledRequest(
				coreContext.getServerUrl(), coreContext.getDeviceUid(), withIcons, coreContext));
		RestrictionStore store = coreContext.getStore();
		for (LHApplication app : apps) {
			Long id = ids.get(app.packageName);
			// An app missing from that map is not saved, so the store still lacks it.
			if (id != null) {
				app.applicationId = id;
				app.iconSent = true;
				store.saveApplication(app);
			}
		}
	}

	/**
	 * Reports removed applications by their server ids, then deletes them from the store.
	 */
	protected final void reportRemovedApps(List<LHApplication> apps) throws AppException {
		// Only server ids are sent, in the order of apps, so each app must carry the id it was
		// stored with.
		List<Long> ids = new ArrayList<Long>(apps.size());
		for (LHApplication app : apps) {
			ids.add(app.applicationId);
		}
		execute(new NotifyAppsUninstalledRequest(coreContext.getServerUrl(),
				coreContext.getDeviceUid(), ids));
		RestrictionStore store = coreContext.getStore();
		try {
			// The rows are deleted in one DAO batch, and only after the server accepted the
			// removal.
			store.applicationsDao.callBatchTasks(new DeleteApplicationsTask(store, apps));
		} catch (Exception e) {
			// a failed delete leaves the rows; the next sync reports them again
		}
	}
}
