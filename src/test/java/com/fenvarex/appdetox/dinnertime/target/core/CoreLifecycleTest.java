/*
 * Tests how the core lifecycle drives CoreService. The service starts only while the service flag
 * is on and stops when disabling tears the core down. It restarts after an unplanned destroy but
 * not after prepareStop, and starts again when the core is rebuilt on app start or at boot. Start
 * and stop records come from the Robolectric shadow application through the base class helpers,
 * which drain them, so each assertion sees only what happened since the previous look.
 */
package com.fenvarex.appdetox.dinnertime.target.core;

import static com.fenvarex.testing.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;

import com.fenvarex.appdetox.dinnertime.target.core.android.CoreService;
import com.fenvarex.appdetox.dinnertime.target.core.android.DeviceBootReceiver;
import com.fenvarex.appdetox.platform.AndroidPlatform;
import com.fenvarex.appdetox.sdk.device.TaskScheduler;
import com.fenvarex.standin.ServerState.Device;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

public class CoreLifecycleTest extends CoreTestBase {

	@Test
	public void coreServiceStartsWhenEnabledAndStopsWithTheCoreOnDisable() throws Exception {
		// The first start runs while the service flag is still off, so no CoreService start may be
		// recorded.
		app.target.start();
		assertNull("not started while the service is disabled", startedService(CoreService.class));

		state().setServiceEnabled(true);
		app.target.start();
		assertNotNull(startedService(CoreService.class));

		state().setServiceEnabled(false);
		// Disabling tears the core down off the test thread, so the test polls until the singleton
		// is gone before it reads the stop record.
		waitFor(() -> CoreManager.getInstance() == null);
		Intent stopped = shadowOf(app).getNextStoppedService();
		assertEquals(CoreService.class.getName(), stopped.getComponent().getClassName());
	}

	@Test
	public void coreServiceRestartsAfterAnUnplannedStopOnly() throws Exception {
		state().setServiceEnabled(true);
		// create() alone already marks the service as starting, and it reports running only after
		// startCommand.
		ServiceController<CoreService> service = Robolectric.buildService(CoreService.class).create();
		assertTrue(CoreService.isStarting());
		service.startCommand(0, 1);
		assertTrue(CoreService.isRunning());
		// No prepareStop came before this destroy, so it counts as unplanned and a new start of
		// CoreService must be recorded.
		service.destroy();
		assertNotNull("restarted", startedService(CoreService.class));

		service = Robolectric.buildService(CoreService.class).create().startCommand(0, 2);
		// prepareStop marks the next destroy as planned, so no restart may follow it.
		CoreService.prepareStop();
		service.destroy();
		assertNull(startedService(CoreService.class));
	}

	@Test
	public void coreServiceStartsAgainWhenTheAppStartsAfterItsProcessEnded() throws Exception {
		linked();
		app.ensureTargetStarted();
		assertNotNull(startedService(CoreService.class));
		// a new process: the core is built again and the service is not running
		CoreManager.shutdown();
		// After shutdown, ensureTargetStarted has to build the core again and also start the
		// service again, not only the first time.
		app.ensureTargetStarted();
		assertNotNull(startedService(CoreService.class));
	}

	@Test
	public void aCoreBuiltAgainAfterShutdownListensToTheScreenOnce() throws Exception {
		CoreManager.shutdown();
		app.target.prepare();
		// Exactly one SCREEN_OFF receiver shows that the old core's receiver went away with
		// shutdown and that prepare registered only one for the new core, not two.
		assertEquals(1, shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_SCREEN_OFF)).size());
	}

	@Test
	public void sdkTasksUnderTwoIdsBothRunOnTheCoresScheduler() throws Exception {
		// Both schedulers share one preferences file and the core's scheduler; the latch of 2
		// opens only if the tasks under the "upload" and "config" ids both run within 10 seconds.
		AndroidPlatform platform = new AndroidPlatform(state().getScheduler(), app);
		SharedPreferences prefs = app.getSharedPreferences("sdk", 0);
		CountDownLatch both = new CountDownLatch(2);
		new TaskScheduler(prefs, platform, "upload").schedule(both::countDown, -1, 0);
		new TaskScheduler(prefs, platform, "config").schedule(both::countDown, -1, 0);
		assertTrue(both.await(10, TimeUnit.SECONDS));
	}

	@Test
	public void bootIsReportedToTheParentAndStartsTheCore() throws Exception {
		Device device = linked();
		CoreManager.shutdown();
		// The boot broadcast is addressed to DeviceBootReceiver explicitly, and idling the main
		// looper delivers it.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setClass(app, DeviceBootReceiver.class));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// The event reaches the server from another thread, so the event list is polled under the
		// server state lock that the base helpers also use.
		waitFor(() -> {
			synchronized (server.state) {
				return !device.events.isEmpty();
			}
		});
		// Boot has to produce the event, a new core instance and a CoreService start.
		assertEquals("deviceBootEvent", device.events.get(0).getString("name"));
		assertNotNull(CoreManager.getInstance());
		assertNotNull(startedService(CoreService.class));
	}
}
