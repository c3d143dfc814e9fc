package com.fenvarex.appdetox.dinnertime.target.core.restriction;

import com.j256.ormlite.stmt.UpdateBuilder;
import com.fenvarex.AppException;
import com.fenvarex.appdetox.dinnertime.target.core.db.RestrictionStore;
import com.fenvarex.appdetox.dinnertime.target.core.request.device.GetBedTimeRequest;
import com.fenvarex.appdetox.dinnertime.target.core.request.device.GetSchoolTimeRequest;
import com.fenvarex.appdetox.dinnertime.target.core.request.device.UsageRestrictionRequest;
import com.fenvarex.appdetox.dinnertime.target.core.schedule.ScheduleType;
import com.fenvarex.appdetox.dinnertime.target.core.sync.DeviceContext;
import com.fenvarex.appdetox.dinnertime.target.core.task.ContextTask;
import com.fenvarex.appdetox.dinnertime.target.core.task.TaskType;
import com.fenvarex.shared.objectmodel.LHTimePeriodUsageRestriction;

import java.sql.SQLException;

public final class SaveTimePeriodTask extends ContextTask<Void> {

	private LHTimePeriodUsageRestriction.Type type;

	public SaveTimePeriodTask(DeviceContext context, LHTimePeriodUsageRestriction.Type type) {
		super(context);
		this.type = type;
	}

	/**
	 * Fetches the school-time or bed-time period; a bed-time period also shows the bed-time on or
	 * off notice. It then writes the start and end times into the row of that type, and inserts
	 * the row if no row matched.
	 */
	private Void saveTimePeriodRestriction() throws AppException {
		UsageRestrictionRequest<LHTimePeriodUsageRestriction> request;
		// A null type throws NullPointerException here. Any other unknown type fails before a
		// request is made.
		switch (type) {
			case SCHOOL_TIME:
				request = new GetSchoolTimeRequest(coreContext.getServerUrl(), coreContext.getDeviceUid());
				break;
			case BED_TIME:
				request = new GetBedTimeRequest(coreContext.getServerUrl(), coreContext.getDeviceUid());
				break;
			default:
				throw new AppException("Incorrect time-period restriction type");
		}
		LHTimePeriodUsageRestriction timePeriodRestriction = execute(request);
		// Both times 0 means no period is set. For example, 0 and 0 turn the schedule off, while 0
		// and 420 keep it on.
		boolean scheduleOn = !(timePeriodRestriction.startTime == 0 && timePeriodRestriction.endTime == 0);
		if (type == LHTimePeriodUsageRestriction.Type.BED_TIME) {
			coreContext.getLockManager().notifyRestriction(ScheduleType.BED_TIME, scheduleOn);
		}
		RestrictionStore store = coreContext.getStore();
		// Database errors are swallowed, so the stored period may stay unchanged while the
		// bed-time notice has already been shown.
		try {
			UpdateBuilder<LHTimePeriodUsageRestriction, Long> builder =
					store.timePeriodDao.updateBuilder();
			builder.updateColumnValue("start_time", timePeriodRestriction.startTime);
			builder.updateColumnValue("end_time", timePeriodRestriction.endTime).
					where().eq("type", timePeriodRestriction.type);
			int update = builder.update(); // executes the update
			// No row of this type exists yet, so the fetched object is saved as a new row.
			if (update == 0) {
				RestrictionStore.saveOrUpdate(store.timePeriodDao, timePeriodRestriction);
			}
		} catch (SQLException e) {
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
		return saveTimePeriodRestriction();
	}

	@Override
	protected final Void runOffline() throws AppException {
		return null;
	}
}
