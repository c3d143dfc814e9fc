/*
 * Gives each core test a fresh child device: the app, pointed at the test server, with a new
 * ANDROID_ID, one launcher app, TARGET mode and a core built by prepare. After each test the
 * current core, if any, is settled and shut down. Helpers move the device through registration and
 * linking, queue server commands, run syncs and drain the Robolectric start records. Server state
 * is only touched under its own lock, since the core talks to the server from its background
 * thread.
 */
package com.fenvarex.appdetox.dinnertime.target.core;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.provider.Settings;

import com.fenvarex.appdetox.dinnertime.common.CoreApplication;
import com.fenvarex.appdetox.dinnertime.common.ExperimentGroup;
import com.fenvarex.appdetox.dinnertime.target.core.sync.PrefsDeviceState;
import com.fenvarex.appdetox.dinnertime.target.core.sync.ScheduleManager;
import com.fenvarex.standin.ServerState.Device;
import com.fenvarex.standin.StandInServer;
import com.fenvarex.testing.StandIn;

import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A child device in TARGET mode whose core is built by CoreManager.init, against the stand-in
 * server; each test is a device of its own.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreApplication.class)
public abstract class CoreTestBase {

	/**
	 * The number the link SMS is sent to.
	 */
	static final String PARENT = "+15550100200";

	protected StandInServer server;
	protected CoreApplication app;
	protected CoreManager core;

	@Before
	public void buildCore() throws Exception {
		server = StandIn.server();
		app = newDevice();
		launcherApp("com.example.game");
		// The mode is set before prepare, which builds the core that getInstance returns just
		// below.
		app.mode = ExperimentGroup.TARGET;
		app.target.prepare();
		// api() and state() go through this field, so after a test rebuilds the core they still
		// point at this first instance; tests reach the new core through getInstance.
		core = CoreManager.getInstance();
	}

	@After
	public void shutDownCore() throws Exception {
		// A test that wiped the device leaves no core, so settling is skipped then and only
		// shutdown runs.
		CoreManager current = CoreManager.getInstance();
		if (current != null) {
			settle(current);
		}
		CoreManager.shutdown();
	}

	ScheduleManager api() {
		return core.scheduleManager;
	}

	PrefsDeviceState state() {
		return core.state;
	}

	Device device() {
		synchronized (server.state) {
			return server.state.deviceByUid(state().getDeviceUid());
		}
	}

	/** A device of its own: the app pointed at the stand-in server, under a new ANDROID_ID. */
	public static CoreApplication newDevice() throws IOException {
		StandIn.pointApp();
		CoreApplication app = (CoreApplication) RuntimeEnvironment.getApplication();
		// A random ANDROID_ID per test makes each test register as a different device on the
		// server.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, UUID.randomUUID().toString());
		return app;
	}

	/** Waits until the core's background thread has run what was queued, and what that queued. */
	protected void settle() throws Exception {
		settle(core);
	}

	/** As settle(), for any core; the main looper runs what each round posted to it. */
	public static void settle(CoreManager core) throws Exception {
		// Each of the four rounds posts a marker to the core's scheduler, waits for it and then
		// idles the main looper. Work queued deeper than four rounds is not waited for, and a
		// 30-second timeout fails the test instead of hanging it.
		for (int i = 0; i < 4; i++) {
			CountDownLatch done = new CountDownLatch(1);
			core.state.getScheduler().post(done::countDown);
			assertTrue(done.await(30, TimeUnit.SECONDS));
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Registers the device with a name, as the link screen does. */
	protected Device registered() throws Exception {
		api().registerDevice("Kid tablet");
		settle();
		// The server record is looked up by the uid the core stores after registration.
		return device();
	}

	/** Registers, texts the parent the link, waits, and the parent opens the link. */
	Device linked() throws Exception {
		Device device = registered();
		api().sendLinkSms(PARENT);
		api().setWaitMode(true);
		openLink();
		assertTrue(api().isLinked());
		settle();
		return device;
	}

	/** What the parent's link-user does with the link it was texted. */
	void openLink() {
		String link = api().getLinkUrl();
		synchronized (server.state) {
			// The token is the link's last path segment. Removing it makes the link usable once,
			// and ownerId is set on the returned entry; a token the server lacks makes remove
			// return null and throws NullPointerException.
			server.state.linkTokens.remove(link.substring(link.lastIndexOf('/') + 1)).ownerId = 7;
		}
	}

	void command(Device device, String name, String parameters) throws Exception {
		synchronized (server.state) {
			// Each command gets a server-assigned id and waits in pendingCommands until the core's
			// next sync fetches it; the parameters are a JSON string, empty for commands without
			// any.
			device.pendingCommands.add(new JSONObject().put("id", server.state.nextId()).put("name", name)
					.put("parameters", parameters));
		}
	}

	/** A full sync, as the lock screens' refresh starts it. */
	void sync() throws Exception {
		api().requestSync();
		settle();
	}

	/** The last activity of the class started since the previous look, or null. */
	Intent started(Class<?> activity) {
		Intent found = null;
		// This drains every started activity and keeps the last match, so starts of other classes
		// are consumed too and a later call will not see them.
		for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null;) {
			if (i.getComponent() != null && i.getComponent().getClassName().equals(activity.getName())) found = i;
		}
		return found;
	}

	protected Intent startedService(Class<?> service) {
		Intent found = null;
		// This works like started() but drains the service start records.
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null;) {
			if (i.getComponent() != null && i.getComponent().getClassName().equals(service.getName())) found = i;
		}
		return found;
	}

	/**
	 * Registers a launcher entry for the package, with activity name package + ".Main" and the
	 * package name as label, so the core's launcher query lists it.
	 */
	ResolveInfo launcherApp(String packageName) {
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = packageName;
		info.activityInfo.name = packageName + ".Main";
		info.activityInfo.applicationInfo = new ApplicationInfo();
		info.activityInfo.applicationInfo.packageName = packageName;
		info.nonLocalizedLabel = packageName;
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(launcherIntent(), info);
		return info;
	}

	static Intent launcherIntent() {
		return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
	}
}
