/*
 * Fills each row of a list with one hourly forecast: weekday and time, a condition icon, rounded
 * temperature and wind speed with unit suffixes, the rain amount and a ride suggestion icon. The
 * constructor reads the stored weather unit string once, with "metric" as the default, and derives
 * both the unit suffixes and the weather prefs from it, so a later unit change shows only in
 * adapters built after it. getView reuses a recycled row when it gets one, looks up the row's
 * views and passes each view to a setup helper together with the forecast at that position.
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
import com.fenravio.ebikeapp3.module.util.Util;
import com.survivingwithandroid.weather.lib.model.HourForecast;
import com.survivingwithandroid.weather.lib.model.Weather;
import com.survivingwithandroid.weather.lib.model.WeatherHourForecast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

public class HourWeatherAdapter extends ArrayAdapter<HourForecast> {
    private static final String TAG = "WeatherAdapter";

    /**
     * Formats shared by all rows: sdfDay gives the short weekday name and sdfTime a 24-hour clock
     * such as 07:30.
     */
    private static final SimpleDateFormat sdfDay = new SimpleDateFormat("EEE");
    private static final SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm");
    private static final SimpleDateFormat sdfMonth = new SimpleDateFormat("dd/MMM");

    private Context ctx;
    private List<HourForecast> hourForecastList;
    private WeatherConsts.WeatherUnit weatherUnit;
    private WeatherPrefs prefsKey;
    private SharedPreferences prefs;

    public HourWeatherAdapter(WeatherHourForecast weatherHourForecast, Context context) {
        super(context, R.layout.row_weather_forest_layout);
        // The adapter holds a reference to the forecast's own list; getCount and getView read from
        // it directly, because no items are passed to super.
        this.hourForecastList = weatherHourForecast.hoursForecast;
        this.ctx = context;

        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String unitString = prefs.getString("key_weather_unit", "metric");
        prefsKey = PrefsUtility.createWeatherPrefs(unitString);

        weatherUnit = PrefsUtility.createWeatherUnit(unitString);
    }

    private void setupConditionIcon(ImageView dayIcon, HourForecast forecast) {
        // The icon code of the forecast's current condition selects the drawable through the
        // mapper.
        dayIcon.setImageResource(WeatherIconMapper.getForecastIOWeatherResource(forecast.weather.currentCondition.getIcon(),0));
    }

    private void setupDayTime(TextView dayNameText, TextView timeText, HourForecast forecast) {
        Calendar cal = new GregorianCalendar();
        cal.setTimeZone(TimeZone.getDefault());
        // Timestamps are in seconds, so they are multiplied to get milliseconds; the long literal
        // makes the product a long, e.g. 1,700,000,000 s becomes 1,700,000,000,000 ms.
        cal.setTimeInMillis(forecast.timestamp * 1000L);

        dayNameText.setText(sdfDay.format(cal.getTime()));
        timeText.setText(sdfTime.format(cal.getTime()));
    }

    private void setupRain(TextView dayRain, Weather.Rain rainObj) {
        // The rain amount is shown with two decimals, as formatted by Util.formatDecimal.
        String rain = Util.formatDecimal(rainObj.getAmmount(), 2);
        dayRain.setText(rain);
    }

    private void setupTemp(TextView dayTemp, HourForecast forecast) {
        // Math.round on a float rounds half up to an int, e.g. 18.5 gives 19 and -2.5 gives -2,
        // before the unit suffix is appended.
        int temp = Math.round(forecast.weather.temperature.getTemp());
        dayTemp.setText(temp + weatherUnit.tempUnit);
    }

    private void setupWind(TextView dayWind, HourForecast forecast) {
        int speed = Math.round(forecast.weather.wind.getSpeed());
        dayWind.setText(String.valueOf(speed) + weatherUnit.speedUnit);
    }

    @Override
    public int getCount() {
        return hourForecastList.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.row_weather_forest_layout, parent, false);
        }

        TextView dayName = (TextView) convertView.findViewById(R.id.dayName);
        TextView timeName = (TextView) convertView.findViewById(R.id.timeName);
        ImageView dayIcon = (ImageView) convertView.findViewById(R.id.dayIcon);
        TextView dayTemp = (TextView) convertView.findViewById(R.id.dayTemp);
        TextView dayRain = (TextView) convertView.findViewById(R.id.dayRain);
        TextView dayWind = (TextView) convertView.findViewById(R.id.dayWind);
        ImageView rflImage = (ImageView) convertView.findViewById(R.id.rfl_image);

        HourForecast forecast = hourForecastList.get(position);

        setupDayTime(dayName, timeName, forecast);
        setupConditionIcon(dayIcon, forecast);
        setupTemp(dayTemp, forecast);
        setupWind(dayWind, forecast);
        // Only the second entry of the forecast's rain array is shown in the row.
        setupRain(dayRain, forecast.weather.rain[1]);
        // The ride suggestion icon depends on the forecast weather and on the preferences and
        // prefs key read in the constructor.
        rflImage.setImageResource(RideSuggest.giveBikeCarIcon(forecast.weather, prefs, prefsKey));

        return convertView;
    }
}
