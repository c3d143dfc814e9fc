/*
 * Runs one task after a delay through Platform.schedule. It stores the start time and delay in
 * SharedPreferences under keys built from taskId, so scheduleStored can arm the task again later
 * and count down from the stored start. All public methods are synchronized on the instance. Each
 * ScheduledRunnable calls clearIfCurrent just before its task runs, which drops the pending state
 * and the stored delay.
 */
package com.fenvarex.appdetox.sdk.device;

import android.content.SharedPreferences;

import com.fenvarex.appdetox.core.Platform;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

final public class TaskScheduler {

    final private static String TAG = TaskScheduler.class.getName();

    final private SharedPreferences prefs;

    final private Platform platform;

    private ScheduledFuture<?> future = null;

    private Runnable pendingTask = null;

    final private String taskId;

    private final String execTsKey;
    private final String delayKey;

    public TaskScheduler(SharedPreferences prefs, Platform platform, String taskId) {
        super();
        this.prefs = prefs;
        this.platform = platform;
        this.taskId = taskId;
        execTsKey = "com.fenvarex.appdetox.sdk.cawsh." + taskId + ".lastExecTs";
        delayKey = "com.fenvarex.appdetox.sdk.cawsh." + taskId + ".lastScheduledDelay";
    }

    synchronized void clearIfCurrent(ScheduledRunnable task) {
        // An identity check, so a run of a task that has since been replaced does not clear its
        // successor.
        if (task == pendingTask) {
            future = null;
            pendingTask = null;
            prefs.edit().remove(delayKey).commit();
        }
    }

    final synchronized public void cancel() {
        if (future != null) {
            future.cancel(true);
            future = null;
        }
        prefs.edit().remove(delayKey).commit();
        if (pendingTask != null) {
            pendingTask = null;
        }
    }

    final synchronized public void scheduleStored(Runnable task) {
        // -1 means no delay is stored (removed by cancel or after a run), so nothing is scheduled;
        // passing -1 as start makes schedule use the stored start time.
        long delay = prefs.getLong(delayKey, -1);
        if (delay >= 0) {
            schedule(task, -1, delay);
        }
    }

    final synchronized public void schedule(Runnable task, long startTimestamp, long delay) {
        if (startTimestamp < 0) {
            // execTsKey is never removed, so a negative start counts from the last stored start,
            // even one from a finished run.
            startTimestamp = prefs.getLong(execTsKey, -1);
        }
        if (startTimestamp < 0) {
            startTimestamp = System.currentTimeMillis();
        }
        // Example: with a delay of 60000 ms and a start 45000 ms ago, 15000 ms remain; a start
        // further back than the delay falls to the 1000 ms floor.
        long remaining = delay - (System.currentTimeMillis() - startTimestamp);
        remaining = Math.max(1000, remaining);
        // Keeps at most one pending task; cancel also removes delayKey, which the finally block
        // writes again.
        cancel();
        try {
            pendingTask = new ScheduledRunnable(this, this, task);
            future = platform.schedule(pendingTask, remaining, TimeUnit.MILLISECONDS);
        } finally {
            // In finally, so both keys are saved even if platform.schedule throws.
            prefs.edit().putLong(execTsKey, startTimestamp).putLong(delayKey, delay).commit();
        }
    }

    /**
     * @see java.util.concurrent.ScheduledFuture#isDone()
     */
    final synchronized public boolean isScheduled() {
        return future != null && !future.isCancelled() && !future.isDone();
    }
}
