/*
 * Names seven schedule kinds, from NONE through to TAKE_A_BREAK.
 */
package com.fenvarex.appdetox.dinnertime.control.logic.data.objects;

public enum ScheduleType {
    NONE, DINNER_TIME, STUDY_TIME, SCHOOL_TIME, BED_TIME,
    DEVICE_TIME_LIMIT, TAKE_A_BREAK}
