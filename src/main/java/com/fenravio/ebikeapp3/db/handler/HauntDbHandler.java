/*
 * Stores named map places in the haunt table, mapping each HauntBean's name and LatLng to a row
 * and back. Unlike the bikeinfo table, coordinates are put as doubles and read with getDouble.
 * Rows are fetched through query with a caller-built where clause such as whereIdIs, and changed
 * or removed by their _id.
 */
package com.fenravio.ebikeapp3.db.handler;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenravio.ebikeapp3.db.bean.Bean;
import com.fenravio.ebikeapp3.db.bean.HauntBean;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class HauntDbHandler extends DbHandler {

	public HauntDbHandler(Context context) {
		super(context);
	}

	/**
	 * Reads the current cursor row, so _id, name, lat and lng must be among the selected columns.
	 */
	private HauntBean createBeanFromCursor(Cursor c) {
		HauntBean b = new HauntBean();
		b.setId(c.getLong(c.getColumnIndexOrThrow("_id")));
		b.setName(c.getString(c.getColumnIndexOrThrow("name")));

		double lat = c.getDouble(c.getColumnIndexOrThrow("lat"));
		double lng = c.getDouble(c.getColumnIndexOrThrow("lng"));
		b.setLatlng(new LatLng(lat, lng));

		return b;
	}

	/**
	 * Returns the new row id, or -1 on failure. The bean's LatLng must be non-null because its
	 * latitude is read without a check.
	 */
	private long insertHauntBean(HauntBean b) {
		SQLiteDatabase db = getDbHelper().getWritableDatabase();

		// Create a new map of values, where column names are the keys
		ContentValues values = new ContentValues();
		values.put("name", b.getName());
		values.put("lat", b.getLatlng().latitude);
		values.put("lng", b.getLatlng().longitude);

		return db.insert("haunt", "null", values);
	}

	/**
	 * For id 3 this yields "_id = 3", to pass to query with null whereArgs.
	 */
	public static String whereIdIs(long id) {
		return "_id = " + id;
	}

	@Override
	public int delete(long id) {
		SQLiteDatabase db = getDbHelper().getWritableDatabase();

		String selection = "_id = " + id;
		// Returns the number of rows removed, which is 0 when the id is absent.
		return db.delete("haunt", selection, null);
	}

	@Override
	public long insert(Bean bean) {
		if (!(bean instanceof HauntBean)) {
			throw new ClassCastException("bean is not instance of HauntBean");
		}
		return insertHauntBean((HauntBean) bean);
	}

	@Override
	public List<Bean> query(String where, String[] whereArgs) {
		SQLiteDatabase db = getDbHelper().getReadableDatabase();
		List<Bean> results = new ArrayList<Bean>();
		// How you want the results sorted in the resulting Cursor
		String sortOrder = "_id ASC";

		Cursor c = db.query(
				"haunt",
				new String[] { "_id", "name",
						"lat", "lng" }, where, whereArgs, null,
				null, sortOrder);
		// Move to the first value
		c.moveToFirst();
		// Rows arrive in ascending _id order. An empty result skips the loop and returns an empty
		// list.
		while (!c.isAfterLast()) {
			results.add(createBeanFromCursor(c));
			c.moveToNext();
		}
		c.close();
		return results;
	}

	@Override
	public int update(Bean bean) {
		if (!(bean instanceof HauntBean)) {
			throw new ClassCastException("bean is not instance of TrackBean");
		}
		return updateHauntBean((HauntBean) bean);
	}

	/**
	 * Rewrites name, lat and lng of the row with the bean's id and returns how many rows changed.
	 */
	public int updateHauntBean(HauntBean b) {

		SQLiteDatabase db = getDbHelper().getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put("name", b.getName());
		values.put("lat", b.getLatlng().latitude);
		values.put("lng", b.getLatlng().longitude);

		String selection = "_id = " + b.getId();
		return db.update("haunt", values, selection, null);

	}
}
