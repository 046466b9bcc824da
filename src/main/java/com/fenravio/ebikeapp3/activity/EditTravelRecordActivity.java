/*
 * Lets the user rename a travel record, choose which photo serves as its thumbnail, or delete it.
 * onCreate reads the record from the launching intent and collects the thumbnail names of media
 * attached to each spot of that travel. It then shows the record's current thumbnail and sets
 * mIndex to that photo's position in the list. The left and right buttons move mIndex within the
 * list and render the chosen file. Save writes the name and the photo at mIndex back to the
 * database, and delete asks for confirmation in a yes/no dialog whose onYes removes the record.
 */
package com.fenravio.ebikeapp3.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.fenravio.ebikeapp3.R;
import com.fenravio.ebikeapp3.db.bean.Bean;
import com.fenravio.ebikeapp3.db.bean.MediaBean;
import com.fenravio.ebikeapp3.db.bean.TravelRecordBean;
import com.fenravio.ebikeapp3.db.handler.MediaDbHandler;
import com.fenravio.ebikeapp3.db.handler.SpotDbHandler;
import com.fenravio.ebikeapp3.db.handler.TravelRecordDbHandler;
import com.fenravio.ebikeapp3.fragment.dialog.YesNoDialogFragment;
import com.fenravio.ebikeapp3.module.TravelRecordDeleter;
import com.fenravio.ebikeapp3.task.PhotoRenderTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class EditTravelRecordActivity extends FragmentActivity
    implements YesNoDialogFragment.YesNoDialogCallbacker {
	
	
	private static final String TAG = "EditTravelRecord";
	/**
	 * Intent extra key under which the caller must put a Parcelable TravelRecordBean; onCreate
	 * dereferences the result without a null check.
	 */
	public static final String NAME_TRAVEL_BEAN = "nametravelbean"; 
	private static final int DIALIG_DELETE_RECORD = 1;
	
	private TravelRecordBean mTravelBean;
	private EditText mTravelName;
	private ImageView mPhoto;
	/**
	 * Starts empty, so browsing and saving a thumbnail do nothing when no names are loaded.
	 */
	private List<String> mPhotoFileNames = new ArrayList<String>();
	/**
	 * Position in mPhotoFileNames of the photo on screen; stays 0 when the record's thumbnail is
	 * not found in the list.
	 */
	private int mIndex;
	

	/**
	 * Goes from travel to spots to media to thumbnail names; a null at any step passes through, so
	 * a travelId of -1 yields null.
	 */
	private List<String> extractThumbnailNames(long travelId) {
		List<Bean> spotBeans = querySpotHotBy(travelId);
		List<Bean> mediaBeans = queryMediaBeansFrom(spotBeans);
		return getThumbnailNamesFrom(mediaBeans);
	}

	/**
	 * Every Bean is cast to MediaBean; media with no thumbnail name are skipped, and null is
	 * returned only for null input.
	 */
	private List<String> getThumbnailNamesFrom(List<Bean> mediaBeans) {
		List<String> thumbnailNames = null;
		
		if(mediaBeans !=null){
			thumbnailNames = new ArrayList<String>();
			for(Bean b : mediaBeans) {
				MediaBean mediaBean = (MediaBean) b;
				String thumbnailName = mediaBean.getThumbnailFileName();
				if(thumbnailName!=null) {
					thumbnailNames.add(thumbnailName);
				}
			}
		}
		
		return thumbnailNames;
	}

	
	/**
	 * Scans the whole list without stopping, so the last match wins: ["a","b","a"] with "a" sets
	 * mIndex to 2; no match leaves mIndex unchanged.
	 */
	private void initIndex(String thumbnailName) {
		int i = 0;
		while (i<mPhotoFileNames.size()) {
			if (mPhotoFileNames.get(i).equals(thumbnailName))
				mIndex = i;
			i++;
		}
	}
	
	
	private void initViews() {
		mPhoto = (ImageView) findViewById(R.id.aetr_photo);
		mTravelName = (EditText) findViewById(R.id.aetr_edit_name);
	}

	private List<Bean> queryMediaBeanBy(long spotId) {
		MediaDbHandler mediaDbHandler = new MediaDbHandler(this);
		return mediaDbHandler.queryWhereSpotIdIs(spotId);
	}

	/**
	 * Keeps media in spot order and skips a spot whose query returns null; null input is logged
	 * and returns null.
	 */
	private List<Bean> queryMediaBeansFrom(List<Bean> spotBeans) {
		List<Bean> allMediaBeans = null;
		
		if(spotBeans != null) {
			allMediaBeans = new ArrayList<Bean>();
			for(Bean spotBean : spotBeans){
				List<Bean> mediaBeans = queryMediaBeanBy(spotBean.getId());
				if(mediaBeans !=null){
					allMediaBeans.addAll(mediaBeans);
				}
			}
		}else {
			Log.e(TAG,"spotbean is null");
		}
		
		return allMediaBeans;
	}

	private List<Bean> querySpotHotBy(long travelId) {
		List<Bean> spotBeans = null;
		
		// -1 means no travel id, and no database query is made.
		if(travelId != -1){
			SpotDbHandler spotDbHandler = new SpotDbHandler(this);
			spotBeans = spotDbHandler.queryByTravelId(travelId);
		}
		
		return spotBeans;
	}

	private void showCurrentTravelName(String travelName) {
		mTravelName.setText(travelName);
	}

	/**
	 * Files are resolved against the app's external Pictures directory and drawn into mPhoto at
	 * the dimen-defined size by PhotoRenderTask.
	 */
	private void showPhoto(String fileName) {
		File dir = this.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		float width = getResources().getDimension(R.dimen.aetr_photo_width);
		float height = getResources().getDimension(R.dimen.aetr_photo_height);
		Log.d(TAG,"show photo width = "+width +" height = "+height);
		new PhotoRenderTask(mPhoto,dir,width,height,0).execute(fileName);
	}

	private TravelRecordBean tryToRetrieveTravelRecordBean() {
		Intent intent = getIntent();
		return intent.getParcelableExtra(NAME_TRAVEL_BEAN);
	}

	private void updateTravelName(String newTravelName) {
		TravelRecordDbHandler travelRecordDbHandler = new TravelRecordDbHandler(this);
		travelRecordDbHandler.updateTravellName(newTravelName,mTravelBean.getId());
	}

	private void updateTravelRecordsThumbnailName() {
		
		 
		TravelRecordDbHandler travelRecordDbHandler = new TravelRecordDbHandler(this);
		// With no loaded names the stored thumbnail stays as it was, and get(mIndex) is never
		// called on an empty list.
		if(mPhotoFileNames.size()==0) {
			return;
		}
		travelRecordDbHandler.updateThumbnailName(mPhotoFileNames.get(mIndex), mTravelBean.getId());
	}

	public EditText getTravelName() {
		return mTravelName;
	}

	public void onCancel(View view) {
		finish();
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_travel_record);

		initViews();
		
		mTravelBean = tryToRetrieveTravelRecordBean();
		showCurrentTravelName(mTravelBean.getName());
		// Returning here leaves mPhotoFileNames empty, so the arrows do nothing and save keeps the
		// thumbnail.
		if(mTravelBean.getThumbnailName()==null) {
			Log.e(TAG,"no photos in this travel record");
			return;
		}
		
		List<String> fileNames = extractThumbnailNames(mTravelBean.getId());
		
		// On null the empty list from the declaration stays in place.
		if(fileNames != null){
			mPhotoFileNames = fileNames;
			Log.e(TAG,"fileNames size = " + fileNames.size());
		}else {
			Log.e(TAG,"can't get photos in this travel record");
		}

		showPhoto(mTravelBean.getThumbnailName());
		
		
		// Must run after mPhotoFileNames is assigned so that the index refers to the loaded list.
		initIndex(mTravelBean.getThumbnailName());
		
	}
	
	public void onDeleteButtonClick(View view) {
		String msg = getString(R.string.dialog_delete_a_history_record);
		YesNoDialogFragment dialog = 
				YesNoDialogFragment.createInstance(msg, DIALIG_DELETE_RECORD);
		dialog.show(getSupportFragmentManager(), "delete_history");
	}
	
	public void onLeftSelect(View view) {
		// Keeps mIndex at or above 0; at the first photo the left button does nothing, and the
		// right button likewise stops at size - 1.
		if(mIndex-1>=0)
			showPhoto(mPhotoFileNames.get(--mIndex));
	}

	@Override
	public void onNo(int id) {
	
	}
	
	public void onRightSelect(View view) {
		if(mIndex+1<mPhotoFileNames.size())
			showPhoto(mPhotoFileNames.get(++mIndex));
	}
	
	public void onSave(View view) {
		// The name is written even when unchanged, then the thumbnail, then the screen closes.
		updateTravelName(mTravelName.getText().toString());
		updateTravelRecordsThumbnailName();
		finish();
	}

	@Override
	public void onYes(int id) {

		// Only the delete dialog uses these callbacks, so the id is not checked.
		TravelRecordDeleter deleter = new TravelRecordDeleter(mTravelBean.getId(),this);
		deleter.deleteTravelRecord();
		
		finish();
	}
	public void setTravelName(EditText mTravelName) {
		this.mTravelName = mTravelName;
	}
	
}
