/*
 * Schedule subtype with no fields or behavior of its own.
 */
package com.fenvarex.appdetox.dinnertime.target.core.schedule;

import java.util.List;

public final class DaySchedule extends Schedule {
    public DaySchedule(long scheduleId, List<Long> timestamps) {
        super(scheduleId, timestamps);
    }
}
