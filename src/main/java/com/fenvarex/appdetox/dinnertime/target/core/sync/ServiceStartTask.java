package com.fenvarex.appdetox.dinnertime.target.core.sync;

import android.content.Context;
import android.content.Intent;

import com.fenvarex.appdetox.dinnertime.target.core.android.CoreService;
import com.fenvarex.util.SafeRunnable;

final class ServiceStartTask extends SafeRunnable {

    private final ScheduleManager owner;

    ServiceStartTask(ScheduleManager owner) {
        this.owner = owner;
    }

    @Override
    protected void execute() throws Exception {
        // Starts CoreService only while the service is enabled and only when it is neither
        // running nor starting, so the repeated 10 s runs don't request duplicate starts.
        if (owner.state.isServiceEnabled() && !CoreService.isRunning() && !CoreService.isStarting()) {
            Context context = owner.state.getContext();
            context.startService(new Intent(context, CoreService.class));
        }
    }
}
