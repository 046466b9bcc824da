/*
 * Maps rows of the "rdata" table to RideDataBean objects and back, using the database helper from
 * DbHandler. Writes go through insert or update, which check the bean type and then copy the six
 * data columns into ContentValues. Reads go through query, which turns each cursor row into a bean
 * with createBeanFromCursor; queryWherePointIdIs is a shortcut that filters on pointid. Every
 * method opens the database from getDbHelper() on its own call, so no state is kept between calls.
 */
package com.fenravio.ebikeapp3.db.handler;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenravio.ebikeapp3.db.bean.Bean;
import com.fenravio.ebikeapp3.db.bean.RideDataBean;

import java.util.ArrayList;
import java.util.List;

public class RideDataDbHandler extends DbHandler {

    public RideDataDbHandler(Context context) {
        super(context);
    }

    /**
     * Reads only the row the cursor is on now. Every column named here must be in the projection
     * of query, or getColumnIndexOrThrow throws IllegalArgumentException.
     */
    private RideDataBean createBeanFromCursor(Cursor cursor){

        RideDataBean bean = new RideDataBean();

        bean.setId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));

        bean.setPointId(cursor.getLong(cursor.getColumnIndexOrThrow("pointid")));
        bean.setCadence(cursor.getInt(cursor.getColumnIndexOrThrow("cadence")));
        bean.setLevel(cursor.getInt(cursor.getColumnIndexOrThrow("level")));
        bean.setHpower(cursor.getDouble(cursor.getColumnIndexOrThrow("hpower")));
        bean.setSpeed(cursor.getDouble(cursor.getColumnIndexOrThrow("speed")));
        bean.setModel(cursor.getString(cursor.getColumnIndexOrThrow("model")));


        return bean;
    }

    private long insertBean(RideDataBean bean){

        SQLiteDatabase db = getDbHelper().getWritableDatabase();

        ContentValues cv = new ContentValues();

        cv.put("pointid",bean.getPointId());
        cv.put("cadence",bean.getCadence());
        cv.put("speed",bean.getSpeed());
        cv.put("hpower",bean.getHpower());
        cv.put("level",bean.getLevel());
        cv.put("model",bean.getModel());



        // Returns the new row id, or -1 if SQLite reports an error. _id is not put into the
        // values, so the bean's own id is never written on insert.
        return db.insert("rdata", "null", cv);
    }


    private int updateBean(RideDataBean bean){

        SQLiteDatabase db = getDbHelper().getWritableDatabase();

        ContentValues cv = new ContentValues();

        cv.put("pointid", bean.getPointId());
        cv.put("cadence", bean.getCadence());
        cv.put("speed", bean.getSpeed());
        cv.put("hpower", bean.getHpower());
        cv.put("level", bean.getLevel());
        cv.put("model", bean.getModel());

        // Matches the row whose _id equals the bean's id, so id 7 gives "_id = 7". The return is
        // the number of rows changed, which is 0 when no row has that id.
        String where = "_id = " + bean.getId();

        return db.update("rdata",cv,where,null);
    }



    /**
     * Builds a where clause that needs no selection args, so wherePointIdIs(42) gives "pointid =
     * 42".
     */
    public static String wherePointIdIs(long pointId){
        return "pointid = " + pointId;
    }

    @Override
    public int delete ( long recordId ) {

        SQLiteDatabase db = getDbHelper().getWritableDatabase();

        String where = "_id = " + recordId;

        return db.delete("rdata",where,null);
    }

    @Override
    public long insert ( Bean bean ) {

        // This check means the cast below cannot fail. Any other Bean type raises
        // ClassCastException before the database is opened.
        if(! (bean instanceof RideDataBean) ){
            throw new ClassCastException("bean is not instance of SpotBean");
        }

        return insertBean ((RideDataBean)bean);
    }

    @Override
    public List<Bean> query ( String where , String[] selectArgs ) {

        SQLiteDatabase db = getDbHelper().getReadableDatabase();

        List<Bean> beans = new ArrayList<Bean>();

        Cursor cursor = db.query("rdata",
                new String[]{
                        "_id",
                        "pointid",
                        "cadence",
                        "level",
                        "hpower",
                        "speed",
                        "model",
                },
                where,
                selectArgs,
                null,null,
                "_id ASC");

        // On an empty result, moveToFirst returns false and isAfterLast is already true, so the
        // loop is skipped and an empty list is returned. Rows come in ascending _id order.
        cursor.moveToFirst();
        while(! cursor.isAfterLast()){
            beans.add(createBeanFromCursor(cursor));
            cursor.moveToNext();
        }

        cursor.close();

        return beans;

    }

    public List<Bean> queryWherePointIdIs(long id){


        String where = wherePointIdIs(id);

        return query(where,null);
    }

    @Override
    public int update ( Bean bean ) {

        if(! (bean instanceof RideDataBean) ){
            throw new ClassCastException("bean is not instance of SpotBean");
        }

        return updateBean((RideDataBean) bean);
    }


}
