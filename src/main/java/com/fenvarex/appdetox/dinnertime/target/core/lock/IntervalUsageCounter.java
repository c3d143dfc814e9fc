package com.fenvarex.appdetox.dinnertime.target.core.lock;

import com.fenvarex.appdetox.dinnertime.target.core.schedule.ScheduleType;

import java.util.Calendar;
import java.util.List;

/**
 * A {@link LockStateTracker} used by {@link UsageTracker} that puts the device in the {@link LockLevel#DENIED} state while the
 * current time of day lies within one of its restrictions, and in an alert state shortly before a restriction starts.
 * This tracker never becomes active, so it is not replaced on refresh.
 */
public abstract class IntervalUsageCounter extends LockStateTracker {

    /**
     * Checked in list order; the first restriction that blocks or alerts decides the state.
     */
    private List<TimeRestriction> restrictions;

    private Calendar calendar;

    /** The type of the restriction that currently blocks, or null. */
    ScheduleType currentBlock;

    public IntervalUsageCounter(LockLevel lockLevel, long lastChecked, List<TimeRestriction> intervals) {
        super(lockLevel, lastChecked);
        this.restrictions = intervals;
        calendar = Calendar.getInstance();
        currentBlock = null;
    }

    @Override
    public final boolean isActive() {
        return false;
    }

    /** Returns the number of minutes from now until the restriction starts, wrapping around midnight. */
    private static int minutesUntil(int start, int now) {
        // Example: start 60 (01:00), now 1430 (23:50) gives 60 + 1440 - 1430 = 70. A start equal
        // to now gives 0.
        start = (start < now) ? start + 1440 : start;
        return start - now;
    }

    @Override
    protected final LockLevel computeState(final long previousTime, final long now) {
        LockLevel state = LockLevel.ALLOWED;
        // Minutes of the local day come from the wall clock; the now and previousTime arguments are
        // not used.
        calendar.setTimeInMillis(System.currentTimeMillis());

        // We step through all restrictions and return as soon as we locked or are in alert status.
        final int nowInMinutes = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
        for (final TimeRestriction restriction : restrictions) {

            // We ignore empty restrictions.
            if (restriction.startMinute == restriction.endMinute) {
                continue;
            }

            // We must determine if the current time is within the restriction.
            if ((restriction.startMinute < restriction.endMinute &&
                    restriction.startMinute <= nowInMinutes && nowInMinutes <= restriction.endMinute) ||
                    (restriction.startMinute > restriction.endMinute &&
                            (restriction.startMinute <= nowInMinutes || nowInMinutes <= restriction.endMinute))) {
                currentBlock = restriction.type;
                state = LockLevel.DENIED;
                break;
            }

            // The current time was not within this restriction.
            if (minutesUntil(restriction.startMinute, nowInMinutes) <= 1) {
                state = LockLevel.ALERT2; // An upcoming block...
                break;
            } else if (minutesUntil(restriction.startMinute, nowInMinutes) <= 5) {
                state = LockLevel.ALERT1; // An upcoming block...
                break;
            }
        }

        // During alerts currentBlock keeps its previous value; it is cleared only when no
        // restriction applies.
        if (state == LockLevel.ALLOWED) {
            currentBlock = null;
        }

        return state;
    }
}
