package com.fenvarex.appdetox.dinnertime.target.core.usage.time;

import com.fenvarex.appdetox.dinnertime.target.core.db.RestrictionStore;
import com.fenvarex.appdetox.dinnertime.target.core.lock.CalendarHolder;
import com.fenvarex.appdetox.dinnertime.target.core.lock.LockMarker;

/**
 * Holds the restriction store in the public store field, exactly as passed to the
 * constructor.
 */
public final class UsageTimeTask extends CalendarHolder<LockMarker> {
    public RestrictionStore store;

    public UsageTimeTask(RestrictionStore store) {
        this.store = store;
    }
}
