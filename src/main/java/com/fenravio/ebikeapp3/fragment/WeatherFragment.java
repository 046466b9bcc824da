/*
 * Base for weather screens. Once the activity is created, it takes a WeatherClient from the
 * WeatherContext singleton; subclasses implement refreshData.
 */
package com.fenravio.ebikeapp3.fragment;

import android.app.Fragment;
import android.os.Bundle;

import com.fenravio.ebikeapp3.WeatherContext;
import com.survivingwithandroid.weather.lib.WeatherClient;

public abstract class WeatherFragment extends Fragment {
    public interface WeatherEventListener {
        public void requestCompleted();
    }
    public WeatherClient weatherClient;

    public WeatherEventListener getListener() {
        // The host activity must implement WeatherEventListener, otherwise this cast throws
        // ClassCastException.
        return (WeatherEventListener) getActivity();
    }
    public abstract void refreshData();


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        weatherClient = WeatherContext.getInstance().getClient(getActivity());
    }
}
