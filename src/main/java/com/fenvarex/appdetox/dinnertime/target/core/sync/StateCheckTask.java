/*
 * Runs the usage tracker's access check through the manager, 30 seconds after startup tasks are
 * scheduled.
 */
package com.fenvarex.appdetox.dinnertime.target.core.sync;

import com.fenvarex.util.SafeRunnable;

final class StateCheckTask extends SafeRunnable {

    private final ScheduleManager owner;

    StateCheckTask(ScheduleManager owner) {
        this.owner = owner;
    }

    @Override
    public final void execute() {
        owner.getLockStateChange();
    }
}
