/*
 * Receiver bound to one TakeABreakActivity that ends its countdown and closes it when a dinner
 * time or take-a-break report arrives; reports of other modes are ignored.
 */
package com.fenvarex.appdetox.dinnertime.target.ui.activity.block;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fenvarex.appdetox.dinnertime.target.core.lock.LockManager;
import com.fenvarex.appdetox.dinnertime.target.core.lock.LockReport;
import com.fenvarex.appdetox.dinnertime.target.core.schedule.ScheduleType;

/**
 * Closes the countdown screen when a dinner time or take-a-break report arrives on the lock
 * control action.
 */
public class TakeABreakUpdateReceiver extends BroadcastReceiver {
    /**
     * onReceive changes this activity's timer and remainingMillis fields directly, so those fields
     * must stay reachable from this package.
     */
    final TakeABreakActivity activity;

    protected TakeABreakUpdateReceiver(TakeABreakActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        LockReport report = LockManager.parseReportIntent(intent);

        // Zeroing remainingMillis before finish keeps onPause from reporting a pause for a break
        // that was ended elsewhere.
        if (report.mode == ScheduleType.DINNER_TIME || report.mode == ScheduleType.TAKE_A_BREAK) {
            // The null check lets a second report pass harmlessly: the timer is cancelled once and
            // then cleared.
            if ( this.activity.timer != null) {
                this.activity.timer.cancel();
                this.activity.timer = null;
            }
            this.activity.remainingMillis = 0;
            this.activity.finish();
        }
    }
}
