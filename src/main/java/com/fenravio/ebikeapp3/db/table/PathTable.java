/*
 * Defines the path table's column names and the SQL that creates and drops it, with each statement
 * built from the nested constants.
 */
package com.fenravio.ebikeapp3.db.table;

public class PathTable extends Table
{
    public abstract static class PathColumns implements MyBaseColumns
    {
        public static final String TABLE_NAME = "path";
        public static final String COLUMN_TIME = "time";
        public static final String COLUMN_ENCODE = "encode";
        public static final String COLUMN_LENGTH = "length";
        public static final String COLUMN_TRAVEL_RECORD_ID = "travelrecordid";
    }


    /**
     * time and encode are TEXT, length is REAL and travelrecordid is INTEGER; _ID is the primary
     * key SQLite assigns when an insert omits it.
     */
    public static final String SQL_CREATE_ENTRIES = "CREATE TABLE " + PathColumns.TABLE_NAME + " (" + PathColumns._ID + " INTEGER PRIMARY KEY," + PathColumns.COLUMN_TIME + " TEXT," + PathColumns.COLUMN_ENCODE + " TEXT," + PathColumns.COLUMN_LENGTH + " REAL," + PathColumns.COLUMN_TRAVEL_RECORD_ID + " INTEGER )";
    /**
     * IF EXISTS lets this statement run even when the table was never created, without an error.
     */
    public static final String SQL_DELETE_ENTRIES = "DROP TABLE IF EXISTS " + PathColumns.TABLE_NAME;
}
