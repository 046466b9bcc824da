/*
 * Builds one list row per day of a WeatherForecast, showing the weekday, wind speed with its unit
 * label, the rain chance and a bike-or-car icon. The constructor reads the unit string from
 * default shared preferences once, so rows use the unit that was set when the adapter was created.
 * The icon comes from RideSuggest, which receives the day's weather together with the preferences
 * and the unit-specific keys. Rows are taken from the forecast's own list, and the super
 * constructor is given no list, so getCount is overridden to report that list's size.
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

public class DayWeatherAdapter extends ArrayAdapter<DayForecast> {

    private static final String TAG = "WeatherAdapter";

    private List<DayForecast> dayForecastList;
    private Context ctx;
    /**
     * Shared by all instances; the pattern "E" gives the abbreviated weekday name in the default
     * locale.
     */
    private static final SimpleDateFormat sdfDay = new SimpleDateFormat("E");
    private static final SimpleDateFormat sdfMonth = new SimpleDateFormat("dd/MMM");

    private SharedPreferences prefs;
    private WeatherConsts.WeatherUnit weatherUnit;

    private WeatherPrefs prefsKey;

    public DayWeatherAdapter(WeatherForecast weatherForecast, Context ctx) {
        super(ctx, R.layout.row_weather_forest_layout);
        // The forecast's list is kept as given; getCount and getView both read from it.
        this.dayForecastList = weatherForecast.getForecast();
        this.ctx = ctx;
        this.prefs = PreferenceManager.getDefaultSharedPreferences(this.ctx);

        String weatherUnitStr = this.prefs.getString("key_weather_unit", "metric");
        this.prefsKey = PrefsUtility.createWeatherPrefs(weatherUnitStr);
        this.weatherUnit = PrefsUtility.createWeatherUnit(weatherUnitStr);
    }

    private void setupConditionIcon(ImageView img, DayForecast forecast) {
        int icon = WeatherIconMapper.getForecastIOWeatherResource(forecast.weather.currentCondition.getIcon());
        img.setImageResource(icon);
    }

    private void setupDay(TextView txt, DayForecast forecast) {
        Calendar c = new GregorianCalendar();
        c.setTimeZone(TimeZone.getDefault());
        // The timestamp is in seconds; casting to long before multiplying by 1000 keeps large
        // values from overflowing int, e.g. 86400 s becomes 86400000 ms.
        c.setTimeInMillis((long) forecast.timestamp * 1000);
        txt.setText(sdfDay.format(c.getTime()));
    }

    private void setupRain(TextView txt, Weather.Rain rain) {
        // The chance is truncated rather than rounded, so 37.9 shows as "37", and no percent sign
        // is added.
        txt.setText(String.valueOf((int) rain.getChance()));
    }

    private void setupTemp(TextView min, TextView max, DayForecast forecast) {
        min.setText(Math.round(forecast.weather.temperature.getMinTemp()) + weatherUnit.tempUnit);
        max.setText(Math.round(forecast.weather.temperature.getMaxTemp()) + weatherUnit.tempUnit);
    }

    private void setupWind(TextView txt, DayForecast forecast) {
        // Speed is rounded to the nearest whole number before the unit label is appended, e.g.
        // 12.5 becomes "13" followed by the label.
        txt.setText(Math.round(forecast.weather.wind.getSpeed()) + weatherUnit.speedUnit);
    }

    @Override
    public int getCount() {
        return dayForecastList.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Recycled rows are reused; every shown field is overwritten below, so no value from an
        // earlier day remains.
        if(convertView == null)
            convertView = inflater.inflate(R.layout.row_weather_forest_layout, parent, false);

        TextView dayName = (TextView) convertView.findViewById(R.id.dayName);
        TextView dayRainInPercent = (TextView) convertView.findViewById(R.id.dayRain);
        TextView dayWind = (TextView) convertView.findViewById(R.id.dayWind);
        ImageView img = (ImageView) convertView.findViewById(R.id.rfl_image);

        DayForecast dayForecast = dayForecastList.get(position);

        setupDay(dayName, dayForecast);
        setupWind(dayWind, dayForecast);
        // Only the first rain entry is read, so each day's rain array must hold at least one
        // element.
        setupRain(dayRainInPercent, dayForecast.weather.rain[0]);

        // Uses the prefs and keys captured in the constructor.
        int bikeCarImgRes = RideSuggest.giveBikeCarIcon(dayForecast.weather, prefs, prefsKey);
        img.setImageResource(bikeCarImgRes);
        return convertView;
    }
}
