/*
 * Lets the user choose a spot on a map, either by tapping it or by jumping to the current location
 * fix, and shows one marker there. Tapping the marker's info window opens a text dialog for a
 * name. Confirming the name inserts a HauntBean with that name and the marker's position through
 * HauntDbHandler, sets the returned row id on it, and returns it as the NAME_ADD_HAUNT extra with
 * RESULT_OK. The map arrives later through onMapReady, so mGoogleMap is null until then.
 */
package com.fenravio.ebikeapp3.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.fenravio.ebikeapp3.R;
import com.fenravio.ebikeapp3.db.bean.HauntBean;
import com.fenravio.ebikeapp3.db.handler.HauntDbHandler;
import com.fenravio.ebikeapp3.fragment.dialog.InputTextDialogFragment;
import com.fenravio.ebikeapp3.module.util.Util;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class AddHauntActivity extends LocationActivity implements
	OnMapReadyCallback,
	GoogleMap.OnMapClickListener,
	GoogleMap.OnInfoWindowClickListener,
	InputTextDialogFragment.InputTextDialogCallbacker {
	
	/**
	 * Intent extra key under which the saved HauntBean is returned to the caller.
	 */
	public static final String NAME_ADD_HAUNT = "nameaddhuant";

	private static final String TAG = "LeaveTheBikeActivity";

	/**
	 * Argument key in the name dialog's bundle that holds the tapped marker's LatLng.
	 */
	private static final String KEY_HAUNT_POSITION = "hauntposition";

	/**
	 * The single marker on screen; each new pick removes it before a new one is added.
	 */
	private Marker mHauntMarker;

	private GoogleMap mGoogleMap;

	private DialogFragment mDialog;

	/**
	 * The info window is opened at once so the user sees the prompt to tap it without first
	 * tapping the marker.
	 */
	private Marker addHauntMarker(LatLng latLng) {
		Marker marker = mGoogleMap.addMarker(new MarkerOptions().position(latLng)
				.title(getString(R.string.text_add_haunt_marker)));
		marker.showInfoWindow();
		return marker;
	}

	/**
	 * Retaining is set only on first creation, because after a recreation the retained fragment is
	 * already in place. getMapAsync calls onMapReady once the map exists.
	 */
	private void initMapFragment(Bundle savedStateInstance) {
		SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
		if(savedStateInstance == null) {
			mapFragment.setRetainInstance(true);
		}
		mapFragment.getMapAsync(this);
	}

	/**
	 * The old marker is removed right away, but the new one is added only when the camera
	 * animation finishes. If the animation is cancelled, for example by another tap, onCancel does
	 * nothing and no marker is added for this position.
	 */
	private void moveToAndAddHauntMarker(final LatLng latLng) {
		if(mHauntMarker != null){
			mHauntMarker.remove();
		}
		
		// Zoom level 17 is used for every pick.
		CameraUpdate cameraPos = CameraUpdateFactory.newLatLngZoom(latLng, 17);
		mGoogleMap.animateCamera(cameraPos, new GoogleMap.CancelableCallback(){

			@Override
			public void onCancel() {}

			@Override
			public void onFinish() {
				mHauntMarker = addHauntMarker(latLng);
				
				Util.showBounceAnimate(mHauntMarker);
			}

		});
	}

	/**
	 * Used both by the find-me button and when the location service connects.
	 */
	private void moveToMyLocationAndAddHauntMarker() {
		Location myLocation = getMyLocation();

		// Null when there is no fix yet, or the map is not ready; the user gets a toast and no marker.
		if(myLocation == null || mGoogleMap == null){
			Toast.makeText(this, getString(R.string.error_gps_location), Toast.LENGTH_SHORT).show();
		}else{
			LatLng myLl = new LatLng(myLocation.getLatitude(), myLocation.getLongitude());
			moveToAndAddHauntMarker(myLl);
		}
	}

	@Override
	public void onCancelButtonClick(int id) {
	}

	/**
	 * onMapReady makes the same permission check. Whichever of the two runs after both the map and
	 * a permission are available turns on the my-location layer.
	 */
	@Override
	public void onCheckedLocationPermission() {
		super.onCheckedLocationPermission();
		if(mGoogleMap != null){
			if(ContextCompat.checkSelfPermission(this, Manifest.permission.
					ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
					ContextCompat.checkSelfPermission(this, Manifest.permission.
							ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				return;
			}
			// Needs either fine or coarse permission; the check above returns when neither is
			// granted.
			mGoogleMap.setMyLocationEnabled(true);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayout();
		initMapFragment(savedInstanceState);
		// A name dialog left open when the activity was recreated comes back with the fragment manager.
		mDialog = (DialogFragment) getSupportFragmentManager().findFragmentByTag("dialog_set_bike_owner_name");
		Toast.makeText(this, getString(R.string.add_haunt_tip), Toast.LENGTH_LONG).show();
	}

	public void onFindMe(View view) {
		moveToMyLocationAndAddHauntMarker();
	}

	public void onFindPlaceButtonClick(View view) {
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
		// Request code 0 comes back as id in onOkButtonClick and onCancelButtonClick.
		mDialog = InputTextDialogFragment.createInputTextDialogFragment(
				0, getString(R.string.dialog_text_add_haunt_name)
				, getString(R.string.dialog_hint_haunt_name));
		// The marker's position goes with the dialog, so it outlives a recreation of the activity.
		mDialog.getArguments().putParcelable(KEY_HAUNT_POSITION, marker.getPosition());
		mDialog.show(getSupportFragmentManager(), "dialog_set_bike_owner_name");
	}

	/**
	 * Centres on the current fix as soon as the location service connects. If the map is not ready
	 * yet, the user gets the error toast instead.
	 */
	public void onLocationServiceConnected() {
		moveToMyLocationAndAddHauntMarker();
	}

	@Override
	public void onMapClick(LatLng position) {
		// Any tap on the map moves the single marker to the tapped position.
		moveToAndAddHauntMarker(position);
	}

	@Override
	public void onMapReady(final GoogleMap googleMap) {
		mGoogleMap = googleMap;
		mGoogleMap.setOnMapClickListener(this);
		mGoogleMap.setOnInfoWindowClickListener(this);

		// The built-in my-location button is hidden; onFindMe moves to the fix and places a marker
		// instead.
		mGoogleMap.getUiSettings().setMyLocationButtonEnabled(false);

		if(ContextCompat.checkSelfPermission(this, Manifest.permission.
				ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
				ContextCompat.checkSelfPermission(this, Manifest.permission.
						ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			return;
		}
		mGoogleMap.setMyLocationEnabled(true);
	}

	@Override
	public void onOkButtonClick(int id, String text) {
		Log.d(TAG, "onOkButtonClick text = " + text);

		// The dialog is only opened from a marker's info window, and carries that marker's
		// position.
		LatLng position = mDialog.getArguments().getParcelable(KEY_HAUNT_POSITION);
		// The id argument is not used; the position always comes from the dialog's arguments.
		double lat = position.latitude;
		double lng = position.longitude;

		HauntBean bean = new HauntBean();
		bean.setName(text);
		bean.setLatlng(new LatLng(lat, lng));

		HauntDbHandler handler  = new HauntDbHandler(this);
		// insert returns the new row id, which is set on the bean so the caller gets a bean that
		// matches its row.
		bean.setId(handler.insert(bean));

		// The dialog is dismissed before finish so it is not restored with a recreated activity.
		mDialog.dismiss();
		
		Intent returnIntent = new Intent();
		returnIntent.putExtra(NAME_ADD_HAUNT, bean);
		this.setResult(Activity.RESULT_OK, returnIntent);
		finish();
	}

	@Override
	public void onStart() {
		super.onStart();

	}

	/**
	 * With no map yet, mGoogleMap is null and the resulting exception is caught here and turned
	 * into a toast; onZoomOut does the same.
	 */
	public void onZoomIn(View view) {
		try {
			mGoogleMap.animateCamera(CameraUpdateFactory.zoomIn());
		} catch(Exception e) {
			Toast.makeText(this, "map is not initialized, pleas try again later",
					Toast.LENGTH_SHORT).show();
		}
	}

	public void onZoomOut(View view) {
		try {
			mGoogleMap.animateCamera(CameraUpdateFactory.zoomOut());
		} catch(Exception e) {
			Toast.makeText(this, "map is not initialized, pleas try again later",
					Toast.LENGTH_SHORT).show();
		}

	}

	public void setLayout(){
		this.setContentView(R.layout.activity_add_haunt);
	}

}
