/*
 * Runs all core work on one daemon thread from a single-thread scheduled executor, so posted and
 * delayed tasks never overlap. Delayed tasks are kept in pending under the object's lock, so they
 * can be cancelled by class. SHUTDOWN cancels them, sets the flag that later calls check, and
 * shuts the executor down.
 */
package com.fenvarex.appdetox.dinnertime.target.core;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * The core's one background thread. Posted work runs in order; a delayed task replaces the pending
 * one of its class. On SHUTDOWN the thread stops, and later posts are ignored.
 */
final class Notifier implements DevicePolicy, StateListener {

    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(
            new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread thread = new Thread(r, "core-policy");
                    thread.setDaemon(true);
                    return thread;
                }
            });

    /** Delayed tasks not yet done, with the task each one runs. */
    private final List<Pending> pending = new LinkedList<Pending>();

    /**
     * Volatile because post reads it without the lock; add checks it again while holding the lock.
     */
    private volatile boolean shutdown = false;

    private static final class Pending {
        final Runnable task;
        /**
         * Assigned right after scheduling; an entry whose scheduling throws is never added to
         * pending, so entries in the list always have a future.
         */
        ScheduledFuture<?> future;

        Pending(Runnable task) {
            this.task = task;
        }
    }

    @Override
    public void enqueue(Runnable task) {
        post(task);
    }

    @Override
    public void post(Runnable task) {
        // Checked first so posts after SHUTDOWN skip the executor; the catch below covers a post
        // that reaches execute as the executor shuts down.
        if (shutdown) return;
        try {
            executor.execute(task);
        } catch (RuntimeException e) {
            // rejected after shutdown
        }
    }

    @Override
    public ScheduledFuture<?> schedule(Runnable task, long delay, TimeUnit unit) {
        return add(task, delay, -1, unit);
    }

    @Override
    public ScheduledFuture<?> scheduleRepeating(Runnable task, long initialDelay, long period, TimeUnit unit) {
        return add(task, initialDelay, period, unit);
    }

    private synchronized ScheduledFuture<?> add(final Runnable task, long delay, long period, TimeUnit unit) {
        if (shutdown) return null;
        // Replacement rule: cancel matches by isInstance on the new task's class, subclasses
        // included. Scheduling a UsageCheck while one is pending therefore cancels the old one
        // first.
        cancel(task.getClass());
        final Pending entry = new Pending(task);
        final boolean repeating = period > 0;
        Runnable run = new Runnable() {
            @Override
            public void run() {
                if (!repeating) {
                    // Removed before the task runs, so a task that schedules a successor of its
                    // own class does not cancel its own entry.
                    remove(entry);
                }
                try {
                    task.run();
                } catch (RuntimeException e) {
                    // a failed run leaves the later runs of a repeating task in place
                }
            }
        };
        try {
            entry.future = repeating
                    ? executor.scheduleAtFixedRate(run, delay, period, unit)
                    : executor.schedule(run, delay, unit);
        } catch (RuntimeException e) {
            // Returns null when the executor rejects the task; earlier entries of the same class
            // were already cancelled by then.
            return null;
        }
        pending.add(entry);
        return entry.future;
    }

    private synchronized void remove(Pending entry) {
        pending.remove(entry);
    }

    @Override
    public synchronized void cancel(Class<?> taskClass) {
        for (Iterator<Pending> it = pending.iterator(); it.hasNext(); ) {
            Pending entry = it.next();
            if (taskClass.isInstance(entry.task)) {
                // cancel(false) lets a run already in progress finish; only later runs are
                // stopped.
                entry.future.cancel(false);
                it.remove();
            }
        }
    }

    @Override
    public void onStateChanged(int code) {
        if (code == AlertKind.SHUTDOWN) {
            synchronized (this) {
                shutdown = true;
                for (Pending entry : pending) {
                    entry.future.cancel(false);
                }
                pending.clear();
            }
            // Called outside the lock. Tasks already posted still run, while the cancelled delayed
            // tasks do not.
            executor.shutdown();
        }
    }
}
