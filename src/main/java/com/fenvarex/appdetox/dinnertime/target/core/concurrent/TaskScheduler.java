/*
 * The contract for the core's background thread. post queues work to run soon, schedule and
 * scheduleRepeating return futures that can be cancelled directly, and cancel removes a pending
 * delayed task by its class.
 */
package com.fenvarex.appdetox.dinnertime.target.core.concurrent;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Runs the core's background work on one thread. At most one delayed task of a class is pending:
 * scheduling another one of the same class replaces it, and cancel drops it by its class.
 */
public interface TaskScheduler {

    void post(Runnable task);

    ScheduledFuture<?> schedule(Runnable task, long delay, TimeUnit unit);

    ScheduledFuture<?> scheduleRepeating(Runnable task, long initialDelay, long period, TimeUnit unit);

    /**
     * Keyed by class rather than by instance, so any pending task of that class is dropped,
     * whoever scheduled it.
     */
    void cancel(Class<?> taskClass);
}
