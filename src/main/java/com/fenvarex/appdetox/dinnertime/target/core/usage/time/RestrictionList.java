package com.fenvarex.appdetox.dinnertime.target.core.usage.time;

import com.fenvarex.appdetox.dinnertime.target.core.lock.IntervalUsageCounter;
import com.fenvarex.appdetox.dinnertime.target.core.lock.LockLevel;
import com.fenvarex.appdetox.dinnertime.target.core.lock.TimeRestriction;

import java.util.List;

/**
 * Adds nothing to IntervalUsageCounter; the constructor passes level, check time and restrictions
 * straight through.
 */
public final class RestrictionList extends IntervalUsageCounter {

    public RestrictionList(LockLevel level, long lastChecked, List<TimeRestriction> restrictions) {
        super(level, lastChecked, restrictions);
    }
}
