/*
 * Registered by LockManager's constructor and unregistered on the STOPPED code.
 */
package com.fenvarex.appdetox.dinnertime.target.core.lock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fenvarex.appdetox.dinnertime.target.core.schedule.ScheduleType;

/**
 * Turns local report broadcasts into handleReport calls; the extra keys must match
 * buildReportIntent.
 */
final class LockReportReceiver extends BroadcastReceiver
{
	final LockManager lockManager;

	LockReportReceiver(LockManager lockManager)
	{
		super();

		this.lockManager = lockManager;
	}

	@Override
	public final void onReceive(Context context, Intent intent)
	{
		// Missing duration or pause extras read as 0L, and each report is handled under
		// LockManager's lock.
		lockManager.handleReport((ScheduleType) intent.getSerializableExtra("mode"),
			(LockStatus) intent.getSerializableExtra("status"),
			intent.getLongExtra("remainingDuration", 0L),
			intent.getLongExtra("pauseTimestamp", 0L));
	}
}
