/*
 * Applies a locale to the app's resources and reads a saved language and country from the private
 * LocalePrefsFile preferences. The load methods return an empty string when no value has been
 * saved.
 */
package com.fenravio.ebikeapp3.module;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import java.util.Locale;

public class LanguageHelper {
	public static final String PREFS_NAME="LocalePrefsFile";
	private Context mContext;
	public LanguageHelper(Context context){
		mContext = context;
	}
	
    public void changeLang(Locale loc) {
        Resources res = mContext.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        // Mutates the resources' own Configuration, then pushes it back with the current display
        // metrics.
        conf.locale = loc;
        res.updateConfiguration(conf, dm);
    }
    
    public String loadLanguage(){
    	SharedPreferences settings= mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    	return settings.getString("Language", "");
    }
    
    public String loadCountry(){
    	SharedPreferences settings= mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    	return settings.getString("Country", "");
    }
}
