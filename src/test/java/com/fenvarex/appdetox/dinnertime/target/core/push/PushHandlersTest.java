package com.fenvarex.appdetox.dinnertime.target.core.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.fenvarex.appdetox.dinnertime.common.CoreApplication;
import com.fenvarex.appdetox.dinnertime.common.ExperimentGroup;
import com.fenvarex.appdetox.dinnertime.target.core.CoreManager;
import com.fenvarex.appdetox.dinnertime.target.core.push.baidu.BaiduIntentService;
import com.fenvarex.appdetox.dinnertime.target.core.push.gcm.GcmIntentService;
import com.fenvarex.appdetox.dinnertime.target.core.sync.DeviceLinkInfo;
import com.fenvarex.standin.ServerState.Device;
import com.fenvarex.standin.StandInServer;
import com.fenvarex.testing.StandIn;

import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPowerManager;

/**
 * Pushes to a registered child device, delivered as the push services do: a broadcast to the
 * manifest's receiver, which starts the handler service under a wake lock.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreApplication.class)
public class PushHandlersTest {

	private StandInServer server;
	private CoreApplication app;
	private CoreManager core;
	private Device device;

	@Before
	public void registerChild() throws Exception {
		server = StandIn.pointApp();
		app = (CoreApplication) RuntimeEnvironment.getApplication();
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, UUID.randomUUID().toString());
		app.mode = ExperimentGroup.TARGET;
		app.target.prepare();
		core = CoreManager.getInstance();
		core.usageController.setDeviceName("Kid tablet");
		settle();
		synchronized (server.state) {
			device = server.state.deviceByUid(core.services.getSerialNumber());
		}
		assertNotNull("the first sync confirmed the settings", device.appliedSettings);
	}

	@After
	public void shutDownCore() {
		CoreManager.shutdown();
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
		core.services.setLinkInfo(new DeviceLinkInfo(System.currentTimeMillis(), "link"));
		core.usageController.setLinkRequested(true);
		synchronized (server.state) {
			device.ownerId = 7;
		}
		deliver(gcm(null, "LINKED_TO_PARENT"), GcmIntentService.class);
		assertFalse(core.services.isWaitMode());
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
		deliver(gcm("deleted_messages", null).putExtra("total_deleted", "3"), GcmIntentService.class);
		settle();
		assertTrue("pinged", device.lastPingGmt > 0);
		assertBedTimeApplied();
	}

	@Test
	public void baiduMessageAndBindResultReachTheServer() throws Exception {
		deliver(new Intent("com.baidu.android.pushservice.action.MESSAGE")
				.putExtra("message_string", "{\"type\":\"PING_REQUEST\"}"), BaiduIntentService.class);
		assertTrue("pinged", device.lastPingGmt > 0);

		String bind = "{\"response_params\":{\"user_id\":\"u-1\",\"channel_id\":\"c-1\"}}";
		deliver(new Intent("com.baidu.android.pushservice.action.RECEIVE").putExtra("error_msg", 0)
				.putExtra("content", bind.getBytes("UTF-8")), BaiduIntentService.class);
		assertEquals("u-1", device.baiduUserId);
		assertEquals("c-1", device.baiduChannelId);
	}

	@Test
	public void messageOutsideChildModeWipes() throws Exception {
		app.mode = ExperimentGroup.CONTROL;
		deliver(gcm(null, "PING_REQUEST"), GcmIntentService.class);
		assertEquals("no ping", 0, device.lastPingGmt);
		assertWiped();
	}

	/** A GCM RECEIVE broadcast; a null message type is an ordinary message, as GCM sends it. */
	private Intent gcm(String messageType, String type) {
		Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
				.putExtra("from", "stand-in-sender");
		if (messageType != null) intent.putExtra("message_type", messageType);
		if (type != null) intent.putExtra("type", type);
		return intent;
	}

	/** Broadcasts, then runs the service the receiver started until it releases the wake lock. */
	private void deliver(Intent broadcast, Class<? extends Service> handler) throws Exception {
		shadowOf(app).grantPermissions("com.google.android.c2dm.permission.SEND");
		app.sendOrderedBroadcast(broadcast, null);
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = null;
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null;) {
			if (handler.getName().equals(i.getComponent().getClassName())) started = i;
		}
		assertNotNull("the receiver starts " + handler.getSimpleName(), started);
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		Robolectric.buildService(handler, started).create().get().onStartCommand(started, 0, 1);
		waitFor(() -> !ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	private void changeBedTime() {
		synchronized (server.state) {
			device.bedTimeStart = 21 * 60;
			device.bedTimeEnd = 7 * 60;
		}
	}

	private void assertBedTimeApplied() throws Exception {
		synchronized (server.state) {
			assertEquals("1260-420", new JSONObject(device.appliedSettings).getString("BED_TIME"));
		}
	}

	private void assertWiped() {
		assertNull(CoreManager.getInstance());
		assertEquals(ExperimentGroup.UNREGISTERED, app.mode);
		assertFalse(app.getDatabasePath("lhdatabase.db").exists());
	}

	/** Waits until the core's background thread has run what was queued, and what that queued. */
	private void settle() throws Exception {
		for (int i = 0; i < 4; i++) {
			CountDownLatch done = new CountDownLatch(1);
			core.services.getPolicy().post(done::countDown);
			assertTrue(done.await(30, TimeUnit.SECONDS));
		}
	}

	private static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(30);
		while (!condition.call()) {
			if (System.nanoTime() > end) fail("timed out");
			Thread.sleep(20);
		}
	}
}
