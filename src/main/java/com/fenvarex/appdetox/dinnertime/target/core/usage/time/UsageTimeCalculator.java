/*
 * Builds today's usage snapshot from the restriction store. It finds the global usage restriction
 * for the current weekday and converts its minutes to a millisecond limit. It takes the used time
 * from the global counter only when that counter is dated today. The result is a UsageTimeInfo
 * whose start time comes from SystemClock.elapsedRealtime.
 */
package com.fenvarex.appdetox.dinnertime.target.core.usage.time;

import android.os.SystemClock;

import com.fenvarex.appdetox.dinnertime.target.core.restriction.UsageRestriction;
import com.fenvarex.appdetox.dinnertime.target.core.db.RestrictionStore;
import com.fenvarex.appdetox.dinnertime.target.core.lock.CalendarHolder;
import com.fenvarex.appdetox.dinnertime.target.core.lock.LockMarker;
import com.fenvarex.appdetox.dinnertime.target.core.lock.LockStateTracker;
import com.fenvarex.shared.objectmodel.DayOfWeek;
import com.fenvarex.shared.objectmodel.LHUsageTimeCounter;
import com.fenvarex.shared.objectmodel.LHUsageTimeRestrictions;

import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class UsageTimeCalculator extends CalendarHolder<LockMarker> {
    private static final String TAG = UsageTimeCalculator.class.getName();
    public RestrictionStore store;

    public UsageTimeCalculator(RestrictionStore store) {
        this.store = store;
    }

    public final LockStateTracker getUsageTime() {
        // Uses the inherited calendar field, so each call resets its time to now before reading
        // the weekday.
        calendar.setTimeInMillis(System.currentTimeMillis());
        DayOfWeek dayOfWeek = DayOfWeek.fromCalendarDay(calendar.get(Calendar.DAY_OF_WEEK));
        UsageRestriction restriction = null;
        try {
            LHUsageTimeRestrictions restrictions = store.findGlobalRestrictions();
            if (restrictions != null) {
                JSONArray array = new JSONArray(restrictions.usageRestrictionsJSON);
                List<UsageRestriction> usageRestrictions = UsageRestriction.fromJsonArray(array);
                for (UsageRestriction usageRestriction : usageRestrictions) {
                    // The first restriction for today wins, and later entries for the same day are
                    // ignored.
                    if (usageRestriction.dayOfWeek == dayOfWeek) {
                        restriction = usageRestriction;
                        break;
                    }
                }
            }
        } catch (JSONException e) {
            // Malformed restrictions count as no restriction for today
        }
        final boolean hasRestriction = restriction != null;
        // Example: 90 minutes gives 5,400,000 ms. With no restriction the limit is 0 and
        // hasRestriction is false.
        final long limitMillis = hasRestriction ? restriction.minutes * 60000 : 0;
        LHUsageTimeCounter counter = store.findGlobalCounter();
        final long startTime = SystemClock.elapsedRealtime();
        // A missing counter, or one from an earlier date, counts as zero used time, so usage
        // restarts each day.
        if (counter == null || !counter.currentDate.equals(LockStateTracker.currentDate())) {
            return new UsageTimeInfo(startTime, limitMillis, 0, hasRestriction);
        } else {
            return new UsageTimeInfo(startTime, limitMillis, counter.elapsedTime, hasRestriction);
        }
    }
}
