/*
 * Supplies custom Google Maps info windows chosen by a marker's recorded type. Callers register
 * each Marker with recordTypeOfMarker. getInfoWindow looks up the type and inflates the slope,
 * destination or end layout. Unrecorded markers and PLACE markers get null, so the map asks
 * getInfoContents, which also returns null, and the default window is shown. clear and
 * eliminateRecordOfMarker remove registrations.
 */
package com.fenravio.ebikeapp3.module.routes;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.fenravio.ebikeapp3.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import java.util.HashMap;

public class MarkerInfoWindowAdapter implements GoogleMap.InfoWindowAdapter{
    private static final String TAG = "MarkerInfoWindowAdapter";
    private Activity hostActivity;

    public enum MARKER_TYPE{
        END,
        SLOPE,
        PLACE,
        DEST
    }

    /**
     * An entry stays here after its marker leaves the map, until eliminateRecordOfMarker or clear
     * drops it.
     */
    private HashMap<Marker, MARKER_TYPE> mTypesOfMarker = new HashMap<>();

    public void recordTypeOfMarker(Marker marker, MARKER_TYPE type){
        mTypesOfMarker.put(marker, type);
    }

    public void clear(){
        // Replaces the map instead of emptying it, so a map obtained earlier from getTypesOfMarker
        // keeps its old entries.
        mTypesOfMarker = new HashMap<>();
    }

    public MarkerInfoWindowAdapter(Activity activity){
        hostActivity = activity;
    }

    @Override
    public View getInfoWindow(Marker marker){
        Log.d(TAG, "getInfoWindow marker = " + marker);
        MARKER_TYPE type = mTypesOfMarker.get(marker);
        Log.d(TAG, "type =  " + type);
        View v = null;
        if(type != null){
            switch (type){
                case PLACE:
                    // PLACE leaves v null, so PLACE markers use the map's default info window.
                    break;
                case SLOPE:
                    // Only the slope layout gets per-marker data: its text view shows the marker's
                    // title.
                    v = hostActivity.getLayoutInflater().inflate(R.layout.marker_slope, null);
                    TextView tvSlope = (TextView)v.findViewById(R.id.ms_slope_info);
                    tvSlope.setText(marker.getTitle());
                    break;
                case DEST:
                    // The destination and end layouts are shown exactly as inflated, with nothing
                    // filled in per marker.
                    v = hostActivity.getLayoutInflater().inflate(R.layout.marker_infowindow_detail, null);
                    break;
                case END:
                    v = hostActivity.getLayoutInflater().inflate(R.layout.marker_end, null);
                    break;
            }
        }
        return v;
    }

    @Override
    public View getInfoContents(Marker marker) {
        // Returning null here as well lets the map draw its default info window when getInfoWindow
        // also gave null.
        return null;
    }

    public void eliminateRecordOfMarker(Marker currentMarker) {
        mTypesOfMarker.remove(currentMarker);
    }

    /**
     * Returns the live map, so changes made by the caller affect later lookups.
     */
    public HashMap<Marker, MARKER_TYPE> getTypesOfMarker(){
        return mTypesOfMarker;
    }
}
