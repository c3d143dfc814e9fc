/*
 * Data access layer over the local database, opening each DAO at construction. It offers lookups,
 * saves and deletes for applications, usage restrictions, usage counters, events, time-period
 * restrictions and delayed tasks. Most methods swallow database errors and return null, zero or an
 * empty list, so callers must treat those as not found or failed. Restriction and counter rows
 * with a null application_id belong to no application, while the others are looked up by
 * application_id. The tasks in this package reach the public DAOs directly.
 */
package com.fenvarex.appdetox.dinnertime.target.core.db;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.fenvarex.shared.objectmodel.LHApplication;
import com.fenvarex.shared.objectmodel.LHDelayedTask;
import com.fenvarex.shared.objectmodel.LHEvent;
import com.fenvarex.shared.objectmodel.LHTimePeriodUsageRestriction;
import com.fenvarex.shared.objectmodel.LHUsageTimeCounter;
import com.fenvarex.shared.objectmodel.LHUsageTimeRestrictions;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Part of {@code com.fenvarex.appdetox.dinnertime.target.core.db} package
 */
public class RestrictionStore {
    public static final String TAG = RestrictionStore.class.getName();
    /**
     * The getDao calls run in order inside one try block, so an exception leaves that DAO and
     * every later one null.
     */
    public Dao<LHUsageTimeRestrictions, Long> restrictionsDao = null;
    public Dao<LHEvent, Long> eventsDao = null;
    public Dao<LHApplication, Long> applicationsDao = null;
    public Dao<LHUsageTimeCounter, Long> countersDao = null;
    public Dao<LHTimePeriodUsageRestriction, Long> timePeriodDao = null;
    public Dao<LHDelayedTask, Long> delayedTasksDao = null;
    /**
     * Held by drainDelayedTasks around its read-then-delete, so two drains cannot both return the
     * same rows.
     */
    public final Object lock = new Object();
    private final DatabaseHelper mDatabaseHelper;

    public RestrictionStore(Context context) {
        mDatabaseHelper = new DatabaseHelper(context);

        try {
            restrictionsDao = mDatabaseHelper.getDao(LHUsageTimeRestrictions.class);
            eventsDao = mDatabaseHelper.getDao(LHEvent.class);
            applicationsDao = mDatabaseHelper.getDao(LHApplication.class);
            countersDao = mDatabaseHelper.getDao(LHUsageTimeCounter.class);
            timePeriodDao = mDatabaseHelper.getDao(LHTimePeriodUsageRestriction.class);
            delayedTasksDao = mDatabaseHelper.getDao(LHDelayedTask.class);
        } catch (SQLException e) {
            // daos that failed to load stay null
        }
    }

    //============================== default methods
    //========================================================================================================

    private static int deleteById(Dao<?, Long> dao, long id) {
        // Returns the number of rows removed, or 0 when the delete throws SQLException.
        try {
            return dao.deleteById(id);
        } catch (SQLException e) {
            // ignored
        }
        return 0;
    }

    /**
     * Uses an unconditioned delete builder, so every row of the table goes; any Throwable is
     * ignored.
     */
    public static <T> void deleteAll(Dao<T, ?> dao) {
        try {
            dao.deleteBuilder().delete();
        } catch (Throwable e) {
            // ignored
        }
    }

    /**
     * ORMLite inserts the entity when no row with its id exists and updates it otherwise; failures
     * are dropped, so the caller cannot tell whether it was stored.
     */
    public static <T> void saveOrUpdate(Dao<T, ?> dao, T entity) {
        try {
            dao.createOrUpdate(entity);
        } catch (Throwable e) {
            // ignored
        }
    }
    //============================== default methods
    //========================================================================================================

    //============================== LHApplication
    //========================================================================================================

    public final LHApplication findApplicationById(long applicationId) {
        // Returns the first row whose application_id matches, or null when none matches or the
        // query throws SQLException.
        try {
            return applicationsDao.queryBuilder().where().eq("application_id", applicationId).queryForFirst();
        } catch (SQLException e) {
            // ignored
        }
        return null;
    }

    /**
     * Returns the first row with this package name, or null; when several rows share it, the
     * database decides which comes first.
     */
    public final LHApplication findApplicationByPackage(String packageName) {
        try {
            return applicationsDao.queryBuilder().where().eq("package_name", packageName).queryForFirst();
        } catch (SQLException e) {
            // ignored
        }
        return null;
    }

    public final List<LHApplication> getAllApplications() {
        // Returns null, not an empty list, if the query fails, so callers must check for null.
        try {
            return applicationsDao.queryForAll();
        } catch (Throwable e) {
            // ignored
        }
        return null;
    }

    public final void saveApplication(LHApplication application) {
        saveOrUpdate(applicationsDao, application);
    }

    public final void saveCounter(LHUsageTimeCounter counter) {
        saveOrUpdate(countersDao, counter);
    }

    public final LHUsageTimeRestrictions findRestrictionsByAppId(long applicationId) {
        try {
            // SaveRestrictionsTask relies on a null result here to create a new row instead of
            // updating one.
            return restrictionsDao.queryBuilder().where().eq("application_id", applicationId).queryForFirst();
        } catch (SQLException e) {
            // ignored
        }
        return null;
    }

    public final List<LHApplication> getApplicationsNotSentIcon() {
        try {
            QueryBuilder<LHApplication, Long> queryBuilder = applicationsDao.queryBuilder();
            // Selects only applications whose icon_sent flag is false; null on failure.
            queryBuilder.where().eq("icon_sent", false);
            return queryBuilder.query();
        } catch (Throwable e) {
            // ignored
        }
        return null;
    }

    public final void deleteApplication(LHApplication application) {
        // Passes applicationId as the DAO id; a missing row just yields 0 from deleteById.
        deleteById(applicationsDao, application.applicationId);
    }

    public final LHUsageTimeCounter findCounterByAppId(long applicationId) {
        // queryBuilder is called outside the try, so only SQLException from the query itself turns
        // into a null result.
        final QueryBuilder<LHUsageTimeCounter, Long> queryBuilder = countersDao.queryBuilder();
        try {
            return queryBuilder.where().eq("application_id", applicationId).queryForFirst();
        } catch (SQLException e) {
            return null;
        }
    }

    public final List<LHEvent> getAllEvents() {
        try {
            return eventsDao.queryForAll();
        } catch (Throwable e) {
            // ignored
        }
        return null;
    }

    public final LHUsageTimeRestrictions findGlobalRestrictions() {
        try {
            // Picks the restrictions row with no application attached; null when there is none or
            // the query fails.
            return restrictionsDao.queryBuilder().where().isNull("application_id").queryForFirst();
        } catch (SQLException e) {
            // ignored
        }
        return null;
    }

    public final LHUsageTimeCounter findGlobalCounter() {
        final QueryBuilder<LHUsageTimeCounter, Long> queryBuilder = countersDao.queryBuilder();
        try {
            // Picks the counter row with no application attached; null when there is none or the
            // query fails.
            return queryBuilder.where().isNull("application_id").queryForFirst();
        } catch (SQLException e) {
            return null;
        }
    }

    public final List<LHTimePeriodUsageRestriction> getAllTimePeriodRestrictions() {
        try {
            // Unlike the other list queries, this one returns an empty list on SQLException.
            return timePeriodDao.queryForAll();
        } catch (SQLException e) {
            return new ArrayList<>();
        }
    }

    //============================== LHApplication
    //========================================================================================================

    //============================== LHDelayedTask
    //========================================================================================================

    public final List<LHDelayedTask> drainDelayedTasks() {
        synchronized (lock) {
            try {
                // If the read succeeds but the delete throws, the tasks stay stored and the caller
                // gets an empty list, so a later drain can still return them.
                List<LHDelayedTask> delayedTasks = delayedTasksDao.queryForAll();
                delayedTasksDao.deleteBuilder().delete();
                return delayedTasks;
            } catch (Throwable e) {
                // ignored
            }
        }
        return new ArrayList<>();
    }

    //============================== LHDelayedTask
    //========================================================================================================
}
