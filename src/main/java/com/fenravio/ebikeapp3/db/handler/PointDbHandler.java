/*
 * Stores PointBean samples in the point table: a time, a LatLng, an elevation and the id of the
 * path the point belongs to. Coordinates are put and read as doubles and elevation as a float.
 * Besides the by-id operations defined in DbHandler, helpers list or delete all points carrying
 * one pathid, with the id embedded in the where clause.
 */
package com.fenravio.ebikeapp3.db.handler;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenravio.ebikeapp3.db.bean.Bean;
import com.fenravio.ebikeapp3.db.bean.PointBean;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class PointDbHandler extends DbHandler {

	public PointDbHandler(Context context) {
		super(context);
	}

	/**
	 * Reads the current cursor row, taking elev as a float and pathid as an int.
	 */
	private PointBean createBeanFromCursor(Cursor c) {
		PointBean b = new PointBean();
		b.setId(c.getLong(c.getColumnIndexOrThrow("_id")));

		b.setTime(c.getString(c.getColumnIndexOrThrow("time")));

		double lat = c.getDouble(c.getColumnIndexOrThrow("lat"));
		double lng = c.getDouble(c.getColumnIndexOrThrow("lng"));
		b.setLatlng(new LatLng(lat, lng));

		b.setPathId(c.getInt(c.getColumnIndexOrThrow("pathid")));
		b.setElevation(c.getFloat(c.getColumnIndexOrThrow("elev")));
		return b;
	}

	/**
	 * Returns the new row id, or -1 on failure. getLatlng must be non-null because its latitude is
	 * read without a check.
	 */
	private long insertPointBean(PointBean b) {
		SQLiteDatabase db = getDbHelper().getWritableDatabase();

		// Create a new map of values, where column names are the keys
		ContentValues values = new ContentValues();
		values.put("elev", b.getElevation());
		values.put("time", b.getTime());
		values.put("lat", b.getLatlng().latitude);
		values.put("lng", b.getLatlng().longitude);
		values.put("pathid", b.getPathId());

		return db.insert("point", "null", values);
	}

	public static String whereIdIs(long id) {
		return "_id = " + id;
	}

	/**
	 * For path 9 this yields "pathid = 9", used with null whereArgs.
	 */
	public static String wherePathIdIs(long pathId) {
		return "pathid = " + pathId;
	}

	@Override
	public int delete(long id) {
		SQLiteDatabase db = getDbHelper().getWritableDatabase();

		String selection = "_id = " + id;
		return db.delete("point", selection, null);
	}

	/**
	 * Deletes every point of one path in one statement. Returns how many rows were deleted, which
	 * is 0 for a pathid that has none.
	 */
	public int deleteWherePathIdIs(long pathId) {
		SQLiteDatabase db = getDbHelper().getWritableDatabase();
		String whereClause = "pathid = " + pathId;
		return db.delete("point", whereClause, null);
	}

	@Override
	public long insert(Bean bean) {
		if (!(bean instanceof PointBean))
			throw new ClassCastException("bean is not instance of PointBean");

		return insertPointBean((PointBean) bean);
	}

	@Override
	public List<Bean> query(String where, String[] whereArgs) {
		SQLiteDatabase db = getDbHelper().getReadableDatabase();
		List<Bean> results = new ArrayList<Bean>();
		// How you want the results sorted in the resulting Cursor
		String sortOrder = "_id ASC";

		Cursor c = db.query("point", new String[] { "_id",
				"time", "lat",
				"lng", "elev",
				"pathid" }, where, whereArgs, null, null, sortOrder);
		// Move to the first value
		c.moveToFirst();
		// An empty result skips the loop and returns an empty list.
		while (!c.isAfterLast()) {
			results.add(createBeanFromCursor(c));
			c.moveToNext();
		}
		c.close();
		return results;
	}

	/**
	 * Returns a path's points in ascending _id order.
	 */
	public List<Bean> queryWherePathIdIs(long pathId) {
		return query(wherePathIdIs(pathId), null);
	}

	@Override
	public int update(Bean bean) {
		if (!(bean instanceof PointBean))
			throw new ClassCastException("bean is not instance of TrackBean");

		return updatePointBean((PointBean) bean);
	}

	/**
	 * Rewrites all five data columns of the row with the bean's id and returns the number of rows
	 * changed.
	 */
	public int updatePointBean(PointBean b) {

		SQLiteDatabase db = getDbHelper().getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put("elev", b.getElevation());
		values.put("time", b.getTime());
		values.put("lat", b.getLatlng().latitude);
		values.put("lng", b.getLatlng().longitude);
		values.put("pathid", b.getPathId());

		String selectoin = "_id = " + b.getId();
		return db.update("point", values, selectoin, null);

	}
}
