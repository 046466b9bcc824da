/*
 * Defines the media table's name, its column constants and the SQL to create and drop it. The
 * CREATE text is joined from those constants, so renaming a constant changes the schema too.
 */
package com.fenravio.ebikeapp3.db.table;

public class MediaTable extends Table
{
    public abstract static class MediaColumns implements MyBaseColumns
    {
        public static final String TABLE_NAME = "media";
        public static final String COLUMN_TYPE = "type";
        public static final String COLUMN_FILENAME = "filename";
        public static final String COLUMN_SPOT_ID = "spotid";
        public static final String COLUMN_THUMBNAIL_FILENAME = "thumbnailFileName";
    }

    /**
     * The resulting column order is _ID, type, filename, spotid, thumbnailFileName; _ID is the
     * INTEGER PRIMARY KEY, so SQLite fills it when an insert leaves it out.
     */
    public static final String SQL_CREATE_ENTRIES = "CREATE TABLE " + MediaColumns.TABLE_NAME + " (" + MediaColumns._ID + " INTEGER PRIMARY KEY," + MediaColumns.COLUMN_TYPE + " TEXT," + MediaColumns.COLUMN_FILENAME + " TEXT," + MediaColumns.COLUMN_SPOT_ID + " INTEGER," + MediaColumns.COLUMN_THUMBNAIL_FILENAME + " INTEGER )";
    public static final String SQL_DELETE_ENTRIES = "DROP TABLE IF EXISTS " + MediaColumns.TABLE_NAME;

}
