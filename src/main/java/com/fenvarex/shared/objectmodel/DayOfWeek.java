/*
 * Maps week days to and from the java.util.Calendar day constants: each constant stores its
 * Calendar index, getCalendarDay reads it back, and fromCalendarDay turns an index into the
 * matching constant.
 */
package com.fenvarex.shared.objectmodel;

import java.util.Calendar;

/**
 * Enumeration of week days (with same integer indices as the {@link java.util.Calendar} day constants)
 */
public enum DayOfWeek
{
    SUNDAY(Calendar.SUNDAY),
    MONDAY(Calendar.MONDAY),
    TUESDAY(Calendar.TUESDAY),
    WEDNESDAY(Calendar.WEDNESDAY),
    THURSDAY(Calendar.THURSDAY),
    FRIDAY(Calendar.FRIDAY),
    SATURDAY(Calendar.SATURDAY);

    /**
     * Holds the Calendar index (SUNDAY is 1 through SATURDAY 7), which is one more than ordinal(),
     * so code converting to Calendar needs this value rather than the ordinal.
     */
    private int calendarDay;

    DayOfWeek(int calendarDay)
    {
        this.calendarDay = calendarDay;
    }

    public static DayOfWeek fromCalendarDay(int calendarDay)
    {
        DayOfWeek result;

        switch (calendarDay)
        {
            case Calendar.SUNDAY:
                result = SUNDAY;
                break;

            case Calendar.MONDAY:
                result = MONDAY;
                break;

            case Calendar.TUESDAY:
                result = TUESDAY;
                break;

            case Calendar.WEDNESDAY:
                result = WEDNESDAY;
                break;

            case Calendar.THURSDAY:
                result = THURSDAY;
                break;

            case Calendar.FRIDAY:
                result = FRIDAY;
                break;

            case Calendar.SATURDAY:
                result = SATURDAY;
                break;

            default:
                // Any index outside 1 to 7, such as 0 or 8, ends here with an
                // IllegalArgumentException instead of a null result.
                throw new IllegalArgumentException(String.valueOf(calendarDay).concat(" is not valid calendar weekday index (expected values from 1 to 7)"));
        }

        return result;
    }

    public int getCalendarDay()
    {
        return calendarDay;
    }
}
