/*
 * Provides a dialog-styled screen for editing six ride thresholds (temperature, precipitation and
 * wind, each with a minimum and a maximum) kept in default shared preferences. onCreate reads the
 * unit string, "metric" when unset, and builds from it a WeatherPrefs that supplies every
 * preference key and default and a WeatherUnit that supplies the unit labels; initViews needs
 * both, so it runs last. The reset button only puts defaults into the fields. Nothing is saved
 * until Done, which parses all six fields and commits them together, or ends with RESULT_CANCELED
 * if any field is not a number.
 */
package com.fenravio.ebikeapp3.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.fenravio.ebikeapp3.R;
import com.fenravio.ebikeapp3.constant.WeatherConsts;
import com.fenravio.ebikeapp3.module.preference.PrefsUtility;
import com.fenravio.ebikeapp3.module.preference.weather.WeatherPrefs;

public class WeatherPreferenceActivity extends Activity implements View.OnClickListener {

    /**
     * Temperature and wind are stored as ints and precipitation as floats; initViews and
     * onWeatherPrefInputDone must use the same type for each key, since SharedPreferences throws
     * ClassCastException on a type mismatch.
     */
    private EditText tempMin;
    private EditText tempMax;

    private EditText precipMin;
    private EditText precipMax;

    private EditText windMin;
    private EditText windMax;

    private TextView tempUnit;
    private TextView windUnit;

    private ImageButton refreshBtn;

    private SharedPreferences prefs;

    private WeatherPrefs weatherPrefs;
    /**
     * Supplies only the unit labels shown beside the temperature and wind fields.
     */
    private WeatherConsts.WeatherUnit weatherUnit;

    private void initViews() {
        tempMin = (EditText) findViewById(R.id.awp_temp_min);
        tempMax = (EditText) findViewById(R.id.awp_temp_max);
        precipMin = (EditText) findViewById(R.id.awp_precip_min);
        precipMax = (EditText) findViewById(R.id.awp_precip_max);
        windMin = (EditText) findViewById(R.id.awp_wind_min);
        windMax = (EditText) findViewById(R.id.awp_wind_max);
        tempUnit = (TextView) findViewById(R.id.awp_temp_unit);
        windUnit = (TextView) findViewById(R.id.awp_wind_unit);
        refreshBtn = (ImageButton) findViewById(R.id.dwp_refresh);
        // This is the only view that uses this activity's onClick.
        refreshBtn.setOnClickListener(this);
        // Each field shows the stored value or, if the key is absent, the default for the current
        // unit; e.g. an unset temperature minimum shows getTempMinDefault().
        tempMin.setText(String.valueOf(prefs.getInt(weatherPrefs.getTempMinKey(), weatherPrefs.getTempMinDefault())));
        tempMax.setText(String.valueOf(prefs.getInt(weatherPrefs.getTempMaxKey(), weatherPrefs.getTempMaxDefault())));
        precipMin.setText(String.valueOf(prefs.getFloat(weatherPrefs.getRainVolumeMinKey(), weatherPrefs.getRainVolumeMinDefault())));
        precipMax.setText(String.valueOf(prefs.getFloat(weatherPrefs.getRainVolumeMaxKey(), weatherPrefs.getRainVolumeMaxDefault())));
        windMin.setText(String.valueOf(prefs.getInt(weatherPrefs.getWindMinKey(), weatherPrefs.getWindMinDefault())));
        windMax.setText(String.valueOf(prefs.getInt(weatherPrefs.getWindMaxKey(), weatherPrefs.getWindMaxDefault())));
        tempUnit.setText(weatherUnit.tempUnit);
        windUnit.setText(weatherUnit.speedUnit);
    }

    @Override
    public void onClick(View v) {
        // Only resets the text; the stored preferences keep their old values until Done is
        // pressed.
        tempMin.setText(String.valueOf(weatherPrefs.getTempMinDefault()));
        tempMax.setText(String.valueOf(weatherPrefs.getTempMaxDefault()));
        precipMin.setText(String.valueOf(weatherPrefs.getRainVolumeMinDefault()));
        precipMax.setText(String.valueOf(weatherPrefs.getRainVolumeMaxDefault()));
        windMin.setText(String.valueOf(weatherPrefs.getWindMinDefault()));
        windMax.setText(String.valueOf(weatherPrefs.getWindMaxDefault()));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, so this order is
        // required.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(R.drawable.bkg_rect_black);
        setContentView(R.layout.dialog_weather_pref);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // DayWeatherAdapter reads the same key with the same "metric" default, so both resolve the
        // thresholds through the same WeatherPrefs.
        String weatherUnitStr = prefs.getString("key_weather_unit", "metric");
        weatherPrefs = PrefsUtility.createWeatherPrefs(weatherUnitStr);
        weatherUnit = PrefsUtility.createWeatherUnit(weatherUnitStr);
        initViews();
    }

    public void onWeatherPrefInputCancel(View view) {
        setResult(RESULT_CANCELED);
        finish();
    }

    public void onWeatherPrefInputDone(View view) {
        // All six values are parsed before commit; if any parse throws, commit is never reached
        // and none of the edits are stored.
        try {
            SharedPreferences.Editor editor = prefs.edit();
            // An empty or non-integer field, such as "12.5" for temperature, makes parseInt throw
            // NumberFormatException; the precipitation fields use parseFloat and accept "12.5".
            editor.putInt(weatherPrefs.getTempMinKey(), Integer.parseInt(tempMin.getText().toString()));
            editor.putInt(weatherPrefs.getTempMaxKey(), Integer.parseInt(tempMax.getText().toString()));
            editor.putFloat(weatherPrefs.getRainVolumeMinKey(), Float.parseFloat(precipMin.getText().toString()));
            editor.putFloat(weatherPrefs.getRainVolumeMaxKey(), Float.parseFloat(precipMax.getText().toString()));
            editor.putInt(weatherPrefs.getWindMinKey(), Integer.parseInt(windMin.getText().toString()));
            editor.putInt(weatherPrefs.getWindMaxKey(), Integer.parseInt(windMax.getText().toString()));
            editor.commit();
            // WeatherActivity answers this request code by redrawing its bike/car icon.
            setResult(RESULT_OK);
        } catch (NumberFormatException e) {
            setResult(RESULT_CANCELED);
        }
        // finish runs on both paths, so invalid input closes the screen instead of keeping it open
        // for correction.
        finish();
    }
}
