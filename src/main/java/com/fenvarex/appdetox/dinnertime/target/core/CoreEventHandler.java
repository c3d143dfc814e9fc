package com.fenvarex.appdetox.dinnertime.target.core;

import com.fenvarex.appdetox.dinnertime.target.core.sync.DeviceStateListener;
import com.fenvarex.appdetox.dinnertime.target.core.request.settings.ModificationFlags;

/**
 * Part of {@code core} package
 */
final class CoreEventHandler implements DeviceStateListener {

    final CoreManager core;

    CoreEventHandler(CoreManager core) {
        this.core = core;
    }

    @Override
    public final void onIntervalChanged() {
        core.scheduleNotify(AlertKind.INTERVAL_CHANGED);
    }

    @Override
    public final void onRestrictionUpdated(ModificationFlags flags) {
        core.scheduleManager.applyModificationFlags(flags);
    }

    @Override
    public final void onInteractiveChanged(boolean isInteractive) {
        core.scheduleNotify(isInteractive ? AlertKind.INTERACTIVE : AlertKind.NOT_INTERACTIVE);
    }

    @Override
    public final void onServiceStateChanged(boolean changed, boolean enabled) {
        // An unchanged service flag produces no notification.
        if (changed) {
            if (enabled)
                core.scheduleNotify(AlertKind.SERVICE_ACTIVATED); // activated
            else {
                // Only a service just turned off reaches the callback, so that the callback stops
                // it. The callback may be null, and its failures must not reach the device-state
                // source.
                core.scheduleNotify(AlertKind.SERVICE_DEACTIVATED); // deactivated
                try {
                    if (core.callback != null)
                        core.callback.onServiceDisabled();
                } catch (Throwable ex) {
                    // callback errors are ignored
                }
            }
        }
    }
}
