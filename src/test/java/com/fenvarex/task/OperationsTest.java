/*
 * Tests that Operations delivers an operation's start and its result on the main thread even when
 * it is called from a background thread. It also tests that an exception thrown by a callback is
 * caught. record tags each call with the thread it ran on. fromBackground runs code on a new
 * thread and waits for it, so every delivery stays queued until the test idles the main looper.
 */
package com.fenvarex.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OperationsTest {

	private final List<String> calls = new ArrayList<String>();

	private void record(String call) {
		// A plain background thread has no looper, so myLooper returns null there and the call is
		// tagged " elsewhere".
		calls.add(call + (Looper.myLooper() == Looper.getMainLooper() ? " on main" : " elsewhere"));
	}

	private static void fromBackground(Runnable call) throws InterruptedException {
		Thread thread = new Thread(call);
		thread.start();
		// join makes sure the background calls have posted their work before the test goes on.
		thread.join();
	}

	@Test
	public void startAndResultReachTheCallerOnTheMainThread() throws InterruptedException {
		Operation<String> operation = new Operation<String>() {
			@Override
			protected void onStart() {
				record("start");
			}

			@Override
			protected void onResult(Result<String> result) {
				record("result " + result.getValue());
			}
		};
		fromBackground(() -> {
			Operations.executeQuietly(operation);
			Operations.executeQuietly(operation, new Result<String>("ok"));
		});
		// Nothing has run yet: both deliveries were posted to the main looper, which Robolectric
		// runs only when it is idled.
		assertTrue(calls.isEmpty());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("start on main", "result ok on main"), calls);
	}

	@Test
	public void aFailedResultReachesTheScreenAndWhatItThrowsIsSwallowed() throws InterruptedException {
		Callback<String> callback = new Callback<String>(null) {
			@Override
			protected void onResult(Result<String> result) {
				record("result " + result.getError().getMessage());
				// The test passes only if this exception does not escape the main looper's idle()
				// below.
				throw new IllegalStateException("swallowed");
			}
		};
		fromBackground(() -> Operations.executeQuietly(callback, new Result<String>(new IOException("offline"))));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("result offline on main"), calls);
	}
}
