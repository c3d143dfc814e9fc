/*
 * Carries the mode that LockManager.parseReportIntent recovers from a report intent.
 */
package com.fenvarex.appdetox.dinnertime.target.core.lock;

import com.fenvarex.appdetox.dinnertime.target.core.schedule.ScheduleType;

public final class LockReport
{
	public ScheduleType mode;

	public LockReport(ScheduleType mode)
	{
		this.mode = mode;
	}
}
