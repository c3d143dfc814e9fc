/*
 * Both administrator callbacks lead into report, which acts only in TARGET mode. On a worker
 * thread it prepares the core, stores the new administrator state in the schedule manager and,
 * only on disabling, reports a DeviceAdminDisabledEvent. goAsync holds the broadcast open until
 * that thread finishes.
 */
package com.fenvarex.appdetox.dinnertime.target.core.android;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;

import com.fenvarex.appdetox.dinnertime.common.CoreApplication;
import com.fenvarex.appdetox.dinnertime.common.ExperimentGroup;
import com.fenvarex.appdetox.dinnertime.common.event.DeviceAdminDisabledEvent;
import com.fenvarex.appdetox.dinnertime.target.core.CoreManager;

/**
 * The app as device administrator: the core stores and reports whether it is one, and a disabled
 * administrator is reported to the parent.
 */
public final class LHDeviceAdminReceiver extends DeviceAdminReceiver {

    @Override
    public void onEnabled(Context context, Intent intent) {
        report(context, true);
    }

    @Override
    public void onDisabled(Context context, Intent intent) {
        report(context, false);
    }

    private void report(Context context, final boolean enabled) {
        final CoreApplication app = (CoreApplication) context.getApplicationContext();
        if (!ExperimentGroup.TARGET.equals(app.mode)) {
            return;
        }
        final PendingResult pending = goAsync();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The core is prepared before getInstance is read; a null instance would throw
                    // into the catch, and this state change would not be stored.
                    app.target.prepare();
                    CoreManager core = CoreManager.getInstance();
                    core.scheduleManager.setDeviceAdminEnabled(enabled);
                    // Enabling is only stored, while disabling is also sent on as an event.
                    if (!enabled) {
                        core.scheduleManager.reportEvent(new DeviceAdminDisabledEvent());
                    }
                } catch (Throwable e) {
                    // the state is sent again with the next report
                } finally {
                    pending.finish();
                }
            }
        }).start();
    }
}
