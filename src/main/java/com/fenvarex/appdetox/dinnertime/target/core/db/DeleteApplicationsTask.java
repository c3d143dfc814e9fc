/*
 * Callable that deletes the given applications through the store one at a time, using each one's
 * applicationId, and returns null. The store swallows a failed delete, so later entries still run.
 */
package com.fenvarex.appdetox.dinnertime.target.core.db;

import com.fenvarex.shared.objectmodel.LHApplication;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * Part of {@code com.fenvarex.appdetox.dinnertime.target.core.db} package
 */
public final class DeleteApplicationsTask implements Callable {
    final RestrictionStore store;
    final List applications;

    public DeleteApplicationsTask(RestrictionStore store, List applications) {
        this.store = store;
        this.applications = applications;
    }

    @Override
    public final Object call() throws Exception {
        // Every element must be an LHApplication; the unchecked cast throws on the first that is
        // not.
        for (final LHApplication app: (List<LHApplication>)applications) {
            store.deleteApplication(app);
        }
        return null;
    }
}
