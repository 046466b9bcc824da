/*
 * Holds the schema for the bikeinfo table: column name constants in a nested holder, plus CREATE
 * and DROP statements built by joining those constants. The SQL text and any code using the
 * constants therefore share one set of names.
 */
package com.fenravio.ebikeapp3.db.table;

public class BikeInfoTable extends Table
{
    /**
     * Inherits _ID from Android's BaseColumns through MyBaseColumns; the constants below are the
     * other column names, in the order the CREATE statement lists them.
     */
    public abstract static class BikeInfoColumns implements MyBaseColumns
    {
        public static final String TABLE_NAME = "bikeinfo";
        public static final String COLUMN_PHONE_NUMBER = "phonenumber";
        public static final String COLUMN_PASSWORD = "password";
        public static final String COLUMN_NAME = "name";
        public static final String COLUMN_TYPE = "picfilename";
        public static final String COLUMN_LAT = "lat";
        public static final String COLUMN_LNG = "lng";
        public static final String COLUMN_TIME = "time";
    }

    /**
     * Every column besides the INTEGER PRIMARY KEY _ID is declared TEXT, so lat, lng and time are
     * kept as text in this table rather than as numbers.
     */
    public static final String SQL_CREATE_ENTRIES = "CREATE TABLE " + BikeInfoColumns.TABLE_NAME + " (" + BikeInfoColumns._ID + " INTEGER PRIMARY KEY," + BikeInfoColumns.COLUMN_PHONE_NUMBER + " TEXT," + BikeInfoColumns.COLUMN_PASSWORD + " TEXT," + BikeInfoColumns.COLUMN_NAME + " TEXT," + BikeInfoColumns.COLUMN_TYPE + " TEXT," + BikeInfoColumns.COLUMN_LAT + " TEXT," + BikeInfoColumns.COLUMN_LNG + " TEXT," + BikeInfoColumns.COLUMN_TIME + " TEXT )";
    public static final String SQL_DELETE_ENTRIES = "DROP TABLE IF EXISTS " + BikeInfoColumns.TABLE_NAME;
}
