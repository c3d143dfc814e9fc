/*
 * Tests that TaskScheduler stores a scheduled task in SharedPreferences under a name, so that a
 * new scheduler given the same name can restore it with the time left. They also check that
 * cancelling the task, or letting it run, removes that record. The platform lambda records each
 * delay in milliseconds before handing the task to a real single-thread executor. That lets a test
 * check both what was scheduled and, through the latch, that the task actually ran.
 */
package com.fenvarex.appdetox.sdk.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenvarex.appdetox.core.Platform;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TaskSchedulerTest {

	/**
	 * Both schedulers in a test share this preferences file and the name "upload", which is what
	 * lets the second scheduler find the first one's record.
	 */
	private final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("sdk", Context.MODE_PRIVATE);

	private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();

	/** The delays handed to the platform, in ms. */
	private final List<Long> delays = new ArrayList<Long>();

	private final Platform platform = (task, delay, unit) -> {
		delays.add(unit.toMillis(delay));
		return executor.schedule(task, delay, unit);
	};

	private final CountDownLatch ran = new CountDownLatch(1);

	private final Runnable task = ran::countDown;

	@After
	public void stop() {
		// shutdownNow drops tasks that are still waiting, such as a 60 s one, so no executor
		// thread outlives the test.
		executor.shutdownNow();
	}

	@Test
	public void storedTaskIsRestoredAfterRestartWithItsRemainingTime() {
		TaskScheduler scheduler = new TaskScheduler(prefs, platform, "upload");
		// Started 45 s ago with a 60 s interval, the task has about 15000 ms left; restoring it a
		// moment later must give a delay in (14000, 15000].
		scheduler.schedule(task, System.currentTimeMillis() - 45000, 60000);
		assertTrue(scheduler.isScheduled());
		new TaskScheduler(prefs, platform, "upload").scheduleStored(task);
		assertEquals(2, delays.size());
		assertTrue("remaining " + delays, delays.get(1) > 14000 && delays.get(1) <= 15000);
	}

	@Test
	public void cancelledOrRunTaskIsNotRestored() throws InterruptedException {
		TaskScheduler scheduler = new TaskScheduler(prefs, platform, "upload");
		scheduler.schedule(task, -1, 60000);
		scheduler.cancel();
		assertFalse(scheduler.isScheduled());
		// After cancel nothing is stored, so restoring hands no new delay to the platform and the
		// list keeps its one entry.
		new TaskScheduler(prefs, platform, "upload").scheduleStored(task);
		assertEquals(1, delays.size());

		// A start a full interval ago leaves 0 ms, yet the platform is expected to receive 1000
		// ms.
		scheduler.schedule(task, System.currentTimeMillis() - 60000, 60000);
		assertEquals("never at once", 1000L, (long) delays.get(1));
		assertTrue(ran.await(5, TimeUnit.SECONDS));
		// Once the task has run, its record is gone, so this restore adds no third delay.
		new TaskScheduler(prefs, platform, "upload").scheduleStored(task);
		assertEquals(2, delays.size());
	}
}
