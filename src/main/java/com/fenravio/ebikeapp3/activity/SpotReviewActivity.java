/*
 * Shows a saved spot read only: name, category, rating, note and the thumbnail of its first media.
 * onCreate reads the spot and list position from the launching intent and renders them. When the
 * spot has media, it also resolves the media row and its file. Tapping the photo opens that file
 * in a viewer, and Share sends it with the note as caption; both use content Uris from the app's
 * FileProvider and do nothing without media. When an edit returns, the screen is rendered again
 * and the edited spot and position become this activity's result.
 */
package com.fenravio.ebikeapp3.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.fenravio.ebikeapp3.App;
import com.fenravio.ebikeapp3.R;
import com.fenravio.ebikeapp3.db.DbUtil;
import com.fenravio.ebikeapp3.db.bean.Bean;
import com.fenravio.ebikeapp3.db.bean.MediaBean;
import com.fenravio.ebikeapp3.db.bean.SpotBean;
import com.fenravio.ebikeapp3.db.handler.MediaDbHandler;
import com.fenravio.ebikeapp3.view.LinedEditText;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

public class SpotReviewActivity extends Activity implements View.OnClickListener
{
	public static final String EXTRA_HAS_BEEN_EDITED_POS = "hasbeeneditedpos";

	public static final String EXTRA_HAS_BEEN_EDITED_SPOTBEAN = "keyhasbeenedit";

	public static final String EXTRA_POS = "pos";

	public static final String EXTRA_SPOTBEAN = "spotbean";

	private static final int REQUEST_EDIT_SPOT = 9;

	public static final String TAG = "SpotReviewActivity";

	private TextView mCategory;

	/**
	 * File of the first media, in the pictures or movies directory by type; null while the spot
	 * has no media.
	 */
	private File mFile;

	private MediaBean mMediaBean;

	private LinedEditText mNote;

	private ImageView mPhoto;

	private FrameLayout mPhotoRoot;

	private TextView mPlaceName;

	private int mPos;

	private RatingBar mRatingBar;

	private SpotBean mSpotBean;

	private Intent createShareIntent(String caption, File file)
	{
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		// A FileProvider content Uri lets the receiving app read a file that lives in this app's
		// own external files directory.
		Uri uri = FileProvider.getUriForFile(this, "com.fenravio.ebikeapp3.fileprovider", file);
		if (mMediaBean.getType() == MediaBean.TYPE.PHOTO) {
			shareIntent.setType("image/*");
		} else if (mMediaBean.getType() == MediaBean.TYPE.VIDEO) {
			shareIntent.setType("video/*");
		}
		// Without this grant the receiving app could not open the content Uri.
		shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
		shareIntent.putExtra(Intent.EXTRA_TEXT, caption);
		return shareIntent;
	}

	private void doFacebookShare()
	{

	}

	private void doShare()
	{
		startActivity(Intent.createChooser(createShareIntent(mNote.getText().toString(), mFile), "Share to"));
	}

	private MediaBean getMediaBean(long id)
	{
		MediaDbHandler mediaDbHandler = new MediaDbHandler(this);
		// Queries by mSpotBean's id and returns the first row, or null when there are none.
		List<Bean> beans = mediaDbHandler.queryWhereSpotIdIs(mSpotBean.getId());
		MediaBean mediaBean = null;
		if (beans.size() > 0) {
			mediaBean = (MediaBean) beans.get(0);
		}
		return mediaBean;
	}

	private File initMediaFile(MediaBean mediaBean)
	{
		File file = null;
		if (mediaBean.getType() == MediaBean.TYPE.PHOTO) {
			file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), mediaBean.getFileName());
		} else if (mediaBean.getType() == MediaBean.TYPE.VIDEO) {
			// Any other media type yields null.
			file = new File(getExternalFilesDir(Environment.DIRECTORY_MOVIES), mediaBean.getFileName());
		}

		return file;
	}

	private void initView()
	{
		mNote = (LinedEditText) findViewById(R.id.psr_text);
		mPhoto = (ImageView) findViewById(R.id.psr_photo);
		mPhotoRoot = (FrameLayout) findViewById(R.id.psr_photo_root);
		mPhotoRoot.setOnClickListener(this);
		mCategory = (TextView) findViewById(R.id.psr_category);
		mPlaceName = (TextView) findViewById(R.id.psr_placename);
		mRatingBar = (RatingBar) findViewById(R.id.psr_ratingBar);

	}

	private void renderContentFrom(final SpotBean spotBean)
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				mPlaceName.setText(spotBean.getName());
				int indexOfCategory = spotBean.getIndexOfCategory();
				
				// The stored index must lie within App.sCategorys, or this lookup throws.
				mCategory.setText(App.sCategorys[indexOfCategory]);

				mNote.setText(spotBean.getNote());
				mRatingBar.setRating(spotBean.getRatting());
				
				Log.d(TAG,"spotBean.getRatting() = " + spotBean.getRatting());
			}
		});

		MediaBean mediaBean = DbUtil.findFirstMediaIn(this, spotBean.getId());
		if (mediaBean == null) {
			return;
		}
		File mediaDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		// skipMemoryCache makes Picasso decode the thumbnail file again rather than reuse a bitmap
		// held in its memory cache.
		Picasso.with(this).load(new File(mediaDir, mediaBean.getThumbnailFileName()))
				.resizeDimen(R.dimen.psr_photo_width, R.dimen.psr_photo_height).centerInside().skipMemoryCache().into(mPhoto);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode)
		{
		case REQUEST_EDIT_SPOT:
			if (resultCode == RESULT_OK) {
				SpotBean spotBean = (SpotBean) data.getParcelableExtra(EditSpotDescAndMediaActivity.NAME_UPDATED_SPOT_BEAN);
				renderContentFrom(spotBean);
				// the edit may have added or replaced the media that Share and a tap open
				mMediaBean = getMediaBean(spotBean.getId());
				mFile = mMediaBean == null ? null : initMediaFile(mMediaBean);
				// The edited spot and the position this screen was opened with go back to the
				// caller.
				Intent intent = new Intent();
				intent.putExtra(EXTRA_HAS_BEEN_EDITED_SPOTBEAN, spotBean);
				intent.putExtra(EXTRA_HAS_BEEN_EDITED_POS, mPos);
				setResult(RESULT_OK, intent);
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.psr_photo_root)
		{
			if (mMediaBean == null) {
				return;
			}

			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW); 
			Log.d(TAG,"file = " + mFile.getAbsolutePath());
			Uri uri = FileProvider.getUriForFile(SpotReviewActivity.this, "com.fenravio.ebikeapp3.fileprovider", mFile);
			if (mMediaBean.getType() == MediaBean.TYPE.PHOTO) {
				intent.setDataAndType(uri, "image/*");
			} else if (mMediaBean.getType() == MediaBean.TYPE.VIDEO) {
				intent.setDataAndType(uri, "video/*");
			}

			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			startActivity(intent);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_spot_review);

		initView();


		mSpotBean = (SpotBean) getIntent().getParcelableExtra(EXTRA_SPOTBEAN);
		// Defaults to -1 when the caller passes no position; it is only handed back with an edit
		// result.
		mPos = getIntent().getIntExtra(EXTRA_POS, -1);
		Log.d(TAG,"mPos = " + mPos);
		
		renderContentFrom(mSpotBean);

		MediaDbHandler mediaDbHandler = new MediaDbHandler(this);
		List<Bean> mediaBeans = mediaDbHandler.queryWhereSpotIdIs(mSpotBean.getId());
		// Without media, mMediaBean and mFile stay null, so Share and a photo tap return early.
		if (mediaBeans.size() <= 0) {
			return;
		} 

		mMediaBean = getMediaBean(mSpotBean.getId());
		mFile = initMediaFile(mMediaBean);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		// Releases the image the view holds as the activity goes away.
		mPhoto.setImageDrawable(null);
	}

	public void onEditButtonClick(View view)
	{
		// Opens the editor for this spot id; its result arrives in onActivityResult under
		// REQUEST_EDIT_SPOT.
		EditSpotDescAndMediaActivity.startMe(this, mSpotBean.getId(), REQUEST_EDIT_SPOT);
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
	}

	public void onShareButtonClick(View view)
	{
		if (mMediaBean == null) {
			return;
		}

		doShare();
	}
	
	public void onUpButtonClick(View view)
	{
		finish();
	}

    
}
