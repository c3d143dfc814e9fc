/*
 * An ORMLite row in usage_time_counters that holds the counted time, the day it counts for and a
 * GMT check time, linked to an application or to none.
 */
package com.fenvarex.shared.objectmodel;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The time used today, for one application or, with no application, for the whole device
 */
@DatabaseTable(tableName = LHUsageTimeCounter.TABLE_NAME)
public class LHUsageTimeCounter
{
    public static final String TABLE_NAME = "usage_time_counters";

    public static final String COLUMN_ID = "id";
    public static final String COLUMN_APPLICATION = "application_id";
    public static final String COLUMN_ELAPSED_TIME = "elapsed_time";
    public static final String COLUMN_CURRENT_DATE = "current_date";
    public static final String COLUMN_LAST_CHECKED_GMT = "last_checked_gmt";

    @DatabaseField(columnName = COLUMN_ID, generatedId = true)
    public long id;

    /**
     * foreign = true stores only the application's id in application_id, so a loaded counter's
     * application holds just that id unless refreshed; a null column marks the device-wide
     * counter.
     */
    @DatabaseField(columnName = COLUMN_APPLICATION, foreign = true, canBeNull = true)
    public LHApplication application;

    @DatabaseField(columnName = COLUMN_ELAPSED_TIME)
    public long elapsedTime;

    /**
     * The day the elapsed time counts for.
     */
    @DatabaseField(columnName = COLUMN_CURRENT_DATE)
    public String currentDate;

    @DatabaseField(columnName = COLUMN_LAST_CHECKED_GMT)
    public long lastCheckedGmt;
}
