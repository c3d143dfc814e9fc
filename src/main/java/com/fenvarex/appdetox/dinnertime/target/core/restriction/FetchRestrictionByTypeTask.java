/*
 * Wraps one server request in the task framework. The online run sends the device id and a flags
 * version and hands back the ModificationFlags that the request yields.
 */
package com.fenvarex.appdetox.dinnertime.target.core.restriction;

import com.fenvarex.AppException;
import com.fenvarex.appdetox.dinnertime.target.core.request.settings.ConfirmUpdatedSettingsRequest;
import com.fenvarex.appdetox.dinnertime.target.core.request.settings.ModificationFlags;
import com.fenvarex.appdetox.dinnertime.target.core.sync.DeviceContext;
import com.fenvarex.appdetox.dinnertime.target.core.task.CoreTask;
import com.fenvarex.appdetox.dinnertime.target.core.task.TaskType;

/**
 * Confirms the settings of one flags version and returns the flags still left. Online only:
 * runOffline throws.
 */
public final class FetchRestrictionByTypeTask extends CoreTask<ModificationFlags> {

	/**
	 * Set once in the constructor and sent unchanged, and the task does not check its range.
	 */
	private int flagsVersion;

	public FetchRestrictionByTypeTask(DeviceContext context, int flagsVersion) {
		super(context);
		this.flagsVersion = flagsVersion;
	}

	@Override
	protected final int getTaskType() {
		return TaskType.ONLINE;
	}

	@Override
	protected final ModificationFlags runOnline() throws AppException {
		return execute(new ConfirmUpdatedSettingsRequest(coreContext.getServerUrl(), coreContext.getDeviceUid(), flagsVersion));
	}

	/**
	 * Throwing rather than returning null means an offline run ends in an exception and never in a
	 * null result.
	 */
	@Override
	protected final ModificationFlags runOffline() throws AppException {
		throw new UnsupportedOperationException();
	}
}
