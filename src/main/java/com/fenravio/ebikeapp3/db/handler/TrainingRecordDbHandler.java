/*
 * Saves training sessions in the "training_record" table and rebuilds them as TrainingRecordBean
 * objects. Each row holds five counters (none, light, moderate, hard, max), heart-rate and calorie
 * figures, a level, two durations and a timestamp kept as epoch milliseconds. insert fills in a
 * missing timestamp with the current time, and update leaves the stored timestamp unchanged. query
 * returns rows newest first by that timestamp. Each method opens the database from getDbHelper()
 * on its own call.
 */
package com.fenravio.ebikeapp3.db.handler;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenravio.ebikeapp3.db.bean.Bean;
import com.fenravio.ebikeapp3.db.bean.TrainingRecordBean;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TrainingRecordDbHandler extends DbHandler {


    public TrainingRecordDbHandler ( Context context ) {
        super(context);
    }

    /**
     * Every column read here must be in the projection of query, or getColumnIndexOrThrow throws
     * IllegalArgumentException.
     */
    private TrainingRecordBean createBeanFromCursor ( Cursor cursor ) {

        TrainingRecordBean bean = new TrainingRecordBean();

        bean.setId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));


        bean.setTotalTime(cursor.getInt(cursor.getColumnIndexOrThrow("totaltime")));
        bean.setAvgHeartRate(cursor.getDouble(cursor.getColumnIndexOrThrow("avg_heart_rate")));
        bean.setCalorie(cursor.getDouble(cursor.getColumnIndexOrThrow("calorie")));

        bean.setEffectiveTime(cursor.getInt(cursor.getColumnIndexOrThrow("effectivetime")));

        // The column holds milliseconds since the epoch and is wrapped back into a Date, so a
        // stored value of 1000 becomes a Date one second after the epoch.
        long timestamp = cursor.getLong(cursor.getColumnIndexOrThrow("timestamp"));
        bean.setTimestamp(new Date(timestamp));

        bean.setMaxHeartRate(cursor.getDouble(cursor.getColumnIndexOrThrow("max_heart_rate")));
        bean.setHardNum(cursor.getInt(cursor.getColumnIndexOrThrow("hard")));
        bean.setLevel(cursor.getInt(cursor.getColumnIndexOrThrow("level")));
        bean.setLightNum(cursor.getInt(cursor.getColumnIndexOrThrow("light")));
        bean.setModerateNum(cursor.getInt(cursor.getColumnIndexOrThrow("moderate")));
        bean.setNoneNum(cursor.getInt(cursor.getColumnIndexOrThrow("none")));
        bean.setMaxNum(cursor.getInt(cursor.getColumnIndexOrThrow("max")));


        return bean;
    }

    private long insertBean ( TrainingRecordBean bean ) {

        SQLiteDatabase db = getDbHelper().getWritableDatabase();

        ContentValues cv = new ContentValues();

        cv.put("none", bean.getNoneNum());
        cv.put("light", bean.getLightNum());
        cv.put("moderate", bean.getModerateNum());
        cv.put("hard", bean.getHardNum());
        cv.put("max", bean.getMaxNum());

        cv.put("avg_heart_rate", bean.getAvgHeartRate());
        cv.put("max_heart_rate", bean.getMaxHeartRate());
        cv.put("calorie", bean.getCalorie());

        cv.put("level", bean.getLevel());
        cv.put("effectivetime", bean.getEffectiveTime());
        cv.put("totaltime", bean.getTotalTime());

        // A bean with no timestamp gets the insert time, so every row inserted here has a value
        // for query to sort on.
        long timestamp;

        if (bean.getTimestamp() != null){
            timestamp = bean.getTimestamp().getTime();
        }else{
            timestamp = System.currentTimeMillis();
        }
        cv.put("timestamp", timestamp);



        // Returns the new row id, or -1 if SQLite reports an error.
        return db.insert("training_record", "null", cv);

    }


    @Override
    public int delete ( long recordId ) {
        SQLiteDatabase db = getDbHelper().getWritableDatabase();

        String where = "_id = " + recordId;

        return db.delete("training_record", where, null);
    }

    /**
     * Passing a null where clause deletes every row in the table. The return is the number of rows
     * removed, which is 0 on an empty table.
     */
    public int deleteAll (){

        SQLiteDatabase db = getDbHelper().getWritableDatabase();


        return db.delete("training_record", null, null);
    }

    @Override
    public long insert ( Bean bean ) {

        // This check keeps the cast below from failing. Any other Bean type raises
        // ClassCastException before the database is opened.
        if(! (bean instanceof TrainingRecordBean) ){
            throw new ClassCastException("bean is not instance of PointBean");
        }

        return insertBean((TrainingRecordBean)bean);

    }

    @Override
    public List<Bean> query ( String where , String[] selectionArgs ) {

        SQLiteDatabase db = getDbHelper().getReadableDatabase();

        List<Bean> beans = new ArrayList<Bean>();

        // Sorted by timestamp DESC, so the newest session comes first. This ordering is different
        // from the _id order used by the other handlers.
        Cursor cursor = db.query("training_record",
                                 new String[]{
                                         "_id", "avg_heart_rate",
                                         "calorie", "hard",
                                         "light", "max",
                                         "moderate", "none",
                                         "effectivetime", "level",
                                         "max_heart_rate", "timestamp",
                                         "totaltime"
                                 },
                                 where,
                                 selectionArgs,
                                 null, null,
                                 "timestamp DESC");
        // On an empty result, isAfterLast is true at once, so the loop is skipped and an empty
        // list is returned.
        cursor.moveToFirst();
        while(! cursor.isAfterLast()){
            beans.add(createBeanFromCursor(cursor));
            cursor.moveToNext();
        }

        cursor.close();

        return beans;
    }

    @Override
    public int update ( Bean bean ) {
        // This check keeps the cast below from failing for other Bean types.
        if(! (bean instanceof TrainingRecordBean) ){
            throw new ClassCastException("bean is not instance of TrainingRecordBean");
        }

        return updateBean((TrainingRecordBean)bean);
    }

    /**
     * timestamp is not put into the values, so an update keeps the stored time even if the bean's
     * timestamp was changed. The bean's id picks the row, and the method returns the number of
     * rows changed.
     */
    public int updateBean(TrainingRecordBean bean){

        SQLiteDatabase db = getDbHelper().getWritableDatabase();

        ContentValues cv = new ContentValues();

        cv.put("none", bean.getNoneNum());
        cv.put("light", bean.getLightNum());
        cv.put("moderate", bean.getModerateNum());
        cv.put("hard", bean.getHardNum());
        cv.put("max", bean.getMaxNum());

        cv.put("avg_heart_rate", bean.getAvgHeartRate());
        cv.put("max_heart_rate", bean.getMaxHeartRate());
        cv.put("calorie", bean.getCalorie());

        cv.put("level", bean.getLevel());
        cv.put("effectivetime", bean.getEffectiveTime());
        cv.put("totaltime", bean.getTotalTime());

        String where = "_id = " + bean.getId();

        return db.update("training_record",cv,where,null);

    }
}
