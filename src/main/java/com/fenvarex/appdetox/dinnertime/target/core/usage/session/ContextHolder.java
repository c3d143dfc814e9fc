package com.fenvarex.appdetox.dinnertime.target.core.usage.session;

import com.fenvarex.appdetox.dinnertime.target.core.db.RestrictionStore;
import com.fenvarex.appdetox.dinnertime.target.core.lock.CalendarHolder;

/**
 * Holds the restriction store in the public store field, exactly as passed to the
 * constructor.
 */
public class ContextHolder extends CalendarHolder {
    private static final String TAG = ContextHolder.class.getName();
    public RestrictionStore store;

    public ContextHolder(RestrictionStore store) {
        this.store = store;
    }
}
