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

/**
 * Stores SpotBean objects in the "waypoint" table. Each row points to its travel record through
 * the "travelrecordid" column.
 */
public class SpotDbHandler extends DbHandler {


    public SpotDbHandler(Context context) {
        super(context);

    }


    /**
     * The position is stored as two separate double columns and rebuilt into one LatLng here.
     * Rating and cumulative distance are read back as float, and travelrecordid as int.
     */
    private SpotBean createTrackBeanFromCursor ( Cursor cursor ) {

        SpotBean pointBean = new SpotBean();

        pointBean.setId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));

        pointBean.setTime(cursor.getString(cursor.getColumnIndexOrThrow("time")));
        pointBean.setName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
        pointBean.setNote(cursor.getString(cursor.getColumnIndexOrThrow("note")));
        double lat=cursor.getDouble(cursor.getColumnIndexOrThrow("lat"));
        double lng=cursor.getDouble(cursor.getColumnIndexOrThrow("lng"));
        pointBean.setElevation(cursor.getDouble(cursor.getColumnIndexOrThrow("elevation")));
        pointBean.setLatlng(new LatLng(lat,lng));
        pointBean.setRatting(cursor.getFloat(cursor.getColumnIndexOrThrow("rating")));
        pointBean.setTravelRecordId(cursor.getInt(cursor.getColumnIndexOrThrow("travelrecordid")));
        pointBean.setIndexOfCategory(cursor.getInt(cursor.getColumnIndexOrThrow("indexofcategory")));
        pointBean.setCumulativeDistance(cursor.getFloat(cursor.getColumnIndexOrThrow("cumulativedistance")));



        return pointBean;
    }

    /**
     * getLatlng() must not be null, because its latitude and longitude are split into the "lat"
     * and "lng" columns. Returns the new row id, or -1 if the insert fails.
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
     * These helpers produce literal clauses such as "_id = 12" or "travelrecordid = 3", meant for
     * query with null selection args.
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

        String where = "_id = " + recordId;

        return db.delete("waypoint",where,null);
    }

    /**
     * Removes every waypoint belonging to one travel record in a single statement. Returns how
     * many rows were deleted, which is 0 when the record had none.
     */
    public  int deleteWhereTravelIdIs(long travelId){

        SQLiteDatabase db = getDbHelper().getWritableDatabase();

        String where = "travelrecordid = " + travelId;

        return db.delete("waypoint",where,null);
    }

    @Override
    public long insert ( Bean bean ) {

        if(! (bean instanceof SpotBean) ){
            throw new ClassCastException("bean is not instance of SpotBean");
        }

        return insertWaypointBean((SpotBean) bean);

    }

    @Override
    public List<Bean> query ( String where , String[] selectArgs ) {

        SQLiteDatabase db = getDbHelper().getReadableDatabase();

        List<Bean> beans = new ArrayList<Bean>();

        // Every column read by createTrackBeanFromCursor must appear in this projection. Results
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
            beans.add(createTrackBeanFromCursor(cursor));
            cursor.moveToNext();
        }

        cursor.close();

        return beans;

    }

    public List<Bean> queryById(long id){


        String where = whereIdIs(id);

        return query(where,null);
    }

    /**
     * Returns the waypoints of one travel record in insertion (_id) order.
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
     * Overwrites every column of the row, including travelrecordid, so the bean must be fully
     * populated. getLatlng() must not be null. Returns the rows changed, or 0 when the id is
     * absent.
     */
    public int updateSpotBean(SpotBean pointBean){

        SQLiteDatabase db = getDbHelper().getWritableDatabase();

        ContentValues cv = new ContentValues();

        cv.put("name",pointBean.getName());
        cv.put("time",pointBean.getTime());
        cv.put("note",pointBean.getNote());
        cv.put("lat",pointBean.getLatlng().latitude);
        cv.put("lng",pointBean.getLatlng().longitude);
        cv.put("elevation",pointBean.getElevation());
        cv.put("rating",pointBean.getRatting());
        cv.put("indexofcategory",pointBean.getIndexOfCategory());
        cv.put("travelrecordid",pointBean.getTravelRecordId());
        cv.put("cumulativedistance",pointBean.getCumulativeDistance());

        String where = "_id = " + pointBean.getId();

        return db.update("waypoint",cv,where,null);

    }

}
