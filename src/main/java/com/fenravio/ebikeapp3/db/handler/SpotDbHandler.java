/*
 * Stores map spots as rows of the "waypoint" table and rebuilds them as SpotBean objects. A spot's
 * LatLng is split into lat and lng columns on the way in and joined again in createBeanFromCursor.
 * travelrecordid ties each spot to a travel record, so queryByTravelId and deleteWhereTravelIdIs
 * act on all of one record's spots at once. insert and update check the bean type and then hand
 * off to insertWaypointBean and updateSpotBean, which write the same ten columns. Each method
 * opens the database from getDbHelper() on its own call.
 */
package com.fenravio.ebikeapp3.db.handler;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenravio.ebikeapp3.db.bean.Bean;
import com.fenravio.ebikeapp3.db.bean.SpotBean;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class SpotDbHandler extends DbHandler {


    public SpotDbHandler(Context context) {
        super(context);

    }


    /**
     * Each getColumnIndexOrThrow call throws if the query projection lacks that column, so a
     * column added here must be added there too.
     */
    private SpotBean createBeanFromCursor ( Cursor cursor ) {

        SpotBean bean = new SpotBean();

        bean.setId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));

        bean.setTime(cursor.getString(cursor.getColumnIndexOrThrow("time")));
        bean.setName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
        bean.setNote(cursor.getString(cursor.getColumnIndexOrThrow("note")));
        // Both coordinates are read before the bean is built because the LatLng constructor takes
        // them together.
        double lat=cursor.getDouble(cursor.getColumnIndexOrThrow("lat"));
        double lng=cursor.getDouble(cursor.getColumnIndexOrThrow("lng"));
        bean.setElevation(cursor.getDouble(cursor.getColumnIndexOrThrow("elevation")));
        bean.setLatlng(new LatLng(lat,lng));
        bean.setRatting(cursor.getFloat(cursor.getColumnIndexOrThrow("rating")));
        bean.setTravelRecordId(cursor.getInt(cursor.getColumnIndexOrThrow("travelrecordid")));
        bean.setIndexOfCategory(cursor.getInt(cursor.getColumnIndexOrThrow("indexofcategory")));
        bean.setCumulativeDistance(cursor.getFloat(cursor.getColumnIndexOrThrow("cumulativedistance")));



        return bean;
    }

    /**
     * The bean must have a LatLng set, because its latitude and longitude are read without a
     * check. The method returns the new row id, or -1 if SQLite reports an error.
     */
    private long insertWaypointBean ( SpotBean bean ) {

        SQLiteDatabase db = getDbHelper().getWritableDatabase();

        ContentValues cv = new ContentValues();

        cv.put("name",bean.getName());
        cv.put("time",bean.getTime());
        cv.put("note",bean.getNote());
        cv.put("lat",bean.getLatlng().latitude);
        cv.put("lng",bean.getLatlng().longitude);
        cv.put("elevation",bean.getElevation());
        cv.put("rating",bean.getRatting());
        cv.put("indexofcategory",bean.getIndexOfCategory());
        cv.put("travelrecordid",bean.getTravelRecordId());
        cv.put("cumulativedistance",bean.getCumulativeDistance());


        return db.insert("waypoint", "null", cv);
    }

    /**
     * These build where clauses for query with no selection args, so whereIdIs(5) gives "_id = 5"
     * and whereTravelIdIs(3) gives "travelrecordid = 3".
     */
    public static String whereIdIs(long id){
        return "_id = " + id;
    }

    public static String whereTravelIdIs(long id){
        return "travelrecordid = " + id;
    }

    @Override
    public int delete ( long recordId ) {

        SQLiteDatabase db = getDbHelper().getWritableDatabase();

        // Matches the one spot with this _id. The return is the number of rows removed, which is 0
        // if none matched.
        String where = "_id = " + recordId;

        return db.delete("waypoint",where,null);
    }

    /**
     * Removes every spot tied to one travel record and returns how many rows were deleted. That
     * count is 0 when the record has no spots.
     */
    public  int deleteWhereTravelIdIs(long travelId){

        SQLiteDatabase db = getDbHelper().getWritableDatabase();

        String where = "travelrecordid = " + travelId;

        return db.delete("waypoint",where,null);
    }

    @Override
    public long insert ( Bean bean ) {

        // This check keeps the cast below from failing. Any other Bean type raises
        // ClassCastException before the database is touched.
        if(! (bean instanceof SpotBean) ){
            throw new ClassCastException("bean is not instance of SpotBean");
        }

        return insertWaypointBean((SpotBean) bean);

    }

    @Override
    public List<Bean> query ( String where , String[] selectArgs ) {

        SQLiteDatabase db = getDbHelper().getReadableDatabase();

        List<Bean> beans = new ArrayList<Bean>();

        // Every column read by createBeanFromCursor must appear in this projection. Results
        // come in ascending _id order, and an empty list is returned when nothing matches.
        Cursor cursor = db.query("waypoint",
                                 new String[]{
                                        "_id", "time",
                                        "name","note",
                                        "lat","lng","elevation",
                                        "rating","travelrecordid",
                                        "indexofcategory","cumulativedistance"},
                                     where,
                                     selectArgs,
                                     null, null,
                                     "_id ASC");
        cursor.moveToFirst();
        while(! cursor.isAfterLast()){
            beans.add(createBeanFromCursor(cursor));
            cursor.moveToNext();
        }

        // The beans are already copied out of the cursor, so the returned list stays usable after
        // the cursor is closed.
        cursor.close();

        return beans;

    }

    /**
     * Returns a list, not a single bean, and the list is empty when no row has this _id.
     */
    public List<Bean> queryById(long id){


        String where = whereIdIs(id);

        return query(where,null);
    }

    /**
     * Returns all spots of one travel record in ascending _id order.
     */
    public List<Bean> queryByTravelId(long travelId){


        String where = whereTravelIdIs(travelId);

        return query(where,null);
    }


    @Override
    public int update ( Bean bean ) {


        if(! (bean instanceof SpotBean) ){
            throw new ClassCastException("bean is not instance of SpotBean");
        }

        return updateSpotBean((SpotBean)bean);
    }


    /**
     * This method is public, so a caller that already holds a SpotBean can skip the type check in
     * update. The bean's id picks the row, all ten data columns are overwritten, and the method
     * returns the number of rows changed.
     */
    public int updateSpotBean(SpotBean bean){

        SQLiteDatabase db = getDbHelper().getWritableDatabase();

        ContentValues cv = new ContentValues();

        cv.put("name",bean.getName());
        cv.put("time",bean.getTime());
        cv.put("note",bean.getNote());
        cv.put("lat",bean.getLatlng().latitude);
        cv.put("lng",bean.getLatlng().longitude);
        cv.put("elevation",bean.getElevation());
        cv.put("rating",bean.getRatting());
        cv.put("indexofcategory",bean.getIndexOfCategory());
        cv.put("travelrecordid",bean.getTravelRecordId());
        cv.put("cumulativedistance",bean.getCumulativeDistance());

        String where = "_id = " + bean.getId();

        return db.update("waypoint",cv,where,null);

    }

}
