package com.fenvarex.appdetox.dinnertime.target.core.sync;

import android.os.SystemClock;

/**
 * Answers a failed attempt by re-checking connectivity, throttled through lastAttempt.
 */
public final class ActionHandler implements TriStateResolver {

    final ScheduleManager owner;
    private long lastAttempt;

    public ActionHandler(ScheduleManager owner) {
        this.owner = owner;
        lastAttempt = 0;
    }

    @Override
    public final Boolean resolve(boolean interactive) {
        // re-checks the connection at most once every ten seconds
        Boolean reachable = null;
        // Stays null when no check ran: interactive was true, or the last check was under 10 s
        // ago.
        if (!interactive && SystemClock.elapsedRealtime() - lastAttempt >= 10000) {
            lastAttempt = SystemClock.elapsedRealtime();
            // true lets a network that is still connecting schedule a retry in 10 s.
            reachable = owner.connectWithFallback(true);
        }
        return reachable;
    }

}
