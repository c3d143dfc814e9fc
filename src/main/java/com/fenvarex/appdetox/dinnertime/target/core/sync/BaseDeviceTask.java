/*
 * Runs the device's sync workflow against the server and applies what comes back. runSync takes
 * modification flags, either passed in or fetched, and for each set flag saves usage or
 * time-period restrictions, reloads consolidated restrictions, or loads schedules and applies each
 * through the lock manager. It then pushes the time zone and app version when they differ from the
 * copies kept in default shared preferences, and asks for newer flags for up to five rounds. Every
 * task goes through executeTask and so through the executor held by the shared DeviceState, and
 * the running flag keeps two runSync calls on one instance from overlapping.
 */
package com.fenvarex.appdetox.dinnertime.target.core.sync;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import com.fenvarex.AppException;
import com.fenvarex.appdetox.dinnertime.common.CoreApplication;
import com.fenvarex.appdetox.dinnertime.common.ExperimentGroup;
import com.fenvarex.appdetox.dinnertime.common.event.Event;
import com.fenvarex.appdetox.dinnertime.target.core.android.LHDeviceAdminReceiver;
import com.fenvarex.appdetox.dinnertime.target.core.lock.LockManager;
import com.fenvarex.appdetox.dinnertime.target.core.request.device.AppVersion;
import com.fenvarex.appdetox.dinnertime.target.core.request.device.RegistrationUpdate;
import com.fenvarex.appdetox.dinnertime.target.core.request.settings.ModificationFlags;
import com.fenvarex.appdetox.dinnertime.target.core.task.CoreTask;
import com.fenvarex.appdetox.dinnertime.target.core.killing.FetchConsolidatedRestrictionsTask;
import com.fenvarex.appdetox.dinnertime.target.core.killing.ForegroundKillTask;
import com.fenvarex.appdetox.dinnertime.target.core.task.request.PushStateTask;
import com.fenvarex.appdetox.dinnertime.target.core.restriction.CheckBooleanTask;
import com.fenvarex.appdetox.dinnertime.target.core.restriction.EventTask;
import com.fenvarex.appdetox.dinnertime.target.core.restriction.FetchRestrictionByTypeTask;
import com.fenvarex.appdetox.dinnertime.target.core.restriction.FetchRestrictionTask;
import com.fenvarex.appdetox.dinnertime.target.core.restriction.SaveTimePeriodTask;
import com.fenvarex.appdetox.dinnertime.target.core.restriction.SaveUsageRestrictionsTask;
import com.fenvarex.appdetox.dinnertime.target.core.schedule.BedSchedule;
import com.fenvarex.appdetox.dinnertime.target.core.schedule.BreakSchedule;
import com.fenvarex.appdetox.dinnertime.target.core.schedule.CountedSchedule;
import com.fenvarex.appdetox.dinnertime.target.core.schedule.DinnerSchedule;
import com.fenvarex.appdetox.dinnertime.target.core.schedule.LoadSchedulesTask;
import com.fenvarex.appdetox.dinnertime.target.core.schedule.RangedSchedule;
import com.fenvarex.appdetox.dinnertime.target.core.schedule.SaveSchedulesTask;
import com.fenvarex.appdetox.dinnertime.target.core.schedule.Schedule;
import com.fenvarex.appdetox.dinnertime.target.core.schedule.ScheduleType;
import com.fenvarex.shared.objectmodel.LHApplication;
import com.fenvarex.shared.objectmodel.LHTimePeriodUsageRestriction;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Base class for device workflows. Performs common tasks: state
 * synchronization, restrictions download etc.
 *
 */
public abstract class BaseDeviceTask {

	private static final String TAG = BaseDeviceTask.class.getName();

	protected DeviceState state;
	/**
	 * Set for the whole of runSync; compareAndSet lets only one caller in, and the finally block
	 * clears it again.
	 */
	private final AtomicBoolean running = new AtomicBoolean(false);

	protected BaseDeviceTask(DeviceState state) {
		this.state = state;
	}

	protected static String getTimeZoneId() {
		TimeZone tz = TimeZone.getDefault();
		return (tz == null) ? "GMT" : tz.getID();
	}

	/**
	 * Single path for running tasks: the executor from state runs the task and maps failures; with
	 * DefaultTaskExecutor this also updates the interactive flag after each task.
	 */
	protected final <R, T extends CoreTask<R>> R executeTask(T task)
			throws AppException {
		return state.getExecutor().executeTask(task);
	}

	/**
	 * Returns false at once when another sync is running or when an AppException ends the sync.
	 * Returns true when the rounds finish or a follow-up fetch returns null. A non-null
	 * initialModification is used for the first round instead of fetching.
	 */
	protected final boolean runSync(ModificationFlags initialModification) {
		if (!running.compareAndSet(false, true))
			return false;

		try {
			ModificationFlags mod;

			boolean reused = (initialModification != null);
			mod = initialModification;
			// at most 5 fetch rounds
			for (int k = 5;; reused = false) {
				// From the second round on, the loop update has cleared reused, so the flags are
				// fetched again here and replace the ones FetchRestrictionByTypeTask returned at
				// the end of the previous round.
				if (!reused) {
					mod = executeTask(new FetchRestrictionTask(
							state));
				}

				// Only done while interactive; a failed save is ignored and skips the cache flush,
				// but the rest of the round still runs.
				if (mod.usageChanged && state.isInteractive()) {
					try {
						executeTask(new SaveUsageRestrictionsTask(state));
						state.getUsageTracker().flushCache();
					} catch (AppException e) {

					}
				}

				// Unlike the usage save above, an AppException from this save is not caught here,
				// so it ends runSync with false.
				if (mod.schoolTime && state.isInteractive()) {
					executeTask(new SaveTimePeriodTask(state,
							LHTimePeriodUsageRestriction.Type.SCHOOL_TIME));
					state.getUsageTracker().flushCache();
					state.getUsageTracker().checkAccess();
				}

				if (mod.bedTime && state.isInteractive()) {
					executeTask(new SaveTimePeriodTask(state,
							LHTimePeriodUsageRestriction.Type.BED_TIME));
					state.getUsageTracker().flushCache();
					state.getUsageTracker().checkAccess();
				}

				// Allowed applications arrive with the application list.
				if (mod.appList || mod.restrictions) {
					executeTask(new FetchConsolidatedRestrictionsTask(state));
					state.getUsageTracker().flushCache();
				}

				if (mod.schedules) {
					List<Schedule> sList = (List<Schedule>) executeTask(new LoadSchedulesTask(
							state));

					// Collects the schedules that were applied without throwing; any schedule
					// whose handling throws is left out of the list saved below.
					List<Schedule> activeList = new ArrayList<Schedule>();
					for (Schedule sched : sList) {
						try {
							if (sched instanceof CountedSchedule) {
								long appId = ((CountedSchedule) sched).applicationId;
								LHApplication app = state.getStore()
										.findApplicationById(appId);
								executeTask(new ForegroundKillTask(state,
										app.packageName));
							} else if (sched instanceof RangedSchedule) {
								// durationMinutes is taken as minutes, so 5 gives 60 * 5 * 1000 = 300000
								// ms.
								long lockTime = 60l
										* ((RangedSchedule) sched).durationMinutes
										* 1000l;
								ScheduleType type = ((RangedSchedule) sched).mode;
								LHApplication app = state.getForegroundApp();
								state.getLockManager().notifyRestriction(type, true);
								// A foreground app on the do-not-block list gets restore with the
								// current uptime instead of setMode.
								if (app != null && app.inDoNotBlockList) {
									state.getLockManager().restore(type, lockTime,
											SystemClock.elapsedRealtime());
								} else {
									state.getLockManager().setMode(type, lockTime);
								}
							} else if (sched instanceof BreakSchedule) {
								state.getLockManager().stopModes(
										new ScheduleType[] {
												ScheduleType.DINNER_TIME,
												ScheduleType.TAKE_A_BREAK });
							} else if (sched instanceof BedSchedule) {
								removeDeviceAdmin();
							} else if (sched instanceof DinnerSchedule) {
								// The server's answer is stored as the enhanced-lock setting
								// before the current lock is resent.
								boolean enhancedLockRequested = executeTask(new CheckBooleanTask(
										state));
								state.setEnhancedLocks(enhancedLockRequested);

								LockManager lockManager = state.getLockManager();
								if (lockManager.currentMode != null
										&& !lockManager.currentMode
												.equals(ScheduleType.NONE)) {

									// Subtracts the paused span from the remaining time and clears
									// the pause: remainingTime 600000, pauseTimestamp 1000000 and
									// elapsedRealtime 1060000 give remainingTime 540000 and
									// pauseTimestamp -1.
									if (enhancedLockRequested
											&& lockManager.pauseTimestamp > 0l) {
										lockManager.remainingTime -= SystemClock
												.elapsedRealtime()
												- lockManager.pauseTimestamp;
										lockManager.pauseTimestamp = -1l;
									}

									// The lock control is sent before restore resumes the mode
									// with the adjusted remaining time and pause timestamp.
									lockManager.sendLockControl(lockManager.currentMode, true);
									lockManager.restore(lockManager.currentMode,
											lockManager.remainingTime,
											lockManager.pauseTimestamp);
								}
							}
							activeList.add(sched);
						} catch (Throwable e2) {
						}
					}

					executeTask(new SaveSchedulesTask(state, activeList));
				}

				state.setConCheckInterval(mod.conCheckInterval);

				String tz = getTimeZoneId();

				// Pushes the zone when it differs from the stored one, including when none is
				// stored yet.
				if (!tz.equals(PreferenceManager.getDefaultSharedPreferences(
						state.getContext()).getString("old_time_zone", ""))) {
					RegistrationUpdate ru = new RegistrationUpdate();
					ru.timeZone = tz;
					executeTask(new PushStateTask(state, ru));
					// Stored only after the push returns, so a failed push leaves the old value
					// and the change is sent again on a later sync.
					saveTimeZone(tz);
				}

				AppVersion appVersion = getAppVersion();

				// The -1 default makes a device with no stored code push its version.
				if (PreferenceManager.getDefaultSharedPreferences(
						state.getContext()).getInt("old_version_code", -1) != appVersion.versionCode) {
					RegistrationUpdate ru = new RegistrationUpdate();
					ru.version = appVersion;

					executeTask(new PushStateTask(state, ru));

					PreferenceManager
							.getDefaultSharedPreferences(state.getContext())
							.edit()
							.putInt("old_version_code",
									appVersion.versionCode).commit();
				}

				// When any flag was set, asks for newer flags based on flagsVersion; a null answer
				// ends the sync with true, and no set flags ends the loop.
				if (mod.restrictions || mod.usageChanged || mod.appList
						|| mod.schedules || mod.schoolTime || mod.bedTime) {
					mod = executeTask(new FetchRestrictionByTypeTask(
							state, mod.flagsVersion));
					if (mod == null) {
						return true;
					}
				} else {
					break;
				}

				// k starts at 5 and drops once per round that reaches here, so after the fifth
				// such round k is 0 and the loop stops.
				--k;
				if (!(0 >= k)) {
					continue;
				}

				break;
			}

			return true;
		} catch (AppException e) {
		} finally {
			// Runs on every exit, including the early return true and uncaught runtime exceptions,
			// so the next runSync can start.
			running.set(false);
		}

		return false;
	}

	/**
	 * Sends the event only when the application runs in TARGET mode and the service is enabled;
	 * state's context must be the CoreApplication for the cast to work, and a failed send is
	 * ignored.
	 */
	protected final void handleCommonEvent(Event event) {
		try {
			if (((CoreApplication) state.getContext()).mode
					.equals(ExperimentGroup.TARGET)
					&& state.isServiceEnabled())
				executeTask(new EventTask(state, event));
		} catch (AppException e) {

		}
	}

	protected final void saveTimeZone(String timeZone) {
		PreferenceManager.getDefaultSharedPreferences(state.getContext())
				.edit().putString("old_time_zone", timeZone).commit();
	}

	protected final AppVersion getAppVersion() throws AppException {
		try {
			Context ctx = state.getContext();
			PackageInfo pInfo = ctx.getPackageManager().getPackageInfo(
					ctx.getPackageName(), 0);
			return new AppVersion(pInfo.versionCode, pInfo.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			throw new AppException(e);
		}
	}

	/**
	 * Does nothing unless state reports admin enabled; otherwise deactivates the
	 * LHDeviceAdminReceiver component, records the change in state and reports it to the server.
	 */
	protected final void removeDeviceAdmin() {
		if (state.isDeviceAdminEnabled()) {
			ComponentName devAdmin = new ComponentName(state.getContext(),
					LHDeviceAdminReceiver.class);
			((DevicePolicyManager) state.getContext().getSystemService(
					Context.DEVICE_POLICY_SERVICE)).removeActiveAdmin(devAdmin);

			state.setDeviceAdminEnabled(false);
			reportAdminState();
		}
	}

	/**
	 * Only sends when the device is activated and interactive; push failures are ignored, so the
	 * server may not learn of the change.
	 */
	protected final void reportAdminState() {
		if (state.isDeviceActivated() && state.isInteractive()) {
			try {
				RegistrationUpdate ru = new RegistrationUpdate();
				ru.adminMode = state.isDeviceAdminEnabled();
				executeTask(new PushStateTask(state, ru));
			} catch (AppException e) {
			}
		}
	}
}
