/*
 * Exercises the parent's device list, its per-device and all-devices pages, the settings screens
 * and the device event alert, against server state that the tests seed and inspect. Each test
 * starts with a signed-up parent who owns a device named "tablet", and start() opens the list once
 * the first device reply has arrived. A control tap is confirmed through its question dialog. The
 * test then waits for the resulting command in a device's pendingCommands, for its bed-time
 * fields, or for the page's selected state. Each command keeps its parameters as nested JSON text,
 * which parameters() parses.
 */
package com.fenvarex.appdetox.dinnertime.control.ui.device;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static android.os.Looper.getMainLooper;
import static com.fenvarex.appdetox.dinnertime.control.ui.Screens.next;
import static com.fenvarex.appdetox.dinnertime.control.ui.Screens.press;
import static com.fenvarex.testing.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.fenvarex.appdetox.dinnertime.R;
import com.fenvarex.appdetox.dinnertime.common.CoreApplication;
import com.fenvarex.appdetox.dinnertime.control.logic.Parent;
import com.fenvarex.appdetox.dinnertime.control.ui.auth.LoginActivity;
import com.fenvarex.standin.ServerState;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The device list and its controls, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreApplication.class)
public class DeviceScreensTest {

	/**
	 * JUnit creates a new instance for each test, so signUpWithTablet gives every test a new
	 * parent and tablet.
	 */
	Parent p;
	ServerState.Device tablet;

	@Before
	public void signUpWithTablet() throws Exception {
		p = new Parent().signUp();
		// The tablet is owned by the new parent's user id, so the parent's list shows it.
		tablet = p.child("tablet", p.userId);
	}

	/** The device list as the login screen opens it, once the server has answered. */
	static ControlActivity start() throws Exception {
		ControlActivity list = Robolectric.buildActivity(ControlActivity.class).setup().get();
		// Waits until the first reply fills devices, then idles 100 ms so the queued UI work runs.
		waitFor(() -> !list.devices.isEmpty());
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		return list;
	}

	static View page(ControlActivity list, int position) {
		// Counts pager pages: with one device, page 0 is that device's page, and with several,
		// page 0 is All devices. Returns the fragment's view.
		return list.pagerAdapter.fragments.get(position).getView();
	}

	/** Taps a control of the page and confirms the question that follows. */
	static void confirm(View page, int button) {
		// Every limit control asks first, and only the positive press goes on to send anything.
		page.findViewById(button).performClick();
		press(BUTTON_POSITIVE);
	}

	static Dialog dialog() {
		return ShadowAlertDialog.getLatestDialog();
	}

	static JSONObject parameters(ServerState.Device device, int index) throws Exception {
		// The parameters field is itself a JSON string, hence the second parse.
		return new JSONObject(device.pendingCommands.get(index).getString("parameters"));
	}

	@Test
	public void devicePagesAllDevicesPageAndRefresh() throws Exception {
		p.child("Phone", p.userId);
		ControlActivity list = start();
		// Two devices give three pages, All devices plus one per device, and as many indicator
		// dots.
		assertEquals(3, list.pagerAdapter.getCount());
		assertEquals("All devices", list.pagerAdapter.getPageTitle(0));
		assertEquals("Phone", list.pagerAdapter.getPageTitle(1));
		assertEquals("tablet", ((TextView) page(list, 2).findViewById(R.id.device_description)).getText().toString());
		assertEquals(3, list.pageIndicators.getChildCount());

		// A device added on the server appears only after a refresh, which brings the page count
		// to 4.
		p.child("laptop", p.userId);
		list.findViewById(R.id.refresh_button).performClick();
		waitFor(() -> list.pagerAdapter.getCount() == 4);

		// Once the server has no devices, a refresh empties the list, shows the no-devices text,
		// hides the pager, and makes getDevice(0) return null.
		synchronized (p.server.state) {
			p.server.state.devices.clear();
		}
		list.findViewById(R.id.refresh_button).performClick();
		waitFor(() -> list.devices.isEmpty());
		assertEquals(View.VISIBLE, list.noDevicesText.getVisibility());
		assertEquals(View.GONE, list.pager.getVisibility());
		assertNull(list.getDevice(0));

		// a session the server ended, with no number to log in again with, leads to the login
		PreferenceManager.getDefaultSharedPreferences(p.app).edit().remove("phone_number").commit();
		synchronized (p.server.state) {
			// Removing the user's sessions makes the next refresh fail as a closed session, which
			// shows the toast and starts LoginActivity.
			p.server.state.sessions.values().removeIf(user -> user.userId == p.userId);
		}
		list.findViewById(R.id.refresh_button).performClick();
		waitFor(() -> LoginActivity.class.getName().equals(next(list)));
		assertTrue(ShadowToast.showedToast(p.app.getString(R.string.err_session_closed)));
	}

	@Test
	public void dinnerTimeTakeABreakAndBedTimeForOneDevice() throws Exception {
		ControlActivity list = start();
		// With only the tablet, page 0 is the tablet's own page.
		View page = page(list, 0);
		confirm(page, R.id.dinner_time_button);
		// By default dinner time is sent with a duration of 60, and the button turns selected.
		waitFor(() -> tablet.pendingCommands.size() == 1 && page.findViewById(R.id.dinner_time_button).isSelected());
		assertEquals("DINNER_TIME", parameters(tablet, 0).getString("type"));
		assertEquals(60, parameters(tablet, 0).getInt("duration"));
		// the device is read again five seconds later
		Object old = list.devices.get(0);
		// Idling five seconds runs the scheduled re-read, and a new device object in place of old
		// shows that it ran.
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		waitFor(() -> list.devices.get(0) != old);

		// a new length while dinner time is on is sent again
		page.findViewById(R.id.edit_btn_dinner).performClick();
		// halfHour gives 30, which is both sent to the device and stored under "dinner_time_" plus
		// the device id.
		dialog().findViewById(R.id.halfHour).performClick();
		press(BUTTON_POSITIVE);
		waitFor(() -> tablet.pendingCommands.size() == 2);
		assertEquals(30, parameters(tablet, 1).getInt("duration"));
		assertEquals(30, PreferenceManager.getDefaultSharedPreferences(p.app).getInt("dinner_time_" + tablet.deviceId, 0));
		// Confirming the selected button again turns dinner time off with an unbreak command.
		confirm(page, R.id.dinner_time_button);
		waitFor(() -> tablet.pendingCommands.size() == 3);
		assertEquals("unbreak", tablet.pendingCommands.get(2).getString("name"));

		// Take a break is sent for 1440, a full day in the same minute units, and is also ended by
		// unbreak.
		confirm(page, R.id.take_a_break_button);
		waitFor(() -> tablet.pendingCommands.size() == 4 && page.findViewById(R.id.take_a_break_button).isSelected());
		assertEquals("TAKE_A_BREAK", parameters(tablet, 3).getString("type"));
		assertEquals(1440, parameters(tablet, 3).getInt("duration"));
		confirm(page, R.id.take_a_break_button);
		waitFor(() -> tablet.pendingCommands.size() == 5);
		assertEquals("unbreak", tablet.pendingCommands.get(4).getString("name"));

		confirm(page, R.id.bed_time_button);
		waitFor(() -> tablet.bedTimeStart == 1290 && tablet.bedTimeEnd == 420);
		waitFor(() -> page.findViewById(R.id.bed_time_button).isSelected());
		// the hours edited while bed time is on are sent again
		page.findViewById(R.id.edit_btn_bed).performClick();
		TimePicker start = (TimePicker) dialog().findViewById(R.id.startTimePicker);
		start.setCurrentHour(21);
		start.setCurrentMinute(0);
		((TimePicker) dialog().findViewById(R.id.endTimePicker)).setCurrentMinute(30);
		press(BUTTON_POSITIVE);
		// Bed times are minutes after midnight: 21:00 gives 1260, and setting the end minute to 30
		// moves the default end from 420 (7:00) to 450. The default start of 1290 is therefore
		// 21:30.
		waitFor(() -> tablet.bedTimeStart == 1260 && tablet.bedTimeEnd == 450);
		// Turning bed time off sends 0 for both start and end.
		confirm(page, R.id.bed_time_button);
		waitFor(() -> tablet.bedTimeStart == 0 && tablet.bedTimeEnd == 0);
	}

	@Test
	public void limitsForAllDevicesKeepEachDevicesBedTime() throws Exception {
		ServerState.Device phone = p.child("phone", p.userId);
		ControlActivity list = start();
		View all = page(list, 0);
		// Page 0 here is All devices, so one confirmation queues a command on every device.
		confirm(all, R.id.dinner_time_button);
		waitFor(() -> tablet.pendingCommands.size() == 1 && phone.pendingCommands.size() == 1);
		waitFor(() -> all.findViewById(R.id.dinner_time_button).isSelected());
		confirm(all, R.id.take_a_break_button);
		waitFor(() -> tablet.pendingCommands.size() == 2 && phone.pendingCommands.size() == 2);
		assertEquals("TAKE_A_BREAK", parameters(phone, 1).getString("type"));
		// offline, nothing is sent
		ConnectivityManager network = (ConnectivityManager) p.app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = network.getActiveNetworkInfo();
		// With no active network the app refuses before sending: the no-internet toast appears and
		// no command is added, checked at once without waitFor.
		shadowOf(network).setActiveNetworkInfo(null);
		confirm(all, R.id.take_a_break_button);
		assertEquals(p.app.getString(R.string.err_no_internet), ShadowToast.getTextOfLatestToast());
		assertEquals(2, tablet.pendingCommands.size());
		shadowOf(network).setActiveNetworkInfo(online);

		// the tablet's own hours, then bed time on for the phone alone: the tablet's stay
		String key = "bed_time_start_" + tablet.deviceId;
		// "bed_time_start_" plus a device id holds that device's own start; 1200 is stored for the
		// tablet.
		PreferenceManager.getDefaultSharedPreferences(p.app).edit().putInt(key, 1200).commit();
		// Page 1 is the phone's own page, so bed time goes to the phone alone at the default 1290.
		// The tablet keeps its stored 1200, and its server value stays 0.
		confirm(page(list, 1), R.id.bed_time_button);
		waitFor(() -> phone.bedTimeStart == 1290);
		assertEquals(1200, PreferenceManager.getDefaultSharedPreferences(p.app).getInt(key, 0));
		assertEquals(0, tablet.bedTimeStart);

		// From All devices the tablet also gets 1290 rather than its stored 1200.
		confirm(all, R.id.bed_time_button);
		waitFor(() -> tablet.bedTimeStart == 1290 && phone.bedTimeEnd == 420);
		// and off again for all
		waitFor(() -> all.findViewById(R.id.bed_time_button).isSelected());
		confirm(all, R.id.bed_time_button);
		// When bed time is off, start equals end on each device.
		waitFor(() -> tablet.bedTimeStart == tablet.bedTimeEnd && phone.bedTimeStart == phone.bedTimeEnd);
		confirm(all, R.id.take_a_break_button);
		// optString returns "" for a command with no name, so the check on the phone's last
		// command cannot throw.
		waitFor(() -> "unbreak".equals(phone.pendingCommands.get(phone.pendingCommands.size() - 1).optString("name")));
	}

	@Test
	public void renameDeviceFromItsPage() throws Exception {
		p.child("phone", p.userId);
		ControlActivity list = start();
		// A long press on the tablet's description (page 2, with two devices) opens the rename
		// dialog. The new name reaches both the list and the server's description.
		page(list, 2).findViewById(R.id.device_description).performLongClick();
		((EditText) dialog().findViewById(R.id.editText)).setText("Ann's tablet");
		press(BUTTON_POSITIVE);
		waitFor(() -> "Ann's tablet".equals(list.devices.get(0).name));
		assertEquals("Ann's tablet", tablet.description);
	}

	@Test
	public void deviceSettingsRenameEnhancedLockAndUnlink() throws Exception {
		// A linked second account adds its phone to this parent's devices, so the devices category
		// shows two entries.
		Parent other = new Parent("other-phone").signUp();
		synchronized (p.server.state) {
			p.server.state.userLinks.add(new long[] { p.userId, other.userId });
		}
		other.child("other's phone", other.userId);
		ControlActivity list = start();
		list.findViewById(R.id.settingsButton).performClick();
		Intent settings = shadowOf(list).getNextStartedActivity();
		com.fenvarex.appdetox.dinnertime.control.ui.misc.SettingsActivity menu =
				Robolectric.buildActivity(com.fenvarex.appdetox.dinnertime.control.ui.misc.SettingsActivity.class, settings).setup().get();
		android.preference.PreferenceCategory devices = (android.preference.PreferenceCategory)
				menu.findPreference(p.app.getString(R.string.key_category_devices));
		waitFor(() -> devices.getPreferenceCount() == 2);

		// an account linked with this one is listed, and unlinked once confirmed
		android.preference.PreferenceCategory users = (android.preference.PreferenceCategory)
				menu.findPreference(p.app.getString(R.string.key_category_linked_users));
		waitFor(() -> users.getPreferenceCount() == 1);
		android.preference.Preference user = users.getPreference(0);
		assertEquals(other.number, user.getTitle().toString());
		// Confirming the unlink removes the link on the server, and the other account's phone then
		// leaves the devices list, leaving only the tablet.
		user.getOnPreferenceClickListener().onPreferenceClick(user);
		press(BUTTON_POSITIVE);
		waitFor(() -> users.getPreferenceCount() == 0);
		assertTrue(p.server.state.userLinks.isEmpty());
		// its devices leave the list
		waitFor(() -> devices.getPreferenceCount() == 1);

		android.preference.Preference device = devices.getPreference(0);
		assertEquals("tablet", device.getTitle().toString());
		device.getOnPreferenceClickListener().onPreferenceClick(device);
		// as on a phone, the screen gets its own copy of the device through the parcelled intent
		android.os.Parcel parcel = android.os.Parcel.obtain();
		shadowOf(menu).getNextStartedActivity().writeToParcel(parcel, 0);
		// The parcel is rewound so createFromParcel reads the intent from its start.
		parcel.setDataPosition(0);
		DeviceSettingsActivity screen = Robolectric.buildActivity(DeviceSettingsActivity.class,
				Intent.CREATOR.createFromParcel(parcel)).setup().get();
		assertEquals("tablet", screen.getTitle().toString());

		// click calls a preference's click listener directly, as a tap would.
		click(screen, R.string.key_edit_device_name);
		((EditText) dialog().findViewById(R.id.editText)).setText("Ann's tablet");
		press(BUTTON_POSITIVE);
		waitFor(() -> "Ann's tablet".equals(screen.getTitle().toString()));
		assertEquals("Ann's tablet", tablet.description);

		// Enhanced lock is switched on and then off, and each time the widget layout and the
		// server flag must both follow the switch.
		for (boolean on : new boolean[] { true, false }) {
			click(screen, R.string.key_enhanced_lock_feature);
			((android.widget.Switch) dialog().findViewById(R.id.lock_switch)).setChecked(on);
			press(BUTTON_POSITIVE);
			int widget = on ? R.layout.enh_lock_on_wl : R.layout.enh_lock_off_wl;
			waitFor(() -> widget == screen.findPreference(p.app.getString(R.string.key_enhanced_lock_feature)).getWidgetLayoutResource());
			assertEquals(on, tablet.enhancedLock);
			// built again, as on rotation, the screen shows the same state
			android.os.Bundle state = new android.os.Bundle();
			screen.onSaveInstanceState(state);
			// The screen rebuilt from the saved state is checked without waitFor, so it must show
			// the widget from that state alone.
			assertEquals(widget, Robolectric.buildActivity(DeviceSettingsActivity.class).setup(state).get()
					.findPreference(p.app.getString(R.string.key_enhanced_lock_feature)).getWidgetLayoutResource());
		}

		// Unlinking queues exitAdminMode as the tablet's first command and removes the device from
		// the server, and the screen then finishes.
		click(screen, R.string.key_unlink_device);
		press(BUTTON_POSITIVE);
		waitFor(() -> screen.isFinishing());
		assertEquals("exitAdminMode", tablet.pendingCommands.get(0).getString("name"));
		assertFalse(p.server.state.devices.containsKey(tablet.deviceId));
	}

	static void click(DeviceSettingsActivity screen, int key) {
		// Finds the preference by the string of its key resource.
		android.preference.Preference preference = screen.findPreference(screen.getString(key));
		preference.getOnPreferenceClickListener().onPreferenceClick(preference);
	}

	@Test
	public void eventAlertFromAReplyWithChildDeviceEvents() throws Exception {
		ControlActivity list = start();
		// The boot event comes back in the reply to the next command, and the app then starts the
		// alert screen from the application context.
		tablet.events.add(new JSONObject().put("name", "deviceBootEvent").put("parameters", "").put("enqueuedGmt", 5));
		confirm(page(list, 0), R.id.dinner_time_button);
		// Captured locals must be effectively final, so a one-slot array carries the intent out of
		// the lambda.
		Intent[] alert = new Intent[1];
		waitFor(() -> (alert[0] = shadowOf(p.app).getNextStartedActivity()) != null);
		com.fenvarex.appdetox.dinnertime.control.ui.misc.DeviceNotificationAlertActivity screen = Robolectric.buildActivity(
				com.fenvarex.appdetox.dinnertime.control.ui.misc.DeviceNotificationAlertActivity.class, alert[0]).setup().get();
		android.widget.ListView messages = (android.widget.ListView) screen.findViewById(R.id.message_list);
		assertEquals(1, messages.getCount());
		// The alert lists one message, and it ends with "tablet was restarted.".
		assertTrue(messages.getItemAtPosition(0).toString().endsWith("tablet was restarted."));
		screen.findViewById(R.id.show_more_button).performClick();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.more_notifications).getVisibility());
		screen.findViewById(R.id.dismiss_button).performClick();
		assertTrue(screen.isFinishing());
	}
}
