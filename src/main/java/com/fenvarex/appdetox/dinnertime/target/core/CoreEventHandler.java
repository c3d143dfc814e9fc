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
        core.usageController.applyModificationFlags(flags);
    }

    @Override
    public final void onInteractiveChanged(boolean isInteractive) {
        core.scheduleNotify(isInteractive ? AlertKind.INTERACTIVE : AlertKind.NOT_INTERACTIVE);
    }

    @Override
    public final void onServiceStateChanged(boolean enabled, boolean actived) {
        // A disabled service produces no notification, whatever the activation flag says.
        if (enabled) {
            if (actived)
                core.scheduleNotify(AlertKind.SERVICE_ACTIVATED); // activated
            else {
                // Only the enabled-but-deactivated case reports readiness. The callback may be
                // null, and its failures must not reach the device-state source.
                core.scheduleNotify(AlertKind.SERVICE_DEACTIVATED); // deactivated
                try {
                    if (core.callback != null)
                        core.callback.onReady();
                } catch (Throwable ex) {
                    // callback errors are ignored
                }
            }
        }
    }
}
