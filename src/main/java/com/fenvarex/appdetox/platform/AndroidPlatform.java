/*
 * Delays each task on a private one-thread timer and, when the delay ends, posts it to the
 * TaskScheduler, so the task itself runs wherever the scheduler runs its posts. The returned
 * future covers only the delay: cancelling it before it fires keeps the task from ever being
 * posted, and cancelling it afterwards does not stop the posted task.
 */
package com.fenvarex.appdetox.platform;

import android.content.Context;

import com.fenvarex.appdetox.core.Platform;
import com.fenvarex.appdetox.dinnertime.target.core.concurrent.TaskScheduler;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The SDK's platform on Android: its tasks run on the app's task scheduler. That scheduler keeps
 * one delayed task of a class, and every SDK task is of one class, so the delay is counted here and
 * the task is posted when it is due.
 */
public final class AndroidPlatform implements Platform {

	private final TaskScheduler scheduler;

	/** Its thread ends when no delay is pending; a cancelled delay leaves at once. */
	private final ScheduledThreadPoolExecutor timer = new ScheduledThreadPoolExecutor(1);

	public AndroidPlatform(TaskScheduler scheduler, Context context) {
		this.scheduler = scheduler;
		// With a one-second keep-alive and core-thread timeout, the timer thread ends a second
		// after its last delay fires, and the next schedule call starts a new one.
		timer.setKeepAliveTime(1, TimeUnit.SECONDS);
		timer.allowCoreThreadTimeOut(true);
		timer.setRemoveOnCancelPolicy(true);
	}

	@Override
	public ScheduledFuture<?> schedule(final Runnable task, long delay, TimeUnit unit) {
		return timer.schedule(new Runnable() {
			@Override
			public void run() {
				scheduler.post(task);
			}
		}, delay, unit);
	}
}
