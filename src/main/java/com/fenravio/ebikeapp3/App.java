/*
 * Sets up app-wide state. One DbHelper is created with the application object, and getDbHelper
 * hands it out. onCreate then loads a bold typeface from assets and the category and place-type
 * string arrays into static fields, and initialises Toaster with this context.
 */
package com.fenravio.ebikeapp3;

import android.app.Application;
import android.graphics.Typeface;

import com.fenravio.ebikeapp3.db.DbHelper;
import com.fenravio.ebikeapp3.module.util.Toaster;

public class App extends Application{
	
	private static final String TAG = App.class.getSimpleName();
	
	public static final boolean DEBUG_USE_EMULATOR = false;
	
	private DbHelper mDbHelper;
	
	public static String[] sCategorys;
	public static String[] sPlaceTypesInEnglish;
	
	public static Typeface sTYPEFACE;

	public App(){
		mDbHelper = new DbHelper(this);
	}
	
	public DbHelper getDbHelper(){
		return mDbHelper;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// These static fields stay null until onCreate has run, so code that reads them must run
		// after application start.
		sTYPEFACE = Typeface.createFromAsset(getAssets(), "fonts/walkway_bold.ttf");
		sCategorys = getResources().getStringArray(R.array.categories);
		sPlaceTypesInEnglish = getResources().getStringArray(R.array.placetypesindex);
		Toaster.init(this);
	}
	
}
