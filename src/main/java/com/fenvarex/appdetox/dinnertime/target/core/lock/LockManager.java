/*
 * Tracks which schedule mode currently restricts the device, and starts or stops the matching
 * lock. With enhanced locks it drives LockService directly; otherwise it opens a blocking activity
 * and later sends a local lockControlAction broadcast to stop it. Progress comes back as
 * lockReportAction broadcasts, which LockReportReceiver passes to handleReport, and lifecycle
 * codes arrive through onStateChanged. The mode and remaining time for dinner time and take a
 * break are saved in default shared preferences so that LOADED can resume them. Mode changes are
 * also pushed to the server as a break state.
 */
package com.fenvarex.appdetox.dinnertime.target.core.lock;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.fenvarex.AppException;
import com.fenvarex.appdetox.dinnertime.R;
import com.fenvarex.appdetox.dinnertime.target.core.AlertKind;
import com.fenvarex.appdetox.dinnertime.target.core.CoreManager;
import com.fenvarex.appdetox.dinnertime.target.core.StateListener;
import com.fenvarex.appdetox.dinnertime.target.core.android.LockService;
import com.fenvarex.appdetox.dinnertime.target.core.sync.DeviceContext;
import com.fenvarex.appdetox.dinnertime.target.core.request.device.RegistrationUpdate;
import com.fenvarex.appdetox.dinnertime.target.core.schedule.ScheduleType;
import com.fenvarex.appdetox.dinnertime.target.core.task.request.PushStateTask;
import com.fenvarex.appdetox.dinnertime.target.ui.activity.block.BlockDeviceActivity;
import com.fenvarex.appdetox.dinnertime.target.ui.activity.block.TakeABreakActivity;
import com.fenvarex.shared.objectmodel.LHApplication;

public final class LockManager implements StateListener
{
	private final static String logTag = LockManager.class.getName();

	public final static String lockControlAction = LockManager.class.getName() + ".LockControlMessage";
	public final static String lockReportAction = LockManager.class.getName() + ".LockReportMessage";

	private final SharedPreferences preferences;
	private final LockReportReceiver reportReceiver;
	private final LocalBroadcastManager broadcastManager;

	private final CoreManager core;
	final DeviceContext appContext;

	/**
	 * These are volatile because onStateChanged reads and writes them without holding the lock; -1
	 * marks a value that is not yet set.
	 */
	public volatile ScheduleType currentMode = null;
	public volatile long remainingTime = -1L;
	public volatile long pauseTimestamp = -1L;

	public LockManager(DeviceContext appContext, CoreManager core)
	{
		this.appContext = appContext;
		this.core = core;

		broadcastManager = LocalBroadcastManager.getInstance(appContext.getContext());
		reportReceiver = new LockReportReceiver(this);
		preferences = PreferenceManager.getDefaultSharedPreferences(appContext.getContext());

		// Registered once here; onStateChanged(STOPPED) removes the registration.
		broadcastManager.registerReceiver(reportReceiver, new IntentFilter(lockReportAction));
	}

	/**
	 * These keys must match what LockReportReceiver reads; activityName is written but never read
	 * there.
	 */
	public final static Intent buildReportIntent(ScheduleType mode,
		LockStatus status, long remainingDuration, long pauseTimestamp,
		String activityName)
	{
		Intent reportIntent = new Intent(lockReportAction);
		reportIntent.putExtra("mode", mode);
		reportIntent.putExtra("status", status);
		reportIntent.putExtra("remainingDuration", remainingDuration);
		reportIntent.putExtra("pauseTimestamp", pauseTimestamp);
		reportIntent.putExtra("activityName", activityName);
		return reportIntent;
	}

	/**
	 * Only the mode is recovered; status and times stay in the intent.
	 */
	public final static LockReport parseReportIntent(Intent reportIntent)
	{
		return new LockReport((ScheduleType) reportIntent.getSerializableExtra("mode"));
	}

	/**
	 * Reports for any mode other than the current one are dropped, so a stale lock cannot change
	 * state. A null status throws NullPointerException at the switch.
	 */
	synchronized final void handleReport(ScheduleType mode, LockStatus status,
		long remainingDuration, long pauseTimestamp)
	{
		if (mode != currentMode) return;

		switch (status)
		{
		case RESUMED:
			this.remainingTime = remainingDuration;
			this.pauseTimestamp = pauseTimestamp;
			break;

		// There is no break here, so PAUSED also runs the TIME_UPDATED block and saves state a
		// second time for dinner time and take a break.
		case PAUSED:
			this.remainingTime = remainingDuration;
			this.pauseTimestamp = pauseTimestamp;
			persistState();
		case TIME_UPDATED:
			if (mode == ScheduleType.DINNER_TIME
				|| mode == ScheduleType.TAKE_A_BREAK)
			{
				this.remainingTime = remainingDuration;
				persistState();
			}
			break;

		// State is saved first, then stopModes clears the mode and its saved keys.
		case TIME_IS_OVER:
			persistState();
			stopModes(mode);
			break;
		}
	}

	private boolean isCurrentMode(ScheduleType mode)
	{
		return (currentMode != null && currentMode == mode);
	}

	/**
	 * Only dinner time and take a break are saved. NONE or null clears the keys, and any other
	 * mode, such as BED_TIME, leaves them as they were.
	 */
	private void persistState()
	{
		if (currentMode == ScheduleType.DINNER_TIME
			|| currentMode == ScheduleType.TAKE_A_BREAK)
		{
			preferences.edit().putString("last_take_a_break_state", currentMode.name()).commit();
			preferences.edit().putLong("last_take_a_break_time", remainingTime).commit();

		} else if (currentMode == ScheduleType.NONE
			|| currentMode == null)
		{
			preferences.edit().putString("last_take_a_break_state", null).commit();
			preferences.edit().putLong("last_take_a_break_time", 0L).commit();
		}
	}

    private void pushBreakState(ScheduleType breakState)
    {
		try
		{
			// State is saved locally before the push task is queued. If queueing throws
			// AppException, nothing is pushed.
			RegistrationUpdate update = new RegistrationUpdate();
			update.breakState = breakState;

			persistState();

			appContext.getExecutor().executeTask(new PushStateTask(appContext, update));
		}
		catch (AppException error)
		{
		}
    }

	/**
	 * The higher value wins in setMode: dinner time and take a break are 2, bed time is 1, and
	 * null and other modes are 0. Example: during DINNER_TIME (2), a BED_TIME request fails the
	 * test 2 <= 1 and is ignored.
	 */
	private static int getPriority(ScheduleType mode)
	{
		if (mode == null) return 0;

		switch (mode)
		{
		case DINNER_TIME:
		case TAKE_A_BREAK:
			return 2;

		case BED_TIME:
			return 1;

		default:
			return 0;
		}
	}

	public final synchronized ScheduleType getMode()
	{
		return currentMode;
	}

	/**
	 * Starts the lock for mode and records it through restore. Returns the started mode, or null
	 * when nothing started.
	 */
	public final ScheduleType startMode(ScheduleType mode, long duration,
		long pauseTimestamp)
	{
		ScheduleType startedMode = null;

		if (core.scheduleManager.hasEnhancedLocks())
		{
			Context c = appContext.getContext();

			// Shortens the duration by the time spent paused. Example: 600000 ms, paused at
			// elapsed 1000000 and now at 1060000, gives 540000.
			if (pauseTimestamp > 0)
				duration = duration - (android.os.SystemClock.elapsedRealtime() - pauseTimestamp);

			// NONE is recorded as the mode without starting the service.
			if (mode != ScheduleType.NONE)
			{
				appContext.goHome();
				LockService.start(c, mode, duration);
			}

			startedMode = mode;
		}
		else if (mode != null)
		{
			switch (mode)
			{
			case TAKE_A_BREAK:
			case DINNER_TIME:
				// In this branch a zero or negative duration starts nothing, so setMode(mode),
				// which passes a duration of 0, leaves the mode null for these two modes.
				if (duration > 0L)
				{
					TakeABreakActivity.start(appContext.getContext(), duration, pauseTimestamp, mode);
					startedMode = mode;
				}
				break;

			case BED_TIME:
				BlockDeviceActivity.start(appContext.getContext(), mode);
				startedMode = mode;
				break;
			}
		}

		// This runs even when nothing started, and then sets currentMode to null.
		restore(startedMode, duration, pauseTimestamp);

		return startedMode;
	}

	@Override
	public final void onStateChanged(int code)
	{
		switch (code)
		{
		// Restarts the current lock with the saved remaining time; on the enhanced path, startMode
		// subtracts the time elapsed since the timestamp recorded under PAUSED.
		case AlertKind.RESUMED:
			if (currentMode != null)
				startMode(currentMode, remainingTime, pauseTimestamp);
			break;

		case AlertKind.PAUSED:
			pauseTimestamp = android.os.SystemClock.elapsedRealtime();
			break;

		case AlertKind.STOPPED:
			persistState();
			// After this, lock reports no longer reach handleReport.
			broadcastManager.unregisterReceiver(reportReceiver);
			break;

		case AlertKind.LOADED:
			/* Восстановление состояния модуля и его начальная настройка */
			String lastState = preferences.getString("last_take_a_break_state", null);
			if (lastState != null)
				currentMode = ScheduleType.fromString(lastState);
			else currentMode = null;

			if (currentMode == ScheduleType.DINNER_TIME
				|| currentMode == ScheduleType.TAKE_A_BREAK)
			{
				// The time the app was down is taken off. Example: 900000 ms saved and a shutdown
				// 300000 ms ago leave 600000, which is restarted with a pause timestamp of 0 so
				// startMode subtracts nothing more.
				remainingTime = preferences.getLong("last_take_a_break_time", remainingTime);

				remainingTime = remainingTime - (System.currentTimeMillis() - appContext.getShutdownTimestamp());
				if (remainingTime > 0L)
					startMode(currentMode, remainingTime, 0L);
				else
				{
					// The time has run out, so the value is clamped to 0 and the mode is stopped,
					// which also clears the saved state.
					remainingTime = 0L;
					if (isCurrentMode(ScheduleType.DINNER_TIME)
						|| isCurrentMode(ScheduleType.TAKE_A_BREAK))
					{
						stopModes(currentMode);
					}
				}
			}

			// Reports the loaded mode, or NONE, to the server.
			pushBreakState(currentMode != null ? currentMode : ScheduleType.NONE);
			break;
		}
	}

	/**
	 * Ignores a request for the current mode; otherwise starts mode with a duration of 0.
	 */
	public final synchronized void setMode(ScheduleType mode)
	{
		if (currentMode == mode)
			return;

		setMode(mode, 0);
	}

	public final synchronized void setMode(ScheduleType mode, long duration)
	{
		// A null current mode has priority 0, so any request passes.
		if (getPriority(currentMode) <= getPriority(mode))
		{
			// Staying in the same mode, or swapping between dinner time and take a break, keeps
			// the running lock; any other change stops it first.
			boolean transition = (currentMode == mode
				|| (currentMode == ScheduleType.DINNER_TIME
					&& mode == ScheduleType.TAKE_A_BREAK)
				|| (currentMode == ScheduleType.TAKE_A_BREAK
					&& mode == ScheduleType.DINNER_TIME));

			/* вертимся в режиме и не переключаемся бесцельно */
			if (!transition)
				sendLockControl(currentMode, false);

			// Starts the lock when the current mode is marked active or differs from the requested
			// one. remainingTime takes the requested duration, not the pause-adjusted one.
			if ((currentMode != null && currentMode.active)
				|| !isCurrentMode(mode))
			{
				currentMode = startMode(mode, duration, -1L);
				remainingTime = duration;
			}

			persistState();
		}
	}

	/**
	 * Enhanced locks, or a forced call, stop LockService. Otherwise a lockControlAction broadcast
	 * carries the mode to whatever listens for that action.
	 */
	public final void sendLockControl(ScheduleType mode, boolean forced)
	{
		if (core.scheduleManager.hasEnhancedLocks() || forced)
			LockService.stop(appContext.getContext());
		else
		{
			Intent lockControlMessage = new Intent(lockControlAction);
			lockControlMessage.putExtra("mode", mode);
			broadcastManager.sendBroadcast(lockControlMessage);
		}
	}

	/**
	 * Does nothing unless currentMode is one of modes. Order matters: pushBreakState saves state
	 * while the old mode is still set, then clearing currentMode and saving again removes the
	 * saved keys.
	 */
	public final synchronized void stopModes(ScheduleType... modes)
	{
		boolean ours = false;

		for (ScheduleType mode: modes)
		{
			if (currentMode == mode)
			{
				ours = true;
				break;
			}
		}

		if (!ours) return;

		notifyRestriction(currentMode, false);

		sendLockControl(currentMode, false);

		pushBreakState(ScheduleType.NONE);

		currentMode = null;
		persistState();
	}

	/**
	 * Returns true when the top app was handled here, even if it is exempt. It returns false only
	 * when an app is on top and the effective mode is null or NONE.
	 */
	public final synchronized boolean applyRestriction(LHApplication topApp,
		boolean systemApp, ScheduleType bedTimeOverride)
	{
		boolean ignored = false;

		// force is true when the override names the current mode, including when both are null; a
		// null override then defaults to the current mode.
		boolean force = (bedTimeOverride == currentMode);
		if (bedTimeOverride == null) bedTimeOverride = currentMode;

		if (topApp == null && force)
		{
			ignored = true;
		}
		else if (topApp == null)
		{
			// With no app on top, the mode is applied again with the remaining time.
			setMode(bedTimeOverride, remainingTime);
			ignored = true;
		}
		else if (bedTimeOverride != null && bedTimeOverride != ScheduleType.NONE)
		{
			/* clock apps may stay usable during bed time */
			if ((bedTimeOverride == ScheduleType.BED_TIME
				&& systemApp && topApp.packageName.toLowerCase().contains("clock"))
				|| topApp.inDoNotBlockList)
				ignored = true;

			if (!ignored)
			{
				// In the forced case the lock restarts directly, bypassing setMode's priority
				// check.
				if (force) startMode(bedTimeOverride, remainingTime, pauseTimestamp);
				else setMode(bedTimeOverride, remainingTime);
			}

			ignored = true;
		}

		return ignored;
	}

	/**
	 * Sets currentMode even when it is null; the times and the server push follow only for a
	 * non-null mode.
	 */
	public final synchronized void restore(ScheduleType mode,
		long remainingTime, long pauseTimestamp)
	{
		currentMode = mode;

		if (currentMode != null)
		{
			this.remainingTime = remainingTime;
			this.pauseTimestamp = pauseTimestamp;

			pushBreakState(currentMode);
		}
	}

	/**
	 * mode must not be null, because switching on a null enum throws NullPointerException. Modes
	 * without a message show nothing.
	 */
	public final void notifyRestriction(ScheduleType mode, boolean enabled)
	{
		int messageId;

		switch (mode)
		{
		case TAKE_A_BREAK:
			messageId = enabled
				? R.string.restrictions_take_a_break_enabled
				:  R.string.restrictions_take_a_break_disabled;
			break;

		case DINNER_TIME:
			messageId = enabled
				? R.string.restrictions_dt_enabled
				:  R.string.restrictions_dt_disabled;
			break;

		case BED_TIME:
			messageId = enabled
				? R.string.restrictions_bt_enabled
				:  R.string.restrictions_bt_disabled;
			break;

		default:
			return;
		}

		appContext.getMessageSink().show(messageId);
	}

	/**
	 * True exactly when any mode is set, NONE included, since isCurrentMode compares currentMode
	 * with itself.
	 */
	public final synchronized boolean isLocked()
	{
		return isCurrentMode(currentMode);
	}
}
