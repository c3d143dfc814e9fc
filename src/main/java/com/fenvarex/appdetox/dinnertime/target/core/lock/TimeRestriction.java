/*
 * Holds a schedule type plus start and end minutes of the day. IntervalUsageCounter skips equal
 * start and end, and treats start after end as wrapping past midnight.
 */
package com.fenvarex.appdetox.dinnertime.target.core.lock;

import com.fenvarex.appdetox.dinnertime.target.core.schedule.ScheduleType;

public final class TimeRestriction {
    ScheduleType type;
    int startMinute;
    int endMinute;

    public TimeRestriction(ScheduleType type, int startMinute, int endMinute) {
        this.type = type;
        this.startMinute = startMinute;
        this.endMinute = endMinute;
    }

}
