/*
 * Base for trackers that recompute a LockLevel on each update call from the elapsed-realtime span
 * since the previous call. update passes the previous and current clock readings to computeState,
 * stores the result and returns the before-and-after pair.
 */
package com.fenvarex.appdetox.dinnertime.target.core.lock;

import android.os.SystemClock;

import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class LockStateTracker
{
	private LockLevel state;
	private long lastElapsedTime;

	protected LockStateTracker(LockLevel state, long elapsedTime)
	{
		this.state = state;
		lastElapsedTime = elapsedTime;
	}

	public static String currentDate()
	{
		// Uses the default locale and time zone, with a new formatter made on each call.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		return dateFormat.format(new Date());
	}

	public abstract boolean isActive();
	protected abstract LockLevel computeState(long previousTime, long currentTime);

	public final LockStateChange update()
	{
		long currentTime = SystemClock.elapsedRealtime();
		LockLevel currentState = computeState(lastElapsedTime, currentTime);
		LockStateChange stateChange = new LockStateChange(state, currentState);

		lastElapsedTime = currentTime;
		state = currentState;

		return stateChange;
	}
}
