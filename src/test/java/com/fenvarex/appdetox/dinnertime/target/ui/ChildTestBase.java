/*
 * Gives every child-screen test a fresh application and StandIn server, plus helpers that drive
 * the device's core. Before each test, newDevice replaces both. After each test, shutDownCore
 * first drains queued core work, when a core exists, and only then shuts the core down, so no work
 * leaks into the next test. linkRequested and linked bring the device to the stages the screens
 * reach, and next and started read which activities were started without running them.
 */
package com.fenvarex.appdetox.dinnertime.target.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.fenvarex.appdetox.dinnertime.common.CoreApplication;
import com.fenvarex.appdetox.dinnertime.target.core.CoreManager;
import com.fenvarex.appdetox.dinnertime.target.core.CoreTestBase;
import com.fenvarex.appdetox.dinnertime.target.core.sync.ScheduleManager;
import com.fenvarex.standin.ServerState;
import com.fenvarex.standin.StandInServer;
import com.fenvarex.testing.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A child's device of its own for each test, on the stand-in server; the core built as the screens build it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreApplication.class)
public abstract class ChildTestBase {

	StandInServer server;
	CoreApplication app;

	@Before
	public void newDevice() throws Exception {
		server = StandIn.server();
		app = CoreTestBase.newDevice();
	}

	@After
	public void shutDownCore() throws Exception {
		// getInstance is null when a test never built a core, and settle needs one.
		if (CoreManager.getInstance() != null) {
			settle();
		}
		CoreManager.shutdown();
	}

	ScheduleManager scheduleManager() {
		// prepare comes before every access so the core exists even when no screen has created it
		// yet.
		app.target.prepare();
		return CoreManager.getInstance().scheduleManager;
	}

	ServerState.Device device() {
		// The server state is read under its own lock, like every other access to it in these
		// tests.
		synchronized (server.state) {
			return server.state.deviceByUid(CoreManager.getInstance().state.getDeviceUid());
		}
	}

	/** Waits until the core's background thread has run what was queued, and what that queued. */
	void settle() throws Exception {
		CoreTestBase.settle(CoreManager.getInstance());
	}

	/** The next screen the activity started, or null. */
	static Intent next(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	static String name(Intent intent) {
		return intent == null ? null : intent.getComponent().getClassName();
	}

	/** The last activity of the class started from the application (by the core), or null. */
	Intent started(Class<?> activityClass) {
		Intent found = null;
		// Drains every start recorded on the application and keeps the last match; the others are
		// consumed and lost to later calls.
		for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null;) {
			if (activityClass.getName().equals(name(i))) found = i;
		}
		return found;
	}

	/** Registered, the link texted to the number and wait mode on, as the link screen leaves it. */
	String linkRequested(String number) throws Exception {
		scheduleManager().registerDevice("Kid tablet");
		scheduleManager().sendLinkSms(number);
		scheduleManager().setWaitMode(true);
		settle();
		return scheduleManager().getLinkUrl();
	}

	/** Linked: the parent opened the link (account 7) and the device learnt it. */
	ServerState.Device linked() throws Exception {
		String link = linkRequested("+15550100200");
		synchronized (server.state) {
			// Redeeming the token by hand: it is taken out of the pending tokens and its owner set
			// to account 7, after which isLinked must report true.
			server.state.linkTokens.remove(link.substring(link.lastIndexOf('/') + 1)).ownerId = 7;
		}
		assertTrue(scheduleManager().isLinked());
		settle();
		return device();
	}
}
