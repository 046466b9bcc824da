/*
 * Base activity that sets the main layout and records the screen height and width in pixels each
 * time it starts. It calls addObserver after onResume and removeObserver before onPause, so
 * subclasses that override these hooks are registered only while in the foreground. Here both
 * hooks and the Observer update do nothing, and popFragment pops the top of the fragment back
 * stack.
 */
package com.fenravio.ebikeapp3.activity;

import android.app.ActivityManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.fenravio.ebikeapp3.R;

import java.util.Observable;
import java.util.Observer;

public class BaseActivity extends FragmentActivity implements Observer {
	public static final String INIT_FILE_NAME = "null";
	private static final String TAG = "MainBaseActivity";
	
	/**
	 * Both stay 0 until the first onStart, so getScreenHigh and getScreenWidth return 0 if called
	 * earlier.
	 */
	private int mScreenHight = 0;
	private int mScreenWidth = 0;
	
	public void addObserver() {
		// Nothing to do
	}
	
	public int getScreenHigh(){
		return mScreenHight;
	}
	
	public int getScreenWidth(){
		return mScreenWidth;
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }
	
	@Override
	public void onPause() {
		// The hook runs before super.onPause so a subclass stops observing while the activity is
		// still fully resumed.
		removeObserver();
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		addObserver();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		// Add for get the screen high/width
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay()
				.getMetrics(displayMetrics);
		mScreenHight = displayMetrics.heightPixels;
		mScreenWidth = displayMetrics.widthPixels;
		Log.d(TAG, "height = " + mScreenHight + " width = "
				+ mScreenWidth);
		
		// The memory class is only logged.
		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        int memoryClass = am.getMemoryClass();
		Log.d(TAG, " memory class = " + memoryClass + " mb");
	}
	
	public void popFragment() {
		FragmentManager fm = getSupportFragmentManager();
		fm.popBackStack();
	}

	public void removeObserver() {
		// Nothing to do
	}
	
	@Override
	public void update(Observable o, Object data) {
    	// Nothing to do
    }

}
