/*
 * Runs as a sticky started service, with static flags that other code reads to learn its state.
 * Each start command prepares the core and schedules UsageCheck every CHECK_PERIOD seconds on the
 * core's scheduler. onDestroy cancels that check by class and unregisters the package receiver
 * registered in onCreate. Unless prepareStop was called, it also starts the service again while
 * CoreManager reports it configured.
 */
package com.fenvarex.appdetox.dinnertime.target.core.android;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.fenvarex.appdetox.dinnertime.common.CoreApplication;
import com.fenvarex.appdetox.dinnertime.target.core.CoreManager;
import com.fenvarex.appdetox.dinnertime.target.core.sync.DeviceState;
import com.fenvarex.shared.objectmodel.LHApplication;
import com.fenvarex.util.SafeRunnable;

import java.util.concurrent.TimeUnit;

/**
 * Keeps the child mode core running. While it runs, it checks every few seconds, with the screen
 * on, the usage against the limits and the application in front against the lock in force. An
 * unexpected stop starts it again while the service is enabled; CoreServiceController calls
 * prepareStop before stopping it on purpose.
 */
public class CoreService extends Service {

    /** Seconds between two usage and foreground checks. */
    static final long CHECK_PERIOD = 15;

    private static volatile boolean running = false;
    private static volatile boolean starting = false;
    /**
     * Reset to false by every start command and after every destroy, so prepareStop only affects
     * the stop that follows the latest start.
     */
    private static volatile boolean stopPrepared = false;

    /** The next stop is intended: the service does not start itself again. */
    public static void prepareStop() {
        stopPrepared = true;
    }

    public static boolean isRunning() {
        return running;
    }

    /** True from the service's creation until its first start command is handled. */
    public static boolean isStarting() {
        return starting;
    }

    /** The periodic check, on the core's task scheduler. */
    static final class UsageCheck extends SafeRunnable {
        private final DeviceState state;

        /** The package in front at the last check. */
        private String foreground;

        UsageCheck(DeviceState state) {
            this.state = state;
        }

        @Override
        protected void execute() throws Exception {
            if (state.isScreenOn() && state.isServiceEnabled()) {
                state.getUsageTracker().checkAccess();
                // The lock in force is applied again when another application comes to the front.
                LHApplication app = state.getForegroundApp();
                // With no app in front this is null; TextUtils.equals treats null against null as
                // unchanged, so no restriction is applied then.
                String packageName = app == null ? null : app.packageName;
                if (!TextUtils.equals(packageName, foreground)) {
                    foreground = packageName;
                    state.getLockManager().applyRestriction(app, false, null);
                }
            }
        }
    }

    /** Hands the package changes to the core while it runs (they reach no manifest receiver). */
    private final PackageChangeReceiver packageChanges = new PackageChangeReceiver();

    @Override
    public void onCreate() {
        super.onCreate();
        starting = true;
        registerReceiver(packageChanges, PackageChangeReceiver.createIntentFilter());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // Cleared here so that a prepareStop issued before this start does not suppress the
            // restart after a later unplanned stop.
            stopPrepared = false;
            // Started by the system after the process died, the service builds the core itself.
            ((CoreApplication) getApplication()).target.prepare();
            CoreManager core = CoreManager.getInstance();
            if (core != null) {
                // The first check comes 15 s after the start, then every 15 s. A scheduler that
                // replaces pending tasks by class, as Notifier does, keeps repeated start commands
                // from stacking checks.
                core.state.getScheduler().scheduleRepeating(new UsageCheck(core.state),
                        CHECK_PERIOD, CHECK_PERIOD, TimeUnit.SECONDS);
            }
        } finally {
            // Inside finally, so the flags change even if prepare throws; the exception still
            // propagates.
            running = true;
            starting = false;
        }
        // START_STICKY asks the system to recreate the service after its process is killed,
        // delivering a null intent.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(packageChanges);
        running = false;
        starting = false;
        CoreManager core = CoreManager.getInstance();
        if (core != null) {
            core.state.getScheduler().cancel(UsageCheck.class);
        }
        // Restarting from onDestroy creates a new instance, which registers the receiver again and
        // schedules a fresh UsageCheck.
        if (!stopPrepared && CoreManager.isConfigured(this)) {
            startService(new Intent(this, CoreService.class));
        }
        stopPrepared = false;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
