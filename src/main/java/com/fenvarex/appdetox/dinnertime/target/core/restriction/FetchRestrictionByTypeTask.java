package com.fenvarex.appdetox.dinnertime.target.core.restriction;

import com.fenvarex.AppException;
import com.fenvarex.appdetox.dinnertime.target.core.request.settings.ConfirmUpdatedSettingsRequest;
import com.fenvarex.appdetox.dinnertime.target.core.request.settings.ModificationFlags;
import com.fenvarex.appdetox.dinnertime.target.core.sync.DeviceContext;
import com.fenvarex.appdetox.dinnertime.target.core.task.CoreTask;
import com.fenvarex.appdetox.dinnertime.target.core.task.TaskType;

/**
 * Sends a confirm request for one restriction type and returns the server's flags. Online only:
 * runOffline throws.
 */
public final class FetchRestrictionByTypeTask extends CoreTask<ModificationFlags> {

	/**
	 * Passed to the request unchanged and not checked here.
	 */
	private int restrictionType;

	public FetchRestrictionByTypeTask(DeviceContext context, int restrictionType) {
		super(context);
		this.restrictionType = restrictionType;
	}

	@Override
	protected final int getTaskType() {
		return TaskType.ONLINE;
	}

	@Override
	protected final ModificationFlags runOnline() throws AppException {
		ModificationFlags flags = execute(new ConfirmUpdatedSettingsRequest(coreContext.getServerUrl(), coreContext.getDeviceUid(), restrictionType));
		return flags;
	}

	@Override
	protected final ModificationFlags runOffline() throws AppException {
		throw new UnsupportedOperationException();
	}
}
