package com.fenvarex.appdetox.platform;

import android.content.Context;

import com.fenvarex.appdetox.core.Platform;
import com.fenvarex.appdetox.dinnertime.target.core.concurrent.TaskScheduler;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * The SDK's platform on Android: its tasks run on the app's task scheduler.
 */
public final class AndroidPlatform implements Platform {

	private final TaskScheduler scheduler;

	public AndroidPlatform(TaskScheduler scheduler, Context context) {
		this.scheduler = scheduler;
	}

	@Override
	public ScheduledFuture<?> schedule(Runnable task, long delay, TimeUnit unit) {
		return scheduler.schedule(task, delay, unit);
	}
}
