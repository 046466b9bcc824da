/*
 * Lets the user attach one photo or video to a spot by camera, video recorder or gallery pick, and
 * previews it. Each successful activity result builds a new TempMedia of the matching kind. It
 * gives that media a thumbnail, a file path and the current rotation, then hides the empty hint
 * and sets mediaFlag. The media stays pending in mTempMedia until saveTempMedia gives it a spot id
 * and calls doSave, or cancelMedia calls doCancel. Subclasses override initViews and
 * renderSpotInfo and handle their own request codes apart from 1, 2 and 3.
 */
package com.fenravio.ebikeapp3.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.fenravio.ebikeapp3.R;
import com.fenravio.ebikeapp3.db.bean.Bean;
import com.fenravio.ebikeapp3.db.bean.MediaBean;
import com.fenravio.ebikeapp3.db.bean.SpotBean;
import com.fenravio.ebikeapp3.db.handler.MediaDbHandler;
import com.fenravio.ebikeapp3.module.BrowsePictureTempMedia;
import com.fenravio.ebikeapp3.module.TakePhotoTempMedia;
import com.fenravio.ebikeapp3.module.TempMedia;
import com.fenravio.ebikeapp3.module.VideoTempMedia;
import com.fenravio.ebikeapp3.module.util.ImageHelper;
import com.fenravio.ebikeapp3.module.util.TakePhotoHelper;
import com.fenravio.ebikeapp3.module.util.Util;
import com.fenravio.ebikeapp3.module.util.VideoHelper;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

public class SpotMediaActivity extends FragmentActivity implements TempMedia.OnTempMediaSaveDoneCallbacker
{
	private static final int CACHE_THUMBNAIL = 4;

	public static final String NAME_TRAVEL_RECORD_ID = "nametravelid";

	private static final int REQUEST_CODE_PERMISSION_REQUEST_CAMERA = 12;
	private static final int REQUEST_SELECT_PHOTO = 3;
	private static final int REQUEST_TAKE_PHOTO = 1;
	private static final int REQUEST_VIDEO_CAPTURE = 2;

	private static final String TAG = "SpotMediaActivity";

	private static final String KEY_FULL_SIZE_PHOTO = "fullsizephoto";

	public TextView mEmptyText;

	public ImageView mSpotMediaView;

	private TempMedia mTempMedia;

	/**
	 * Set when new media has been taken or picked, and cleared only by onDelete or setMediaFlag.
	 */
	private boolean mediaFlag = false;

	/**
	 * Rotation applied to the saved media; after onRotate it is always 0, 90, 180 or 270.
	 */
	private float mRotateDegree = 0;
	
	private float mFromDegree = 0;
	
	/**
	 * End angle of the last animation. It grows by 90 and is never wrapped, so each animation
	 * starts where the previous one stopped.
	 */
	private float mToDegree = 0;

	/**
	 * Target file for the camera's full size photo, created before the camera intent is sent and
	 * read back when the result arrives.
	 */
	private File mFullSizePhotoRef = null;

	private void doTakeshot()
    {
	      // App-specific external pictures directory, the same one renderSpotInfo reads thumbnails
	      // from.
	      File picDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
    	  
	    try {
	    	mFullSizePhotoRef = TempMedia.createMediaFile(picDir, ".jpg");
		} catch (IOException e) {
			Log.e(TAG, Log.getStackTraceString(e));
		}
	    
	    TakePhotoHelper.dispatchTakePictureIntentAndSaveFullSizePhoto(this, mFullSizePhotoRef, picDir, REQUEST_TAKE_PHOTO);
    }

	private void rotateAnimate(float from, float to)
    {
    	// Pivots at the view's centre. fillAfter keeps the final angle after the one-second
    	// animation ends; without it the image would snap back.
    	RotateAnimation rotateAnim = 
    			new RotateAnimation(from, to, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
    	rotateAnim.setDuration(1000);
    	rotateAnim.setFillAfter(true);
    	mSpotMediaView.startAnimation(rotateAnim);
    }

    private void updateSpotMediaView(final Bitmap pic)
	{
		// Posting to the view runs setImageBitmap on the UI thread.
		mSpotMediaView.post(new Runnable()
		{

			@Override
			public void run()
			{
				mSpotMediaView.setImageBitmap(pic);
			}
		});
	}

    public void cancelMedia()
    {
        // No media has been taken or picked yet, so there is nothing to cancel.
        if(mTempMedia == null)
        {
            return;
        }
        
    	mTempMedia.doCancel();
    }

	public float getRotateDegree()
    {
    	return mRotateDegree;
    }
	
	public TempMedia getTempMedia()
	{
		return mTempMedia;
	}
	
	/**
	 * 回傳旅遊點是否有更改或添加影音檔案
	 */
	public boolean hasMediaFlagChange()
	{
		return mediaFlag;
	}
	
	public void initViews()
	{
		mSpotMediaView = (ImageView) findViewById(R.id.psep_pic);
		mEmptyText = (TextView) findViewById(R.id.psep_empty_text);

		// Starts with the empty hint shown; each successful result or stored media hides it.
		mEmptyText.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
      
		switch (requestCode)
		{
		case REQUEST_TAKE_PHOTO:
			if (resultCode == RESULT_OK) {
				Log.d(TAG, "REQUEST_TAKE_PHOTO OK");
				
				if (mFullSizePhotoRef != null) {
				    // The preview loads the full size file, while the TempMedia gets a separate
				    // thumbnail downsampled with 256.
				    Picasso.with(this).load(mFullSizePhotoRef).into(mSpotMediaView);
				    
				}
				else {
					Log.d(TAG,"mFullSizePhotoRef is null");
				}
				
				// Each result builds a new TempMedia that replaces any earlier one; its file name
				// comes from the camera target file.
				mTempMedia = new TakePhotoTempMedia(getApplicationContext(), this);
				mTempMedia.setMediaFileName(mFullSizePhotoRef.getName());

				Bitmap picThumbnail = null;
			    try {
					picThumbnail = ImageHelper.decodeUriAndDownsample(this,
							256, Uri.fromFile(mFullSizePhotoRef));
				} catch (FileNotFoundException e) {
					Log.e(TAG, Log.getStackTraceString(e));
				}
			    
			    if(picThumbnail != null) {
				   mTempMedia.setThumbnail(picThumbnail);
			    }
			    else {
			    	Log.e(TAG, "picThumbnail is null");
			    }
			    
			    mTempMedia.setTempFilePath(mFullSizePhotoRef.getAbsolutePath());
			    mTempMedia.setRotateDegree(mRotateDegree);
			    mEmptyText.setVisibility(View.INVISIBLE);
			    mediaFlag = true;
			} else {
				Log.d(TAG, "request take photo cancel");
			}
			break;
		case REQUEST_VIDEO_CAPTURE:
			if (resultCode == RESULT_OK) {
				Uri videoUri = data.getData();

				mTempMedia = new VideoTempMedia(getApplicationContext(), this);

				Bitmap VideoThumbnail = VideoHelper.getThumbnailOfVideo(this, videoUri);
				mTempMedia.setThumbnail(VideoThumbnail);
				// The file path is resolved from the content Uri through the MediaStore data
				// column.
				mTempMedia.setTempFilePath(Util.getRealPathFromUri(this,MediaStore.Images.Media.DATA,videoUri));
				mTempMedia.setRotateDegree(mRotateDegree);
				updateSpotMediaView(VideoThumbnail);
				mEmptyText.setVisibility(View.INVISIBLE);
				mediaFlag = true;

			} else {
				Log.d(TAG, "request video cancel");
			}
			break;
		case REQUEST_SELECT_PHOTO:
			if (resultCode == RESULT_OK) {
				try {
					Uri picUri = data.getData();
				    Log.d(TAG, "picUri = " + picUri);
					TempMedia previousTempMedia = mTempMedia;
					mTempMedia = new BrowsePictureTempMedia(getApplicationContext(), this);
                    
					// Gallery picks are downsampled with 265, where the camera path uses 256.
					Bitmap pic = ImageHelper.decodeUriAndDownsample(this, 265, picUri);
					mTempMedia.setThumbnail(pic);
					
					String filePath = Util.getRealPathFromUri(this,MediaStore.Images.Media.DATA, picUri);
					// A picture with no local file path is rejected here. The early return leaves
					// the view, mediaFlag and the media taken before unchanged.
					if (filePath  == null) {
						Log.d(TAG, "photo is not from device");
						Toast.makeText(this, R.string.not_support_photo, Toast.LENGTH_SHORT).show();
						mTempMedia = previousTempMedia;
						return;
					}
					mTempMedia.setTempFilePath(filePath);
					mTempMedia.setRotateDegree(mRotateDegree);
					
					
					updateSpotMediaView(pic);
					mEmptyText.setVisibility(View.INVISIBLE);
				} catch (FileNotFoundException e) {
					Log.e(TAG, Log.getStackTraceString(e));
				}
				mediaFlag = true;
			} else {
				Log.d(TAG, "request photo cancel");
			}
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onBackPressed()
	{
		// super.onBackPressed runs first, so the activity is already finishing when the pending
		// media is cancelled.
		super.onBackPressed();
		cancelMedia();
	}

	public void onBrowse(View view)
	{
		Intent selectPicIntent = new Intent(Intent.ACTION_PICK);
		selectPicIntent.setType("image/*");
		startActivityForResult(selectPicIntent, REQUEST_SELECT_PHOTO);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// initViews runs right after setContentView so subclass overrides find their views. Any
		// subclass field that initViews reads must therefore be set before super.onCreate.
		setContentView(R.layout.activity_spot_edit);
		initViews();
		if (savedInstanceState != null) {
			mFullSizePhotoRef = (File) savedInstanceState.getSerializable(KEY_FULL_SIZE_PHOTO);
		}
	}

	public void onDelete(View view)
	{
		// Resets only the preview and mediaFlag; the object in mTempMedia is kept.
		mEmptyText.setVisibility(View.VISIBLE);
		mSpotMediaView.setImageDrawable(null);
		mediaFlag = false;
	}

    public void onRotate(View view)
	{ 
    	// Example: taps from zero animate 0 to 90, then 90 to 180, and so on. After five taps
    	// mToDegree is 450 and mRotateDegree is 450 % 360 = 90.
    	mFromDegree = mToDegree;
    	mToDegree = mFromDegree + 90;
    	
    	rotateAnimate(mFromDegree, mToDegree);
    	mRotateDegree = mToDegree % 360;
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// The camera may still be writing the photo to this file when the activity is recreated.
		outState.putSerializable(KEY_FULL_SIZE_PHOTO, mFullSizePhotoRef);
	}

	@Override
	public void onTempMediaSaveDone(TempMedia tempMedia)
	{
	}

	public void onTakeshot(View view)
	{
        doTakeshot();
	}

	public void onVideo(View view)
	{
		VideoHelper.dispatchTakeVideoIntent(this, REQUEST_VIDEO_CAPTURE);
	}
	

	public void renderSpotInfo(SpotBean spotBean)
	{
		MediaDbHandler mediaDbHandler = new MediaDbHandler(this);
		// Only the first media row of the spot is shown; with no rows the empty hint stays
		// visible.
		List<Bean> beans = mediaDbHandler.queryWhereSpotIdIs(spotBean.getId());
		if(beans.size() == 0)
		{
			return;
		}
		mEmptyText.setVisibility(View.INVISIBLE);
		MediaBean mediaBean = (MediaBean) beans.get(0);
		File mediaDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		// The thumbnail is read from the pictures directory whatever the media type.
		Picasso.with(this).load(new File(mediaDir, mediaBean.getThumbnailFileName())).centerInside().fit().into(mSpotMediaView);
	}

	public void saveTempMedia(long spotId)
	{
        // Nothing was taken or picked, so there is nothing to save.
        if(getTempMedia() == null)
        {
            return;
        }
        
		mTempMedia.setSpotId(spotId);
		// The rotation is set again because the user may rotate after the media was chosen.
		mTempMedia.setRotateDegree(getRotateDegree());
		mTempMedia.doSave();
	}

	public void setMediaFlag(boolean mediaFlag)
    {
    	this.mediaFlag = mediaFlag;
    }
}
