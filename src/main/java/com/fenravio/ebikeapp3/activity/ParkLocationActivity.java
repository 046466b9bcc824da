/*
 * Shows a map on which the rider can mark where the bike is parked, keeps that spot across visits,
 * and offers a route back to it. onCreate checks both location permissions and loads the map
 * fragment either at once or after the runtime request answered in onRequestPermissionsResult.
 * onMapReady then stores the map, restores any saved spot from the "prefs_interaction" preferences
 * as a marker, and records in isExist whether one was found. The spot is kept as one string of
 * latitude, longitude and fix time separated by spaces; onParkHereButtonClick writes it and
 * showParkLocationIfExist parses it. mParkMarker is shared by the park, restore, location-update
 * and route paths, and the route button is made visible when the current fix is 10 metres or more
 * from it.
 */
package com.fenravio.ebikeapp3.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import app.permission.PermissionHelper;
import com.fenravio.ebikeapp3.R;
import com.fenravio.ebikeapp3.module.util.Util;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class ParkLocationActivity extends LocationActivity implements OnMapReadyCallback{
	
	private static final String TAG = "ParkLocationActivity";
	private GoogleMap mGoogleMap;
	private Marker mParkMarker;
	/**
	 * True once onMapReady has restored a saved spot; onLocationServiceConnected then leaves the
	 * camera on the parking marker instead of moving it to the rider.
	 */
	private boolean isExist;
	private ImageButton mRouteButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayout();
		// Kept so initMapFragment can be called later from onRequestPermissionsResult with the
		// same bundle; it must be assigned before checkNeedPermission runs on the next lines.
		mSavedInstanceState = savedInstanceState;
		
		mRouteButton = (ImageButton) findViewById(R.id.apl_route);
		// Stays hidden until setupRouteButtonVisibility has both a fix and a parking position to
		// measure.
		mRouteButton.setVisibility(View.INVISIBLE);
		
		checkNeedPermission();
	}
	
	private void checkNeedPermission() {
		// Both fine and coarse location must already be granted to load the map at once; otherwise
		// the dialog explains the need, and closing it in any way fires the runtime request.
		if ((PermissionHelper.checkPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)==PackageManager.PERMISSION_GRANTED)
				&&(PermissionHelper.checkPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)==PackageManager.PERMISSION_GRANTED)){
			initMapFragment(mSavedInstanceState);
		}
		else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.permission_location_require_title);
			builder.setMessage(R.string.weather_permission_location_require_msg);
			builder.setPositiveButton(android.R.string.ok,null);
			builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				@TargetApi(Build.VERSION_CODES.M)
				public void onDismiss(DialogInterface dialog) {
					ParkLocationActivity.this.requestPermissions(new String[]{
							Manifest.permission.ACCESS_COARSE_LOCATION,Manifest.permission.ACCESS_FINE_LOCATION},PERMISSION_REQUEST_CODE_ACCESS_LOCATION);
				}
			});
			builder.show();
		}
	}
	
	private Bundle mSavedInstanceState;
	private void initMapFragment(Bundle savedInstanceState) {
		SupportMapFragment smf = (SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.map);
		// Retain is set only on a fresh start; when the activity is re-created with saved state
		// this step is skipped.
		if (savedInstanceState == null) {
			smf.setRetainInstance(true);
		}
		// The map arrives later through onMapReady, so mGoogleMap stays null until then and each
		// map action in this class checks for that.
		smf.getMapAsync(this);
	}
	
	private static final int PERMISSION_REQUEST_CODE_ACCESS_LOCATION  = 11;
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
		case PERMISSION_REQUEST_CODE_ACCESS_LOCATION:
			// Only the first result is examined, which is coarse location given the order of the
			// request in checkNeedPermission.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				initMapFragment(mSavedInstanceState);
			} else {
				// Permission Denied
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				// On refusal the map is never loaded, so the zoom, find-me and park actions all
				// see a null map and do nothing.
				builder.setTitle(R.string.permission_function_limited);
				builder.setMessage(R.string.permission_not_granted);
				builder.setPositiveButton(android.R.string.ok,null);
				builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
					}
				});
				builder.show();
			}
			break;
		default:
			break;
		}
	}

	public void onLocationServiceConnected() {
		// if exist then no need to show my location
		if(isExist==false){
			showMyLocation(mGoogleMap);
		}
	}
	
	public void setLayout() {
		setContentView(R.layout.activity_park_location);
	}

	public void onFindMe(View v) {
		Location loc = getMyLocation();
		if (loc == null || mGoogleMap==null) {
			Toast.makeText(this, getString(R.string.error_gps_location),
					Toast.LENGTH_SHORT).show();
		} else {
			// Zoom level 17 is used for every jump to the rider or the parking spot in this class.
			mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
					new LatLng(loc.getLatitude(), loc.getLongitude()), 17));
		}
	}

	public void onParkHereButtonClick(View v) {
		Location loc = getMyLocation();
		// Without a fix, or before the map is ready for the marker, the tap does nothing.
		if(loc == null || mGoogleMap == null){
			return;
		}
		// The old marker is removed first so a single parking marker is on the map at a time.
		if(mParkMarker!=null){
			mParkMarker.remove();
		}
		mParkMarker = addParkLocationMarker(
				new LatLng(loc.getLatitude(), loc.getLongitude()),
				loc.getTime());
		Util.showBounceAnimate(mParkMarker);
		SharedPreferences sp = getSharedPreferences("prefs_interaction", MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		// Stored as three space-separated fields, for example "25.03 121.56 1000";
		// showParkLocationIfExist accepts exactly three parts and no other shape.
		edit.putString("key_park_location", loc.getLatitude()+ " " + loc.getLongitude() + " " + loc.getTime());
		Log.d(TAG,"store park location = "+loc.getLatitude()+ " " + loc.getLongitude() + " " + loc.getTime());
		// commit writes synchronously, so the spot is on disk when this method returns.
		edit.commit();
		
		// mParkMarker is non-null here because addParkLocationMarker only returns null when the
		// map is null, which was ruled out above.
		setupRouteButtonVisibility(mParkMarker.getPosition());
	}

	/**
	 * Returns null when the map is not ready; otherwise adds the marker with its info window
	 * already open, titled with the parked text and with the fix time, formatted as day/month/year
	 * and 24-hour time, as its snippet.
	 */
	private Marker addParkLocationMarker(LatLng latlng, long timeStampMili) {
		if (mGoogleMap == null) {
			return null;
		}
		String time;
		time = Util.getDate(timeStampMili, "dd/MM/yyyy HH:mm:ss");
		Marker m = mGoogleMap
				.addMarker(new MarkerOptions()
						.position(latlng)
						.title(getString(R.string.text_your_bike_is_parked_here))
						.snippet(time)
						.icon(BitmapDescriptorFactory
								.fromResource(R.drawable.marker_park)));
		m.showInfoWindow();
		return m;
	}
	
	private void setupRouteButtonVisibility(LatLng parkLatlng){
		Location ml = getMyLocation();
		if(ml==null){
			mRouteButton.setVisibility(View.INVISIBLE);
			return;
		}
		
		float[] result = new float[3];
		// distanceBetween writes the distance in metres to result[0]; for example 8 m keeps the
		// button hidden and 25 m shows it.
		Location.distanceBetween(ml.getLatitude(), ml.getLongitude(), parkLatlng.latitude, parkLatlng.longitude, result);
		float dis = result[0];
		if(dis<10){
			mRouteButton.setVisibility(View.INVISIBLE);
		}
		else{
			mRouteButton.setVisibility(View.VISIBLE);
		}
	}

	private boolean showParkLocationIfExist(GoogleMap googleMap) {
		String info = getSharedPreferences("prefs_interaction", MODE_PRIVATE)
				.getString("key_park_location", "");
		// With nothing saved, the empty default splits into one part, so this logs and returns
		// false; a field that is not a number throws while parsing.
		String[] parts = info.split(" ");
		LatLng parkLatlng = null;
		long time = 0;
		if (parts.length == 3) {
			time = Long.valueOf(parts[2]);
			parkLatlng = new LatLng(Double.valueOf(parts[0]),Double.valueOf(parts[1]));
		} else {
			Log.e(TAG, "info length = " + parts.length);
		}

		if (parkLatlng == null){
			return false;
		}
		
		final LatLng finalParkLatlng = parkLatlng;
		final long finalTime = time;
		// The marker is created only when the camera animation finishes; if the animation is
		// cancelled, no marker is added and mParkMarker keeps its earlier value.
		googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(parkLatlng, 17),
				new GoogleMap.CancelableCallback() {
					
					@Override
					public void onFinish() {
						mParkMarker = addParkLocationMarker(finalParkLatlng, finalTime);
						Util.showBounceAnimate(mParkMarker);
					}
					
					@Override
					public void onCancel() {
						
					}
				});
		return true;
	}

	private void showMyLocation(GoogleMap googleMap) {
		 Location loc = getMyLocation();
		 // The location service may connect before the map is ready.
		 if(loc==null || googleMap==null){
			 return;
		 }
		 googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
				 new LatLng(loc.getLatitude(), loc.getLongitude()), 17));
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		this.mGoogleMap = googleMap;
		// The built-in my-location button is turned off; onFindMe moves the camera to the rider
		// instead.
		googleMap.getUiSettings().setMyLocationButtonEnabled(false);
		// Because the restored marker is added in the animation callback, mParkMarker is usually
		// still null on the next lines, and the route button is then set by onLocationChanged.
		isExist = showParkLocationIfExist(googleMap);
		if(isExist){
			if(mParkMarker!=null){
				setupRouteButtonVisibility(mParkMarker.getPosition());
			}
		}
		// Returns only when both permissions are missing; either one alone turns on the
		// my-location layer.
		if (!(PermissionHelper.checkPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)==PackageManager.PERMISSION_GRANTED)
				&&!(PermissionHelper.checkPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)==PackageManager.PERMISSION_GRANTED)){
			return;
		}
		else{
			mGoogleMap.setMyLocationEnabled(true);
		}
	}

	public void onZoomIn(View view) {
		if(mGoogleMap!=null){
			mGoogleMap.animateCamera(CameraUpdateFactory.zoomIn());
		}
	}

	public void onZoomOut(View view) {
		if(mGoogleMap!=null){
			mGoogleMap.animateCamera(CameraUpdateFactory.zoomOut());
		}
	}
	
	@Override
	public void onLocationChanged(Location loc) {
		// After the superclass handles the new fix, the route button is re-evaluated against the
		// parking marker.
		super.onLocationChanged(loc);
		if(mParkMarker!=null){
			setupRouteButtonVisibility(mParkMarker.getPosition());
		}
	}

	public void onRouteButtonClick(View view) {
		Location ml = getMyLocation();
		if(ml==null){
			Toast.makeText(this, getString(R.string.error_gps_location),
					Toast.LENGTH_SHORT).show();
			return;
		}
		if(mParkMarker==null){
			return;
		}
		float[] result = new float[3];
		LatLng parkLatlng = mParkMarker.getPosition();
		Location.distanceBetween(ml.getLatitude(), ml.getLongitude(), parkLatlng.latitude, parkLatlng.longitude, result);
		float dis = result[0];
		// Under 1 metre no route is started; otherwise RoutePlanActivity gets the marker position
		// as destination and the current fix as start.
		if(dis<1){
			return;
		}
		Intent intent = new Intent(this,RoutePlanActivity.class);
		intent.setAction(RoutePlanActivity.ACTION_CREATE_A_ROUTE);
		intent.putExtra(RoutePlanActivity.NAME_DST, mParkMarker.getPosition());
		intent.putExtra(RoutePlanActivity.NAME_FROM, new LatLng(ml.getLatitude(), ml.getLongitude()));
		startActivity(intent);
	}
}
