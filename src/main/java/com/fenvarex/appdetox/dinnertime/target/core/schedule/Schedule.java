/*
 * Abstract base pairing a schedule id with a list of timestamps; the list reference is kept as
 * passed, without copying.
 */
package com.fenvarex.appdetox.dinnertime.target.core.schedule;

import java.util.List;

public abstract class Schedule {
    public long scheduleId;
    private List<Long> timestamps;

    protected Schedule(long scheduleId, List<Long> timestamps) {
        this.scheduleId = scheduleId;
        this.timestamps = timestamps;
    }
}
