/*
 * Stores a device event as a queued job and rebuilds it later. write puts the event's type and
 * value into JSON under "name" and "parameters", read turns those fields back into an event
 * object, and execute hands the event to the context's executor as an EventTask. The no-argument
 * constructor leaves the event null, so a job built that way needs read before execute.
 */
package com.fenvarex.appdetox.dinnertime.target.core.b.d.restrictions;

import com.fenvarex.AppException;
import com.fenvarex.appdetox.dinnertime.common.event.DateTimeChangeType;
import com.fenvarex.appdetox.dinnertime.common.event.DateTimeChangedEvent;
import com.fenvarex.appdetox.dinnertime.common.event.DeviceAdminDisabledEvent;
import com.fenvarex.appdetox.dinnertime.common.event.DeviceBootEvent;
import com.fenvarex.appdetox.dinnertime.common.event.Event;
import com.fenvarex.appdetox.dinnertime.target.core.restriction.EventTask;
import com.fenvarex.appdetox.dinnertime.target.core.sync.job.JobBase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Queued jobs are stored under their class's full name, so this class keeps its package.
 */
public final class SerializableEvent extends JobBase {

	private Event event;

	public SerializableEvent() {

	}

	public SerializableEvent(Event event) {
		this.event = event;
	}

	@Override
	public final int write(JSONObject jsonObject) throws JSONException {
		// event must already be set here, and each of the two fields is written only when it is
		// non-null.
		if (event.type != null)
			jsonObject.put("name", event.type);
		if (event.value != null)
			jsonObject.put("parameters", event.value);
		return 1;
	}

	@Override
	public final void execute() throws AppException {
		context.getExecutor().executeTask(new EventTask(context, event));
	}

	@Override
	public final void read(JSONObject jsonObject) throws JSONException {
		String type = jsonObject.has("name") ?
				jsonObject.getString("name") : null;

		String parameters = jsonObject.has("parameters") ?
				jsonObject.getString("parameters") : null;

		Event result = null;
		// Only three names are recognised, and any other or missing name leaves event null.
		if ("dateTimeChanged".equals(type)) {
			// Enum.valueOf throws when parameters is null or names no constant.
			DateTimeChangeType dateTimeType = DateTimeChangeType.valueOf(parameters);
			result = new DateTimeChangedEvent(dateTimeType);
		} else if ("deviceAdminDisabled".equals(type)) {
			result = new DeviceAdminDisabledEvent();
		} else if ("deviceBootEvent".equals(type)) {
			result = new DeviceBootEvent();
		}
		this.event = result;
	}
}
