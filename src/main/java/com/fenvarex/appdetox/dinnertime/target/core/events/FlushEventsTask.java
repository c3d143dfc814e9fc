/*
 * Saves incoming client events to the local event table and, when online, sends every stored event
 * to the server and deletes what was sent. Both run modes store first, so events outlast a skipped
 * or failed upload. Only the online path uploads, and only while it holds the process-wide flag
 * from SingleRunTask.
 */
package com.fenvarex.appdetox.dinnertime.target.core.events;

import com.fenvarex.AppException;
import com.fenvarex.appdetox.dinnertime.target.core.db.RestrictionStore;
import com.fenvarex.appdetox.dinnertime.target.core.db.DeleteEventsTask;
import com.fenvarex.appdetox.dinnertime.target.core.request.settings.ReportEventsRequest;
import com.fenvarex.appdetox.dinnertime.target.core.sync.DeviceContext;
import com.fenvarex.appdetox.dinnertime.target.core.task.TaskType;
import com.fenvarex.shared.objectmodel.LHEvent;
import com.fenvarex.shared.parcel.ClientEvent;

import java.util.List;

public final class FlushEventsTask extends SingleRunTask {

	private List<ClientEvent> events;

	public FlushEventsTask(DeviceContext context, List<ClientEvent> events) {
		super(context);
		this.events = events;
	}

	private Void flushEvents() throws AppException {
		convertEvents();
		// If another SingleRunTask holds the flag, the upload is skipped and the events just
		// stored wait for a later run.
		if (tryAcquire()) {
			try {
				RestrictionStore store = coreContext.getStore();
				List<LHEvent> events = store.getAllEvents();
				// The list is read again after each delete, so events added meanwhile are sent
				// too, and the loop ends once the read is empty or null. An exception from the
				// report request leaves the batch stored and is passed up after release.
				while (events != null && events.size() > 0){
					execute(new ReportEventsRequest(coreContext.getServerUrl(), coreContext.getDeviceUid(), events));
					try {
						store.eventsDao.callBatchTasks(new DeleteEventsTask(store, events));
					} catch (Exception e) {
						// The events stay stored for a later flush; sending them again now would
						// never end.
						break;
					}
					events = store.getAllEvents();
				}
			} finally {
				 release();
			}
		}
		return null;
	}

	private void convertEvents() {
		if (events != null) {
			RestrictionStore store = coreContext.getStore();
			for (ClientEvent event : events) {
				LHEvent newEvent = new LHEvent();
				newEvent.params = event.parameters;
				newEvent.timestamp = event.gmtTimestamp;
				newEvent.type = event.type.wireName;
				RestrictionStore.saveOrUpdate(store.eventsDao, newEvent);
			}
			// Clearing the list keeps a second call on this task from saving the same events
			// twice.
			events = null;
		}
	}

	@Override
	protected final int getTaskType() {
		return TaskType.ONLINE_OR_OFFLINE;
	}

	@Override
	protected final Void runOnline() throws AppException {
		return flushEvents();
	}

	@Override
	protected final Void runOffline() throws AppException {
		convertEvents();
		return null;
	}
}
