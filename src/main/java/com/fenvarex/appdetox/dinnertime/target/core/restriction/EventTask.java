/*
 * Sends one user command event for this device to the server when online. When offline, it hands
 * the event to the device context's job queue instead. Both paths return null, because the task
 * yields no value, only a side effect.
 */
package com.fenvarex.appdetox.dinnertime.target.core.restriction;

import com.fenvarex.AppException;
import com.fenvarex.appdetox.dinnertime.common.event.Event;
import com.fenvarex.appdetox.dinnertime.target.core.request.device.SendUserCommandRequest;
import com.fenvarex.appdetox.dinnertime.target.core.b.d.restrictions.SerializableEvent;
import com.fenvarex.appdetox.dinnertime.target.core.sync.DeviceContext;
import com.fenvarex.appdetox.dinnertime.target.core.task.CoreTask;
import com.fenvarex.appdetox.dinnertime.target.core.task.TaskType;

public final class EventTask extends CoreTask<Void> {

	/**
	 * Passed on unchanged to the request or the queued job, and not checked for null here.
	 */
	private Event event;

	public EventTask(DeviceContext context, Event event) {
		super(context);
		this.event = event;
	}

	@Override
	protected final int getTaskType() {
		return TaskType.ONLINE_OR_OFFLINE;
	}

	@Override
	protected final Void runOnline() throws AppException {
		// Any result of the request is discarded, so callers learn nothing back from the server.
		execute(new SendUserCommandRequest(coreContext.getServerUrl(), coreContext.getDeviceUid(), event));
		return null;
	}

	/**
	 * Offline, the event is queued as a SerializableEvent job. When that job runs, it submits a
	 * new EventTask.
	 */
	@Override
	protected final Void runOffline() throws AppException {
		coreContext.getJobQueue().enqueue(new SerializableEvent(event));
		return null;
	}
}
