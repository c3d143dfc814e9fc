/*
 * Implemented by the owner of a PowerStateReceiver, which calls one method for each screen
 * broadcast.
 */
package com.fenvarex.appdetox.dinnertime.target.core.android;

/**
 * Told when the screen turns on or off.
 */
public interface ScreenStateCallback {
    void onScreenOn();

    void onScreenOff();
}
