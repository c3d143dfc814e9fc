/*
 * Downloads the device's usage restrictions as a JSON string and stores it in the global
 * restrictions row, creating that row when none is found.
 */
package com.fenvarex.appdetox.dinnertime.target.core.restriction;

import com.fenvarex.AppException;
import com.fenvarex.appdetox.dinnertime.target.core.db.RestrictionStore;
import com.fenvarex.appdetox.dinnertime.target.core.request.device.GetUsageRestrictionsRequest;
import com.fenvarex.appdetox.dinnertime.target.core.sync.DeviceContext;
import com.fenvarex.appdetox.dinnertime.target.core.task.ContextTask;
import com.fenvarex.appdetox.dinnertime.target.core.task.TaskType;
import com.fenvarex.shared.objectmodel.LHUsageTimeRestrictions;

public final class SaveUsageRestrictionsTask extends ContextTask<Void> {

	public SaveUsageRestrictionsTask(DeviceContext context) {
		super(context);
	}

	private Void saveUsageRestrictions() throws AppException {
		// A failed request throws AppException out of the task before the store is touched.
		String usageRestrictions = execute(new GetUsageRestrictionsRequest(coreContext.getServerUrl(), coreContext.getDeviceUid()));
		RestrictionStore store = coreContext.getStore();
		try {
			LHUsageTimeRestrictions global = store.findGlobalRestrictions();
			if (global == null) {
				global = new LHUsageTimeRestrictions();
			}
			// Both fields are overwritten whether the row was found or newly created, and the JSON
			// is kept exactly as received without parsing.
			global.application = null;
			global.usageRestrictionsJSON = usageRestrictions;
			RestrictionStore.saveOrUpdate(store.restrictionsDao, global);
		} catch (Exception e) {
			// ignored
		}
		return null;
	}

	@Override
	protected final int getTaskType() {
		return TaskType.ONLINE;
	}

	@Override
	protected final Void runOnline() throws AppException {
		return saveUsageRestrictions();
	}

	@Override
	protected final Void runOffline() throws AppException {
		return null;
	}
}
