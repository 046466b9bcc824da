/*
 * Lazily builds weather clients from the weather library and caches them in one shared
 * WeatherContext. getClient and getClientForClosingInfo each keep their own client and create it
 * through createClient on first use. createClient reads the default shared preferences each time
 * and asks for a five-day forecast in metric or imperial units. It uses the library's
 * openweathermap code provider and an app-side provider class, both named by string. The client is
 * sent over the library's OkHttp client.
 */
package com.fenravio.ebikeapp3;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.survivingwithandroid.weather.lib.WeatherClient;
import com.survivingwithandroid.weather.lib.WeatherConfig;
import com.survivingwithandroid.weather.lib.client.okhttp.WeatherDefaultClient;
import com.survivingwithandroid.weather.lib.exception.WeatherProviderInstantiationException;
import com.survivingwithandroid.weather.lib.provider.IProviderType;

public class WeatherContext {
	
	private WeatherClient mClient;
	private WeatherClient mClientForClosingInfo;
	
	private SharedPreferences prefs ;
	
	private static WeatherContext instance;
	
	private WeatherContext(){}
	
	/**
	 * The instance is created on the first call and reused after that.
	 */
	public static WeatherContext getInstance(){
		
		if(instance == null){
			instance = new WeatherContext();
		}
		
		return instance;
	}
	
	public WeatherClient createClient(Context ctx){
		
		// read the preferences
		prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		// Stays null when the builder throws WeatherProviderInstantiationException; the trace is
		// printed and null is returned.
		WeatherClient client = null;
		
		// Unit
		String defUnitSystem = "metric";
	    // Any stored value other than "metric", for example "imperial", selects the imperial unit
	    // system below.
	    String unit_pref = prefs.getString("key_weather_unit", defUnitSystem);
	    
		try {

			WeatherConfig config = new WeatherConfig();

			config.numDays = 5;
			config.ApiKey = "YOUR_OPENWEATHERMAP_API_KEY";
								
			/*Temp Unit - Metric or Imperial*/
			if(unit_pref.equals("metric")){
				config.unitSystem = WeatherConfig.UNIT_SYSTEM.M; 
			}else{
				config.unitSystem = WeatherConfig.UNIT_SYSTEM.I;
			}
							
			WeatherClient.ClientBuilder builder = new WeatherClient.ClientBuilder();
			client = builder.attach(ctx)
					.config(config)
					.provider(new IProviderType() {

						@Override
						public String getCodeProviderClass() {
							return "com.survivingwithandroid.weather.lib.provider.openweathermap.OpenweathermapCodeProvider";
						}

						@Override
						public String getProviderClass() {
							// The provider classes are given by fully qualified name, so moving or
							// renaming the app's provider class must also change this string.
							return "com.fenravio.ebikeapp3.OpenweathermapProvider";
						}

					})
					.httpClient(WeatherDefaultClient.class)  // OkHttp client
					.build();
										     
		} catch (WeatherProviderInstantiationException e) {
			e.printStackTrace();
		}
		
		// Every call stores its result here, including calls made from getClientForClosingInfo. So
		// if that getter builds first, getClient later returns the same client.
		mClient = client;
		
		return client;
	}
	
	public WeatherClient getClient(Context ctx){
		
		// A null from a failed build is not cached, so the next call tries to build again.
		if(mClient != null){
			
			return mClient;
		}else{
			
			mClient = createClient(ctx);
			return mClient;
		}
	}
	
	public WeatherClient getClientForClosingInfo(Context ctx){
		
		if(mClientForClosingInfo != null){
			
			return mClientForClosingInfo;
		}else{
			
			mClientForClosingInfo = createClient(ctx);
			return mClientForClosingInfo;
		}
	}

}
