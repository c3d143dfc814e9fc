package com.fenvarex.appdetox.dinnertime.target.core.sync;

import com.fenvarex.util.SafeRunnable;

/**
 * Re-runs checkLinked, which may queue this task again.
 */
final class ScheduleCheckTask extends SafeRunnable {

    private final ScheduleManager owner;

    ScheduleCheckTask(ScheduleManager owner) {
        this.owner = owner;
    }

    @Override
    protected void execute() throws Exception {
        owner.checkLinked();
    }
}
