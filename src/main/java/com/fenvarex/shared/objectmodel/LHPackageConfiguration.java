package com.fenvarex.shared.objectmodel;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * local database design
 *
 * entity with configuration information for Applications
 *
 * legend:
 *   name    - unique name of the application <- used as Identifier
 *   report  - defines if the data for this application should be reported to the server
 *   allowed - defines if the application is allowed for the child or not
 */
@DatabaseTable(tableName = LHPackageConfiguration.TABLE_NAME)
public class LHPackageConfiguration {
    /**
     * table name
     */
    public static final String TABLE_NAME = "package_configuration";
    /**
     * entity column names
     */
    public static final String COLUMN_PACKAGE_NAME      = "package";
    /**
     * Both enum columns store the constant's name, so renaming YES, NO or DEFAULT stops existing
     * rows from matching, while reordering the constants is harmless.
     */
    public static final String COLUMN_ALLOWED_FOR_KID   = "allowed_for_kid";
    public static final String COLUMN_REPORTED_TO_SERVER= "reported_to_server";

    /**
     * name of the Application
     */
    @DatabaseField(id = true, canBeNull = false, columnName = COLUMN_PACKAGE_NAME)
    public String name;
    /**
     * defines, if data for this app should be reported to the sever
     */
    @DatabaseField(canBeNull = false, columnName = COLUMN_REPORTED_TO_SERVER, dataType = DataType.ENUM_STRING)
    public ReportedToServer report;
    /**
     * defines if the app is allowed for the kid or not
     */
    @DatabaseField(canBeNull = false, columnName = COLUMN_ALLOWED_FOR_KID, dataType = DataType.ENUM_STRING)
    public AllowedForKid allowed;

    /**
     * Standard equals()
     *
     * @param other other object to check for equals
     * @return true on equals, false otherwise
     */
    @Override
    public boolean equals(Object other){
        if (this == other) {
            return true;
        } else if(other == null || getClass() != other.getClass()) {
            return false;
        }
        // The getClass check above means a subclass instance is never equal to an instance of this
        // class.
        LHPackageConfiguration oConfig = (LHPackageConfiguration) other;
        // compare all fields
        if(!this.name.equals(oConfig.name)) {
            return false;
        } else if(!this.report.equals(oConfig.report)) {
            return false;
        } else if(!this.allowed.equals(oConfig.allowed)) {
            return false;
        }
        // everything is equal
        return true;
    }

    /**
     * standard method for hashCode()
     *
     * @return integer representation of object
     */
    @Override
    public int hashCode() {
        // All three fields must be non-null here and in equals, or a NullPointerException is
        // thrown; the columns are declared not-null, but an object built in memory is not checked.
        int result = this.name.hashCode();
        // The enum names are hashed rather than the enums themselves, because Enum.hashCode is
        // identity-based and can differ between runs; equal enums have equal names, so this stays
        // consistent with equals.
        result = 31 * result + this.report.name().hashCode();
        result = 31 * result + this.allowed.name().hashCode();
        return result;
    }

    /**
     * defines if the app is allowed for the kid
     */
    public enum AllowedForKid {
        /**
         * app is allowed for kid
         */
        YES,
        /**
         * app is not allowed for kid
         */
        NO,
        /**
         * default setting
         */
        DEFAULT
    }

    /**
     * defines, whether the information for the specified package should be reported to the server at all
     */
    public enum ReportedToServer {
        /**
         * report package stats to the server
         */
        YES,
        /**
         * dont report package stats to the server
         */
        NO,
        /**
         * default setting
         */
        DEFAULT
    }
}
