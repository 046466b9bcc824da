/*
 * Renders one list row per DayForecast, showing weekday, low and high temperature, wind speed,
 * rain chance and a bike-or-car suggestion icon. The constructor reads the "key_weather_unit"
 * preference once. From it, it derives both the unit suffixes and the key set passed to
 * RideSuggest, so a changed unit only shows in a newly built adapter. getCount and getView both
 * read the list taken from the WeatherForecast instead of ArrayAdapter's own item storage.
 */
package com.fenravio.ebikeapp3.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenravio.ebikeapp3.R;
import com.fenravio.ebikeapp3.constant.WeatherConsts;
import com.fenravio.ebikeapp3.module.RideSuggest;
import com.fenravio.ebikeapp3.module.WeatherIconMapper;
import com.fenravio.ebikeapp3.module.preference.PrefsUtility;
import com.fenravio.ebikeapp3.module.preference.weather.WeatherPrefs;
import com.survivingwithandroid.weather.lib.model.DayForecast;
import com.survivingwithandroid.weather.lib.model.Weather;
import com.survivingwithandroid.weather.lib.model.WeatherForecast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

public class WeatherAdapter extends ArrayAdapter<DayForecast> {

    private static final String TAG = WeatherAdapter.class.getSimpleName();
    /**
     * "E" gives the short weekday name, such as "Mon", in the device's default locale.
     */
    private static final SimpleDateFormat sdfDay = new SimpleDateFormat("E");
    private static final SimpleDateFormat sdfMonth = new SimpleDateFormat("dd/MMM");

    /**
     * Taken as returned by the forecast; row positions index straight into this list.
     */
    private List<DayForecast> dayForecastList;
    private Context ctx;
    private SharedPreferences prefs;

    private WeatherPrefs prefsKey;
    private WeatherConsts.WeatherUnit weatherUnit;


    public WeatherAdapter(WeatherForecast forecast, Context ctx) {
        // No item list is handed to ArrayAdapter, so its inherited storage stays empty and
        // getCount must be overridden to report the forecast's size.
        super(ctx, R.layout.row_weather_forest_layout);

        dayForecastList = forecast.getForecast();
        this.ctx = ctx;

        prefs = PreferenceManager.getDefaultSharedPreferences(ctx);

        // Falls back to "metric" when the user never chose a unit.
        String unitPref = prefs.getString("key_weather_unit", "metric");

        prefsKey = PrefsUtility.createWeatherPrefs(unitPref);
        weatherUnit = PrefsUtility.createWeatherUnit(unitPref);

    }

    private void setupConditionIcon(ImageView imageView, DayForecast forecast) {
        imageView.setImageResource(WeatherIconMapper
                .getForecastIOWeatherResource(forecast.weather.currentCondition
                        .getIcon()));
    }

    private void setupDay(TextView tv, DayForecast forecast) {
        Calendar calendar = new GregorianCalendar();
        calendar.setTimeZone(TimeZone.getDefault());
        // The timestamp is in seconds; the long literal keeps the multiplication in 64-bit
        // arithmetic, since 1,700,000,000 × 1000 would overflow an int.
        calendar.setTimeInMillis(forecast.timestamp * 1000L);

        tv.setText(sdfDay.format(calendar.getTime()));
    }

    private void setupRain(TextView tv, Weather.Rain rain) {
        // The cast truncates, so a chance of 37.9 shows as "37", with no percent sign added.
        tv.setText(String.valueOf((int)rain.getChance()));
    }

    private void setupTemp(TextView tvLow, TextView tvHi, DayForecast forecast) {
        // Rounds half up before appending the unit suffix, so a minimum of 12.5 becomes "13"
        // followed by weatherUnit.tempUnit.
        tvLow.setText(Math.round(forecast.weather.temperature.getMinTemp()) + weatherUnit.tempUnit);
        tvHi.setText(Math.round(forecast.weather.temperature.getMaxTemp()) + weatherUnit.tempUnit);
    }

    private void setupWind(TextView tv, DayForecast forecast) {
        // Same rounding as the temperatures, followed by the speed suffix from the chosen unit.
        tv.setText(Math.round(forecast.weather.wind.getSpeed()) + weatherUnit.speedUnit);
    }

    @Override
    public int getCount() {
        return dayForecastList.size();
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {

        View rowView = row;

        // A recycled row is reused as is; inflation happens only when the list has none, and
        // attachToRoot is false because the ListView adds the row itself.
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.row_weather_forest_layout, parent, false);
        }

        // The views are looked up again on every call, so the same ids must exist in
        // row_weather_forest_layout.
        TextView dayName = (TextView) rowView.findViewById(R.id.dayName);
        TextView dayTempMin = (TextView) rowView.findViewById(R.id.dayTempMin);
        TextView dayTempMax = (TextView) rowView.findViewById(R.id.dayTempMax);
        TextView dayRain = (TextView) rowView.findViewById(R.id.dayRain);
        TextView dayWind = (TextView) rowView.findViewById(R.id.dayWind);

        //---rfl icon
        ImageView rflImage = (ImageView) rowView.findViewById(R.id.rfl_image);

        // Getting the current day forecast
        DayForecast dayForecast = dayForecastList.get(position);

        // Setup the day
        setupDay(dayName, dayForecast);

        // Only the first rain entry is shown below, so the rain array must hold at least one
        // element.
        setupTemp(dayTempMin, dayTempMax, dayForecast);

        // Setup wind
        setupWind(dayWind, dayForecast);

        // Setup rain
        setupRain(dayRain, dayForecast.weather.rain[0]);

        // Setup rfl icon
        rflImage.setImageResource(RideSuggest.giveBikeCarIcon(dayForecast.weather, prefs, prefsKey));

        return rowView;
    }
}
