/*
 * Defines the rhr table, a value and a time per row, and its create and drop SQL.
 */
package com.fenravio.ebikeapp3.db.table;

public class RHRTable extends Table
{
    public abstract static class RHRColumns  implements MyBaseColumns
    {
        public static final String TABLE_NAME = "rhr";
        public static final String COLUMN_RHR = "rhr";
        public static final String COLUMN_TIME = "time";
    }

    /**
     * rhr is REAL and time is INTEGER; the trailing semicolon is accepted by SQLite as the end of
     * the statement.
     */
    public static final String SQL_CREATE_ENTRIES = "CREATE TABLE " + RHRColumns.TABLE_NAME + " (" + RHRColumns._ID + " INTEGER PRIMARY KEY," + RHRColumns.COLUMN_RHR + " REAL," + RHRColumns.COLUMN_TIME + " INTEGER );";
    public static final String SQL_DELETE_ENTRIES = "DROP TABLE IF EXISTS " + RHRColumns.TABLE_NAME;
}
