/*
 * Keeps travel records in the "travelrecord" table (name, date text, note, distance, rating and
 * thumbnail name) and rebuilds them as TravelRecordBean objects. Besides a full-row insert and
 * update, it offers single-column setters for thumbnail name, name, distance and rating. Each
 * setter changes one field of the row picked by _id without reading the row first. query returns
 * rows in descending _id order. Each method opens the database from getDbHelper() on its own call.
 */
package com.fenravio.ebikeapp3.db.handler;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenravio.ebikeapp3.db.bean.Bean;
import com.fenravio.ebikeapp3.db.bean.TravelRecordBean;

import java.util.ArrayList;
import java.util.List;

public class TravelRecordDbHandler extends DbHandler {



    public TravelRecordDbHandler(Context context) {
        super(context);

    }


    /**
     * Every column read here must be in the projection of query, or getColumnIndexOrThrow throws
     * IllegalArgumentException.
     */
    private TravelRecordBean createBeanFromCursor(Cursor cursor){

        TravelRecordBean bean = new TravelRecordBean();

        bean.setId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));

        bean.setDate(cursor.getString(cursor.getColumnIndexOrThrow("date")));
        bean.setName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
        bean.setNote(cursor.getString(cursor.getColumnIndexOrThrow("note")));
        bean.setDistance(cursor.getFloat(cursor.getColumnIndexOrThrow("distance")));
        // rating is read back as a float, so a double written by updateRating keeps only about
        // seven significant digits.
        bean.setRating(cursor.getFloat(cursor.getColumnIndexOrThrow("rating")));
        bean.setThumbnailName(cursor.getString(cursor.getColumnIndexOrThrow("thumbnailname")));

        return bean;
    }


    private long insertTravelRecordBean(TravelRecordBean bean){

        SQLiteDatabase db = getDbHelper().getWritableDatabase();

        ContentValues cv = new ContentValues();

        cv.put("name",bean.getName());
        cv.put("date",bean.getDate());
        cv.put("note",bean.getNote());
        cv.put("distance",bean.getDistance());
        cv.put("rating",bean.getRating());
        cv.put("thumbnailname",bean.getThumbnailName());

        // Returns the new row id, or -1 if SQLite reports an error. _id is not written, so the
        // bean's own id is ignored on insert.
        return db.insert("travelrecord", "null", cv);

    }

    /**
     * Builds a where clause for query that needs no selection args, so queryByIdStatement(5) gives
     * "_id = 5".
     */
    public static String queryByIdStatement(long id){
        return "_id = " + id;
    }


    @Override
    public int delete(long id) {

        SQLiteDatabase db = getDbHelper().getWritableDatabase();

        String where = "_id = " + id;

        return db.delete("travelrecord",where,null);
    }

    @Override
    public long insert(Bean bean) {

        // This check keeps the cast below from failing. Any other Bean type raises
        // ClassCastException before the database is opened.
        if(! (bean instanceof TravelRecordBean) ){
            throw new ClassCastException("bean is not instance of TrackBean");
        }

        return insertTravelRecordBean((TravelRecordBean)bean);

    }

    @Override
    public List<Bean> query(String where,String[] selectArgs) {

        SQLiteDatabase db = getDbHelper().getReadableDatabase();

        List<Bean> beans = new ArrayList<Bean>();

        // Sorted by _id DESC, so the highest id comes first. When nothing matches, the loop below
        // never runs and an empty list is returned.
        Cursor cursor = db.query("travelrecord",
                new String[]{
                        "_id","date",
                        "name","note",
                        "distance","rating",
                        "thumbnailname"
                },
                where,
                selectArgs,
                null,null,
                "_id DESC");
        cursor.moveToFirst();
        while(! cursor.isAfterLast()){
            beans.add(createBeanFromCursor(cursor));
            cursor.moveToNext();
        }

        cursor.close();

        return beans;
    }


    @Override
    public int update( Bean bean ) {

        if(! (bean instanceof TravelRecordBean) ){
            throw new ClassCastException("bean is not instance of TrackBean");
        }

        return updateTravelRecordBean((TravelRecordBean)bean);

    }


    /**
     * Overwrites all six data columns of the row with the bean's id and returns the number of rows
     * changed, which is 0 if no row has that id.
     */
    public int updateTravelRecordBean(TravelRecordBean bean){

        SQLiteDatabase db = getDbHelper().getWritableDatabase();

        ContentValues cv = new ContentValues();

        cv.put("name",bean.getName());
        cv.put("date",bean.getDate());
        cv.put("note",bean.getNote());
        cv.put("distance",bean.getDistance());
        cv.put("rating",bean.getRating());
        cv.put("thumbnailname",bean.getThumbnailName());

        String where = "_id = " + bean.getId();

        return db.update("travelrecord",cv,where,null);
    }

    /**
     * Only thumbnailname is in the values, so the other columns of the row are kept. The return is
     * 0 when no row has this id.
     */
    public int updateThumbnailName(String name, long id){

        SQLiteDatabase db = getDbHelper().getWritableDatabase();

        ContentValues cv = new ContentValues();

        cv.put("thumbnailname",name);

        String where = "_id = " + id;

        return db.update("travelrecord",cv,where,null);
    }


    /**
     * Changes just the name column of one row. The return is the number of rows updated.
     */
    public int updateTravellName(String name, long id){

        SQLiteDatabase db = getDbHelper().getWritableDatabase();

        ContentValues cv = new ContentValues();

        cv.put("name",name);

        String where = "_id = " + id;

        return db.update("travelrecord",cv,where,null);
    }


    /**
     * The value goes into the "distance" column. It comes back as a float through
     * createBeanFromCursor, so a value like 12.3456789 returns only to about seven
     * significant digits.
     */
    public int updateLength(double length,long id){

        SQLiteDatabase db = getDbHelper().getWritableDatabase();

        ContentValues cv = new ContentValues();

        cv.put("distance",length);

        String where = "_id = " + id;

        return db.update("travelrecord",cv,where,null);
    }

    /**
     * The value is read back as a float through createBeanFromCursor, so 4.5 returns exactly but
     * 3.14159265 returns to only about seven significant digits.
     */
    public int updateRating(double ratting,long id){

        SQLiteDatabase db = getDbHelper().getWritableDatabase();

        ContentValues cv = new ContentValues();

        cv.put("rating",ratting);

        String where = "_id = " + id;

        return db.update("travelrecord",cv,where,null);
    }
}
