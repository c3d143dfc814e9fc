/*
 * Lets the SDK delay a task through the host's scheduler; the returned ScheduledFuture allows
 * cancelling it.
 */
package com.fenvarex.appdetox.core;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * What the SDK needs from the platform it runs on.
 */
public interface Platform {

	ScheduledFuture<?> schedule(Runnable task, long delay, TimeUnit unit);
}
