/*
 * Defines the rdata table's columns and SQL: one statement creates the full table, one drops it,
 * and two ALTER statements each add a single column. The ALTER statements rebuild part of the same
 * shape the CREATE text already has.
 */
package com.fenravio.ebikeapp3.db.table;

public class RideDataTable extends Table
{
    public abstract static class RideDataColumns  implements MyBaseColumns
    {
        public static final String TABLE_NAME = "rdata";
        public static final String COLUMN_POINT_ID = "pointid";
        public static final String COLUMN_CADENCE = "cadence";
        public static final String COLUMN_LEVEL = "level";
        public static final String COLUMN_SPEED = "speed";
        public static final String COLUMN_MODEl = "model";
        public static final String COLUMN_HUMAN_POWER ="hpower";
    }

    /**
     * The full CREATE already includes model and level, so a table made from it has every column
     * the ALTER statements below add.
     */
    public static final String SQL_CREATE_ENTRIES = "CREATE TABLE " + RideDataColumns.TABLE_NAME + " (" + RideDataColumns._ID + " INTEGER PRIMARY KEY," + RideDataColumns.COLUMN_POINT_ID + " INTEGER," + RideDataColumns.COLUMN_CADENCE + " INTEGER," + RideDataColumns.COLUMN_LEVEL + " INTEGER," + RideDataColumns.COLUMN_SPEED + " REAL," + RideDataColumns.COLUMN_MODEl + " TEXT," + RideDataColumns.COLUMN_HUMAN_POWER + " REAL" + " );";
    public static final String SQL_DELETE_ENTRIES = "DROP TABLE IF EXISTS " + RideDataColumns.TABLE_NAME;

    /**
     * Each ALTER adds one column to an existing rdata table; SQLite rejects adding a column whose
     * name the table already has, so these apply only to a table created without model or level.
     */
    public static final String SQL_ALTER_ADD_MODEL_COLUMN = "ALTER TABLE " + RideDataColumns.TABLE_NAME + " ADD " + RideDataColumns.COLUMN_MODEl + "  TEXT;";
    public static final String SQL_ALTER_ADD_LEVEL_COLUMN = "ALTER TABLE " + RideDataColumns.TABLE_NAME + " ADD " + RideDataColumns.COLUMN_LEVEL + "  INTEGER;";
}
