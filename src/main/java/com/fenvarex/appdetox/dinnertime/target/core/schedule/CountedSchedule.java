package com.fenvarex.appdetox.dinnertime.target.core.schedule;

import java.util.List;

public final class CountedSchedule extends Schedule {
    public long endTime;

    public CountedSchedule(long scheduleId, long endTime, List<Long> timestamps) {
        super(scheduleId, timestamps);
        // The -1 is replaced immediately, so endTime always holds the argument.
        this.endTime = -1L;
        this.endTime = endTime;
    }
}
