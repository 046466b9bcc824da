/*
 * Base activity that gets the device location for its subclasses. onStart connects GoogleApiClient
 * when Play services is available, and onConnected then checks the location settings. When the
 * settings are fine, or the user fixes them and onActivityResult reports OK, location permissions
 * are checked and, if needed, requested after an explanatory dialog. Once permission is granted,
 * requestLocation fetches the last known fix and subscribes to periodic updates. Each fix is kept
 * in the static sLastLocation, shared by all instances, and updates also go to BulletinBoard.
 * onStop disconnects the client and removes the update callback.
 */
package com.fenravio.ebikeapp3.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.fenravio.ebikeapp3.R;
import com.fenravio.ebikeapp3.bulletinboard.BulletinBoard;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import app.permission.PermissionHelper;

public class LocationActivity extends BaseActivity
	implements GoogleApiClient.ConnectionCallbacks,GoogleApiClient.OnConnectionFailedListener{
	
	private static final String TAG = "MainLocationActivity";
	/**
	 * Matched in onRequestPermissionsResult to pick out this class's permission request.
	 */
	public static final int REQUEST_PERMISSION_COARSE_FINE_READ_EX_LOCATION = 11;
	/**
	 * Request code of the Play services error dialog and of connection-failure resolution; both
	 * results are handled in onActivityResult.
	 */
	private static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;
	/**
	 * Request code of the settings-resolution dialog, handled in onActivityResult.
	 */
	private static final int REQUEST_CHECK_SETTINGS = 99;
	
	private GoogleApiClient mGoogleApiClient; 
	/**
	 * Static, so every LocationActivity instance sees the same fix; null until the first non-null
	 * location arrives.
	 */
	private static Location sLastLocation;
	private LocationRequest locationRequest;
	/**
	 * Kept so onStop can unregister this exact callback; null until requestLocation has run.
	 */
	private LocationCallback mLocationCallback;

	
	/**
	 * Needs locationRequest from onCreate. On success the permission check follows; a resolvable
	 * failure opens the system dialog, whose result comes back as REQUEST_CHECK_SETTINGS; any
	 * other failure stops the chain silently.
	 */
	private void checkLocationSettings() {
		LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
				.addLocationRequest(locationRequest);
		SettingsClient client = LocationServices.getSettingsClient(this);
		Task<LocationSettingsResponse> task = client.checkLocationSettings(builder.build());
		task.addOnSuccessListener(new OnSuccessListener<LocationSettingsResponse>() {
			@Override
			public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
				onLocationSettingsConfirmOK();
			}
		});

		// Passing the activity scopes this listener to its lifecycle, so it is removed when the
		// activity stops.
		task.addOnFailureListener(this,new OnFailureListener() {
			@Override
			public void onFailure(Exception e) {
				if (e instanceof ResolvableApiException) {
					try {
						ResolvableApiException resolvableApiException = (ResolvableApiException) e;
						resolvableApiException.startResolutionForResult(LocationActivity.this, REQUEST_CHECK_SETTINGS);
					} catch (IntentSender.SendIntentException e1) {
					}
				}
			}
		});
	}


	/**
	 * On failure the Play services error dialog is wrapped in ErrorDialogFragment so the fragment
	 * manager handles it; returning false makes onStart skip connecting.
	 */
	private boolean isGooglePlayServicesAvailable() {
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		if(ConnectionResult.SUCCESS == resultCode){
			Log.d("Location Updates","Google Play services is available.");
			return true;
		}else{
			Dialog errorDialog = 
					GooglePlayServicesUtil.getErrorDialog(resultCode, this, CONNECTION_FAILURE_RESOLUTION_REQUEST);
			if(errorDialog != null){
				ErrorDialogFragment errorFragment = new ErrorDialogFragment();

				errorFragment.setDialog(errorDialog);

				errorFragment.show(getSupportFragmentManager(),"Location Updates");
			}
			return false;
		}
	}

	/**
	 * Reached through onCheckedLocationPermission, which this class calls only after the
	 * permission check passes or the request result is granted.
	 */
	@SuppressLint("MissingPermission")
	private void requestLocation() {
		Log.d(TAG, "requestLocation");
		FusedLocationProviderClient client = LocationServices.getFusedLocationProviderClient(this);
		// onLocationServiceConnected runs after the last fix is handed on, even when that fix was
		// null, so sLastLocation may still be null there.
		client.getLastLocation().addOnSuccessListener(new OnSuccessListener<Location>() {
			@Override
			public void onSuccess(Location location) {
				onGetLastLocationSuccess(location);
				onLocationServiceConnected();
			}
		});

		// Callbacks run on the main looper, so onLocationChanged runs on the UI thread. onStop
		// removes them.
		mLocationCallback = new LocationCallback(){
			@Override
			public void onLocationAvailability(LocationAvailability locationAvailability) {
				Log.d(TAG, "onLocationAvailability LocationAvailability = "+locationAvailability);
				super.onLocationAvailability(locationAvailability);
			}

			@Override
			public void onLocationResult(LocationResult locationResult) {
				Log.d(TAG, "onLocationResult locationResult = "+locationResult);
				for (Location location : locationResult.getLocations()) {
					onLocationChanged(location);
				}
			}
		};
		// Updates are requested right after the last-location query starts, so either result may
		// arrive first.
		client.requestLocationUpdates(locationRequest, mLocationCallback, Looper.getMainLooper());

	}
	
	private void startToAutoConnectProgress(){
	}
	/**
	 * Both fine and coarse permission must be granted to go straight on; otherwise the permission
	 * request is sent when the explanation dialog is dismissed, by OK or any other way.
	 */
	public void checkLocationPermissionThenRequestLocation() {
		Log.d(TAG, "checkLocationPermission");
		if((PermissionHelper.checkPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
				== PackageManager.PERMISSION_GRANTED) &&
				(PermissionHelper.checkPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
				== PackageManager.PERMISSION_GRANTED)){
			onCheckedLocationPermission();
		} else {
			//if not agree
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.permission_location_require_title);
			builder.setMessage(R.string.weather_permission_location_require_msg);
			builder.setPositiveButton(android.R.string.ok, null);
			builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@SuppressLint("InlinedApi")
				@TargetApi(Build.VERSION_CODES.M)
				public void onDismiss(DialogInterface dialog) {
					String[] locationPermission = {Manifest.permission.ACCESS_COARSE_LOCATION,
							Manifest.permission.ACCESS_FINE_LOCATION};
					requestPermissions(locationPermission, REQUEST_PERMISSION_COARSE_FINE_READ_EX_LOCATION);
				}
			});
			builder.show();
		}
	}

	public LocationRequest createLocationRequest() {

		// Updates every 5000 ms, accepted as often as every 16 ms, with high-accuracy priority.
		LocationRequest request = LocationRequest.create();
		request.setInterval(5000);
		request.setFastestInterval(16);
		request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

		return request;
	}
	/**
	 * May return null before any fix, or a fix stored by another instance.
	 */
	public Location getMyLocation() {
		return sLastLocation;
	}
	
	
	@Override
	public void onActivityResult(
			int requestCode, int resultCode, Intent data){
		Log.d(TAG, "onActivityResult ");
	    // After a successful connection-failure resolution the client reconnects and, through the
	    // fall-through, the settings branch runs as well; any other result code shows the
	    // permission-not-granted toast.
	    switch(requestCode){
	    	case CONNECTION_FAILURE_RESOLUTION_REQUEST:
	    		if(RESULT_OK==resultCode){
	    			mGoogleApiClient.connect();
	    		}
	    		// fall through
	    	case REQUEST_CHECK_SETTINGS:
	    		if(resultCode == RESULT_OK) {
					onLocationSettingsConfirmOK();
				} else {
					String text = getString(R.string.permission_not_granted);
					Toast.makeText(this, text, Toast.LENGTH_LONG).show();
				}
	    		break;
	    	default: break;
	   }
	}
	/**
	 * Subclasses can override this; by default it starts requestLocation.
	 */
	public void onCheckedLocationPermission(){
		requestLocation();
	}

	/**
	 * A successful connection serves only as the trigger for the settings check.
	 */
	public void onConnected(Bundle dataBundle) {
		checkLocationSettings();
	}
	
	public void onConnectionFailed(ConnectionResult connectionResult) {
		if(connectionResult.hasResolution()){
			try{
				connectionResult.startResolutionForResult(this, CONNECTION_FAILURE_RESOLUTION_REQUEST);
			}catch(IntentSender.SendIntentException e){
				e.printStackTrace();
			}
		}else{
				Toast.makeText(getApplicationContext(), "Sorry. Location services not available to you", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Only the two known causes show a toast; any other cause returns before resID is used.
	 */
	public void onConnectionSuspended(int cause){
		int resID = 0;
		switch(cause){
			case CAUSE_SERVICE_DISCONNECTED:
				resID=R.string.cause_service_disconnected;
				break;
			case CAUSE_NETWORK_LOST:
				resID=R.string.cause_network_lost;
				break;
			default: return;
		}
		
		String text = getString(resID);
		Toast.makeText(this,text ,Toast.LENGTH_SHORT).show();
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Built before the client so checkLocationSettings and requestLocation have a request to
		// use.
		locationRequest = createLocationRequest();
        mGoogleApiClient = new GoogleApiClient.Builder(this)
				.addApi(LocationServices.API)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.build();
	}
	/**
	 * A null fix is ignored and the previous value is kept.
	 */
	public void onGetLastLocationSuccess(Location location) {
		if(location != null) {
			LocationActivity.sLastLocation = location;
		}
	}

	/**
	 * Runs once location is requested, after the last known fix has been handed on; subclasses
	 * start what needs the rider's location here.
	 */
	public void onLocationServiceConnected() {
	}

	public void onLocationChanged(Location location) {
		if(location != null){
			LocationActivity.sLastLocation = location;
			// Only streamed updates are posted to BulletinBoard; the last-known fix is not.
			BulletinBoard.getInstance().getMyLocation().setLocation(sLastLocation);
		}
	}
	public void onLocationSettingsConfirmOK() {
		this.checkLocationPermissionThenRequestLocation();
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Ignores other request codes and an empty grantResults, which comes from an interrupted
		// request.
		if((REQUEST_PERMISSION_COARSE_FINE_READ_EX_LOCATION !=requestCode) || 
				(0==grantResults.length))
			return;
		
		// grantResults[0] belongs to ACCESS_COARSE_LOCATION, the first entry in the requested
		// array.
		if(PackageManager.PERMISSION_GRANTED == grantResults[0]){
			onCheckedLocationPermission();
		}else{
			//if not agree
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.permission_function_limited);
			builder.setMessage(R.string.permission_not_granted);
			builder.setPositiveButton(android.R.string.ok, null);
			builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
				public void onDismiss(DialogInterface dialog) {
					return;
				}
			});
			builder.show();
		}
	}

	/**
	 * Connecting in onStart and disconnecting in onStop ties the client and its location updates
	 * to the visible lifetime.
	 */
	@Override
	public void onStart() {
		super.onStart();
        if(isGooglePlayServicesAvailable()){
        	mGoogleApiClient.connect();
        }
	}

	@Override
	public void onStop() {
		super.onStop();

		// Reconnecting in onStart restarts the whole chain, including the settings check and a new
		// callback.
		mGoogleApiClient.disconnect();
		// Null when requestLocation never ran, for example when permission was denied.
		if(mLocationCallback != null){
			LocationServices.getFusedLocationProviderClient(this).removeLocationUpdates(mLocationCallback);
		}
	}
	
	/*
	 * Dialog to show the error dialog
	 * */
	public static class ErrorDialogFragment extends DialogFragment{
		private Dialog mDialog = null;
		
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState){
			// Returns whatever setDialog supplied, so setDialog must be called before show.
			return mDialog;
		}
		
		public void setDialog(Dialog dialog){
			mDialog = dialog;
		}
	}
}
