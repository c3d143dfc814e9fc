/*
 * Runs online or offline as the task framework chooses. Online, it fetches the
 * ApplicationRestrictions list, removes repeated package names while keeping the first, saves the
 * rest in one batch and returns their applications in server order. Offline, it returns every
 * application in the store. Both paths return a list of LHApplication typed as Object.
 */
package com.fenvarex.appdetox.dinnertime.target.core.killing;

import com.fenvarex.AppException;
import com.fenvarex.appdetox.dinnertime.target.core.db.RestrictionStore;
import com.fenvarex.appdetox.dinnertime.target.core.db.SaveRestrictionsTask;
import com.fenvarex.appdetox.dinnertime.target.core.sync.DeviceContext;
import com.fenvarex.appdetox.dinnertime.target.core.sync.net.client.apps.ApplicationRestrictions;
import com.fenvarex.appdetox.dinnertime.target.core.sync.net.client.apps.ListConsolidatedRequest;
import com.fenvarex.appdetox.dinnertime.target.core.task.ConnectedTask;
import com.fenvarex.appdetox.dinnertime.target.core.task.TaskType;
import com.fenvarex.shared.objectmodel.LHApplication;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Fetches the consolidated restriction list from the server, stores it and returns its
 * applications. Offline, it returns the stored list.
 */
public final class FetchConsolidatedRestrictionsTask extends ConnectedTask<Object> {
	public FetchConsolidatedRestrictionsTask(DeviceContext coreContext) {
		super(coreContext);
	}

	@Override
	protected final int getTaskType() {
		// Lets the framework pick runOnline or runOffline, so both paths must be able to answer.
		return TaskType.ONLINE_OR_OFFLINE;
	}

	@Override
	protected final Object runOnline() throws AppException {
		List<ApplicationRestrictions> apps = execute(new ListConsolidatedRequest(
				coreContext.getServerUrl(), coreContext.getDeviceUid()));
		
		RestrictionStore store = coreContext.getStore();
		
		Set<String> packages = new HashSet<String>();
		// Keeps the first entry for each package name and removes later duplicates in place. The
		// saved batch and the returned list then hold one entry per package.
		for (Iterator<ApplicationRestrictions> it = apps.iterator(); it.hasNext();){
			// Each entry must carry an application; a null one throws here and fails the task.
			String packageName = it.next().application.packageName;
			if (packages.contains(packageName)) {
				// For packages a, b, a, c, the second a is removed here, leaving a, b, c; removing
				// through the iterator avoids a ConcurrentModificationException.
				it.remove();
			} else {
				packages.add(packageName);
			}
		}
		
		// The returned list does not depend on whether the local store was updated.
		try {
			store.applicationsDao.callBatchTasks(new SaveRestrictionsTask(store, apps));
		} catch (Exception e) {
			// a failed batch save is ignored
		}
		
		// Sized to the deduplicated list. The order follows the server response.
		List<LHApplication> applications = new ArrayList<LHApplication>(apps.size());
		for (ApplicationRestrictions ar : apps){
			applications.add(ar.application);
		}
		
		return applications;
	}

	@Override
	protected final Object runOffline() throws AppException {
		RestrictionStore store = coreContext.getStore();
		// The offline list comes straight from the store, with no deduplication step.
		return store.getAllApplications();
	}
}
