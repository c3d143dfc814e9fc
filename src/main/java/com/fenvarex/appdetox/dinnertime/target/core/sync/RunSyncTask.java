/*
 * Runs a full sync with null modification flags, posted by requestSync or repeated periodically.
 */
package com.fenvarex.appdetox.dinnertime.target.core.sync;

final class RunSyncTask implements Runnable {

    private final ScheduleManager owner;

    RunSyncTask(ScheduleManager owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.runSync(null);
    }
}
