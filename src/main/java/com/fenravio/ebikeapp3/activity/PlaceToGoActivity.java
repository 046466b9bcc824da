/*
 * Hosts a list of nearby place types and a list of saved haunt entries as fragments that call back
 * into this activity. Picking a place type opens a geo: query around the current fix in an
 * external maps app and stores the chosen index in default preferences; when started with
 * ACTION_FIND_NEARBY_PLACE, the same search runs once the location service connects. Selecting or
 * deleting a haunt first shows a YesNoDialogFragment carrying the haunt's position or bean;
 * confirmWith stores that payload in a field that onYes reads to route there through
 * RoutePlanActivity or to remove the haunt from the list and the database. New haunts come back
 * from AddHauntActivity and are appended to the haunt fragment's list.
 */
package com.fenravio.ebikeapp3.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.fenravio.ebikeapp3.App;
import com.fenravio.ebikeapp3.R;
import com.fenravio.ebikeapp3.db.bean.Bean;
import com.fenravio.ebikeapp3.db.bean.HauntBean;
import com.fenravio.ebikeapp3.db.handler.HauntDbHandler;
import com.fenravio.ebikeapp3.fragment.HauntFragment;
import com.fenravio.ebikeapp3.fragment.NearbyFragment;
import com.fenravio.ebikeapp3.fragment.dialog.YesNoDialogFragment;
import com.google.android.gms.maps.model.LatLng;

public class PlaceToGoActivity extends LocationActivity implements
		YesNoDialogFragment.WithDataYesNoDialogCallBacker,NearbyFragment.OnNearbyPlaceTypeSelectedListener,HauntFragment.HauntFragmentCallbacker{
	private static final int REQUEST_ADD_HAUNT = 0;
	private static final int REQUEST_HAUNT_SELECT = 1;
	private static final int REQUEST_HAUNT_DELETE = 2;
	public static final String NAME_PLACE_TYPE_INDEX = "npti";
	public static final String TAG = "PlaceToGoActivity";
	public static final String ACTION_FIND_NEARBY_PLACE = "action_find_nearby_place";
	public static final String KEY_PLACE_TYPE_SELECTED_LAST_TIME = "kptslt";
	
	/**
	 * Set from the launch action and cleared after the first search, so later reconnections of the
	 * location service do not open the maps app again.
	 */
	private boolean isFromActionFindNearbyPlace;
	private HauntBean mDeleteBean;
	private LatLng mHauntDst;
	private YesNoDialogFragment mDialog;
	
	public PlaceToGoActivity(){
		isFromActionFindNearbyPlace = false;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_place_to_go);
		
		Intent intent = getIntent();
		String action = intent.getAction();
		if(action!=null){
			if(action.equals(ACTION_FIND_NEARBY_PLACE)){
				isFromActionFindNearbyPlace = true;
			}
		}
		
	}
	
	private void showNearbyPlacesBy(int index) {
	    try{
	    	Location loc = getMyLocation();
			if(loc==null){
				Toast.makeText(this,R.string.error_gps_location, Toast.LENGTH_SHORT).show();
			}
			else{
				if(index<App.sPlaceTypesInEnglish.length){
					// For example a fix at 25.0, 121.5 gives "geo:25.0,121.5?q=" followed by the
					// English place type stored at that index.
					Uri uri = Uri.parse("geo:"+loc.getLatitude()+","+loc.getLongitude()+"?q="+App.sPlaceTypesInEnglish[index]);
					Intent intent = new Intent(
							Intent.ACTION_VIEW, 
							uri);
					// Pinning the package means startActivity throws ActivityNotFoundException
					// when that app is absent, which the catch below turns into a toast.
					intent.setPackage("com.google.android.apps.maps");
					startActivity(intent);
				}
			}
	    }
	    catch(ActivityNotFoundException e){
	    	Toast.makeText(this, R.string.no_install_gmap, Toast.LENGTH_SHORT).show();
	    }
	}
	
	public void onAddHauntButtonClick(View v){
		goToAddHaunt();
	}

	private void goToAddHaunt() {
		Intent intent = new Intent(this,AddHauntActivity.class);
		startActivityForResult(intent, REQUEST_ADD_HAUNT);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode==REQUEST_ADD_HAUNT){
			if(resultCode==RESULT_OK){
				// The result bean is read only for RESULT_OK and is taken from the NAME_ADD_HAUNT
				// parcelable extra.
				Bean hb = (Bean) data.getParcelableExtra(AddHauntActivity.NAME_ADD_HAUNT);
				HauntFragment hauntFragment = (HauntFragment)getSupportFragmentManager().findFragmentById(R.id.fragment_haunt);
				hauntFragment.addHauntToList(hb);
			}
		}
	}

	public void onLocationServiceConnected() {
		if(isFromActionFindNearbyPlace){
			Intent intent = getIntent();
			// Without the extra the first place type, index 0, is searched.
			int placeTypeIndex = intent.getIntExtra(NAME_PLACE_TYPE_INDEX, 0);
			showNearbyPlacesBy(placeTypeIndex);
			isFromActionFindNearbyPlace = false;
		}
	}

	@Override
	public void onYes(int requestCode) {
		Log.d(TAG,"onYes");
		switch (requestCode) {
		case REQUEST_HAUNT_DELETE:
			deleteAHaunt();
			break;
		case REQUEST_HAUNT_SELECT:
			routeToHaunt();
		default:
			break;
		}
	}

	private void routeToHaunt() {
		// Does nothing until confirmWith has stored a destination, and also without a current fix.
		if(mHauntDst==null){
			return;
		}
		Location loc = getMyLocation();
		if(loc==null){
			return;
		}
		else{
			Intent intent = new Intent(this,RoutePlanActivity.class);
			intent.setAction(RoutePlanActivity.ACTION_CREATE_A_ROUTE);
			intent.putExtra(RoutePlanActivity.NAME_DST, mHauntDst);
			intent.putExtra(RoutePlanActivity.NAME_FROM, new LatLng(loc.getLatitude(), loc.getLongitude()));
			startActivity(intent);
		}
	}

	@Override
	public void onNo(int requestCode) {
		Log.d(TAG,"onNo");
	}

	@Override
	public void confirmWith(int requestCode, Parcelable param) {
		switch (requestCode) {
		case REQUEST_HAUNT_DELETE:
			// The casts match the payloads given to the dialog: a HauntBean for delete and a
			// LatLng for select; any other type would throw ClassCastException.
			mDeleteBean = (HauntBean) param;
			break;
		case REQUEST_HAUNT_SELECT:
			mHauntDst = (LatLng) param;
		default:
			break;
		}
	}

	@Override
	public void onNearbyPlaceTypeSelected(int position) {
		showNearbyPlacesBy(position);
		actionWhenNearbyPlaceTypeSelected(position);
		
	}

	private void actionWhenNearbyPlaceTypeSelected(int position) {
		storeTheType(position);
	}

	private void storeTheType(int position) {
		// The last chosen index is kept under KEY_PLACE_TYPE_SELECTED_LAST_TIME in the default
		// preferences, written synchronously by commit.
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
		editor.putInt(KEY_PLACE_TYPE_SELECTED_LAST_TIME, position);
		editor.commit();
	}

	@Override
	public void onHauntSelected(HauntBean hb) {
		// The request code travels with the dialog so onYes and confirmWith can tell selection
		// from deletion.
		mDialog = YesNoDialogFragment.createInstance(getString(R.string.dialog_create_a_route),
				REQUEST_HAUNT_SELECT, hb.getLatlng());
		mDialog.show(getSupportFragmentManager(), "rqst_haunt_selete");
	}

	@Override
	public void onHeaderOfHauntListSelected() {
		goToAddHaunt();
	}

	@Override
	public void onHauntDeleteButtonClick(HauntBean hb) {
		mDialog = YesNoDialogFragment.createInstance(getString(R.string.delete_a_favorite_point),REQUEST_HAUNT_DELETE, hb);
		mDialog.show(getSupportFragmentManager(), "rqst_haunt_delete");
	}
	
	private void deleteAHaunt(){
		// Does nothing until confirmWith has stored a bean to delete.
		if(mDeleteBean==null){
			return;
		}
		HauntFragment hauntFragment = (HauntFragment)getSupportFragmentManager().findFragmentById(R.id.fragment_haunt);
		// The entry is removed from the fragment's list first, then its row is deleted by id from
		// the database.
		hauntFragment.removeHauntToList(mDeleteBean);
		new HauntDbHandler(this).delete(mDeleteBean.getId());
	}
}
