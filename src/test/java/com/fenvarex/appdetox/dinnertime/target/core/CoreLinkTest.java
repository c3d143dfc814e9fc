/*
 * Tests registering and linking a child device with the server. It checks what registration sends,
 * that the link SMS goes out and its URL survives a core rebuild, and that opening the link ends
 * wait mode and turns the service on. Linking is done both by the base helper and through the
 * parent-side Parent logic, which then lists the child and sends it a command.
 */
package com.fenvarex.appdetox.dinnertime.target.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import com.fenvarex.appdetox.dinnertime.control.logic.Parent;
import com.fenvarex.appdetox.dinnertime.control.logic.data.objects.ScheduleType;
import com.fenvarex.appdetox.dinnertime.control.logic.net.http.device.command.TakeABreakCommand;
import com.fenvarex.appdetox.dinnertime.target.ui.activity.InitialActivity;
import com.fenvarex.standin.ServerState;
import com.fenvarex.standin.ServerState.Device;
import com.fenvarex.util.DeviceInfo;

import org.junit.Test;

public class CoreLinkTest extends CoreTestBase {

	@Test
	public void registersTheDeviceWithItsNameAndApps() throws Exception {
		// Before registration the core has no device name.
		assertFalse(api().hasDeviceName());
		Device device = registered();

		assertTrue(api().isRegistered());
		assertEquals("Kid tablet", device.description);
		// The uid sent to the server must differ from DeviceInfo.tag.
		assertNotEquals(DeviceInfo.tag, device.uid);
		// The server-assigned id is stored locally under device_id, and -1 is the default when it
		// is missing.
		assertEquals(device.deviceId, PreferenceManager.getDefaultSharedPreferences(app).getLong("device_id", -1));
		// com.example.game is the launcher app added by the base setup, so it is the first app
		// sent.
		assertEquals("com.example.game", device.apps.get(0).getString("packageName"));
		// the start event stored before registration is reported once registered
		assertEquals("DeviceStarted", device.clientEvents.get(0).getString("type"));
	}

	@Test
	public void sendsTheLinkSmsAndKeepsTheLink() throws Exception {
		registered();
		api().sendLinkSms(PARENT);

		String link = api().getLinkUrl();
		assertTrue(link.startsWith(ServerState.LINK_SCHEME + "link-device/"));
		assertEquals(link, server.state.lastSmsTo(PARENT));
		// Shutdown followed by prepare builds a new core, which has to read the same link URL back
		// from storage.
		CoreManager.shutdown();
		app.target.prepare();
		assertEquals(link, CoreManager.getInstance().scheduleManager.getLinkUrl());
	}

	@Test
	public void waitModeEndsWhenTheParentOpensTheLink() throws Exception {
		Device device = registered();
		api().sendLinkSms(PARENT);
		api().setWaitMode(true);
		assertFalse(api().isLinked());

		openLink();
		assertTrue(api().isLinked());
		assertFalse(state().isWaitMode());
		assertTrue(state().isServiceEnabled());
		// Linking also opens InitialActivity on the child.
		assertNotNull(started(InitialActivity.class));
		assertTrue("the link command is confirmed", device.pendingCommands.isEmpty());
	}

	@Test
	public void theParentLinksListsAndCommandsTheChildThroughTheServer() throws Exception {
		Device device = registered();
		api().sendLinkSms(PARENT);
		api().setWaitMode(true);
		Parent parent = new Parent();
		parent.number = PARENT;
		parent.signUp();
		String link = server.state.lastSmsTo(PARENT);
		// The token is the last path segment of the texted link, parsed the same way openLink
		// does.
		parent.logic.userService.linkUser(PARENT, link.substring(link.lastIndexOf('/') + 1));
		assertTrue(api().isLinked());
		assertEquals("Kid tablet", parent.logic.itemService.listItems().get(0).name);

		// The control-side command uses the control ScheduleType, and the lock is checked against
		// the target ScheduleType, so the assertion below names the latter in full.
		parent.logic.itemService.sendCommand(new TakeABreakCommand(device.deviceId, ScheduleType.DINNER_TIME, 30));
		api().requestSync();
		// requestSync only queues the sync, and settle lets the core fetch, apply and confirm the
		// command before the checks.
		settle();
		assertEquals(com.fenvarex.appdetox.dinnertime.target.core.schedule.ScheduleType.DINNER_TIME,
				state().getLockManager().getMode());
		assertTrue("confirmed", device.pendingCommands.isEmpty());
	}
}
