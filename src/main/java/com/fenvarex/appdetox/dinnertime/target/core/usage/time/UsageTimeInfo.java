/*
 * Carries a usage snapshot of start time, daily limit and used time in milliseconds, plus whether
 * a limit applies. The values are passed to TimedUsageCounter and also kept in private fields.
 */
package com.fenvarex.appdetox.dinnertime.target.core.usage.time;

import com.fenvarex.appdetox.dinnertime.target.core.lock.TimedUsageCounter;

public class UsageTimeInfo extends TimedUsageCounter {
    private long startTime;
    private long limitMillis;
    private long usedMillis;
    private boolean restricted;

    public UsageTimeInfo(long startTime, long limitMillis, long usedMillis, boolean restricted) {
        super(startTime, limitMillis, usedMillis, restricted);
        this.startTime = startTime;
        this.limitMillis = limitMillis;
        this.usedMillis = usedMillis;
        this.restricted = restricted;
    }
}
