package com.fenvarex.appdetox.dinnertime.target.core.schedule;

import java.util.List;

public final class RangedSchedule extends Schedule {
    public ScheduleType mode;
    public long startTime;

    public RangedSchedule(long scheduleId, long startTime, ScheduleType mode, List<Long> timestamps) {
        super(scheduleId, timestamps);
        // The -1 is replaced immediately, so startTime always holds the argument.
        this.startTime = -1L;
        this.startTime = startTime;
        this.mode = mode;
    }
}
