/*
 * Asks the server at the current URL for a preferred API URL and returns it, or null when the
 * server gives none.
 */
package com.fenvarex.appdetox.dinnertime.target.core.settings;

import android.text.TextUtils;

import com.fenvarex.AppException;
import com.fenvarex.appdetox.dinnertime.target.core.api.request.GetPreferredApiUrlRequest;
import com.fenvarex.appdetox.dinnertime.target.core.sync.DeviceContext;
import com.fenvarex.appdetox.dinnertime.target.core.task.CoreTask;
import com.fenvarex.appdetox.dinnertime.target.core.task.TaskType;

public class ReadStringTask extends CoreTask<String> {

	private static final String logTag = ReadStringTask.class.getName();

	public ReadStringTask(DeviceContext context) {
		super(context);
	}

	@Override
	protected final int getTaskType() {
		return TaskType.ONLINE;
	}

	@Override
	protected final String runOnline() throws AppException {
		String serviceUrl = execute(new GetPreferredApiUrlRequest(coreContext.getServerUrl()));
		// Empty and null replies both become null, so callers need only a null check.
		if (TextUtils.isEmpty(serviceUrl)) {
			serviceUrl = null;
		}
		return serviceUrl;
	}

	/**
	 * An offline run throws UnsupportedOperationException, so this task gives a result only when
	 * online.
	 */
	@Override
	protected final String runOffline() throws AppException {
		throw new UnsupportedOperationException();
	}
}
