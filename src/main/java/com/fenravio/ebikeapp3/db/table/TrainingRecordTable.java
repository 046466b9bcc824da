/*
 * Defines the training_record table and its create and drop SQL. Each row has a level, two
 * durations, calorie, average and maximum heart rate, a timestamp and five further columns named
 * none, light, moderate, hard and max.
 */
package com.fenravio.ebikeapp3.db.table;

public class TrainingRecordTable extends Table
{
    public abstract static class TRColumns implements MyBaseColumns
    {
        public static final String TABLE_NAME = "training_record";
        public static final String COLUMN_LEVEL = "level";
        public static final String COLUMN_TOTAL_TIME = "totaltime";
        public static final String COLUMN_EFFECTIVE_TIME = "effectivetime";
        public static final String COLUMN_CALORIE = "calorie";
        public static final String COLUMN_AVG_HEART_RATE = "avg_heart_rate";
        public static final String COLUMN_MAX_HEART_RATE = "max_heart_rate";
        public static final String COLUMN_TIMESTAMP = "timestamp";
        /**
         * These five names are plain words used directly as column names; building SQL from the
         * constants keeps it matched to the schema.
         */
        public static final String COLUMN_DISTRIBUTE_NONE = "none";
        public static final String COLUMN_DISTRIBUTE_LIGHT = "light";
        public static final String COLUMN_DISTRIBUTE_MODERATE = "moderate";
        public static final String COLUMN_DISTRIBUTE_HARD = "hard";
        public static final String COLUMN_DISTRIBUTE_MAX = "max";
    }
    /**
     * All thirteen columns after _ID are INTEGER, including timestamp.
     */
    public static final String SQL_CREATE_ENTRIES = "CREATE TABLE " + TRColumns.TABLE_NAME + " (" + TRColumns._ID + " INTEGER PRIMARY KEY," + TRColumns.COLUMN_LEVEL + " INTEGER," + TRColumns.COLUMN_TOTAL_TIME + " INTEGER," + TRColumns.COLUMN_EFFECTIVE_TIME + " INTEGER," + TRColumns.COLUMN_CALORIE + " INTEGER," + TRColumns.COLUMN_AVG_HEART_RATE + " INTEGER," + TRColumns.COLUMN_MAX_HEART_RATE + " INTEGER," + TRColumns.COLUMN_TIMESTAMP + " INTEGER," + TRColumns.COLUMN_DISTRIBUTE_NONE + " INTEGER," + TRColumns.COLUMN_DISTRIBUTE_LIGHT + " INTEGER," + TRColumns.COLUMN_DISTRIBUTE_MODERATE + " INTEGER," + TRColumns.COLUMN_DISTRIBUTE_HARD + " INTEGER," + TRColumns.COLUMN_DISTRIBUTE_MAX + " INTEGER" +  " );";
    public static final String SQL_DELETE_ENTRIES = "DROP TABLE IF EXISTS " + TRColumns.TABLE_NAME;
}
