/*
 * Checks the screens that the device's core opens on its own, namely the bed-time block, the break
 * countdown and the minutes-left warning, plus the block screen's menu and the Wi-Fi settings
 * screen. Tests link the device, change its schedule or queue commands on the server's Device
 * record, then sync so the core fetches them. The activity the core started is recovered with
 * started and built from that intent. Time moves by idling the main looper, and lock reports are
 * observed as local broadcasts on LockManager.lockReportAction.
 */
package com.fenvarex.appdetox.dinnertime.target.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiEnterpriseConfig;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenvarex.appdetox.dinnertime.R;
import com.fenvarex.appdetox.dinnertime.target.core.CoreManager;
import com.fenvarex.appdetox.dinnertime.target.core.lock.LockManager;
import com.fenvarex.appdetox.dinnertime.target.core.lock.LockStatus;
import com.fenvarex.appdetox.dinnertime.target.core.schedule.ScheduleType;
import com.fenvarex.appdetox.dinnertime.target.ui.activity.block.BlockDeviceActivity;
import com.fenvarex.appdetox.dinnertime.target.ui.activity.block.TakeABreakActivity;
import com.fenvarex.appdetox.dinnertime.target.ui.activity.block.TimeCounterAlertActivity;
import com.fenvarex.appdetox.dinnertime.target.ui.activity.wifi.WiFiSettingsActivity;
import com.fenvarex.standin.ServerState.Device;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPopupMenu;

/** The lock screens the core opens, their menu, and the Wi-Fi screen. */
public class LockScreensTest extends ChildTestBase {

	/**
	 * Gives minutes since midnight on the local clock plus the offset, wrapped into 0..1439;
	 * adding 1440 before % keeps negative offsets positive, e.g. at 00:05 with -10: 5 - 10 + 1440
	 * = 1435, which is 23:55.
	 */
	static int minutesFromNow(int minutes) {
		Calendar now = Calendar.getInstance();
		return (now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE) + minutes + 1440) % 1440;
	}

	LockManager lock() {
		return CoreManager.getInstance().state.getLockManager();
	}

	/**
	 * Queues a command the way the server hands it out, with an id from nextId and the parameters
	 * as a JSON string; the following sync delivers it.
	 */
	void command(Device device, String name, String parameters) throws Exception {
		synchronized (server.state) {
			device.pendingCommands.add(new JSONObject().put("id", server.state.nextId()).put("name", name)
					.put("parameters", parameters));
		}
		sync();
	}

	void sync() throws Exception {
		// settle after requestSync waits for the fetch and for whatever it triggered before the
		// test asserts.
		scheduleManager().requestSync();
		settle();
	}

	/** The statuses of the lock reports sent from now on. */
	List<LockStatus> reports() {
		List<LockStatus> reports = new ArrayList<LockStatus>();
		// The receiver is registered before a screen is built so its first report is caught; the
		// list fills as broadcasts arrive.
		LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				reports.add((LockStatus) intent.getSerializableExtra("status"));
			}
		}, new IntentFilter(LockManager.lockReportAction));
		return reports;
	}

	static void idle(Duration duration) {
		// Runs the main looper tasks due within the duration while advancing its clock;
		// Duration.ZERO runs only what is due now.
		shadowOf(Looper.getMainLooper()).idleFor(duration);
	}

	@Test
	public void bedTimeBlockScreenOpenedByTheCore() throws Exception {
		Device device = linked();
		// Bed time began 10 minutes ago and ends in an hour, so now lies inside it.
		device.bedTimeStart = minutesFromNow(-10);
		device.bedTimeEnd = minutesFromNow(60);
		sync();
		ActivityController<BlockDeviceActivity> block =
				Robolectric.buildActivity(BlockDeviceActivity.class, started(BlockDeviceActivity.class)).setup();
		assertEquals(ScheduleType.BED_TIME, lock().getMode());
		block.pause();
		idle(Duration.ZERO);
		// Pausing the screen stamps the pause time into the lock, and resuming sets it back to -1;
		// each idle lets the message reach the lock.
		assertTrue("the pause reached the lock", lock().pauseTimestamp > 0);
		block.resume();
		idle(Duration.ZERO);
		assertEquals(-1L, lock().pauseTimestamp);

		// the parent removes bed time: the screen closes
		device.bedTimeStart = device.bedTimeEnd = 0;
		// Start and end both 0 mean no bed time; after the sync the mode is null and the screen
		// finishes.
		sync();
		assertNull(lock().getMode());
		assertTrue(block.get().isFinishing());
	}

	@Test
	public void dinnerCountdownRunsDownReportsAndClosesWhenTheParentCancels() throws Exception {
		Device device = linked();
		command(device, "takeABreak", "{\"duration\":2,\"type\":\"DINNER_TIME\"}");
		TakeABreakActivity dinner =
				Robolectric.buildActivity(TakeABreakActivity.class, started(TakeABreakActivity.class)).setup().get();
		// The break lasts 2 minutes (120 s); after 31 s about 89 s remain, shown as "1min 29sec",
		// and the pattern allows 20 to 29 seconds for the timing.
		idle(Duration.ofSeconds(31));
		String text = ((TextView) dinner.findViewById(R.id.remaining_time)).getText().toString();
		assertTrue(text, text.matches("1min 2\\dsec"));
		// A report at about 90 s remaining, accurate to within one second.
		assertEquals("the 90 s report reached the lock", 90000L, lock().remainingTime, 1000);
		// 31 + 90 = 121 s passes the 120 s break, so the countdown finishes and clears the mode.
		idle(Duration.ofSeconds(90));
		assertTrue(dinner.isFinishing());
		assertNull("time over ends the mode", lock().getMode());

		command(device, "takeABreak", "{\"duration\":30,\"type\":\"TAKE_A_BREAK\"}");
		TakeABreakActivity pause =
				Robolectric.buildActivity(TakeABreakActivity.class, started(TakeABreakActivity.class)).setup().get();
		assertEquals(ScheduleType.TAKE_A_BREAK, lock().getMode());
		// unbreak closes the open break screen and sets the server's breakState back to "NONE".
		command(device, "unbreak", "");
		assertTrue(pause.isFinishing());
		assertEquals("NONE", device.breakState);
	}

	@Test
	public void countdownWithoutABreakReportsTimeOverOnce() {
		List<LockStatus> reports = reports();
		// Started directly with mode NONE, the countdown has no break to run, so it finishes at
		// once; comparing the whole list shows TIME_IS_OVER is reported exactly once.
		Intent none = new Intent(app, TakeABreakActivity.class).putExtra("remaining_time_millis", 60000L)
				.putExtra("break_mode_type", ScheduleType.NONE);
		TakeABreakActivity screen = Robolectric.buildActivity(TakeABreakActivity.class, none).setup().get();
		idle(Duration.ZERO);
		assertTrue(screen.isFinishing());
		assertEquals(Arrays.asList(LockStatus.TIME_IS_OVER), reports);
	}

	@Test
	public void minutesLeftWarningOpenedByTheCore() throws Exception {
		Device device = linked();
		// Bed time starts within the warning window, so the sync opens TimeCounterAlertActivity;
		// the number it shows comes from the extra named by R.string.remaining_minutes, as the
		// newIntent below shows.
		device.bedTimeStart = minutesFromNow(3);
		device.bedTimeEnd = minutesFromNow(60);
		sync();
		Intent warning = started(TimeCounterAlertActivity.class);
		ActivityController<TimeCounterAlertActivity> shown = Robolectric.buildActivity(TimeCounterAlertActivity.class, warning).setup();
		TimeCounterAlertActivity alert = shown.get();
		assertEquals("5", ((TextView) alert.findViewById(R.id.minutes_left_text_view)).getText().toString());
		assertEquals(app.getString(R.string.minutes_left),
				((TextView) alert.findViewById(R.id.time_left_text_view)).getText().toString());
		// a newer warning reaches the open alert
		shown.pause().newIntent(new Intent(warning).putExtra(app.getString(R.string.remaining_minutes), 2)).resume();
		// The open alert takes the newer count from the intent delivered through onNewIntent.
		assertEquals("2", ((TextView) alert.findViewById(R.id.minutes_left_text_view)).getText().toString());

		// With 1 minute left the singular text is used.
		TimeCounterAlertActivity.start(app, 1);
		alert = Robolectric.buildActivity(TimeCounterAlertActivity.class, started(TimeCounterAlertActivity.class)).setup().get();
		assertEquals(app.getString(R.string.minute_left),
				((TextView) alert.findViewById(R.id.time_left_text_view)).getText().toString());
		alert.findViewById(R.id.dismiss_button).performClick();
		assertTrue(alert.isFinishing());
	}

	@Test
	public void refreshMenuAndWifiScreen() throws Exception {
		Device device = linked();
		device.bedTimeStart = minutesFromNow(-10);
		device.bedTimeEnd = minutesFromNow(60);
		sync();
		BlockDeviceActivity block =
				Robolectric.buildActivity(BlockDeviceActivity.class, started(BlockDeviceActivity.class)).setup().get();

		// the parent ended bed time; the refresh item fetches it and the screen closes
		device.bedTimeStart = device.bedTimeEnd = 0;
		block.findViewById(R.id.block_menu).performClick();
		PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
		// The popup is never drawn, so items are clicked through the listener kept by its shadow.
		shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.refresh));
		settle();
		assertTrue(block.isFinishing());
		// The Wi-Fi item still works from the same menu after the block screen has finished.
		shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.wi_fi_settings));
		Intent wifi = next(block);
		assertEquals(WiFiSettingsActivity.class.getName(), name(wifi));

		WifiManager wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		// One open network, "[ESS]", and one WPA2-PSK network, with signal levels of -50 and -70
		// dBm.
		shadowOf(wifiManager).setScanResults(Arrays.asList(scan("Home", "[ESS]", -50), scan("Office", "[WPA2-PSK-CCMP][ESS]", -70)));
		WiFiSettingsActivity settings = Robolectric.buildActivity(WiFiSettingsActivity.class, wifi).setup().get();
		ListView list = (ListView) settings.findViewById(R.id.wifi_list);
		assertEquals(2, list.getAdapter().getCount());
		View office = list.getAdapter().getView(1, null, list);
		// The capability string "[WPA2-PSK-CCMP]" is shown as "Secured WPA/WPA2", and the dialog
		// below names its type WPA_PSK.
		assertEquals("Secured WPA/WPA2", ((TextView) office.findViewById(R.id.wifi_capabilities_tv)).getText().toString());

		office.performClick();
		// The password dialog is a view inside the screen's layout, not a Dialog window, so its
		// visibility shows whether it is open.
		View dialog = settings.findViewById(R.id.dialog_ph);
		assertEquals(View.VISIBLE, dialog.getVisibility());
		assertEquals("WPA_PSK", ((TextView) dialog.findViewById(R.id.security_tv)).getText().toString());
		((EditText) dialog.findViewById(R.id.password_et)).setText("secret");
		dialog.findViewById(R.id.positive_btn).performClick();
		idle(Duration.ZERO);
		assertEquals(View.GONE, dialog.getVisibility());
		WifiConfiguration saved = wifiManager.getConfiguredNetworks().get(0);
		// SSID and key are saved in double quotes, the form WifiConfiguration uses for text
		// values, and the new network is enabled.
		assertEquals("\"Office\"", saved.SSID);
		assertEquals("\"secret\"", saved.preSharedKey);
		assertTrue(shadowOf(wifiManager).isNetworkEnabled(saved.networkId));

		list.getAdapter().getView(1, null, list).performClick();
		// Tapping the saved network again and pressing the neutral button removes its
		// configuration.
		settings.findViewById(R.id.neutral_btn).performClick();
		idle(Duration.ZERO);
		assertTrue("forgotten", wifiManager.getConfiguredNetworks().isEmpty());
	}

	@Test
	public void enterpriseWifiIsSavedWithItsCredentials() throws Exception {
		WifiManager wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		shadowOf(wifiManager).setScanResults(Arrays.asList(scan("Corp", "[WPA2-EAP-CCMP][ESS]", -60)));
		WiFiSettingsActivity settings = Robolectric.buildActivity(WiFiSettingsActivity.class).setup().get();
		ListView list = (ListView) settings.findViewById(R.id.wifi_list);
		list.getAdapter().getView(0, null, list).performClick();
		View dialog = settings.findViewById(R.id.dialog_ph);
		((Spinner) dialog.findViewById(R.id.eap_methods_spinner)).setSelection(2);
		((Spinner) dialog.findViewById(R.id.phase2_spinner)).setSelection(3);
		((EditText) dialog.findViewById(R.id.identity_et)).setText("ann");
		((EditText) dialog.findViewById(R.id.anonymous_identity_et)).setText("guest");
		((EditText) dialog.findViewById(R.id.password_et)).setText("secret");
		dialog.findViewById(R.id.positive_btn).performClick();
		idle(Duration.ZERO);
		WifiEnterpriseConfig saved = wifiManager.getConfiguredNetworks().get(0).enterpriseConfig;
		assertEquals(WifiEnterpriseConfig.Eap.TTLS, saved.getEapMethod());
		assertEquals(WifiEnterpriseConfig.Phase2.MSCHAPV2, saved.getPhase2Method());
		assertEquals("ann", saved.getIdentity());
		assertEquals("guest", saved.getAnonymousIdentity());
		assertEquals("secret", saved.getPassword());
	}

	/**
	 * A ScanResult is built through its no-argument constructor and its public fields.
	 */
	static ScanResult scan(String ssid, String capabilities, int level) {
		ScanResult result = new ScanResult();
		result.SSID = ssid;
		result.capabilities = capabilities;
		result.level = level;
		return result;
	}
}
