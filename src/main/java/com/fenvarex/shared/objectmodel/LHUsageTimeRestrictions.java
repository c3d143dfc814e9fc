/*
 * An ORMLite row in usage_time_restrictions that keeps one set of limits as text, linked to an
 * application or to none.
 */
package com.fenvarex.shared.objectmodel;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The daily usage limits of one application or, with no application, of the whole device
 */
@DatabaseTable(tableName = LHUsageTimeRestrictions.TABLE_NAME)
public class LHUsageTimeRestrictions
{
    public static final String TABLE_NAME = "usage_time_restrictions";

    public static final String COLUMN_ID = "id";
    public static final String COLUMN_APPLICATION = "application_id";
    public static final String COLUMN_RESTRICTIONS = "usage_restrictions";

    @DatabaseField(columnName = COLUMN_ID, generatedId = true)
    public long id;

    /**
     * Stored as the application's id, so the device-wide row, with a null column, and each
     * application's row live in the same table.
     */
    @DatabaseField(columnName = COLUMN_APPLICATION, foreign = true, canBeNull = true)
    public LHApplication application;

    /**
     * The limits as the JSON array text the server sent.
     */
    @DatabaseField(columnName = COLUMN_RESTRICTIONS, dataType = DataType.LONG_STRING)
    public String usageRestrictionsJSON;
}
