/*
 * Runs a connection check on the scheduler; a reachable server marks the device interactive.
 */
package com.fenvarex.appdetox.dinnertime.target.core.sync;

import com.fenvarex.util.SafeRunnable;

final class NetworkRetryTask extends SafeRunnable {

    private final ScheduleManager owner;
    private boolean retry = false;

    NetworkRetryTask(ScheduleManager owner) {
        this.owner = owner;
    }

    @Override
    public final void execute() {
        owner.checkConnection(retry);
    }
}
