/*
 * Callable that deletes the given event entities in one DAO call and returns null. Unlike the
 * store's helpers, it lets an SQLException from the delete propagate to whoever runs the task.
 */
package com.fenvarex.appdetox.dinnertime.target.core.db;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * Part of {@code com.fenvarex.appdetox.dinnertime.target.core.db} package
 */
public final class DeleteEventsTask implements Callable {
    final RestrictionStore store;
    final List events;

    public DeleteEventsTask(RestrictionStore store, List events) {
        this.store = store;
        this.events = events;
    }

    @Override
    public final Object call() throws Exception {
        store.eventsDao.delete(events);
        return null;
    }
}
