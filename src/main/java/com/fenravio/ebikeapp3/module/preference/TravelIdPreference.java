/*
 * Keeps one travel id in a private preferences file, through a single instance that is created on
 * first use and shared for the life of the process. The context passed to the first getInstance
 * call is kept for the object's whole lifetime. Reads return -1 when no id has been stored.
 */
package com.fenravio.ebikeapp3.module.preference;

import android.content.Context;
import android.content.SharedPreferences;

public class TravelIdPreference {
    private Context mContext;
    private static final String PREFS_NAME = "RecordActivityPrefsFile";

    private final static String KEY_PREFS_TRAVEL_ID = "kpti";

    private static TravelIdPreference mSingleInstance;

    /**
     * The argument is used only on the first call, and later calls return the existing instance
     * whatever context they pass.
     */
    public static TravelIdPreference getInstance(Context context){
        if(mSingleInstance == null)
            mSingleInstance = new TravelIdPreference(context);
        return mSingleInstance;
    }

    private TravelIdPreference(Context context){
        mContext = context;
    }

    /**
     * Returns -1 when no id has been written, so callers can tell "no trip" apart from a real id.
     */
    public long getTravelIdFromPreference(){
        SharedPreferences preferences = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return preferences.getLong(KEY_PREFS_TRAVEL_ID, -1);
    }

    public void setTravelIdToPreference(long travelid){
        SharedPreferences preferences = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(KEY_PREFS_TRAVEL_ID, travelid);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a get made right after this sees the new id.
        editor.apply();

    }
}
