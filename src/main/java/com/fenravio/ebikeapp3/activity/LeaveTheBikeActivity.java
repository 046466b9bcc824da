/*
 * Shows on a map where the bike was parked. onCreate loads the map fragment asynchronously and
 * warns when the device is offline. onMapReady reads the saved park location from shared
 * preferences and parses it. It then adds a marker showing the park time and moves the camera to
 * it.
 */
package com.fenravio.ebikeapp3.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.fenravio.ebikeapp3.R;
import com.fenravio.ebikeapp3.module.util.Util;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class LeaveTheBikeActivity extends FragmentActivity
	implements OnMapReadyCallback{
	
	private static final String TAG = "LeaveTheBikeActivity";
	private GoogleMap mGoogleMap;
	
	/**
	 * The title is a fixed string and the snippet is the park time formatted by Util.getDate; the
	 * info window is opened at once so it shows without a tap.
	 */
	private Marker addParkLocationMarker(LatLng latLng, long time) {
		String parkTime = Util.getDate(time);
		Marker marker = mGoogleMap.addMarker(new MarkerOptions()
				.position(latLng).title(getString(R.string.your_bike_is_parked_here)).snippet(parkTime));
		marker.showInfoWindow();
		return marker;
	}
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.activity_leave_the_bike);
		
		this.getWindow().setBackgroundDrawableResource(R.drawable.bkg_rect_black);

		SupportMapFragment mapFragment = 
				(SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.litemap);

		// Retention is set only on first creation; a retained fragment survives configuration
		// changes.
		if(savedInstanceState==null) {
			mapFragment.setRetainInstance(true);
		}
		
		// mGoogleMap stays null until onMapReady runs.
		mapFragment.getMapAsync(this);
		if(!Util.isOnline(this)){
    		String text = getString(R.string.network_error);
    		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    	}
	}


	@Override
	public void onMapReady(GoogleMap googleMap) {
		mGoogleMap = googleMap;
		
		
		String sharedPrefsName = "prefs_interaction";
		String nameParkLocation = "key_park_location";
		SharedPreferences sharedPrefs = getSharedPreferences(sharedPrefsName,MODE_PRIVATE);
        // The value is expected as "lat lng time" separated by single spaces, for example "1.5 2.5
        // 12345" giving latitude 1.5, longitude 2.5 and time 12345; a missing key gives "", which
        // splits into one element, so no marker is drawn.
        String value = sharedPrefs.getString(nameParkLocation, "");
        
        
        int latLngIndex = 0;
        int timeIndex = 2;
        String info[] = value.split(" ");
        long time = 0;
        LatLng latLng = null;
        if(info.length==3){
        	time = Long.valueOf(info[timeIndex]);
        	latLng = new LatLng(Double.valueOf(info[latLngIndex]),
    				Double.valueOf(info[latLngIndex+1]));
        }else{
        	Log.e(TAG,"info length = "+info.length);
        }
		
       
		if(latLng ==null)
			return;
		
		addParkLocationMarker(latLng,time);

		// Zoom level 17 frames the park spot at street scale.
		CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, 17f);
		mGoogleMap.moveCamera(cameraUpdate);        
	}
	
}
