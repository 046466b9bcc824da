/*
 * Base for the per-table handlers: gives each one the DbHelper held by the App application object
 * and fixes the insert, delete, update and query contract they implement.
 */
package com.fenravio.ebikeapp3.db.handler;

import android.content.Context;

import com.fenravio.ebikeapp3.App;
import com.fenravio.ebikeapp3.db.DbHelper;
import com.fenravio.ebikeapp3.db.bean.Bean;

import java.util.List;

public abstract class DbHandler {

	private DbHelper mDbHelper;

	/**
	 * The application context must be an App, or this cast throws ClassCastException.
	 */
	public DbHandler(Context context) {
		App app = (App) context.getApplicationContext();
		mDbHelper = app.getDbHelper();
	}

	public abstract long insert(Bean bean);

	public abstract int delete(long id);

	public abstract int update(Bean bean);

	public abstract List<Bean> query(String where, String[] whereArgs);

	/**
	 * @return the mDbHelper
	 */
	public DbHelper getDbHelper() {
		return mDbHelper;
	}

}
