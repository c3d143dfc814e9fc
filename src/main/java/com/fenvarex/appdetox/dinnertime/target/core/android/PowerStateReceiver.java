/*
 * Maps the two screen broadcasts onto ScreenStateCallback calls. Whoever registers the receiver
 * supplies the callback and uses createIntentFilter for the matching filter.
 */
package com.fenvarex.appdetox.dinnertime.target.core.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Hands the screen on and off broadcasts to its callback. These broadcasts reach only receivers
 * registered at run time, so it has no manifest entry.
 */
public final class PowerStateReceiver extends BroadcastReceiver {

    /**
     * Must not be null, as onReceive calls it without a check.
     */
    private final ScreenStateCallback callback;

    public PowerStateReceiver(ScreenStateCallback callback) {
        this.callback = callback;
    }

    public static IntentFilter createIntentFilter() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        return filter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
            callback.onScreenOn();
        } else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            callback.onScreenOff();
        }
    }
}
