/*
 * Measures a resting heart rate by averaging ten heart-rate notifications that arrive over the BLE
 * event bus. onPreExecute registers the task on the bus and resets the counters. Each event adds a
 * sample and publishes progress, which updates the bar and the running-average text.
 * doInBackground waits until ten samples have arrived or setCancel(true) is called, then returns
 * the truncated average. onPostExecute unregisters and, unless cancelled, reports the value and
 * marks the title done.
 */
package com.fenravio.ebikeapp3.task;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenravio.ebikeapp3.R;
import com.fenravio.ebikeapp3.ble.BleEventBus;
import com.fenravio.ebikeapp3.ble.events.characteristic.changed.HeartRateMeasurementChangedEvent;
import com.fenravio.ebikeapp3.ble.sensor.BleHeartRateSensorUtil;
import com.fenravio.ebikeapp3.module.util.Averager;
import com.fenravio.ebikeapp3.module.util.Util;
import com.squareup.otto.Subscribe;

public class MeasuringHeartRateTask extends AsyncTask<Void, Integer, Integer> {
    private final static String TAG = "MeasuringHeartRateTask";
    private final static boolean DEBUG = true;
    /**
     * Grows by 10 per sample, so ten samples bring it to 100.
     */
    private int myProgress;

    private ProgressBar progressBar;
    /**
     * volatile because the event handler writes it while the wait loop in doInBackground reads it
     * on the background thread.
     */
    private volatile int dataCount;
    /**
     * Setting it ends the wait loop early and stops onPostExecute from reporting a result.
     */
    private volatile boolean isCancel;
    private Averager averager = new Averager();
    private Callbacker callbacker;
    private TextView titleTv;
    private TextView restingHRTv;
    private Context context;

    public MeasuringHeartRateTask(Context context, ProgressBar progressBar, TextView restingHRTv, TextView titleTv, Callbacker callbacker) {
        this.progressBar = progressBar;
        this.restingHRTv = restingHRTv;
        this.titleTv = titleTv;
        this.callbacker = callbacker;
        this.context = context;
    }

    public void setCancel(boolean isCancel) {
        this.isCancel = isCancel;
    }

    public boolean isCancel() {
        return isCancel;
    }

    @Subscribe
    public void onHeartRateMeasurementChangedEvent(HeartRateMeasurementChangedEvent event) {
        if (DEBUG) {
            Log.d(TAG, "onHeartRateMeasurementChangedEvent");
        }
        float[] dataArray = BleHeartRateSensorUtil.parse(event.getCharacteristic());
        // For example, the third event moves progress from 20 to 30.
        myProgress += 10;

        // Only the first parsed value of each notification is averaged. The count follows the
        // sample, so doInBackground reads an average that holds every sample it counted.
        averager.addSample(dataArray[0]);
        dataCount++;
        publishProgress(myProgress);
    }

    public interface Callbacker {
        void onMeasureRestingHeartRateDone(int restingHeartRate);
    }

    @Override
    public void onPreExecute() {
        // Registering before the background work starts lets notifications reach the handler while
        // doInBackground waits.
        BleEventBus.getInstance().register(this);
        myProgress = 0;
        dataCount = 0;
        titleTv.setText(context.getString(R.string.measuring));
    }

    @Override
    public Integer doInBackground(Void... voids) {
        // Polls without sleeping and logs on every pass; after a cancel the average covers only
        // the samples that arrived so far.
        while (dataCount < 10 && !isCancel) {
            Log.d(TAG, "dataCount = " + dataCount + " isCancel = " + isCancel);
        }
        // The cast truncates, so an average of 61.8 is reported as 61.
        return (int) averager.getAvg();
    }

    @Override
    public void onProgressUpdate(Integer... values) {
        progressBar.setProgress(values[0]);
        // Shows the running average rather than the progress value, so the text changes with each
        // sample.
        restingHRTv.setText(Util.formatDecimal(averager.getAvg(), 1));
    }

    @Override
    public void onPostExecute(Integer restingHeartRate) {
        // Unregistering comes before the cancel check so that a cancelled task also stops
        // receiving events.
        BleEventBus.getInstance().unregister(this);
        // A cancelled measurement reports nothing.
        if (isCancel) return;
        callbacker.onMeasureRestingHeartRateDone(restingHeartRate);
        titleTv.setText(context.getString(R.string.done));
    }
}
