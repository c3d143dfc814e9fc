/*
 * An ORMLite-mapped row of the events table, with a generated id, a required type name, optional
 * parameter text and the time of the event.
 */
package com.fenvarex.shared.objectmodel;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A device event kept until it has been reported to the server
 */
@DatabaseTable(tableName = LHEvent.TABLE_NAME)
public class LHEvent
{
    public static final String TABLE_NAME = "events";

    public static final String COLUMN_ID = "id";
    public static final String COLUMN_TYPE = "type";
    public static final String COLUMN_PARAMS = "params";
    public static final String COLUMN_TIMESTAMP = "timestamp";

    /**
     * generatedId makes the database assign the id on insert; ORMLite writes it back into this
     * field, so a new object holds 0 until it is created.
     */
    @DatabaseField(columnName = COLUMN_ID, generatedId = true)
    public long id;

    /**
     * The wire name of the event's ClientEventType.
     */
    @DatabaseField(canBeNull = false, columnName = COLUMN_TYPE)
    public String type;

    /**
     * Nullable, unlike type, so an event may be stored without parameters.
     */
    @DatabaseField(columnName = COLUMN_PARAMS)
    public String params;

    /**
     * When the event happened, in GMT milliseconds.
     */
    @DatabaseField(columnName = COLUMN_TIMESTAMP)
    public long timestamp;
}
