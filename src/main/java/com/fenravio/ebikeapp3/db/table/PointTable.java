/*
 * Defines the point table, holding time, position and elevation per row, and the SQL that creates
 * and drops it from these column constants.
 */
package com.fenravio.ebikeapp3.db.table;

public class PointTable extends Table
{
    public abstract static class PointColumns implements MyBaseColumns
    {
        public static final String TABLE_NAME = "point";
        public static final String COLUMN_TIME = "time";
        public static final String COLUMN_LAT = "lat";
        public static final String COLUMN_LNG = "lng";
        public static final String COLUMN_ELEV = "elev";
        public static final String COLUMN_PATH_ID = "pathid";
    }

    /**
     * lat, lng and elev are REAL here, while the bikeinfo table stores its lat and lng as TEXT, so
     * the two tables keep coordinates in different types.
     */
    public static final String SQL_CREATE_ENTRIES = "CREATE TABLE " + PointColumns.TABLE_NAME + " (" + PointColumns._ID + " INTEGER PRIMARY KEY," + PointColumns.COLUMN_TIME + " TEXT," + PointColumns.COLUMN_LAT + " REAL," + PointColumns.COLUMN_LNG + " REAL," + PointColumns.COLUMN_ELEV + " REAL," + PointColumns.COLUMN_PATH_ID + " INTEGER )";
    public static final String SQL_DELETE_ENTRIES = "DROP TABLE IF EXISTS " + PointColumns.TABLE_NAME;
}
