/*
 * Runs the manager's pending-event flush as a scheduled task, queued 500 ms after startup tasks
 * begin.
 */
package com.fenvarex.appdetox.dinnertime.target.core.sync;

import com.fenvarex.util.SafeRunnable;

final class FlushPendingTask extends SafeRunnable {

    private final ScheduleManager owner;

    FlushPendingTask(ScheduleManager owner) {
        this.owner = owner;
    }

    @Override
    public final void execute() {
        owner.flushPendingEvents();
    }
}
