/*
 * Lets the user pick km or miles for distances, starting from Util.isMetric. Each button
 * highlights its choice and finishes the activity, and the choice is written to the
 * "PrefsUnitFile" preference under KEY_UNIT in onStop, which also saves the starting value if the
 * user leaves without choosing.
 */
package com.fenravio.ebikeapp3.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.fenravio.ebikeapp3.R;
import com.fenravio.ebikeapp3.module.util.Util;

/**
 * Activity to setting measure unit-type(KM or Mile) for distance.
 *
 */
public class SettingUnitActivity extends Activity {

    public static final String PREFS_UNIT = "PrefsUnitFile";
    public static final String KEY_UNIT = "keyUnit";

    private Button mBtnKm;
    private Button mBtnMile;
    private boolean mUnitIsKm;

    public boolean isUnitKm() {
        return mUnitIsKm;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_unit);

        mBtnKm = (Button)findViewById(R.id.asu_km);
        mBtnMile = (Button)findViewById(R.id.asu_mile);

        boolean isKm = Util.isMetric(this);
        setUnitToKM(isKm);
    }

    public void onKmButtonClick(View v) {
        setUnitToKM(true);
        finish();
    }

    public void onMileButtonClick(View v) {
        setUnitToKM(false);
        finish();
    }

    @Override
    public void onStop() {
        super.onStop();
        SharedPreferences settings = getSharedPreferences(PREFS_UNIT, MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(KEY_UNIT, isUnitKm());
        editor.apply();
    }

    /**
     * The chosen button gets the pressed background and the other gets the normal one, so exactly
     * one looks selected. The buttons must already be found in onCreate before this is called.
     */
    public void setUnitToKM(boolean isKM) {
        mUnitIsKm = isKM;
        View defBtn;
        if (isKM) {
            mBtnKm.setBackgroundResource(R.drawable.btn_normal_pressed);
            defBtn = mBtnMile;
        } else {
            mBtnMile.setBackgroundResource(R.drawable.btn_normal_pressed);
            defBtn = mBtnKm;
        }
        defBtn.setBackgroundResource(R.drawable.btn_normal);
    }

}
