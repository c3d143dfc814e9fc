/*
 * Handles the boot broadcast only when the device is in TARGET mode. A running core gets a
 * DEVICE_BOOTED alert through scheduleNotify; with no core yet, the static flag records the boot
 * for wasBooted. Then, on a worker thread, it starts app.target and reports a DeviceBootEvent
 * through the core's schedule manager. goAsync keeps the broadcast open until that thread calls
 * finish.
 */
package com.fenvarex.appdetox.dinnertime.target.core.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fenvarex.appdetox.dinnertime.common.CoreApplication;
import com.fenvarex.appdetox.dinnertime.common.ExperimentGroup;
import com.fenvarex.appdetox.dinnertime.common.event.DeviceBootEvent;
import com.fenvarex.appdetox.dinnertime.target.core.AlertKind;
import com.fenvarex.appdetox.dinnertime.target.core.CoreManager;

/**
 * On boot, in child mode: tells the core the device was booted (at its start when it is not built
 * yet), starts it with its service, and reports the boot to the parent.
 */
public final class DeviceBootReceiver extends BroadcastReceiver {

    /**
     * Written in onReceive and read through wasBooted; volatile so that a read on another thread
     * sees the write.
     */
    private static volatile boolean booted = false;

    /**
     * True once after a boot that was received before the core was built.
     */
    public static boolean wasBooted() {
        // Reads the flag and then clears it, so only the first call after such a boot returns
        // true.
        boolean result = booted;
        booted = false;
        return result;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            return;
        }
        final CoreApplication app = (CoreApplication) context.getApplicationContext();
        if (!ExperimentGroup.TARGET.equals(app.mode)) {
            return;
        }
        // A core already built takes the alert directly; otherwise the flag keeps the boot until
        // someone asks wasBooted.
        CoreManager core = CoreManager.getInstance();
        if (core != null) {
            core.scheduleNotify(AlertKind.DEVICE_BOOTED);
        } else {
            booted = true;
        }
        // The broadcast stays alive past onReceive; the finally block below releases it even when
        // starting or reporting throws.
        final PendingResult pending = goAsync();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    app.target.start();
                    // The instance is read again after start instead of reusing core, which could
                    // have been null above; a null here ends in the catch.
                    CoreManager.getInstance().scheduleManager.reportEvent(new DeviceBootEvent());
                } catch (Throwable e) {
                    // the next start of the core catches up
                } finally {
                    pending.finish();
                }
            }
        }).start();
    }
}
