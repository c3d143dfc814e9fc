/*
 * Tests that GCM and Baidu pushes reach a registered child core. Each push is sent as an ordered
 * broadcast, the receiver starts the handler service under a wake lock, and the test runs that
 * service and waits for the lock to be released. Only then does it check the server record or the
 * core state. The tests cover ping, flag updates that make the core apply new settings, link
 * confirmation, deactivation, and pushes that arrive outside child mode, which wipe the device.
 */
package com.fenvarex.appdetox.dinnertime.target.core.push;

import static com.fenvarex.testing.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import com.fenvarex.appdetox.dinnertime.common.ExperimentGroup;
import com.fenvarex.appdetox.dinnertime.target.core.CoreManager;
import com.fenvarex.appdetox.dinnertime.target.core.CoreTestBase;
import com.fenvarex.appdetox.dinnertime.target.core.push.baidu.BaiduIntentService;
import com.fenvarex.appdetox.dinnertime.target.core.push.gcm.GcmIntentService;
import com.fenvarex.appdetox.dinnertime.target.core.sync.DeviceLinkInfo;
import com.fenvarex.standin.ServerState.Device;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPowerManager;

/**
 * Pushes to a registered child device, delivered as the push services do: a broadcast to the
 * manifest's receiver, which starts the handler service under a wake lock.
 */
public class PushHandlersTest extends CoreTestBase {

	/**
	 * The server's record of the child, read and changed under the server state lock.
	 */
	private Device device;

	@Before
	public void registerChild() throws Exception {
		device = registered();
		// appliedSettings is only set once the core has confirmed settings, so later checks
		// compare with its content.
		assertNotNull("the first sync confirmed the settings", device.appliedSettings);
	}

	@Test
	public void gcmPingAndUpdatedFlagsReachTheServer() throws Exception {
		deliver(gcm(null, "PING_REQUEST"), GcmIntentService.class);
		assertTrue("pinged", device.lastPingGmt > 0);

		changeBedTime();
		deliver(gcm("gcm", "UPDATED_FLAGS"), GcmIntentService.class);
		settle();
		assertBedTimeApplied();
	}

	@Test
	public void gcmLinkedToParentEndsTheWait() throws Exception {
		// The core needs link info and wait mode, and the server needs an owner on the record,
		// before LINKED_TO_PARENT can end the wait.
		core.state.setLinkInfo(new DeviceLinkInfo(System.currentTimeMillis(), "link"));
		core.scheduleManager.setWaitMode(true);
		synchronized (server.state) {
			device.ownerId = 7;
		}
		deliver(gcm(null, "LINKED_TO_PARENT"), GcmIntentService.class);
		assertFalse(core.state.isWaitMode());
		// The handler has to announce the link and confirm the pending command.
		assertTrue("the link command is confirmed", device.linkAnnounced && device.pendingCommands.isEmpty());
	}

	@Test
	public void gcmDeactivateWipesTheChild() throws Exception {
		deliver(gcm(null, "DEACTIVATE"), GcmIntentService.class);
		assertWiped();
	}

	@Test
	public void gcmDeletedMessagesSyncAndPing() throws Exception {
		changeBedTime();
		// A deleted_messages push carries no type; it has to lead both to a sync that applies the
		// new bed time and to a ping.
		deliver(gcm("deleted_messages", null).putExtra("total_deleted", "3"), GcmIntentService.class);
		settle();
		assertTrue("pinged", device.lastPingGmt > 0);
		assertBedTimeApplied();
	}

	@Test
	public void baiduMessageAndBindResultReachTheServer() throws Exception {
		deliver(baidu("PING_REQUEST"), BaiduIntentService.class);
		assertTrue("pinged", device.lastPingGmt > 0);

		// The bind result is JSON with the user and channel ids under response_params, sent as
		// UTF-8 bytes in content with error_msg 0.
		String bind = "{\"response_params\":{\"user_id\":\"u-1\",\"channel_id\":\"c-1\"}}";
		deliver(new Intent("com.baidu.android.pushservice.action.RECEIVE").putExtra("error_msg", 0)
				.putExtra("content", bind.getBytes("UTF-8")), BaiduIntentService.class);
		assertEquals("u-1", device.baiduUserId);
		assertEquals("c-1", device.baiduChannelId);
	}

	@Test
	public void baiduMessagesOfEachTypeReachTheCore() throws Exception {
		changeBedTime();
		deliver(baidu("UPDATED_FLAGS"), BaiduIntentService.class);
		settle();
		assertBedTimeApplied();

		core.state.setLinkInfo(new DeviceLinkInfo(System.currentTimeMillis(), "link"));
		core.scheduleManager.setWaitMode(true);
		synchronized (server.state) {
			device.ownerId = 7;
		}
		deliver(baidu("LINKED_TO_PARENT"), BaiduIntentService.class);
		assertFalse(core.state.isWaitMode());

		deliver(baidu("DEACTIVATE"), BaiduIntentService.class);
		assertWiped();
	}

	@Test
	public void messageOutsideChildModeWipes() throws Exception {
		// In CONTROL mode a child push is not handled: no ping goes out and the device is wiped
		// instead.
		app.mode = ExperimentGroup.CONTROL;
		deliver(gcm(null, "PING_REQUEST"), GcmIntentService.class);
		assertEquals("no ping", 0, device.lastPingGmt);
		assertWiped();
	}

	/** A Baidu push message of the given type. */
	private static Intent baidu(String type) {
		return new Intent("com.baidu.android.pushservice.action.MESSAGE")
				.putExtra("message_string", "{\"type\":\"" + type + "\"}");
	}

	/** A GCM RECEIVE broadcast; a null message type is an ordinary message, as GCM sends it. */
	private Intent gcm(String messageType, String type) {
		// The category is the app's package and from names a sender, as a GCM receive intent has
		// them.
		Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
				.putExtra("from", "stand-in-sender");
		if (messageType != null) intent.putExtra("message_type", messageType);
		if (type != null) intent.putExtra("type", type);
		return intent;
	}

	/** Broadcasts, then runs the service the receiver started until it releases the wake lock. */
	private void deliver(Intent broadcast, Class<? extends Service> handler) throws Exception {
		shadowOf(app).grantPermissions("com.google.android.c2dm.permission.SEND");
		// The ordered broadcast has no receiver permission, and idling the main looper lets the
		// receiver run and start the service.
		app.sendOrderedBroadcast(broadcast, null);
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = startedService(handler);
		assertNotNull("the receiver starts " + handler.getSimpleName(), started);
		// The wake lock is already held between the receiver starting the service and the service
		// running.
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		// The service gets the receiver's own intent, so the push extras reach onStartCommand
		// unchanged.
		Robolectric.buildService(handler, started).create().get().onStartCommand(started, 0, 1);
		// The handler finishes off the test thread, and the wake lock being released marks that it
		// is done.
		waitFor(() -> !ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	private void changeBedTime() {
		synchronized (server.state) {
			// 21 * 60 = 1260 and 7 * 60 = 420, a bed time from 21:00 to 07:00 across midnight,
			// which assertBedTimeApplied expects as "1260-420".
			device.bedTimeStart = 21 * 60;
			device.bedTimeEnd = 7 * 60;
		}
	}

	private void assertBedTimeApplied() throws Exception {
		synchronized (server.state) {
			// The server keeps the applied settings as a JSON string whose BED_TIME entry is start
			// and end minutes joined by a dash.
			assertEquals("1260-420", new JSONObject(device.appliedSettings).getString("BED_TIME"));
		}
	}

	private void assertWiped() {
		assertNull(CoreManager.getInstance());
		assertEquals(ExperimentGroup.UNREGISTERED, app.mode);
		// A wipe also deletes the core's database file.
		assertFalse(app.getDatabasePath("lhdatabase.db").exists());
	}
}
