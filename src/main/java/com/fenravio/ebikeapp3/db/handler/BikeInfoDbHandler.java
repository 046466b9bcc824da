/*
 * Maps rows of the bikeinfo table to BikeInfoBean objects and back, using the shared DbHelper from
 * DbHandler. Coordinates are written as decimal strings and parsed back into a LatLng on read. The
 * bean's type enum is stored by its constant name in the picfilename column. The static statement
 * builders embed their value in the where text, so callers pass them to query with null whereArgs.
 */
package com.fenravio.ebikeapp3.db.handler;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.fenravio.ebikeapp3.db.bean.Bean;
import com.fenravio.ebikeapp3.db.bean.BikeInfoBean;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BikeInfoDbHandler extends DbHandler {

	public BikeInfoDbHandler(Context context) {
		super(context);
	}

	/**
	 * Reads the row the cursor is on now, so every column named here must be among those selected
	 * by query or getColumnIndexOrThrow throws. lat and lng come back as text, so a null or
	 * non-numeric value makes Double.valueOf throw.
	 */
	private BikeInfoBean createBeanFrom(Cursor c) {
		BikeInfoBean bean = new BikeInfoBean();
		bean.setId(c.getLong(c.getColumnIndexOrThrow("_id")));
		bean.setPhoneNumber(c.getString(c
				.getColumnIndexOrThrow("phonenumber")));
		bean.setPassword(c.getString(c
				.getColumnIndexOrThrow("password")));
		bean.setName(c.getString(c
				.getColumnIndexOrThrow("name")));
		bean.setType(BikeInfoBean.getTypeFromName(c.getString(c
				.getColumnIndexOrThrow("picfilename"))));
		double lat = Double
				.valueOf(c.getString(c.getColumnIndexOrThrow("lat")));
		double lng = Double
				.valueOf(c.getString(c.getColumnIndexOrThrow("lng")));
		bean.setLatlng(new LatLng(lat, lng));
		bean.setTime(c.getString(c.getColumnIndexOrThrow("time")));
		return bean;
	}

	/**
	 * Returns the new row id, or -1 if SQLite rejects the row. getType and getLatlng must be
	 * non-null because name() and latitude are read without a check.
	 */
	private long insertBikeInfoBean(BikeInfoBean b) {
		SQLiteDatabase db = getDbHelper().getWritableDatabase();

		// Create a new map of values, where column names are the keys
		ContentValues values = new ContentValues();
		values.put("phonenumber", b.getPhoneNumber());
		values.put("password", b.getPassword());
		values.put("name", b.getName());
		values.put("picfilename", b.getType().name());
		// A latitude of 22.5 is stored as the text "22.5", which createBeanFrom parses back to
		// 22.5.
		values.put("lat", String.valueOf(b.getLatlng().latitude));
		values.put("lng", String.valueOf(b.getLatlng().longitude));
		values.put("time", b.getTime());

		return db.insert("bikeinfo", "null", values);
	}

	/**
	 * For id 7 this yields "_id = 7".
	 */
	public static String queryByIdStatement(long id) {
		return "_id = " + id;
	}

	/**
	 * For "O'Neil" the result is phonenumber = 'O''Neil'. A null number gives "phonenumber =
	 * null", which in SQL matches no row.
	 */
	public static String queryByPhoneNumberStatement(String phoneNumber) {
		// Quote the value so it is compared as text and cannot alter the statement
		return "phonenumber = "
				+ (phoneNumber == null ? null : DatabaseUtils.sqlEscapeString(phoneNumber));
	}

	@Override
	public int delete(long id) {
		SQLiteDatabase db = getDbHelper().getWritableDatabase();

		String selection = "_id = " + id;
		return db.delete("bikeinfo", selection, null);
	}
	

	@Override
	public long insert(Bean bean) {
		if (!(bean instanceof BikeInfoBean)) {
			throw new ClassCastException("bean is not instance of TrackBean");
		}
		return insertBikeInfoBean((BikeInfoBean) bean);
	}

	@Override
	public List<Bean> query(String where, String[] whereArgs) {
		SQLiteDatabase db = getDbHelper().getReadableDatabase();
		List<Bean> results = new ArrayList<Bean>();
		// How you want the results sorted in the resulting Cursor
		String sortOrder = "_id ASC";

		Cursor c = db.query("bikeinfo", new String[] {
				"_id", "phonenumber",
				"password",
				"name",
				"picfilename", "lat",
				"lng", "time" }, where,
				whereArgs, null, null, sortOrder);
		// Move to the first value
		c.moveToFirst();
		// On an empty result moveToFirst leaves isAfterLast true, so the loop is skipped and an
		// empty list is returned.
		while (!c.isAfterLast()) {
			results.add(createBeanFrom(c));
			c.moveToNext();
		}
		c.close();
		return results;
	}

	@Override
	public int update(Bean bean) {
		if (!(bean instanceof BikeInfoBean)) {
			throw new ClassCastException("bean is not instance of TrackBean");
		}
		return updateBikeInfoBean((BikeInfoBean) bean);
	}
	/**
	 * Overwrites every data column of the row whose _id equals the bean's id. Returns the number
	 * of rows changed, which is 0 when no such row exists.
	 */
	public int updateBikeInfoBean(BikeInfoBean b){

		SQLiteDatabase db = getDbHelper().getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put("phonenumber", b.getPhoneNumber());
		values.put("password", b.getPassword());
		values.put("name", b.getName());
		values.put("picfilename", b.getType().name());
		values.put("lat", String.valueOf(b.getLatlng().latitude));
		values.put("lng", String.valueOf(b.getLatlng().longitude));
		values.put("time", b.getTime());

		String selection = "_id = " + b.getId();
		return db.update("bikeinfo", values, selection, null);
		
	}
}
