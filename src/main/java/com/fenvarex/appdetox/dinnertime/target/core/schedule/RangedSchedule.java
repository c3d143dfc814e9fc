/*
 * Schedule that also carries a ScheduleType mode and a duration in minutes, both public fields set
 * in the constructor.
 */
package com.fenvarex.appdetox.dinnertime.target.core.schedule;

import java.util.List;

public final class RangedSchedule extends Schedule {
    public ScheduleType mode;
    public long durationMinutes;

    public RangedSchedule(long scheduleId, long durationMinutes, ScheduleType mode, List<Long> timestamps) {
        super(scheduleId, timestamps);
        // The -1 is replaced immediately, so durationMinutes always holds the argument.
        this.durationMinutes = -1L;
        this.durationMinutes = durationMinutes;
        this.mode = mode;
    }
}
