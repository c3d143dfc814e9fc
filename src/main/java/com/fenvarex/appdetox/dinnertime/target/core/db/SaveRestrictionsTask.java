/*
 * Callable that stores a batch of application restriction entries. For each entry it saves the
 * application, then creates or updates that application's restrictions row with the entry's JSON.
 * A failure while saving a restrictions row is ignored for that entry, so the rest of the batch
 * still runs.
 */
package com.fenvarex.appdetox.dinnertime.target.core.db;

import com.fenvarex.appdetox.dinnertime.target.core.sync.net.client.apps.ApplicationRestrictions;
import com.fenvarex.shared.objectmodel.LHApplication;
import com.fenvarex.shared.objectmodel.LHUsageTimeRestrictions;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * Part of {@code com.fenvarex.appdetox.dinnertime.target.core.db} package
 */
public final class SaveRestrictionsTask implements Callable {
    final RestrictionStore store;
    final List entries;

    public SaveRestrictionsTask(RestrictionStore store, List entries) {
        this.store = store;
        this.entries = entries;
    }

    private Void applyRestrictions() throws Exception {
        for (Object object : entries) {
            ApplicationRestrictions model = (ApplicationRestrictions) object;

            LHApplication app = model.application;
            // The application is saved before its restrictions row, which refers to it through the
            // application field.
            store.saveApplication(app);

            String json = model.restrictions;

            LHUsageTimeRestrictions restrictions = null;
            try {
                restrictions = store.findRestrictionsByAppId(
                        app.applicationId
                );

                // No row for this application, or a failed lookup, leads to a new row; otherwise
                // the existing row is overwritten in place.
                if (restrictions == null)
                    restrictions = new LHUsageTimeRestrictions();

                restrictions.application = app;
                restrictions.usageRestrictionsJSON = json;
                RestrictionStore.saveOrUpdate(store.restrictionsDao, restrictions);
            } catch (Exception e) {
                // ignored
            }
        }
        return null;
    }

    @Override
    public final Object call() throws Exception {
        return applyRestrictions();
    }
}
