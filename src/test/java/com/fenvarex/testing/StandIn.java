/*
 * server() lazily creates one StandInServer behind a lock and keeps it in a static field, so every
 * test in the JVM shares it. pointApp uses that server and writes the config file the app reads.
 * waitFor pumps the main looper while a test waits, so that results posted back from background
 * threads get delivered.
 */
package com.fenvarex.testing;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import com.fenvarex.standin.StandInServer;
import com.fenvarex.util.DebugConfig;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/**
 * The stand-in server for tests: one per test run, on a free loopback port, and the app pointed
 * at it the way a developer would, through the debug.conf that DebugConfig reads.
 */
public final class StandIn {

	private static StandInServer server;

	private StandIn() {
	}

	public static synchronized StandInServer server() throws IOException {
		if (server == null) {
			// Port 0 lets the system choose a free port; synchronized keeps two threads from
			// starting two servers.
			server = new StandInServer(0).start();
		}
		return server;
	}

	/**
	 * Writes debug.conf with the server's address. DebugConfig keeps the first file it reads, so
	 * when the application was created before any file existed, it is created once more.
	 */
	public static StandInServer pointApp() throws IOException {
		StandInServer server = server();
		boolean loaded = !DebugConfig.overrideServerUrl("").isEmpty();
		File dir = new File(Environment.getExternalStorageDirectory(), ".lighthouse");
		// mkdirs returns false without throwing when the folder already exists, so its result is
		// not needed here.
		dir.mkdirs();
		try (FileWriter out = new FileWriter(new File(dir, "debug.conf"))) {
			// The URL is placed into the JSON text without escaping, so it must contain no quote
			// or backslash.
			out.write("{\"serverUrl\":\"" + server.url() + "\"}");
		}
		if (!loaded) {
			RuntimeEnvironment.getApplication().onCreate();
		}
		return server;
	}

	/**
	 * Runs the main looper until the condition holds (the server answered, a background task ended),
	 * up to 30 s. The condition is asked once a step, so one with a side effect keeps its last value.
	 */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// The deadline uses nanoTime, so changes to the wall clock do not shorten or stretch the
		// wait.
		long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(30);
		boolean met = condition.getAsBoolean();
		while (!met && System.nanoTime() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			// The 10 ms pause gives background threads time to post their work; 30 s allows at
			// most about 3000 rounds, fewer because idling also takes time.
			Thread.sleep(10);
			met = condition.getAsBoolean();
		}
		assertTrue("timed out", met);
	}
}
