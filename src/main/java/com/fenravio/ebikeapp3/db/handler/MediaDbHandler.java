/*
 * Persists MediaBean records in the media table, each tying a file name, a thumbnail file name and
 * a type to a spot through spotid. The type enum is saved by its constant name and restored with
 * Enum.valueOf. Besides the by-id operations from DbHandler, it lists and removes all media of one
 * spot. Those where clauses embed the numeric id, so whereArgs stay null.
 */
package com.fenravio.ebikeapp3.db.handler;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenravio.ebikeapp3.db.bean.Bean;
import com.fenravio.ebikeapp3.db.bean.MediaBean;

import java.util.ArrayList;
import java.util.List;

public class MediaDbHandler extends DbHandler {

	public MediaDbHandler(Context context) {
		super(context);
	}

	private MediaBean createBeanFromCursor(Cursor c) {
		MediaBean b = new MediaBean();
		b.setId(c.getLong(c.getColumnIndexOrThrow("_id")));
		b.setFileName(c.getString(c.getColumnIndexOrThrow("filename")));
		b.setSpotId(c.getInt(c.getColumnIndexOrThrow("spotid")));
		// Stored text that names no TYPE constant makes Enum.valueOf throw
		// IllegalArgumentException. The enum's constant names must therefore still match what
		// earlier inserts wrote.
		b.setType(Enum.valueOf(MediaBean.TYPE.class,
				c.getString(c.getColumnIndexOrThrow("type"))));
		b.setThumbnailFileName(c.getString(c
				.getColumnIndexOrThrow("thumbnailFileName")));

		return b;
	}

	/**
	 * Returns the new row id, or -1 on failure. getType must be non-null because name() is called
	 * on it.
	 */
	private long insertMediaBean(MediaBean b) {
		SQLiteDatabase db = getDbHelper().getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put("filename", b.getFileName());
		values.put("type", b.getType().name());
		values.put("spotid", b.getSpotId());
		values.put("thumbnailFileName", b.getThumbnailFileName());

		return db.insert("media", "null", values);
	}

	public static String whereIdIs(long id) {
		return "_id = " + id;
	}

	/**
	 * For spot 12 this yields "spotid = 12".
	 */
	public static String whereSpotIdIs(long spotId) {
		return "spotid = " + spotId;
	}

	@Override
	public int delete(long id) {
		SQLiteDatabase db = getDbHelper().getWritableDatabase();

		String selection = "_id = " + id;
		return db.delete("media", selection, null);
	}

	/**
	 * Removes every media row of the spot in one statement and returns how many were deleted.
	 */
	public int deleteWhereSpotIdIs(long spotId) {
		SQLiteDatabase db = getDbHelper().getWritableDatabase();

		String where = "spotid = " + spotId;
		return db.delete("media", where, null);
	}

	@Override
	public long insert(Bean bean) {
		if (!(bean instanceof MediaBean))
			throw new ClassCastException("bean is not instance of TrackBean");
		return insertMediaBean((MediaBean) bean);
	}

	@Override
	public List<Bean> query(String where, String[] whereArgs) {
		SQLiteDatabase db = getDbHelper().getReadableDatabase();
		List<Bean> results = new ArrayList<Bean>();

		String sortOrder = "_id ASC";

		Cursor c = db.query("media", new String[] { "_id",
				"type", "filename",
				"spotid",
				"thumbnailFileName" }, where, whereArgs, null, null,
				sortOrder);
		c.moveToFirst();
		// An empty result skips the loop, giving an empty list.
		while (!c.isAfterLast()) {
			results.add(createBeanFromCursor(c));
			c.moveToNext();
		}
		c.close();
		return results;
	}

	/**
	 * Returns the spot's media in ascending _id order.
	 */
	public List<Bean> queryWhereSpotIdIs(long spotId){
		return query(whereSpotIdIs(spotId), null);
	}
	
	@Override
	public int update(Bean bean) {
		if (!(bean instanceof MediaBean))
			throw new ClassCastException("bean is not instance of TrackBean");

		return updateMediaBean((MediaBean) bean);
	}

	/**
	 * Overwrites all four data columns of the row with the bean's id. Returns the rows changed,
	 * which is 0 if none matched.
	 */
	public int updateMediaBean(MediaBean b) {

		SQLiteDatabase db = getDbHelper().getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put("filename", b.getFileName());
		values.put("type", b.getType().name());
		values.put("spotid", b.getSpotId());
		values.put("thumbnailFileName", b.getThumbnailFileName());

		String selection = "_id = " + b.getId();
		return db.update("media", values, selection, null);

	}
}
