/*
 * Schedule kinds, all active except NONE, with a lenient name lookup.
 */
package com.fenvarex.appdetox.dinnertime.target.core.schedule;

public enum ScheduleType {
    NONE(false),
    DINNER_TIME(true),
    BED_TIME(true),
    TAKE_A_BREAK(true);
    
    public boolean active;

    ScheduleType(boolean active) {
        this.active = active;
    }

    public static ScheduleType fromString(String name) {
        ScheduleType scheduleType;
        try {
            // valueOf is case-sensitive and throws on null or unknown names, all caught here:
            // "BED_TIME" gives BED_TIME, but "bed_time" or null gives NONE.
            scheduleType = valueOf(name);
        } catch (Exception e) {
            scheduleType = NONE;
        }
        return scheduleType;
    }
}
