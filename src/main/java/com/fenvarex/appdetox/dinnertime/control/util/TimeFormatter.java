/*
 * Formats a count of minutes since midnight as a 12-hour clock string, and epoch milliseconds as a
 * date string in a given time zone.
 */
package com.fenvarex.appdetox.dinnertime.control.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class TimeFormatter {
    private static String dateFormat = "MM/dd/yyyy";

    public static String formatMinutes(int minutes) {
        int hours = 0;

        // Values from 60 to 1439 split into hours and minutes, e.g. 135 gives 2 and 15, shown as
        // "2:15 AM". Below 60 the value is already the minutes, and 1440 or more pass unsplit to
        // Date, which rolls the extra minutes into hours.
        if (minutes >= 60 && minutes < 24 * 60) {
            hours = minutes / 60;
            minutes = minutes % 60;
        }

        final Locale locale = Locale.getDefault();

        final SimpleDateFormat format;
        // Korean locales put the AM/PM marker before the time.
        if (locale.equals(Locale.KOREA) || locale.equals(Locale.KOREAN)) {
            format = new SimpleDateFormat("a h:mm");
        } else {
            format = new SimpleDateFormat("h:mm a");
        }

        return format.format(new Date(0, 0, 0, hours, minutes));
    }

    public static String formatDate(String dateFormat, long millis, String timeZoneId) {
        // Zero or negative times are treated as unset.
        if (millis <= 0) {
            return "N/A";
        }

        final SimpleDateFormat dateFormatter = new SimpleDateFormat(dateFormat, Locale.getDefault());
        // TimeZone.getTimeZone falls back to GMT for an unknown id.
        dateFormatter.setTimeZone(TimeZone.getTimeZone(timeZoneId));

        String date = "";
        try {
            date = dateFormatter.format(new Date(millis));
        } catch (Exception ex) {

        }

        // Empty if formatting threw.
        return date;
    }
}
