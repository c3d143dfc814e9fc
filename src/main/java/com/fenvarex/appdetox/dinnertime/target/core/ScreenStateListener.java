/*
 * Turns screen on and off callbacks into core notifications. Each one records the new screen flag
 * on the shared state, then queues the matching screen code for the listeners.
 */
package com.fenvarex.appdetox.dinnertime.target.core;

import com.fenvarex.appdetox.dinnertime.target.core.android.ScreenStateCallback;

/**
 * Part of {@code core} package
 */
final class ScreenStateListener implements ScreenStateCallback {

    final CoreManager core;

    ScreenStateListener(CoreManager core) {
        this.core = core;
    }

    @Override
    public final void onScreenOn() {
        // The flag is set before queuing, so listeners already see the new value when the
        // notification runs.
        core.state.screenOn = true;
        core.scheduleNotify(AlertKind.SCREEN_ON);
    }

    @Override
    public final void onScreenOff() {
        core.state.screenOn = false;
        core.scheduleNotify(AlertKind.SCREEN_OFF);
    }
}
