/*
 * Defines the travelrecord table's columns and the SQL that creates and drops it, with both
 * statements built from the nested constants.
 */
package com.fenravio.ebikeapp3.db.table;

public class TravelRecordTable extends Table
{
    public abstract static class TravelRecordColumns implements MyBaseColumns
    {
        public static final String TABLE_NAME = "travelrecord";
        public static final String COLUMN_DATE = "date";
        public static final String COLUMN_NAME = "name";
        public static final String COLUMN_NOTE = "note";
        public static final String COLUMN_DISTANCE = "distance";
        public static final String COLUMN_RATTING = "rating";
        public static final String COLUMN_THUMBNAIL_NAME = "thumbnailname";
    }

    /**
     * date, name, note and thumbnailname are TEXT; distance and rating are REAL. Code that reads
     * or writes the rating column must refer to it through COLUMN_RATTING, whose value is rating.
     */
    public static final String SQL_CREATE_ENTRIES = "CREATE TABLE " + TravelRecordColumns.TABLE_NAME + " (" + TravelRecordColumns._ID + " INTEGER PRIMARY KEY," + TravelRecordColumns.COLUMN_DATE + " TEXT," + TravelRecordColumns.COLUMN_NAME + " TEXT," + TravelRecordColumns.COLUMN_NOTE + " TEXT," + TravelRecordColumns.COLUMN_DISTANCE + " REAL," + TravelRecordColumns.COLUMN_RATTING + " REAL," + TravelRecordColumns.COLUMN_THUMBNAIL_NAME + " TEXT" + " )";
    public static final String SQL_DELETE_ENTRIES = "DROP TABLE IF EXISTS " + TravelRecordColumns.TABLE_NAME;
}
