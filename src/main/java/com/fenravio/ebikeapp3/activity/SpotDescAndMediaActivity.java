/*
 * Edits a spot's name, category, rating and note on top of the media preview from
 * SpotMediaActivity. onCreate loads the category names before the parent builds the views, and
 * initViews then fills the extra fields. The chosen category is held as an index into that string
 * array. It changes from the picker result or a stored spot and is carried across recreation in
 * the saved state.
 */
package com.fenravio.ebikeapp3.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.fenravio.ebikeapp3.R;
import com.fenravio.ebikeapp3.db.bean.SpotBean;
import com.fenravio.ebikeapp3.module.LanguageHelper;
import com.fenravio.ebikeapp3.module.util.Util;
import com.fenravio.ebikeapp3.view.LinedEditText;

import java.util.Locale;

public class SpotDescAndMediaActivity extends SpotMediaActivity
{
	private static final String KEY_INDEX_CATEGORY = null;

	private static final int REQUST_SELECTED_CATEOGRY = 7;

	public static final String TAG = "SpotDescAndMedia";

	/**
	 * Index into mCategories, and every display reads mCategories[mIndexOfCategory], so it must
	 * stay inside the array's bounds.
	 */
	private int mIndexOfCategory;
	private String[] mCategories;

	public TextView mCategory;

	public EditText mPlaceName;

	public LinedEditText mNote;

	public RatingBar mRatingBar;


	private  LanguageHelper mLanguageHelper;
	{
		// Built in an instance initializer, so it exists before any lifecycle callback runs.
		mLanguageHelper = new LanguageHelper(this);
	}
	

	
	public int getIndexOfCategory()
	{
		return mIndexOfCategory;
	}

	@Override
	public void initViews()
	{
		super.initViews();
		
		mPlaceName = (EditText) findViewById(R.id.psei_place_name);
		mCategory = (TextView) findViewById(R.id.psei_category);
		mRatingBar = (RatingBar) findViewById(R.id.psei_ratingBar);
		mNote = (LinedEditText) findViewById(R.id.fwet_text);
		
		// On first creation this shows category 0, because mIndexOfCategory still holds its
		// default.
		mCategory.setText(mCategories[mIndexOfCategory]);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		switch (requestCode)
		{
			// Handled after super.onActivityResult, whose switch only acts on request codes 1, 2
			// and 3 and ignores 7.
			case REQUST_SELECTED_CATEOGRY:
				if (resultCode == RESULT_OK) {
					// Falls back to index 0 when the picker returns no index extra.
					int indexOfCategory = data.getIntExtra(CategoryListActivity.NAME_CATEGORY_INDEX, 0);
					mIndexOfCategory = indexOfCategory;
					mCategory.setText(mCategories[indexOfCategory]);
				} 
				else {
					Log.d(TAG, "request category cancel");
				}
				break;
		}
		
	}

	public void onCancel(View view)
	{
		// Cancels the parent's pending temp media before the cancelled result is set and the
		// activity finishes.
		cancelMedia();
		setResult(RESULT_CANCELED);
		finish();
	}

	public void onDone(View view)
	{
		
	}

	public void onMoreCategoryButtonClick(View view)
	{
		Intent category = new Intent(SpotDescAndMediaActivity.this, CategoryListActivity.class);
		startActivityForResult(category, REQUST_SELECTED_CATEOGRY);
	}
	
	public void onMorePlaceNameButtonClick(View view)
	{
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Must run before super.onCreate, because the parent calls initViews there and this
		// override indexes mCategories.
		mCategories = getResources().getStringArray(R.array.categories);
		
		super.onCreate(savedInstanceState);
		
		if (savedInstanceState != null) {
			mIndexOfCategory = savedInstanceState.getInt(KEY_INDEX_CATEGORY,0);
			// initViews already showed category 0
			mCategory.setText(mCategories[mIndexOfCategory]);
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy(); 
		
		// An exception from trimming the cache is only printed, so it does not propagate out of
		// onDestroy.
		try {
			Util.trimCache(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	@Override
	public void onResume()
	{
		super.onResume();
		
		// Re-applies the stored language and country on every resume, so returning to this screen
		// applies the stored locale again.
		Locale locale = new Locale(mLanguageHelper.loadLanguage(), mLanguageHelper.loadCountry());
		mLanguageHelper.changeLang(locale);
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		
		outState.putInt(KEY_INDEX_CATEGORY, mIndexOfCategory);
	}

	
	@Override
	public void renderSpotInfo(SpotBean spotBean)
	{
		super.renderSpotInfo(spotBean);
		
		mPlaceName.setText(spotBean.getName());
		// The stored spot's category replaces whatever was picked before.
		mIndexOfCategory = spotBean.getIndexOfCategory();
		mCategory.setText(mCategories[mIndexOfCategory]);
		mRatingBar.setRating(spotBean.getRatting());
		mNote.setText(spotBean.getNote());
	
	}
	
}
