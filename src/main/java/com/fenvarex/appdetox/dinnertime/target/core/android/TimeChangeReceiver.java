/*
 * Reports a DateTimeChangedEvent through the running core's schedule manager, with TIMEZONE for a
 * time zone change and DATETIME for any other action. The report runs on a worker thread while
 * goAsync holds the broadcast. With no core, nothing is reported.
 */
package com.fenvarex.appdetox.dinnertime.target.core.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fenvarex.appdetox.dinnertime.common.event.DateTimeChangeType;
import com.fenvarex.appdetox.dinnertime.common.event.DateTimeChangedEvent;
import com.fenvarex.appdetox.dinnertime.target.core.CoreManager;

/**
 * Tells the parent, through the running core, that the device's clock or time zone was changed.
 */
public final class TimeChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        final CoreManager core = CoreManager.getInstance();
        if (core == null) {
            return;
        }
        // Every action other than ACTION_TIMEZONE_CHANGED counts as DATETIME, so any other action
        // the receiver is registered for is reported as a clock change.
        final DateTimeChangeType type = Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction())
                ? DateTimeChangeType.TIMEZONE : DateTimeChangeType.DATETIME;
        final PendingResult pending = goAsync();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    core.scheduleManager.reportEvent(new DateTimeChangedEvent(type));
                } finally {
                    // finish runs even when reporting throws, so the broadcast is always released.
                    pending.finish();
                }
            }
        }).start();
    }
}
