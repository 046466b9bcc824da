/*
 * Maps weather codes to drawable ids through two overloads: one takes an icon code with a day or
 * night suffix plus a numeric condition id, the other a forecast icon name. Each is a chain of
 * exact, case-sensitive equals checks where the first match wins, and unmatched input returns a
 * fallback drawable instead of failing. weather_rc must be non-null whenever the string checks are
 * reached, since equals is called on it.
 */
package com.fenravio.ebikeapp3.module;

import com.fenravio.ebikeapp3.R;

public class WeatherIconMapper {
	
	// Condition ids 500, 501 and 212 take precedence over the icon code.
	public static int getForecastIOWeatherResource(String weather_rc, int id) {		
		if (id == 500) { 
			return R.drawable.w500d;
		} else if (id == 501) {
			return R.drawable.w501d;
		} else if (id == 212) {
			return R.drawable.w212d;
		}
		
		// Night codes mostly share the day drawable; only "01" has a separate night one, e.g.
		// "02n" returns w02d.
		if (weather_rc.equals("01d")) {
			return R.drawable.w01d;
			} else if (weather_rc.equals("01n")) {
				return R.drawable.w01n;
			} else if (weather_rc.equals("02d") || weather_rc.equals("02n")) {
				return R.drawable.w02d;
			} else if (weather_rc.equals("03d") || weather_rc.equals("03n") || weather_rc.equals("03d") || weather_rc.equals("03n")) {
				return R.drawable.w03d;
			} else if (weather_rc.equals("04d") || weather_rc.equals("04n")) {
				return R.drawable.w04d;
			} else if (weather_rc.equals("09d") || weather_rc.equals("09n")) {
				// Codes "09", "10" and "11" reuse the drawables of ids 500, 501 and 212, so an id
				// other than those three with "10n" still returns w501d.
				return R.drawable.w500d;
			} else if (weather_rc.equals("10d") || weather_rc.equals("10n")) {
				return R.drawable.w501d;
			} else if (weather_rc.equals("11d") || weather_rc.equals("11n")) {
				return R.drawable.w212d;
			} else if (weather_rc.equals("13d") || weather_rc.equals("13n")) {
				return R.drawable.w13d;
			} else if (weather_rc.equals("50d") || weather_rc.equals("50n")) {
				return R.drawable.w50d;
			}
		
		
		// Any unmatched code falls back to w01d, e.g. "99x".
		return R.drawable.w01d;
	}
	
	// Maps a forecast icon name to its drawable; unknown names map to yna.
	public static int getForecastIOWeatherResource(String weather_rc) {
		// Matching is exact, so "Rain" falls through to yna; "clear-night" and
		// "partly-cloudy-night" both return y29n.
		if (weather_rc.equals("clear-day")) {
			return R.drawable.y34d;
		} else if (weather_rc.equals("clear-night")) {
			return R.drawable.y29n;
		} else if (weather_rc.equals("rain")) {
			return R.drawable.y09d;
		} else if (weather_rc.equals("snow")) {
			return R.drawable.y16d;
		} else if (weather_rc.equals("sleet")) {
			return R.drawable.y18d;
		} else if (weather_rc.equals("wind")) {
			return R.drawable.y24d;
		} else if (weather_rc.equals("fog")) {
			return R.drawable.y20d;
		} else if (weather_rc.equals("cloudy")) {
			return R.drawable.y26d;
		} else if (weather_rc.equals("partly-cloudy-day")) {
			return R.drawable.y30d;
		} else if (weather_rc.equals("partly-cloudy-night")) {
			return R.drawable.y29n;
		} else if (weather_rc.equals("hail")) {
			return R.drawable.y17d;
		} else if (weather_rc.equals("thunderstorm")) {
			return R.drawable.y04d;
		} else if (weather_rc.equals("tornado")) {
			return R.drawable.y00d;			
		}
		
		return R.drawable.yna;
	}

}
