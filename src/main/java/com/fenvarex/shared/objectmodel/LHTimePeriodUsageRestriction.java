/*
 * Stores a start and end time for each restriction type in the ORMLite table
 * "time_period_restrictions", with a generated row id.
 */
package com.fenvarex.shared.objectmodel;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Represents usage period restrictions
 */
@DatabaseTable(tableName = LHTimePeriodUsageRestriction.TABLE_NAME)
public class LHTimePeriodUsageRestriction
{
    public static final String TABLE_NAME = "time_period_restrictions";

    public static final String COLUMN_ID = "id";
    public static final String COLUMN_TYPE = "type";
    public static final String COLUMN_START = "start_time";
    public static final String COLUMN_END = "end_time";

    public static enum Type
    {
        SCHOOL_TIME,
        BED_TIME
    }

    @DatabaseField(canBeNull = false, columnName = COLUMN_ID, generatedId = true)
    public int id;

    /**
     * The unique constraint on type allows at most one row per Type, so the table holds no more
     * than two rows, one for SCHOOL_TIME and one for BED_TIME.
     */
    @DatabaseField(canBeNull = false, columnName = COLUMN_TYPE, unique = true, uniqueIndex = true)
    public LHTimePeriodUsageRestriction.Type type;

    /**
     * Both time columns default to 0.
     */
    @DatabaseField(canBeNull = false, columnName = COLUMN_START, defaultValue = "0")
    public int startTime;

    @DatabaseField(canBeNull = false, columnName = COLUMN_END, defaultValue = "0")
    public int endTime;
}
