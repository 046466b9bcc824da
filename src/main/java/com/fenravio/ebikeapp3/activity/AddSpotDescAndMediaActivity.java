/*
 * Saves a new spot for a travel record. The position comes from the NAME_My_LOC extra, the travel
 * id from NAME_TRAVEL_RECORD_ID, and name, note, rating and category from the parent's views.
 * onDone checks the write permission, which is needed below Android R, and then saveSpotProgress
 * shows a wait dialog. It inserts a SpotBean carrying the travel's distance so far and starts an
 * elevation lookup that later updates that row. If media changed, the spot is returned only after
 * onTempMediaSaveDone has stored the media; otherwise it is returned at once.
 */
package com.fenravio.ebikeapp3.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.fenravio.ebikeapp3.R;
import com.fenravio.ebikeapp3.db.bean.Bean;
import com.fenravio.ebikeapp3.db.bean.MediaBean;
import com.fenravio.ebikeapp3.db.bean.PathBean;
import com.fenravio.ebikeapp3.db.bean.PointBean;
import com.fenravio.ebikeapp3.db.bean.SpotBean;
import com.fenravio.ebikeapp3.db.handler.MediaDbHandler;
import com.fenravio.ebikeapp3.db.handler.PathDbHandler;
import com.fenravio.ebikeapp3.db.handler.PointDbHandler;
import com.fenravio.ebikeapp3.db.handler.SpotDbHandler;
import com.fenravio.ebikeapp3.db.handler.TravelRecordDbHandler;
import com.fenravio.ebikeapp3.fragment.dialog.PleaseWaitDialogController;
import com.fenravio.ebikeapp3.module.TempMedia;
import com.fenravio.ebikeapp3.module.util.DistanceAccumulator;
import com.fenravio.ebikeapp3.module.util.Util;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public class AddSpotDescAndMediaActivity extends SpotDescAndMediaActivity {

	public static final String TAG = "EditSpotActivity";

	/**
	 * Request code that links the permission request to its case in onRequestPermissionsResult.
	 */
	private static final int REQUEST_PERMISSION_WRITE = 14;

	/**
	 * Stays 0 when the intent has no travel id.
	 */
	private long mTravelId;

	/**
	 * Stays null when the intent carries no position, in which case onDone only shows a GPS error.
	 */
	private LatLng mLatLng;

	private PleaseWaitDialogController mPlzWaitDialogController;

	/**
	 * Set before the media step, because every path that finishes the activity returns this bean.
	 */
	private SpotBean mSavedSpotBean;

	public static final String NAME_SAVED_SPOT_BEAN  = "namesavespotbean";
	public static final String NAME_My_LOC = "myloc";

	/**
	 * Sums the length of every path of the travel. A stored length above 0 is used as it is,
	 * otherwise the length is worked out from the path's points. For example, stored lengths 1200
	 * and 0, with the second computed as 350, give 1550. Computed lengths are not written back, so
	 * they are worked out again on each save.
	 */
	private float calculateCumulativeDistance(long travelId) {
		PathDbHandler pathDbhandler = new PathDbHandler(this);

		List<Bean> pathBeanList = pathDbhandler.queryWhereTravelIdIs(travelId);
		float cumulativeDistance = 0;
		for(Bean bean : pathBeanList){
			PathBean pathBean = (PathBean) bean;
			float length;
			/*Compute length if needed*/
			if(pathBean.getLength() > 0){
				length = pathBean.getLength();
			}else{
				length = computePathLength(pathBean.getId());
			}
			cumulativeDistance += length;
		}
		return cumulativeDistance;
	}

	/**
	 * Returns true on Android R and later, or when the permission is held. Otherwise it shows an
	 * explanation whose dismissal requests the permission, and returns false so onDone stops. The
	 * save then resumes in onRequestPermissionsResult if the permission is granted.
	 */
	private boolean checkExternalWritePermissionIfNeed(){
		//check permission
	 if(Build.VERSION.SDK_INT < Build.VERSION_CODES.R &&
      ContextCompat.checkSelfPermission(this, Manifest.permission.
            WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setTitle(R.string.permission_write_require_title);
      builder.setMessage(R.string.permission_write_require_msg);
      builder.setPositiveButton(android.R.string.ok, null);
      builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
      @TargetApi(Build.VERSION_CODES.M)
      @Override
      public void onDismiss(DialogInterface dialog) {
        // ask for the write permission
        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
            REQUEST_PERMISSION_WRITE);
      }
     });
     builder.show();
     return false;
    }
    return true;
	}

	/**
	 * Points are fed to the accumulator in the order the query returns them, so that order decides
	 * the measured length.
	 */
	private float computePathLength(long pathId){
		PointDbHandler pointDbHandler = new PointDbHandler(this);
		List<Bean> pointBeanList = pointDbHandler.queryWherePathIdIs(pathId);
		DistanceAccumulator distanceCalculater = new DistanceAccumulator();
		for(Bean bean : pointBeanList){
			PointBean pointBean = (PointBean) bean;
			distanceCalculater.addPoint(pointBean.getLatlng());
		}
		return distanceCalculater.getResult();
	}

	/**
	 * Builds the spot from the form and the given position, stamps the current formatted time, and
	 * inserts it. It returns the bean with its new row id. Elevation is filled in later by
	 * QueryElevationTask.
	 */
	private SpotBean inserSpot(LatLng latLng) {

		SpotBean spotBean = new SpotBean();
		Log.d(TAG, "mIndexOfCategory = " + getIndexOfCategory());
		spotBean.setIndexOfCategory(getIndexOfCategory());
		spotBean.setLatlng(latLng);
		spotBean.setName(mPlaceName.getText().toString());
		spotBean.setNote(mNote.getText().toString());
		spotBean.setRatting(mRatingBar.getRating());
		spotBean.setTime(Util.createFormatTimeString());
		spotBean.setTravelRecordId(mTravelId);

		// The distance is captured at save time, so paths added later do not change it.
		float cumulativeDistance = calculateCumulativeDistance(mTravelId);
		spotBean.setCumulativeDistance(cumulativeDistance);

		Log.d(TAG, "inserSpot spotBean = " + spotBean);
		SpotDbHandler spotDbHandler = new SpotDbHandler(AddSpotDescAndMediaActivity.this);
		long spotId = spotDbHandler.insert(spotBean);
		spotBean.setId(spotId);

		return spotBean;
	}

	private void insertMediaBean(MediaBean mb){
		Log.d(TAG, "insertMediaBean mb = " + mb);
		MediaDbHandler mediaDbHandler = new MediaDbHandler(AddSpotDescAndMediaActivity.this);
		mediaDbHandler.insert(mb);
	}

	/**
	 * The spot row is already inserted here. Without mounted storage, a toast is shown and the spot
	 * is returned without its media.
	 */
	private void insetMedia(long spotId){
		// With media changes, saveTempMedia runs and the result is returned later from
		// onTempMediaSaveDone. Without them, the saved spot is returned right away.
		if(Util.isExternalStorageMounted()){
	  	 if(hasMediaFlagChange()){
		    saveTempMedia(spotId);
	  	 }else{
		    returnSavedSpotBean();
	  	 }
    }else{
   	 Toast.makeText(this, getString(R.string.toast_external_storge_not_mounted),
   			 Toast.LENGTH_SHORT).show();
   	 returnSavedSpotBean();
    }
	}

	/**
	 * Runs on the main thread after the lookup and writes the elevation into the already inserted
	 * row.
	 */
	private void onElevationTaskDone(SpotBean spotBean) {
		SpotDbHandler spoDbHandler = new SpotDbHandler(this);
		spoDbHandler.update(spotBean);
	}

	private void returnSavedSpotBean(){
		Intent returnIntent = new Intent();
		returnIntent.putExtra(NAME_SAVED_SPOT_BEAN, mSavedSpotBean);
		AddSpotDescAndMediaActivity.this.setResult(Activity.RESULT_OK, returnIntent);
		finish();
	}

	/**
	 * The spot must be inserted first, since its id is what the media are saved under.
	 */
	private void saveSpotProgress(LatLng latLng){
		mPlzWaitDialogController.showPleaseWaitDialogFragment();
		SpotBean spotBean = inserSpot(latLng);
		mSavedSpotBean = spotBean;
		insetMedia(spotBean.getId());
		tryToFetchElevationInto(spotBean);

	}

	/**
	 * Fetches the elevation for the spot's position over the network on a background thread and
	 * sets it on the same bean.
	 */
	public class QueryElevationTask extends AsyncTask<SpotBean, Void, SpotBean>{

		@Override
		public SpotBean doInBackground(SpotBean... params) {
			SpotBean spotBean = params[0];
			double elevation = Util.getElevationFromGoogleMaps(spotBean.getLatlng().longitude,
					spotBean.getLatlng().latitude);
			spotBean.setElevation(elevation);
			Log.d(TAG, "getElevationFromGoogleMaps");
			return spotBean;
		}

		@Override
		public void onPostExecute(SpotBean result) {
			onElevationTaskDone(result);
		}

	}

	private void trigElevationQueryTask(SpotBean spotBean){
		new QueryElevationTask().execute(spotBean);
	}

	/**
	 * When offline, only a toast is shown and the spot row keeps no elevation.
	 */
	private void tryToFetchElevationInto(SpotBean spotBean){
		if(Util.isOnline(this)){
			trigElevationQueryTask(spotBean);
		}else{
			final String errorMsg = "Unavailable to fetch elevation infomation through network";
			Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Sets the travel record's thumbnail name to this media's thumbnail file, so the media of the
	 * most recently saved spot become the travel's thumbnail.
	 */
	private void updateThumbnailNameToTravelRecord(TempMedia tempMedia){
		TravelRecordDbHandler tDbHandler = new TravelRecordDbHandler(this);
		String fileName = tempMedia.getSavedThumbnailFile().getName();
		tDbHandler.updateThumbnailName(fileName, mTravelId);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPlzWaitDialogController = new PleaseWaitDialogController(getSupportFragmentManager());
		Intent intent = getIntent();
		LatLng myLoc = intent.getParcelableExtra(NAME_My_LOC);
		if(myLoc != null){
			mLatLng = myLoc;
		}
		long travelId = intent.getLongExtra(NAME_TRAVEL_RECORD_ID, -1);
		if(travelId != -1){
			mTravelId = travelId;
		}
	}

	@Override
	public void onDone(View view){
		super.onDone(view);
		// The permission is checked before the position, so a missing permission is asked for even
		// when there is no position yet.
		if(!checkExternalWritePermissionIfNeed()){
      return ;
    }
		if(mLatLng != null) {
			saveSpotProgress(mLatLng);
		}else{
			Toast.makeText(this, R.string.error_gps_location, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onRequestPermissionsResult(int permCode, String[] perms, int[] grantResults) {
		super.onRequestPermissionsResult(permCode, perms, grantResults);
		switch (permCode) {
			case REQUEST_PERMISSION_WRITE:
			// An empty result array, as when the request is interrupted, counts as denied.
			boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
				if (granted) {
					Log.d(TAG, "write permission granted");
					// The save resumes here only with a known position; on denial nothing is saved
					// and only a notice is shown.
					if(mLatLng != null){
						saveSpotProgress(mLatLng);
					}
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle(R.string.permission_function_limited);
					builder.setMessage(R.string.permission_not_granted);
					builder.setPositiveButton(android.R.string.ok, null);
					builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
			            @Override
			            public void onDismiss(DialogInterface dialog) {}
			        });
					builder.show();
				}
			break;
		}
	}


	@Override
	public void onTempMediaSaveDone(TempMedia tempMedia) {
		super.onTempMediaSaveDone(tempMedia);
		MediaBean mediaBean = MediaBean.createMediaBeanFromTempMedia(tempMedia);
		insertMediaBean(mediaBean);
		updateThumbnailNameToTravelRecord(tempMedia);
		returnSavedSpotBean();
		mPlzWaitDialogController.dismissPleaseWaitDialogFragment();
	}
}
