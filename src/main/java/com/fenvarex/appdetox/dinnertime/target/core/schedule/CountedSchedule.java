package com.fenvarex.appdetox.dinnertime.target.core.schedule;

import java.util.List;

public final class CountedSchedule extends Schedule {
    public long applicationId;

    public CountedSchedule(long scheduleId, long applicationId, List<Long> timestamps) {
        super(scheduleId, timestamps);
        // The -1 is replaced immediately, so applicationId always holds the argument.
        this.applicationId = -1L;
        this.applicationId = applicationId;
    }
}
