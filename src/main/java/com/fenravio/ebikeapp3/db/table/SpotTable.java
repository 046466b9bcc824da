/*
 * Defines the SpotColumns constants and the SQL to create and drop their table, which is named
 * waypoint rather than after the class. The CREATE text joins the constants in the order listed in
 * the holder.
 */
package com.fenravio.ebikeapp3.db.table;

public class SpotTable extends Table
{
    public abstract static class SpotColumns implements MyBaseColumns
    {
        /**
         * Statements and queries built from SpotColumns address the table as waypoint; renaming
         * this value renames the table they use.
         */
        public static final String TABLE_NAME = "waypoint";
        public static final String COLUMN_TIME = "time";
        public static final String COLUMN_NAME = "name";
        public static final String COLUMN_NOTE = "note";
        public static final String COLUMN_LAT = "lat";
        public static final String COLUMN_LNG = "lng";
        public static final String COLUMN_ELEVATION = "elevation";
        public static final String COLUMN_RATING = "rating";
        public static final String COLUMN_TRAVEL_RECORD_ID = "travelrecordid";
        public static final String COLUMN_INDEX_OF_CATEGORY = "indexofcategory";
        public static final String COLUMN_CUMULATIVE_DISTANCE = "cumulativedistance";
    }

    /**
     * Text fields are time, name and note; lat, lng, elevation, rating and cumulativedistance are
     * REAL; travelrecordid and indexofcategory are INTEGER, after the INTEGER PRIMARY KEY _ID.
     */
    public static final String SQL_CREATE_ENTRIES = "CREATE TABLE " + SpotColumns.TABLE_NAME + " (" + SpotColumns._ID + " INTEGER PRIMARY KEY," + SpotColumns.COLUMN_TIME + " TEXT," + SpotColumns.COLUMN_NAME + " TEXT," + SpotColumns.COLUMN_NOTE + " TEXT," + SpotColumns.COLUMN_LAT + " REAL," + SpotColumns.COLUMN_LNG + " REAL," + SpotColumns.COLUMN_ELEVATION + " REAL," + SpotColumns.COLUMN_RATING + " REAL," + SpotColumns.COLUMN_TRAVEL_RECORD_ID + " INTEGER," + SpotColumns.COLUMN_INDEX_OF_CATEGORY + " INTEGER," + SpotColumns.COLUMN_CUMULATIVE_DISTANCE + " REAL" + " )";
    public static final String SQL_DELETE_ENTRIES = "DROP TABLE IF EXISTS " + SpotColumns.TABLE_NAME;
}
