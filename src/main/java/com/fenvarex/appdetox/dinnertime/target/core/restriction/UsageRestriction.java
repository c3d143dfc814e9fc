/*
 * One day's usage limit, plus a reader that turns an array of such entries into a list, for
 * example the text GetUsageRestrictionsRequest returns once it has been parsed.
 */
package com.fenvarex.appdetox.dinnertime.target.core.restriction;

import com.fenvarex.shared.objectmodel.DayOfWeek;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A daily usage limit: the minutes of use allowed on one day of the week.
 */
public final class UsageRestriction {
    public DayOfWeek dayOfWeek;
    public int minutes;

    /**
     * Reads [{"dayOfWeek": "MONDAY", "minutes": 90}, ...]; an unknown day name throws
     * IllegalArgumentException.
     */
    public static List<UsageRestriction> fromJsonArray(JSONArray array) throws JSONException {
        // The result keeps array order, and two entries for the same day both stay; nothing merges
        // them.
        List<UsageRestriction> result = new ArrayList<UsageRestriction>(array.length());
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            UsageRestriction restriction = new UsageRestriction();
            restriction.dayOfWeek = DayOfWeek.valueOf(item.getString("dayOfWeek"));
            // getInt throws JSONException when minutes is missing, so one bad entry fails the
            // whole list instead of being skipped.
            restriction.minutes = item.getInt("minutes");
            result.add(restriction);
        }
        return result;
    }
}
