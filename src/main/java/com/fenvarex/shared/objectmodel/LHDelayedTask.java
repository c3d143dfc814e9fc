/*
 * Maps one row of the delayed_tasks table through ORMLite annotations: a database-generated id,
 * then the job's class name and its serialized JSON, both required.
 */
package com.fenvarex.shared.objectmodel;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A job stored to be run later, in its serialized form
 */
@DatabaseTable(tableName = LHDelayedTask.TABLE_NAME)
public class LHDelayedTask
{
    public static final String TABLE_NAME = "delayed_tasks";

    public static final String COLUMN_ID = "id";
    public static final String COLUMN_CLASS_NAME = "class_name";
    public static final String COLUMN_JSON = "json";

    @DatabaseField(columnName = COLUMN_ID, generatedId = true)
    public long id;

    @DatabaseField(canBeNull = false, columnName = COLUMN_CLASS_NAME)
    public String className;

    /**
     * LONG_STRING lets the JSON grow past the width of ORMLite's default string column.
     */
    @DatabaseField(canBeNull = false, columnName = COLUMN_JSON, dataType = DataType.LONG_STRING)
    public String json;
}
