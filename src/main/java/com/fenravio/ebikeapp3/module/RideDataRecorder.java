/*
 * Logs ride telemetry once a second to a tab-separated text file. start subscribes to the BLE
 * event bus for heart-rate updates, creates a file under Records on external storage, writes a
 * header row and starts a Timer. Each RecordTask tick fills the shared mRideData from
 * BulletinBoard and the latest heart rate, then appends one row. stop unsubscribes, cancels the
 * timer, closes the writer and asks the media scanner to index the file.
 */
package com.fenravio.ebikeapp3.module;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.fenravio.ebikeapp3.ble.BleEventBus;
import com.fenravio.ebikeapp3.ble.events.characteristic.changed.HeartRateMeasurementChangedEvent;
import com.fenravio.ebikeapp3.ble.sensor.BleHeartRateSensorUtil;
import com.fenravio.ebikeapp3.bulletinboard.BulletinBoard;
import com.fenravio.ebikeapp3.module.util.Util;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class RideDataRecorder {
	private final String TAG = getClass().getSimpleName();
	private static final long RECORD_PERIOD = 1000;
	private Timer mRecordTimer;
	private FileWriter mFileWriter;
	private RideData mRideData = new RideData();
	private boolean isStart = false;
	private Context mContext;
	private float mHeartRate;
	private RideDataRecorderCallbacker mRideDataRecorderCallbacker;
	private File mOutputFile;

	public interface RideDataRecorderCallbacker{
		public void onStartedRecordingRideData();
		public void onStopedRecordingRideData();
		public void onStoringAPieceOfRideData();
	}
	
	public RideDataRecorder(Context context, RideDataRecorderCallbacker callbacker){
		mContext=context;
		mRideDataRecorderCallbacker = callbacker;
	}
	
	/**
	 * Holds one row's values. columnsName lists the header in the same order RecordTask writes the
	 * fields.
	 */
	public class RideData {
		public double heartRate;
		public double torque;
		public int cadence;
		public double humanPower;
		public double hrAcc;
		public int level;
		public double speed;
		public final String[] columnsName = { "torque", "cadence",
				"humanpower", "hrAcc", "level", "speed(km)", "heartRate(bpm)", "timestamp" };
		public long timestamp;
	}

	/**
	 * Fills the given object in place. When rideData is null, the values go into a new local
	 * object that is not returned.
	 */
	public void gatherRideData(RideData rideData) {
		if (rideData == null)
			rideData = new RideData();
		BulletinBoard board = BulletinBoard.getInstance();
		rideData.hrAcc = board.getHeartRateAcc().getAcc();
		rideData.humanPower = board.getHumanPower().getHumanPower();
		rideData.torque = board.getTorqueStatus().getTorque();
		rideData.cadence = board.getCadenceStatus().getCadence();
		rideData.speed = board.getSpeedStatus().getSpeedInKm();
		rideData.level = board.getLevelStatus().getLevel();
		rideData.heartRate = mHeartRate;
		rideData.timestamp = System.currentTimeMillis();
	}

	public class RecordTask extends TimerTask {
		public void run() {
			try {
				gatherRideData(mRideData);
				// Speed is rounded to a whole number, e.g. 23.6 becomes 24. The timestamp is
				// formatted as day/month/year and time.
				String lines = String.valueOf(mRideData.torque) + '\t'
						+ String.valueOf(mRideData.cadence) + '\t'
						+ String.valueOf(mRideData.humanPower) + '\t'
						+ String.valueOf(mRideData.hrAcc) + '\t'
						+ String.valueOf(mRideData.level) + '\t'
						+ String.valueOf(Math.round(mRideData.speed)) + '\t'
						+ String.valueOf(mRideData.heartRate) + '\t'
						+ Util.getDate(mRideData.timestamp, "dd/MM/yyyy HH:mm:ss")
						+ "\n";
				mFileWriter.append(lines);
				// A failed append is only logged, so that row is dropped and the timer keeps
				// running. The callback fires only after a successful append.
				mRideDataRecorderCallbacker.onStoringAPieceOfRideData();
			} catch (IOException e) {
				Log.e(TAG, Log.getStackTraceString(e));
			}
		}
	}

	private boolean startToRecordRidingData() {
		try {
			// A random non-negative number names the file as rideData_<n>.txt.
			final int randomHash = Math.abs(UUID.randomUUID().hashCode());
			File sdCard = Environment.getExternalStorageDirectory();
			File recordsDir = new File(sdCard + "/Records");
			recordsDir.mkdir();
			mOutputFile = new File(recordsDir.getAbsolutePath() + "/rideData_" + randomHash + ".txt");
			mOutputFile.createNewFile();
			Log.d(TAG, "startToRecordRidingData : " + mOutputFile.toURI());
			// createNewFile's result is not checked. The writer, which truncates the file, is
			// created only if the file is writable.
			if (!mOutputFile.canWrite())
				return false;
			else
				mFileWriter = new FileWriter(mOutputFile, false);

			StringBuilder builder = new StringBuilder();
			for (int i = 0; i < mRideData.columnsName.length; i++)
				builder.append(mRideData.columnsName[i] + "\t");
			builder.append("\n");
			mFileWriter.append(builder.toString());

			mRecordTimer = new Timer();
			// The first row is written immediately and then every 1000 ms, on the timer's thread.
			mRecordTimer.schedule(new RecordTask(), 0, RECORD_PERIOD);

		} catch (IOException e) {
			Log.e(TAG, Log.getStackTraceString(e));
			return false;
		}
		return true;
	}

	public boolean isStart() {
		return isStart;
	}
	
	@SuppressWarnings("static-access")
	@Subscribe
	public void onHeartRateMeasurementChangedEvent(HeartRateMeasurementChangedEvent event){
		// Only the first parsed value is kept, and RecordTask reads it on its next tick.
		mHeartRate = BleHeartRateSensorUtil.parse(event.getCharacteristic())[0];
	}
	
	public void start(){
		// Subscribes to heart-rate events. stop() unsubscribes, or a failed start does.
		BleEventBus.getInstance().register(this);		
		boolean succeed = startToRecordRidingData();
		if(succeed){
			isStart = true;
			mRideDataRecorderCallbacker.onStartedRecordingRideData();
		}else{
			BleEventBus.getInstance().unregister(this);
			isStart = false;		
		}
	}
	
	public void stop(){
		BleEventBus.getInstance().unregister(this);
		boolean succeed = stopRecordingRidingData();
		if(succeed)
			mRideDataRecorderCallbacker.onStopedRecordingRideData();
		// isStart becomes false even when closing the file failed.
		isStart = false;
	}

	/**
	 * The timer is cancelled first so that no new tick starts once the writer is closed. A flush
	 * or close failure returns false and skips the media scan. This needs a prior successful
	 * start, which sets mFileWriter and mOutputFile.
	 */
	public boolean stopRecordingRidingData() {
		if (mRecordTimer != null) {
			mRecordTimer.cancel();
			mRecordTimer = null;
		}
		try {
			mFileWriter.flush();
			mFileWriter.close();
		} catch (IOException e) {
			Log.e(TAG, Log.getStackTraceString(e));
			return false;
		}

		// Asks the media scanner to index the finished file.
		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		intent.setData(Uri.fromFile(mOutputFile));
		mContext.sendBroadcast(intent);
		return true;
	}

}
