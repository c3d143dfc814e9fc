/*
 * Robolectric tests of ItemService, the device part of the parent's LogicManager, each starting
 * from a signed-up parent with one owned tablet. They change the server's device records directly,
 * call the service either synchronously or through Parent.await, and then compare three things:
 * what the service returns, what the data store caches and what the server record holds. Listing,
 * commands, bed time, renaming, enhanced lock and deletion are covered, along with device events
 * that reach DeviceNotificationAlertActivity.
 */
package com.fenvarex.appdetox.dinnertime.control.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.fenvarex.appdetox.dinnertime.common.CoreApplication;
import com.fenvarex.appdetox.dinnertime.common.event.Event;
import com.fenvarex.appdetox.dinnertime.control.logic.data.objects.Device;
import com.fenvarex.appdetox.dinnertime.control.logic.data.objects.BaseDevice;
import com.fenvarex.appdetox.dinnertime.control.logic.data.objects.DeviceStatus;
import com.fenvarex.appdetox.dinnertime.control.logic.data.objects.ScheduleType;
import com.fenvarex.appdetox.dinnertime.control.logic.net.http.device.TimeRange;
import com.fenvarex.appdetox.dinnertime.control.logic.net.http.device.command.DeviceCommand;
import com.fenvarex.appdetox.dinnertime.control.logic.net.http.device.command.ExitAdminModeCommand;
import com.fenvarex.appdetox.dinnertime.control.logic.net.http.device.command.TakeABreakCommand;
import com.fenvarex.appdetox.dinnertime.control.logic.net.http.device.command.UnbreakCommand;
import com.fenvarex.appdetox.dinnertime.control.ui.misc.DeviceNotificationAlertActivity;
import com.fenvarex.standin.ServerState;
import com.fenvarex.task.Result;
import com.fenvarex.testing.StandIn;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The parent's device jobs, through the logic as the app builds it, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreApplication.class)
public class ParentDevicesTest {

	Parent p;
	ServerState.Device tablet;
	ItemService items;

	/**
	 * Runs before every test, so each test gets a new number and a new tablet owned by that
	 * parent.
	 */
	@Before
	public void signUpWithOneChild() throws Exception {
		p = new Parent().signUp();
		tablet = p.child("tablet", p.userId);
		items = p.logic.itemService;
	}

	@Test
	public void listDevicesSortedByNameAndRefreshOne() throws Exception {
		// The phone is made offline, on a DINNER_TIME break, with a bed time from minute 1290 to
		// minute 420, that is 21:30 to 7:00 across midnight.
		ServerState.Device phone = p.child("Phone", p.userId);
		phone.state = "offline";
		phone.breakState = "DINNER_TIME";
		phone.bedTimeStart = 1290;
		phone.bedTimeEnd = 420;
		List<Device> devices = new ArrayList<Device>(items.listItems());
		// The list is sorted here through Device's own ordering, which puts Phone before tablet;
		// the order listItems returns is never asserted.
		Collections.sort(devices);
		Device first = devices.get(0);
		assertEquals(Arrays.asList("Phone", "tablet"), Arrays.asList(first.name, devices.get(1).name));
		assertEquals(DeviceStatus.OFFLINE, first.status);
		assertEquals(ScheduleType.DINNER_TIME, first.scheduleType);
		assertEquals(1290, first.bedTime.startMinutes);
		assertEquals("Europe/Berlin", first.timeZone);
		assertTrue(first.owned);

		// fetchItem reads the changed server record and puts the new object into the data store in
		// place of the cached one.
		phone.description = "Phone 2";
		Device fresh = items.fetchItem(phone.deviceId);
		assertEquals("Phone 2", fresh.name);
		assertSame(fresh, p.logic.dataStore.getDevice(phone.deviceId));
	}

	@Test
	public void sendCommands() throws Exception {
		ServerState.Device phone = p.child("phone", p.userId);
		// The server queues the command as JSON whose parameters field is itself a JSON string,
		// hence the second parse for duration.
		Result<Void> sent = Parent.await(cb -> items.execute(new TakeABreakCommand(tablet.deviceId, ScheduleType.DINNER_TIME, 30), cb));
		assertTrue(sent.isSuccess());
		JSONObject dinner = tablet.pendingCommands.get(0);
		assertEquals("takeABreak", dinner.getString("name"));
		assertEquals(30, new JSONObject(dinner.getString("parameters")).getInt("duration"));

		// One sendCommands call can address several devices: the tablet gets its second command
		// and the phone its first.
		items.sendCommands(new ArrayList<DeviceCommand>(Arrays.asList(
				new TakeABreakCommand(tablet.deviceId, ScheduleType.TAKE_A_BREAK, 1440), new UnbreakCommand(phone.deviceId))));
		// exitAdminMode becomes the phone's second pending command, after the unbreak.
		items.sendCommand(new ExitAdminModeCommand(phone.deviceId));
		assertEquals("exitAdminMode", phone.pendingCommands.get(1).getString("name"));

		// the device's pending commands, as the screens read them
		List<DeviceCommand> pending = items.fetchItem(tablet.deviceId).commands;
		// fetchItem turns the pending JSON back into command objects; index 1 is the TAKE_A_BREAK
		// sent by sendCommands.
		assertEquals(ScheduleType.TAKE_A_BREAK, ((TakeABreakCommand) pending.get(1)).blockType);
		assertTrue(items.fetchItem(phone.deviceId).commands.get(0) instanceof UnbreakCommand);
	}

	@Test
	public void setAndClearBedTime() throws Exception {
		// A range from 1290 to 420 wraps past midnight, and the fetched device keeps its end at
		// 420.
		assertTrue(Parent.<Void>await(cb -> items.setBedTime(tablet.deviceId, new TimeRange(1290, 420), cb)).isSuccess());
		assertEquals(420, items.fetchItem(tablet.deviceId).bedTime.endMinutes);
		// A range from 0 to 0 clears the bed time, which reads back as empty.
		items.setBedTime(tablet.deviceId, new TimeRange(0, 0));
		assertTrue(items.fetchItem(tablet.deviceId).bedTime.isEmpty());
	}

	@Test
	public void renameDevice() throws Exception {
		// Loading the list first puts the tablet in the cache, so renameDevice works on a cached
		// device.
		items.listItems();
		Result<Device> renamed = Parent.await(cb -> items.renameDevice(tablet.deviceId, "Ann's tablet", cb));
		assertEquals("Ann's tablet", renamed.getValue().name);
		// The new name also reaches the server record's description.
		assertEquals("Ann's tablet", tablet.description);
		// a device the list has not loaded yet
		assertEquals("Ann's phone", items.renameItem(p.child("phone", p.userId).deviceId, "Ann's phone").name);
	}

	@Test
	public void enhancedLockOnAndOff() throws Exception {
		items.listItems();
		// setEnhancedLockAsync reports the updated device through the Operation, while
		// setEnhancedLock returns it directly.
		assertTrue(Parent.<Device>await(cb -> items.setEnhancedLockAsync(tablet.deviceId, true, cb)).getValue().enhancedLockEnabled);
		assertTrue(tablet.enhancedLock);
		assertFalse(items.setEnhancedLock(tablet.deviceId, false).enhancedLockEnabled);
		assertFalse(items.fetchItem(tablet.deviceId).enhancedLockEnabled);
		// a device the list has not loaded yet
		assertTrue(items.setEnhancedLock(p.child("phone", p.userId).deviceId, true).enhancedLockEnabled);
	}

	@Test
	public void deleteDevice() throws Exception {
		// Deleting queues exitAdminMode for the device and then removes its record from the
		// server.
		assertTrue(Parent.<Void>await(cb -> items.deleteItemAsync(tablet.deviceId, cb)).isSuccess());
		assertEquals("exitAdminMode", tablet.pendingCommands.get(0).getString("name"));
		assertNull(p.server.state.devices.get(tablet.deviceId));
		// Clearing the store makes the next list come from the server, where the device is gone.
		p.logic.dataStore.clear();
		assertTrue(items.listItems().isEmpty());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void eventsCarriedByAReplyReachTheAlert() throws Exception {
		// An event with name, parameters and enqueuedGmt is queued on the tablet for the next
		// reply to carry.
		tablet.events.add(new JSONObject().put("name", "deviceBootEvent").put("parameters", "").put("enqueuedGmt", 5));
		// a command this version does not know leaves the request a success
		tablet.events.add(new JSONObject().put("name", "somethingNew").put("parameters", "x"));
		// Only the tablet comes back, and the unknown event does not fail the call.
		assertEquals(1, Parent.<List<Device>>await(cb -> items.listItemsAsync(cb)).getValue().size());

		Intent alert = null;
		// The alert starts off the test thread, so the loop polls for up to about five seconds.
		for (int i = 0; alert == null && i < 500; i++) {
			Thread.sleep(10);
			alert = shadowOf(p.app).getNextStartedActivity();
		}
		assertEquals(DeviceNotificationAlertActivity.class.getName(), alert.getComponent().getClassName());
		// the device list came with the events, and the alert names the device
		assertEquals(tablet.deviceId, ((List<BaseDevice>) alert.getSerializableExtra("devices")).get(0).deviceId);
		List<Event> events = (List<Event>) alert.getSerializableExtra("devicesNotifications");
		assertEquals(1, events.size());
		assertEquals("deviceBootEvent", events.get(0).type);
		assertEquals(tablet.deviceId, events.get(0).deviceId);
		// Events that were delivered are removed from the server record.
		assertTrue(tablet.events.isEmpty());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void eventsOnAFreshStartNameTheirDeviceFromTheServer() throws Exception {
		tablet.events.add(new JSONObject().put("name", "deviceBootEvent").put("parameters", "").put("enqueuedGmt", 5));
		// a reply with events and no device list, while nothing is cached
		p.logic.userService.listLinkedUsers();
		Intent[] alert = new Intent[1];
		// StandIn.waitFor polls the condition, which keeps the intent it found in the array.
		StandIn.waitFor(() -> (alert[0] = shadowOf(p.app).getNextStartedActivity()) != null);
		// The alert still names the tablet, so its device list was fetched from the server rather
		// than the reply.
		assertEquals(tablet.deviceId, ((List<BaseDevice>) alert[0].getSerializableExtra("devices")).get(0).deviceId);
	}
}
