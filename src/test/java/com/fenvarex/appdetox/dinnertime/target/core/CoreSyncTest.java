/*
 * Tests how the core's sync with the server turns commands, schedules and usage limits into lock
 * modes and lock screens, and how device changes are reported back. Each test edits the server's
 * device record directly or through command(), then runs sync() or settle() so the core's
 * background thread does the work. It then checks LockManager, the activity and service start
 * records, and the server record. Screen, connectivity, package and clock changes are simulated
 * with broadcasts and shadow system services.
 */
package com.fenvarex.appdetox.dinnertime.target.core;

import static com.fenvarex.testing.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.fenvarex.appdetox.dinnertime.R;
import com.fenvarex.appdetox.dinnertime.common.ExperimentGroup;
import com.fenvarex.appdetox.dinnertime.common.event.DeviceAdminDisabledEvent;
import com.fenvarex.appdetox.dinnertime.common.event.DeviceBootEvent;
import com.fenvarex.appdetox.dinnertime.target.core.android.CoreService;
import com.fenvarex.appdetox.dinnertime.target.core.android.LHDeviceAdminReceiver;
import com.fenvarex.appdetox.dinnertime.target.core.android.LockService;
import com.fenvarex.appdetox.dinnertime.target.core.lock.LockManager;
import com.fenvarex.appdetox.dinnertime.target.core.schedule.ScheduleType;
import com.fenvarex.appdetox.dinnertime.target.ui.activity.block.BlockDeviceActivity;
import com.fenvarex.appdetox.dinnertime.target.ui.activity.block.TakeABreakActivity;
import com.fenvarex.appdetox.dinnertime.target.ui.activity.block.TimeCounterAlertActivity;
import com.fenvarex.shared.objectmodel.DayOfWeek;
import com.fenvarex.standin.ServerState.Device;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

public class CoreSyncTest extends CoreTestBase {

	/**
	 * Minute of the day offset by minutes, wrapped to 0..1439; adding 1440 keeps offsets down to
	 * -1440 positive. At 23:58 with +3 it gives (1438+3+1440)%1440 = 1, and at 00:05 with -10 it
	 * gives (5-10+1440)%1440 = 1435.
	 */
	static int minutesFromNow(int minutes) {
		Calendar now = Calendar.getInstance();
		return (now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE) + minutes + 1440) % 1440;
	}

	/**
	 * A linear scan by the name field; an event without a name makes getString throw
	 * JSONException.
	 */
	static boolean hasEvent(Device device, String name) throws Exception {
		for (JSONObject event : device.events) {
			if (event.getString("name").equals(name)) return true;
		}
		return false;
	}

	@Test
	public void takeABreakLocksForItsDurationAndUnbreakEndsIt() throws Exception {
		Device device = linked();
		LockManager lock = state().getLockManager();
		// Parameters are a JSON string; the duration is in minutes, as the 30 * 60000 ms check
		// below shows.
		command(device, "takeABreak", "{\"duration\":30,\"type\":\"DINNER_TIME\"}");
		sync();
		assertEquals(ScheduleType.DINNER_TIME, lock.getMode());
		assertEquals(30 * 60000L, lock.remainingTime);
		assertNotNull(started(TakeABreakActivity.class));
		assertTrue("confirmed", device.pendingCommands.isEmpty());
		// The sync also reports the break state back to the server.
		assertEquals("DINNER_TIME", device.breakState);

		command(device, "unbreak", "");
		sync();
		assertNull(lock.getMode());
		assertEquals("NONE", device.breakState);
	}

	@Test
	public void bedTimeWarnsThenLocksInsideItsHoursAndItsRemovalUnlocks() throws Exception {
		Device device = linked();
		LockManager lock = state().getLockManager();
		// A start 3 minutes away is inside the warning window but not yet inside bed time, so an
		// alert opens and the lock stays off.
		device.bedTimeStart = minutesFromNow(3);
		device.bedTimeEnd = minutesFromNow(60);
		sync();
		assertNotNull("5-minute warning", started(TimeCounterAlertActivity.class));
		assertNull(lock.getMode());

		// A start 10 minutes ago puts now inside the window, so the next sync locks.
		device.bedTimeStart = minutesFromNow(-10);
		sync();
		assertEquals(ScheduleType.BED_TIME, lock.getMode());
		assertNotNull(started(BlockDeviceActivity.class));

		// With both ends at 0 no bed time applies, and the lock has to lift on the next sync.
		device.bedTimeStart = device.bedTimeEnd = 0;
		sync();
		assertNull(lock.getMode());
	}

	@Test
	public void aBreakWithTimeLeftStartsOnceWhenTheCoreStartsAgain() throws Exception {
		Device device = linked();
		command(device, "takeABreak", "{\"duration\":30,\"type\":\"TAKE_A_BREAK\"}");
		sync();
		// This consumes the first start so the count below sees only starts after the rebuild.
		started(TakeABreakActivity.class);
		CoreManager.shutdown();
		app.target.prepare();
		int starts = 0;
		// Counts every TakeABreakActivity start since the rebuild; exactly one means the break
		// with time left is resumed once, not repeated.
		for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null;) {
			if (new ComponentName(app, TakeABreakActivity.class).equals(i.getComponent())) starts++;
		}
		assertEquals(1, starts);
	}

	@Test
	public void aSchoolTimeLaterTodayShowsNoBedTimeNotice() throws Exception {
		Device device = linked();
		// The window starts 2 hours from now and ends 3 hours from now, so nothing is active yet.
		device.schoolTimeStart = minutesFromNow(120);
		device.schoolTimeEnd = minutesFromNow(180);
		sync();
		assertFalse(ShadowToast.showedToast(app.getString(R.string.restrictions_bt_enabled)));
	}

	@Test
	public void schoolTimeLocksWithTheBedTimeLock() throws Exception {
		Device device = linked();
		device.schoolTimeStart = minutesFromNow(-10);
		device.schoolTimeEnd = minutesFromNow(60);
		sync();
		// School time has no mode of its own here and uses the BED_TIME lock.
		assertEquals(ScheduleType.BED_TIME, state().getLockManager().getMode());
	}

	@Test
	public void exitAdminModeAndEnhancedLockReachTheDevice() throws Exception {
		Device device = linked();
		DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
		ComponentName admin = new ComponentName(app, LHDeviceAdminReceiver.class);
		// The shadow policy manager needs an active admin so that exitAdminMode has one to remove.
		shadowOf(dpm).setActiveAdmin(admin);
		api().setDeviceAdminEnabled(true);
		assertTrue(device.adminMode);
		command(device, "exitAdminMode", "");
		sync();
		assertFalse(dpm.isAdminActive(admin));
		assertFalse(device.adminMode);

		assertFalse(api().hasEnhancedLocks());
		device.enhancedLock = true;
		sync();
		assertTrue(api().hasEnhancedLocks());
		command(device, "takeABreak", "{\"duration\":5,\"type\":\"TAKE_A_BREAK\"}");
		sync();
		// With enhanced locks on, a break also starts LockService, which carries the mode as a
		// serializable extra.
		Intent enhanced = startedService(LockService.class);
		assertEquals(ScheduleType.TAKE_A_BREAK, enhanced.getSerializableExtra("mode"));
		// the enhanced lock closes the lock screen it showed when it stops
		List<Intent> closed = new ArrayList<Intent>();
		// A local receiver on lockControlAction records what the enhanced lock sends when it
		// stops.
		LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				closed.add(intent);
			}
		}, new IntentFilter(LockManager.lockControlAction));
		// The service runs through create, start and destroy with the exact intent the core sent.
		Robolectric.buildService(LockService.class, enhanced).create().startCommand(0, 1).destroy();
		// Idling the main looper delivers the local broadcast before the check.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ScheduleType.TAKE_A_BREAK, closed.get(0).getSerializableExtra("mode"));
	}

	@Test
	public void screenOffPausesAndScreenOnResumesTheLockAndStandBy() throws Exception {
		Device device = linked();
		LockManager lock = state().getLockManager();
		command(device, "takeABreak", "{\"duration\":30,\"type\":\"TAKE_A_BREAK\"}");
		sync();
		// This consumes the lock screen's first start so the check after screen-on sees only the
		// new start.
		started(TakeABreakActivity.class);

		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		shadowOf(Looper.getMainLooper()).idle();
		settle();
		assertFalse(state().isScreenOn());
		// pauseTimestamp has to move off -1 while the screen is off.
		assertNotEquals(-1L, lock.pauseTimestamp);
		// Stand-by is also reported to the server, which settle waits for.
		assertTrue(device.standBy);

		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		shadowOf(Looper.getMainLooper()).idle();
		settle();
		assertFalse(device.standBy);
		assertNotNull("the lock is shown again", started(TakeABreakActivity.class));
	}

	@Test
	public void usageOverTheDailyLimitWarnsAtFiveAndOneMinuteThenLocks() throws Exception {
		Device device = linked();
		// Today's day name, from Calendar, so the 10-minute limit applies to today.
		String today = DayOfWeek.fromCalendarDay(Calendar.getInstance().get(Calendar.DAY_OF_WEEK)).name();
		device.usageRestrictions = "[{\"dayOfWeek\":\"" + today + "\",\"minutes\":10}]";
		sync();
		// This consumes any alert that came from the sync itself.
		started(TimeCounterAlertActivity.class);

		// From this check the clock advances add up to 6, 9.5 and 10.5 minutes against the
		// 10-minute limit. That leaves 4 minutes (five-minute warning), 0.5 minutes (one-minute
		// warning), then none, and at that point the lock comes on.
		state().getUsageTracker().checkAccess();
		ShadowSystemClock.advanceBy(Duration.ofMinutes(6));
		state().getUsageTracker().checkAccess();
		assertNotNull("5-minute warning", started(TimeCounterAlertActivity.class));
		ShadowSystemClock.advanceBy(Duration.ofMinutes(3).plusSeconds(30));
		state().getUsageTracker().checkAccess();
		assertNotNull("1-minute warning", started(TimeCounterAlertActivity.class));
		assertNull(state().getLockManager().getMode());
		ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
		state().getUsageTracker().checkAccess();
		assertEquals(ScheduleType.BED_TIME, state().getLockManager().getMode());
		assertNotNull(started(BlockDeviceActivity.class));
	}

	@Test
	public void eventsAreReportedAndThoseQueuedOfflineAreSentWhenTheConnectionReturns() throws Exception {
		Device device = linked();
		api().reportEvent(new DeviceBootEvent());
		assertTrue(hasEvent(device, "deviceBootEvent"));

		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// With no active network and the device not interactive, the event cannot be sent and
		// stays queued.
		shadowOf(cm).setActiveNetworkInfo(null);
		state().setInteractive(false);
		settle();
		api().reportEvent(new DeviceAdminDisabledEvent());
		assertFalse(hasEvent(device, "deviceAdminDisabled"));

		shadowOf(cm).setActiveNetworkInfo(network);
		// a replay that the server refuses keeps the event for the next replay
		String address = state().getServerUrl();
		state().setServerUrl(address + "down/");
		state().setInteractive(true);
		settle();
		assertFalse(hasEvent(device, "deviceAdminDisabled"));
		state().setServerUrl(address);
		// Going non-interactive and back starts the next replay, now against the working address.
		state().setInteractive(false);
		state().setInteractive(true);
		settle();
		assertTrue(hasEvent(device, "deviceAdminDisabled"));
	}

	@Test
	public void packageAndClockChangesOfTheDeviceReachTheServer() throws Exception {
		Device device = linked();
		// CoreService is created before the broadcasts so the package and timezone changes arrive
		// while it exists; prepareStop at the end keeps its destroy from counting as unplanned.
		ServiceController<CoreService> service = Robolectric.buildService(CoreService.class).create();
		launcherApp("com.example.paint");
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.paint")));
		// The game is removed from the launcher list before its REMOVED broadcast, so the list
		// sent afterwards no longer has it.
		shadowOf(app.getPackageManager()).removeResolveInfosForIntent(launcherIntent(), "com.example.game");
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.game")));
		app.sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
		// The reports go out from a background thread, so the server record is polled until all
		// three changes show.
		waitFor(() -> device.apps.toString().contains("com.example.paint")
				&& !device.apps.toString().contains("com.example.game") && device.events.toString().contains("dateTimeChanged"));
		// The last event is the clock change, and its parameters name the kind of change.
		assertEquals("TIMEZONE", device.events.get(device.events.size() - 1).optString("parameters"));
		CoreService.prepareStop();
		service.destroy();
	}

	@Test
	public void appChangesAreReported() throws Exception {
		Device device = registered();
		shadowOf(app.getPackageManager()).removeResolveInfosForIntent(launcherIntent(), "com.example.game");
		launcherApp("com.example.chess");
		// Announcing ACTIVATED makes the core send the current app list, after the game was
		// removed and chess added.
		core.scheduleNotify(AlertKind.ACTIVATED);
		settle();
		// the app's own launcher entry stays listed beside the new one
		assertEquals(2, device.apps.size());
		assertEquals(app.getPackageName(), device.apps.get(0).getString("packageName"));
		assertEquals("com.example.chess", device.apps.get(1).getString("packageName"));
	}

	@Test
	public void pingAndANewPreferredAddressReachTheServer() throws Exception {
		Device device = registered();
		api().pingServer();
		assertTrue(device.lastPingGmt > 0);

		// The preferred address points at the same server port, so the core keeps reaching it
		// after switching.
		String preferred = "http://localhost:" + server.port() + "/";
		server.state.preferredApiUrl = preferred;
		try {
			core.scheduleNotify(AlertKind.ACTIVATED);
			settle();
			assertEquals(preferred, state().getServerUrl());
		} finally {
			// This is reset in finally so that a failed assertion does not leave the preferred
			// address set.
			server.state.preferredApiUrl = null;
		}
	}

	@Test
	public void aDeviceTheServerNoLongerKnowsIsWiped() throws Exception {
		Device device = linked();
		synchronized (server.state) {
			// With its record gone the server no longer knows the device, and the ping that
			// follows leads the core to wipe itself.
			server.state.devices.remove(device.deviceId);
		}
		api().pingServer();
		// The wipe ends off the test thread; polling waits for the core to be gone and the
		// device_activated preference to be cleared.
		waitFor(() -> CoreManager.getInstance() == null
				&& !PreferenceManager.getDefaultSharedPreferences(app).contains("device_activated"));
		assertEquals(ExperimentGroup.UNREGISTERED, app.mode);
	}
}
