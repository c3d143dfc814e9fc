/*
 * Creates and migrates the local SQLite database holding six ORMLite entity tables, which
 * RestrictionStore opens through this helper. On creation every table is built. On upgrade the
 * helper either rebuilds everything or adds missing tables plus the newer column. SQL errors are
 * swallowed throughout, so opening the database does not fail on them.
 */
package com.fenvarex.appdetox.dinnertime.target.core.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.fenvarex.shared.objectmodel.LHApplication;
import com.fenvarex.shared.objectmodel.LHDelayedTask;
import com.fenvarex.shared.objectmodel.LHEvent;
import com.fenvarex.shared.objectmodel.LHTimePeriodUsageRestriction;
import com.fenvarex.shared.objectmodel.LHUsageTimeCounter;
import com.fenvarex.shared.objectmodel.LHUsageTimeRestrictions;

import java.sql.SQLException;

/**
 * Part of {@code com.fenvarex.appdetox.dinnertime.target.core.db} package
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
    private static final String TAG = DatabaseHelper.class.getName();

    public DatabaseHelper(Context context) {
        // Schema version 2; on an existing database with a lower stored version, the helper calls
        // onUpgrade with that old version.
        super(context, "lhdatabase.db", null, 2);
    }

    /**
     * The tables are created in this order; an exception stops the remaining creations and
     * propagates to the caller.
     */
    private static void createAllTables(ConnectionSource cs) throws SQLException {
        TableUtils.createTable(cs, LHApplication.class);
        TableUtils.createTable(cs, LHUsageTimeRestrictions.class);
        TableUtils.createTable(cs, LHEvent.class);
        TableUtils.createTable(cs, LHUsageTimeCounter.class);
        TableUtils.createTable(cs, LHTimePeriodUsageRestriction.class);
        TableUtils.createTable(cs, LHDelayedTask.class);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            // Because errors are swallowed here, the database can open with only some tables, and
            // the upgrade path's createTableIfNotExists can add the rest later.
            createAllTables(connectionSource);
        } catch (SQLException ex) {
            // ignored
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            // An old version of 0 or below drops every table and recreates it, losing all stored
            // data; the true flag makes each drop ignore errors such as a missing table.
            if (oldVersion <= 0) {
                TableUtils.dropTable(connectionSource, LHApplication.class, true);
                TableUtils.dropTable(connectionSource, LHUsageTimeRestrictions.class, true);
                TableUtils.dropTable(connectionSource, LHEvent.class, true);
                TableUtils.dropTable(connectionSource, LHUsageTimeCounter.class, true);
                TableUtils.dropTable(connectionSource, LHTimePeriodUsageRestriction.class, true);
                TableUtils.dropTable(connectionSource, LHDelayedTask.class, true);
                createAllTables(connectionSource);
            } else {
                // For any positive old version, existing tables and rows are kept and only the
                // absent tables are created.
                try {
                    TableUtils.createTableIfNotExists(connectionSource, LHApplication.class);
                    TableUtils.createTableIfNotExists(connectionSource, LHUsageTimeRestrictions.class);
                    TableUtils.createTableIfNotExists(connectionSource, LHEvent.class);
                    TableUtils.createTableIfNotExists(connectionSource, LHUsageTimeCounter.class);
                    TableUtils.createTableIfNotExists(connectionSource, LHTimePeriodUsageRestriction.class);
                    TableUtils.createTableIfNotExists(connectionSource, LHDelayedTask.class);
                } catch (SQLException ex) {
                    // ignored
                }
                // Only databases older than version 2 get the column, so an upgrade from 1 to 2
                // runs the ALTER. If the column is already present the ALTER fails and the error
                // is dropped.
                if (oldVersion < 2) //add in_do_not_block_list column to the applications table
                    try {
                        getDao(LHApplication.class).executeRaw(
                                "ALTER TABLE `applications` ADD COLUMN `in_do_not_block_list` BOOLEAN DEFAULT 0;"
                        );
                    } catch (SQLException ex) {
                        // ignored
                    }
            }
        } catch (SQLException ex) {
            // ignored
        }
    }
}
