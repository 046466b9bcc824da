/*
 * Keeps PathBean rows in the path table, each holding an encode string, a time, a length and the
 * id of the travel record it belongs to. query returns rows in ascending _id order. The
 * travel-record helpers embed the id in the where clause and pass null whereArgs. updateLength
 * lets a caller change only the stored length without rewriting the other columns.
 */
package com.fenravio.ebikeapp3.db.handler;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenravio.ebikeapp3.db.bean.Bean;
import com.fenravio.ebikeapp3.db.bean.PathBean;

import java.util.ArrayList;
import java.util.List;

public class PathDbHandler extends DbHandler {

	public PathDbHandler(Context context) {
		super(context);
	}

	/**
	 * Reads the current row, taking length as a float and travelrecordid as an int.
	 */
	private PathBean createBeanFromCursor(Cursor c) {
		PathBean b = new PathBean();
		b.setId(c.getLong(c.getColumnIndexOrThrow("_id")));
		b.setTime(c.getString(c.getColumnIndexOrThrow("time")));
		b.setEncode(c.getString(c.getColumnIndexOrThrow("encode")));
		b.setLength(c.getFloat(c.getColumnIndexOrThrow("length")));
		b.setTravelRecordId(c.getInt(c
				.getColumnIndexOrThrow("travelrecordid")));
		return b;
	}

	/**
	 * Returns the new row id, or -1 on failure.
	 */
	private long insertPathBean(PathBean b) {
		SQLiteDatabase db = getDbHelper().getWritableDatabase();
		// Create a new map of values, where column names are the keys
		ContentValues values = new ContentValues();
		values.put("encode", b.getEncode());
		values.put("time", b.getTime());
		values.put("length", b.getLength());
		values.put("travelrecordid", b.getTravelRecordId());

		return db.insert("path", "null", values);
	}

	public static String whereIdIs(long id) {
		return "_id = " + id;
	}

	/**
	 * For travel record 5 this yields "travelrecordid = 5".
	 */
	public static String whereTravelIdIs(long travelRecordId) {
		return "travelrecordid = " + travelRecordId;
	}

	@Override
	public int delete(long id) {
		SQLiteDatabase db = getDbHelper().getWritableDatabase();

		String selection = "_id = " + id;
		return db.delete("path", selection, null);
	}

	/**
	 * Removes all paths of one travel record and returns how many rows were deleted.
	 */
	public int deleteWhereTravelIdIs(long travelRecordId) {
		SQLiteDatabase db = getDbHelper().getWritableDatabase();
		String selection = "travelrecordid = " + travelRecordId;
		return db.delete("path", selection, null);
	}

	@Override
	public long insert(Bean bean) {
		if (!(bean instanceof PathBean))
			throw new ClassCastException("bean is not instance of TrackBean");

		return insertPathBean((PathBean) bean);
	}

	@Override
	public List<Bean> query(String where, String[] whereArgs) {
		SQLiteDatabase db = getDbHelper().getReadableDatabase();
		List<Bean> results = new ArrayList<Bean>();
		// How you want the results sorted in the resulting Cursor
		String sortOrder = "_id ASC";

		Cursor c = db.query("path", new String[] { "_id",
				"time", "encode",
				"length", "travelrecordid" },
				where, whereArgs, null, null, sortOrder);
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
	 * Lists the paths of one travel record in ascending _id order.
	 */
	public List<Bean> queryWhereTravelIdIs(long travelRecordId) {
		return query(whereTravelIdIs(travelRecordId), null);
	}

	@Override
	public int update(Bean bean) {
		if (!(bean instanceof PathBean))
			throw new ClassCastException("bean is not instance of TrackBean");

		return updatePathBean((PathBean) bean);
	}

	/**
	 * Rewrites encode, time, length and travelrecordid for the row whose _id matches the bean.
	 * Returns the count of changed rows.
	 */
	public int updatePathBean(PathBean b) {

		SQLiteDatabase db = getDbHelper().getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put("encode", b.getEncode());
		values.put("time", b.getTime());
		values.put("length", b.getLength());
		values.put("travelrecordid", b.getTravelRecordId());

		String selection = "_id = " + b.getId();
		return db.update("path", values, selection, null);

	}

	/**
	 * Changes only the length column of the given row and leaves its other columns as they are.
	 * Returns the number of rows changed.
	 */
	public int updateLength(long id, double length) {

		SQLiteDatabase db = getDbHelper().getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put("length", length);

		String selection = "_id = " + id;
		return db.update("path", values, selection, null);

	}
}
