/*
 * Lets the user choose metric or imperial weather units and stores the choice as
 * "key_weather_unit" in the default SharedPreferences. Preferences are opened in onAttach.
 * onCreateView then reads the saved choice to preselect a radio button. Only after that is the
 * change listener attached. Picking an option saves it, tells the host if it implements
 * OnWeatherUnitChangeListener, and closes the dialog.
 */
package com.fenravio.ebikeapp3.fragment.dialog;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RadioGroup;

import androidx.fragment.app.DialogFragment;

import com.fenravio.ebikeapp3.R;

public class WeatherUnitDialogFragment extends DialogFragment implements RadioGroup.OnCheckedChangeListener{

    private static final String TAG = "WeatherUnitDF";

    public interface OnWeatherUnitChangeListener {
        void onUnitChanged();
    }

    /**
     * Takes no arguments; all state comes from SharedPreferences.
     */
    public static WeatherUnitDialogFragment createInstance() {
        return new WeatherUnitDialogFragment();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Window window = getDialog().getWindow();
        //set background transparent
        ColorDrawable backgroundColor = new ColorDrawable(Color.TRANSPARENT);

        window.setBackgroundDrawable(backgroundColor);
    }

    private SharedPreferences mPrefs;

    private RadioGroup radioBtns;

    private OnWeatherUnitChangeListener mListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Opened here because onAttach runs before onCreateView, which reads mPrefs.
        mPrefs = PreferenceManager.getDefaultSharedPreferences(activity);

        if (activity instanceof OnWeatherUnitChangeListener) {
            mListener = (OnWeatherUnitChangeListener)activity;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Each change writes, commits, notifies the listener (when the host activity is one) and
        // closes the dialog.
        SharedPreferences.Editor editor = mPrefs.edit();
        // An id with no case writes nothing, but the edit is still committed, the listener
        // notified and the dialog closed.
        switch (checkedId) {
            case R.id.dwu_c :
                Log.d(TAG, " metric unit system checked");
                editor.putString("key_weather_unit", "metric");
                break;
            case R.id.dwu_f:
                Log.d(TAG, " imperial unit system checked");
                editor.putString("key_weather_unit", "imperial");
                break;
        }
        // commit writes synchronously, so the new value is stored before the listener runs and
        // reads it.
        editor.commit();

        if (mListener != null) {
            mListener.onUnitChanged();
        }
        dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.dialog_weather_unit, container, false);
        radioBtns = (RadioGroup)view.findViewById(R.id.dwu_cf);

        // A missing key counts as metric; any stored value other than "metric" selects the
        // imperial button.
        String weatherUnit = mPrefs.getString("key_weather_unit", "metric");
        if (weatherUnit.equals("metric")) {
            radioBtns.check(R.id.dwu_c);
        } else {
            radioBtns.check(R.id.dwu_f);
        }

        // Attached after the preselection so that check() does not trigger a write, a notification
        // and a dismiss while the view is being built.
        radioBtns.setOnCheckedChangeListener(this);

        return view;
    }


}
