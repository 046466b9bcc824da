/*
 * Shows the menu for a paused trip recording and acts on the travel record whose id arrives in the
 * "travelId" extra. Resume, by button or Back, inserts a new path row for that record and restarts
 * RecordLocationService with that row's id, so each resumed stretch gets its own path. Save stops
 * the service, opens the main screen on the my-journey page, writes the summed path length and
 * average spot rating into the record, and sets the stored travel id to -1. Quit stops the service
 * and deletes the record through TravelRecordDeleter before opening the same page.
 */
package com.fenravio.ebikeapp3.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import com.fenravio.ebikeapp3.R;
import com.fenravio.ebikeapp3.db.bean.Bean;
import com.fenravio.ebikeapp3.db.bean.PathBean;
import com.fenravio.ebikeapp3.db.bean.SpotBean;
import com.fenravio.ebikeapp3.db.handler.PathDbHandler;
import com.fenravio.ebikeapp3.db.handler.SpotDbHandler;
import com.fenravio.ebikeapp3.db.handler.TravelRecordDbHandler;
import com.fenravio.ebikeapp3.module.LanguageHelper;
import com.fenravio.ebikeapp3.module.TravelRecordDeleter;
import com.fenravio.ebikeapp3.module.preference.TravelIdPreference;
import com.fenravio.ebikeapp3.module.util.Averager;
import com.fenravio.ebikeapp3.service.RecordLocationService;

import java.util.Locale;

public class PauseMenuActivity extends Activity implements View.OnClickListener{

	private static final String TAG = "PauseMenuActivity";
	private ImageButton mResume;
	private ImageButton mHome;
	private ImageButton mSave;
	private long mTravelId;
	private LanguageHelper mLanguageHelper;

	public static String NAME_TRAVEL_ID = "travelId"; 
	public PauseMenuActivity(){
		// The helper is built with this activity in the constructor, before onCreate, and onResume
		// uses it to apply the stored language and country.
		mLanguageHelper = new LanguageHelper(this);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pause_menu);
		Intent intent = getIntent();
		// A missing extra gives -1, which is logged; mTravelId then keeps its default of 0 and the
		// buttons still act on that id.
		long travelId = intent.getLongExtra(NAME_TRAVEL_ID, -1);
		if(travelId!=-1){
			mTravelId = travelId;
		}
		else{
			Log.e(TAG, "travel id is -1");
		}
		initViews();
	}
	
    @Override
    public void onResume() {
    	Log.d(TAG,"onResume");
    	super.onResume();
    	mLanguageHelper.changeLang(new Locale(mLanguageHelper.loadLanguage(),mLanguageHelper.loadCountry()));
    }

	private void initViews() {
		mHome = (ImageButton) findViewById(R.id.pprq_quit);
		mHome.setOnClickListener(this);
		mSave = (ImageButton) findViewById(R.id.pprs_save);
		mSave.setOnClickListener(this);
		mResume = (ImageButton) findViewById(R.id.pprr_resume);
		mResume.setOnClickListener(this);
	}

	@Override
	public void onBackPressed() {
		doReume();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.pprr_resume:
			doReume();
			break;
		case R.id.pprq_quit:
			quitWithoutSaving();
			break;
		case R.id.pprs_save:
			RecordLocationService.stopMe(this);
			goToMyJouneryHomeMenu();
			// Length and rating are recomputed from every path and spot row of this trip, not
			// taken from running totals.
			updateTravelRecordLength(getSumOfPathLength());
			updateTravelRecordRating(getAvgOfSpotRating());
			saveInfoToPreference();
			finish();
			break;
		default:
			break;
		}
	}

	private void doReume() {
		// The row id returned by insert for the new path is what the service is started with.
		RecordLocationService.startMe(this, insertAPath(mTravelId));
		finish();
	}

	private void updateTravelRecordRating(double avgRatting) {
		new TravelRecordDbHandler(this).updateRating(avgRatting, mTravelId);
	}
	
	private double getAvgOfSpotRating() {
		Averager averager = new Averager();
		for(Bean bean : new SpotDbHandler(this).queryByTravelId(mTravelId)){
			// Each spot of the trip adds one sample, so the result is the plain mean of their
			// ratings.
			averager.addSample(((SpotBean) bean).getRatting());
		}
		return averager.getAvg();
	}
	
	private void saveInfoToPreference() {
		TravelIdPreference lastTravelId = TravelIdPreference.getInstance(this);
		// Writes -1, the same value onCreate treats as meaning no travel id.
		lastTravelId.setTravelIdToPreference(-1);
		return;
	}

	private void updateTravelRecordLength(double sumOfPathLength) {
		new TravelRecordDbHandler(this).updateLength(sumOfPathLength, mTravelId);
	}

	private double getSumOfPathLength() {
		double sum = 0;
		for(Bean bean : new PathDbHandler(this).queryWhereTravelIdIs(mTravelId)){
			// Sums the length of every path row of the trip, including the one inserted on the
			// last resume.
			sum+=((PathBean) bean).getLength();
		}
		return sum;
	}

	private long insertAPath(long travelId) {
		PathBean pathBean = new PathBean();
		pathBean.setTravelRecordId(travelId);
		return new PathDbHandler(this).insert(pathBean);
	}

	private void goToMyJouneryHomeMenu() {
		Intent intent = new Intent(this,MainActivity.class);
		intent.putExtra(MainActivity.SPECIFY_PAGE, MainActivity.POSITION_MY_JOURNEY);
		startActivity(intent);
	}

	private void quitWithoutSaving() {
		RecordLocationService.stopMe(this);
		new TravelRecordDeleter(mTravelId, this).deleteTravelRecord();
		goToMyJouneryHomeMenu();
		finish();
	}
}
