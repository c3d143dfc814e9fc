/*
 * Started through start with a mode and a duration in milliseconds, the service opens that mode's
 * lock screen and, except for bed time, runs a countdown on the main looper. Each run of countDown
 * compares a fixed end time with now and broadcasts locally either the time left or the end, then
 * posts itself again at most a minute later. The end of the countdown or a call to stop destroys
 * the service, and onDestroy cancels the countdown and broadcasts the lock control action for the
 * mode.
 */
package com.fenvarex.appdetox.dinnertime.target.core.android;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;

import com.fenvarex.appdetox.dinnertime.target.core.lock.LockManager;
import com.fenvarex.appdetox.dinnertime.target.core.lock.LockStatus;
import com.fenvarex.appdetox.dinnertime.target.core.schedule.ScheduleType;
import com.fenvarex.appdetox.dinnertime.target.ui.activity.block.BlockDeviceActivity;
import com.fenvarex.appdetox.dinnertime.target.ui.activity.block.TakeABreakActivity;

/**
 * The enhanced lock: shows the lock screen of a mode and counts a break down by itself, so the
 * time runs out whatever the lock screen does. It reports the time left every minute and the end
 * of the break as the lock screens do; bed time lasts until it is stopped.
 */
public final class LockService extends Service {

    /**
     * Passed as the last argument of every report intent built here.
     */
    public static final String TAG = LockService.class.getName();

    /** Milliseconds between two reports of the time left. */
    static final long REPORT_PERIOD = 60 * 1000L;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private ScheduleType mode;

    /**
     * End of the break on the SystemClock.elapsedRealtime clock, which keeps counting in deep
     * sleep and ignores wall-clock changes, so setting the clock back cannot stretch the break.
     */
    private long endsAt;

    private final Runnable countDown = new Runnable() {
        @Override
        public void run() {
            long remaining = endsAt - SystemClock.elapsedRealtime();
            LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(LockService.this);
            if (remaining <= 0) {
                // Reports 0 rather than a negative remainder, then stops the service, whose
                // onDestroy closes the lock screen.
                broadcasts.sendBroadcast(LockManager.buildReportIntent(mode, LockStatus.TIME_IS_OVER, 0, -1L, TAG));
                stopSelf();
            } else {
                broadcasts.sendBroadcast(LockManager.buildReportIntent(mode, LockStatus.TIME_UPDATED, remaining, -1L, TAG));
                // The next run waits the smaller of a minute and the time left. For example, a
                // 150000 ms break reports 90000 after one minute and 30000 after two, and then
                // sends TIME_IS_OVER 30000 ms later.
                handler.postDelayed(this, Math.min(REPORT_PERIOD, remaining));
            }
        }
    };

    /**
     * Mode and duration travel as the extras that onStartCommand reads back.
     */
    public static void start(Context context, ScheduleType mode, long duration) {
        Intent intent = new Intent(context, LockService.class);
        intent.putExtra("mode", mode);
        intent.putExtra("duration", duration);
        context.startService(intent);
    }

    public static void stop(Context context) {
        context.stopService(new Intent(context, LockService.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A new start replaces any running countdown instead of adding a second one.
        handler.removeCallbacks(countDown);
        // Without an intent there is no mode or duration to use, so the service stops.
        if (intent == null) {
            stopSelf();
            return START_NOT_STICKY;
        }
        mode = (ScheduleType) intent.getSerializableExtra("mode");
        long duration = intent.getLongExtra("duration", 0L);
        endsAt = SystemClock.elapsedRealtime() + duration;
        // Bed time only shows the block screen and posts no countdown, so it lasts until stop is
        // called.
        if (mode == ScheduleType.BED_TIME) {
            BlockDeviceActivity.start(this, mode);
        } else {
            TakeABreakActivity.start(this, duration, -1L, mode);
            // The first report also comes after a minute, or at the end of a shorter break;
            // Math.max turns a negative duration into an immediate run that ends the break.
            handler.postDelayed(countDown, Math.max(0L, Math.min(REPORT_PERIOD, duration)));
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Cancels a pending run so that it cannot report or call stopSelf after the service is
        // destroyed.
        handler.removeCallbacks(countDown);
        // The lock screen it showed closes with it, as the lock screens close on the core's word.
        if (mode != null) {
            LocalBroadcastManager.getInstance(this).sendBroadcast(
                    new Intent(LockManager.lockControlAction).putExtra("mode", mode));
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
