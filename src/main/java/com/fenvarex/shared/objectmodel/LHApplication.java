/*
 * Persists an application record in the ORMLite "applications" table and builds one from server
 * JSON. fromJSON reads a JSONObject into a new instance, and the copy constructor duplicates an
 * existing one field by field. equals and hashCode identify records by id, name, icon id, package
 * name and modification time, leaving the three boolean flags out of the comparison.
 */
package com.fenvarex.shared.objectmodel;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Application object as it is
 */
@DatabaseTable(tableName = LHApplication.TABLE_NAME)
public class LHApplication
{
    public static final String TABLE_NAME = "applications";

    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_APP_ID = "application_id";
    public static final String COLUMN_SMALL_ICON_RES_ID = "image_res_id";
    public static final String COLUMN_GMT_LAST_MODIFIED = "last_modified_gmt";
    public static final String COLUMN_URL_OR_PACKAGE_NAME = "package_name";
    public static final String COLUMN_ENABLED = "enabled";
    public static final String COLUMN_IN_DO_NOT_BLOCK_LIST = "in_do_not_block_list";
    public static final String COLUMN_ICON_SENT = "icon_sent";

    @DatabaseField(columnName = COLUMN_NAME)
    public String name;

    /**
     * applicationId is the primary key and is not generated, so it has to be set (by fromJSON or
     * the caller) before the row is stored.
     */
    @DatabaseField(id = true, columnName = COLUMN_APP_ID)
    public long applicationId;

    @DatabaseField(columnName = COLUMN_SMALL_ICON_RES_ID)
    public long smallIconResourceId;

    /**
     * The package name is non-null and indexed, and it is stored as a long string in column
     * package_name.
     */
    @DatabaseField(canBeNull = false, columnName = COLUMN_URL_OR_PACKAGE_NAME, dataType = DataType.LONG_STRING, index = true)
    public String packageName;

    @DatabaseField(columnName = COLUMN_GMT_LAST_MODIFIED)
    public long lastModifiedGmt;

    /**
     * The field is stored in column "enabled", so the column constant and field names differ.
     */
    @DatabaseField(canBeNull = false, columnName = COLUMN_ENABLED)
    public boolean allowed;

    @DatabaseField(canBeNull = false, columnName=COLUMN_IN_DO_NOT_BLOCK_LIST)
    public boolean inDoNotBlockList;

    @DatabaseField(canBeNull = false, columnName = COLUMN_ICON_SENT)
    public boolean iconSent;

    /**
     * Default constructor for ORM
     */
    public LHApplication() {
    }

    // Copy constructor
    public LHApplication(LHApplication appToCopy)
    {
        applicationId = appToCopy.applicationId;
        name = appToCopy.name;
        smallIconResourceId = appToCopy.smallIconResourceId;
        packageName = appToCopy.packageName;

        lastModifiedGmt = appToCopy.lastModifiedGmt;
        allowed = appToCopy.allowed;
        inDoNotBlockList = appToCopy.inDoNotBlockList;

        iconSent = appToCopy.iconSent;
    }

    public static LHApplication fromJSON(JSONObject obj) throws JSONException
    {
        LHApplication res = new LHApplication();

        // getString, getLong and getBoolean throw JSONException when their key is missing, so
        // displayName, applicationId, smallIconResourceId, lastModifiedGmt, allowed and
        // packageName are all required.
        res.name = obj.getString("displayName");
        res.applicationId = obj.getLong("applicationId");

        res.smallIconResourceId = obj.getLong("smallIconResourceId");

        res.lastModifiedGmt = obj.getLong("lastModifiedGmt");
        res.allowed = obj.getBoolean("allowed");

        // optBoolean yields false when the key is absent, making this the one optional input.
        res.inDoNotBlockList = obj.optBoolean("inDoNotBlockList");

        res.packageName = obj.getString("packageName");
        // iconSent is never read from JSON, so every parsed instance starts with it false.
        res.iconSent = false;

        return res;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if ((o == null) || (getClass() != o.getClass())) return false;

        LHApplication that = (LHApplication) o;

        // Only five fields take part, so two records differing only in allowed, inDoNotBlockList
        // or iconSent are equal.
        return (applicationId == that.applicationId) &&
                (lastModifiedGmt == that.lastModifiedGmt) &&
                (smallIconResourceId == that.smallIconResourceId) &&
                name.equals(that.name) &&
                packageName.equals(that.packageName);
    }

    @Override
    public int hashCode()
    {
        // Folds the 64-bit id into 32 bits by XOR of its halves: for example, 1 gives 1, and
        // 4294967296 (2^32) also gives 1. The same five fields as equals are mixed in, keeping the
        // two methods consistent.
        int result = (int) (applicationId ^ (applicationId >>> 32));
        result = 31 * result + name.hashCode();
        result = 31 * result + (int) (smallIconResourceId ^ (smallIconResourceId >>> 32));
        result = 31 * result + packageName.hashCode();
        result = 31 * result + (int) (lastModifiedGmt ^ (lastModifiedGmt >>> 32));
        return result;
    }
}
