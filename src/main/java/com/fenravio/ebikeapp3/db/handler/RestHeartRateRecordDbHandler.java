/*
 * Records resting heart rate readings in the rhr table as a value plus a timestamp kept as epoch
 * milliseconds. The bean's Date is turned into milliseconds on write and rebuilt with new Date on
 * read. query lists readings newest first, and deleteAll clears the table.
 */
package com.fenravio.ebikeapp3.db.handler;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenravio.ebikeapp3.db.bean.Bean;
import com.fenravio.ebikeapp3.db.bean.RestHeartRateRecordBean;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RestHeartRateRecordDbHandler extends DbHandler {

	public RestHeartRateRecordDbHandler(Context context) {
		super(context);
	}

	/**
	 * The time column is read as a long of epoch milliseconds and wrapped in a Date.
	 */
	private RestHeartRateRecordBean createBeanFromCursor(Cursor c) {
		RestHeartRateRecordBean b = new RestHeartRateRecordBean();

		b.setId(c.getLong(c.getColumnIndexOrThrow("_id")));

		b.setRhr(c.getDouble(c.getColumnIndexOrThrow("rhr")));
		long time = c.getLong(c.getColumnIndexOrThrow("time"));
		b.setDate(new Date(time));
		return b;
	}

	/**
	 * A bean with no date is stamped with the current time, so each row inserted here gets a
	 * timestamp. Returns the new row id, or -1 on failure.
	 */
	private long insertRHRBean(RestHeartRateRecordBean b) {

		SQLiteDatabase db = getDbHelper().getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("rhr", b.getRhr());
		values.put("time", b.getDate() != null ? b.getDate().getTime() : System
				.currentTimeMillis());

		return db.insert("rhr", "null", values);
	}

	@Override
	public int delete(long id) {
		SQLiteDatabase db = getDbHelper().getWritableDatabase();
		String selection = "_id = " + id;
		return db.delete("rhr", selection, null);
	}

	/**
	 * A null where clause makes the delete apply to every row of the table.
	 */
	public int deleteAll() {
		SQLiteDatabase db = getDbHelper().getWritableDatabase();
		return db.delete("rhr", null, null);
	}

	@Override
	public long insert(Bean bean) {
		if (!(bean instanceof RestHeartRateRecordBean))
			throw new ClassCastException("bean is not instance of PointBean");

		return insertRHRBean((RestHeartRateRecordBean) bean);
	}

	@Override
	public List<Bean> query(String where, String[] whereArgs) {
		SQLiteDatabase db = getDbHelper().getReadableDatabase();
		List<Bean> results = new ArrayList<Bean>();
		// How you want the results sorted in the resulting Cursor
		String sortOrder = "time DESC";

		Cursor c = db.query("rhr", new String[] { "_id",
				"rhr", "time" }, where, whereArgs, null,
				null, sortOrder);
		// Move to the first value
		c.moveToFirst();
		// Readings come newest first because of the time DESC order. An empty table gives an empty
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
		if (!(bean instanceof RestHeartRateRecordBean))
			throw new ClassCastException("bean is not instance of TrackBean");

		return updateBean((RestHeartRateRecordBean) bean);
	}

	/**
	 * Unlike insert, this needs a non-null date, since getDate().getTime() is called without a
	 * check. Returns the rows changed for the bean's id.
	 */
	public int updateBean(RestHeartRateRecordBean b) {

		SQLiteDatabase db = getDbHelper().getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put("rhr", b.getRhr());
		values.put("time", b.getDate().getTime());

		String selectoin = "_id = " + b.getId();
		return db.update("rhr", values, selectoin, null);

	}

}
