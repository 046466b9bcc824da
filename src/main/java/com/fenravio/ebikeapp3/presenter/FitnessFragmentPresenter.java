/*
 * Drives the fitness screen: it turns heart-rate samples, sensor connection state and recording
 * progress into view updates, and it opens the setup dialogs, which report back through the
 * callback methods it implements. Heart-rate and status objects from BulletinBoard are observed
 * only between onResume and onPause, and progress broadcasts are received between onCreate and
 * onDestroy. Target bounds come from a maximum heart rate derived from the stored age and a
 * resting heart rate read from the database. Training starts only after the action and level
 * dialogs complete, and isHighlighted ensures the blinking, coloured look is applied or removed
 * once per transition.
 */
package com.fenravio.ebikeapp3.presenter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.fenravio.ebikeapp3.R;
import com.fenravio.ebikeapp3.activity.FitnessHistoryActivity;
import com.fenravio.ebikeapp3.ble.BleCommSender;
import com.fenravio.ebikeapp3.ble.BleCommunication;
import com.fenravio.ebikeapp3.bulletinboard.BulletinBoard;
import com.fenravio.ebikeapp3.bulletinboard.HeartRate;
import com.fenravio.ebikeapp3.bulletinboard.HeartRateAcc;
import com.fenravio.ebikeapp3.bulletinboard.status.EbikeBTStatus;
import com.fenravio.ebikeapp3.bulletinboard.status.FitnessModeStatus;
import com.fenravio.ebikeapp3.bulletinboard.status.HRSensorBTStatus;
import com.fenravio.ebikeapp3.db.bean.Bean;
import com.fenravio.ebikeapp3.db.bean.RestHeartRateRecordBean;
import com.fenravio.ebikeapp3.db.handler.RestHeartRateRecordDbHandler;
import com.fenravio.ebikeapp3.fragment.FitnessFragment;
import com.fenravio.ebikeapp3.fragment.dialog.FitnessActionDialogFragment;
import com.fenravio.ebikeapp3.fragment.dialog.FitnessLevelAndTModeDialogFragment;
import com.fenravio.ebikeapp3.fragment.dialog.FitnessMeasuringDialogFragment;
import com.fenravio.ebikeapp3.fragment.dialog.FitnessProfileDialogFragment;
import com.fenravio.ebikeapp3.fragment.dialog.FitnessSettingDialogFragment;
import com.fenravio.ebikeapp3.module.FITNESS_LEVEL;
import com.fenravio.ebikeapp3.module.preference.PrefsUtility;
import com.fenravio.ebikeapp3.module.util.FitnessUtil;
import com.fenravio.ebikeapp3.service.FitnessRecordService;
import com.fenravio.ebikeapp3.service.TrainingModeService;

import app.protocol.PacketEncoder;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Each dialog is created with this instance as its listener, so dialog results arrive through the
 * overridden methods; mDelegater stays null until setDelegater is called, and any button handler
 * that reaches it before then throws a NullPointerException.
 */
public class FitnessFragmentPresenter implements Observer, FitnessSettingDialogFragment.FitnessSettingDialogCallbacker, FitnessLevelAndTModeDialogFragment.Callbacker, FitnessMeasuringDialogFragment.OnRestingHeartRateMeasureDoneListener, FitnessProfileDialogFragment.OnProfileSavedListener, FitnessActionDialogFragment.FitnessActionDialogCallbacker {

    private final static String TAG = FitnessFragmentPresenter.class.getSimpleName();
    private static final boolean DEBUG = false;
    public static final int DEFAULT_REST_HEART_RATE = 75;
    /**
     * Used when no resting-rate record exists at all, while DEFAULT_REST_HEART_RATE (75) replaces
     * a stored value of 0, so the two fallbacks differ.
     */
    private static final int DEFAULT_RHR = 70;
    private Activity mHostActivity;
    private FitnessFragment mFitnessFragment;
    /**
     * Set true only by startTraining and false only by stopTraining (or restored from saved
     * state); it decides whether the start button stops or starts, and whether samples are checked
     * against the bounds.
     */
    private boolean mIsTrainingStart = false;
    /**
     * Bounds are in beats per minute and computed only when a level is chosen; mMaxHR and mRestHR
     * are reloaded on every resume and profile save, and mRestHR also after a measurement.
     */
    private int mLowerBound, mUpperBound, mMaxHR, mRestHR;
    private FITNESS_LEVEL mTargetLevel = FITNESS_LEVEL.NONE;
    private FitnessFragmentPresenterDelegated mDelegater;
    /**
     * The "time" extra is treated as seconds: 3725 gives 62.08 minutes, so minutes show 2 and,
     * since hours is 1.03, the hour view is shown with 1; under one hour the hour view is left as
     * onCreateView or stopTraining set it.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int realtimeClock = intent.getIntExtra("time", 0);
            double realtimeCalorie = intent.getDoubleExtra("calorie", 0);

            double minutes = realtimeClock / 60.0;
            mFitnessFragment.setMins((int) (minutes % 60f));
            double hours = minutes / 60;

            if (hours >= 1) {
                mFitnessFragment.showHour(true);
                mFitnessFragment.setHour((int) hours);
            }
            mFitnessFragment.setCalorie((int) realtimeCalorie);
        }
    };

    public FitnessFragmentPresenter(Activity hostActivity, FitnessFragment fragment) {
        mFitnessFragment = fragment;
        mHostActivity = hostActivity;
    }

    /**
     * Keys read here must match those written in onSaveInstanceState; a missing "targetLevel"
     * reads as 0 and so maps to the first FITNESS_LEVEL constant.
     */
    public void onActivityCreated(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mIsTrainingStart = savedInstanceState.getBoolean("isTraining", false);

            int targetLevelOrdinal = savedInstanceState.getInt("targetLevel");
            mTargetLevel = FITNESS_LEVEL.values()[targetLevelOrdinal];

            if (mIsTrainingStart)
                changeHeartRateBarBackground(mTargetLevel);

            mUpperBound = savedInstanceState.getInt("mUpperBound");
            mLowerBound = savedInstanceState.getInt("mLowerBound");
            // Bounds are pushed to the view even when no level was ever chosen, in which case both
            // are 0.
            mFitnessFragment.updateHrBound(mUpperBound, mLowerBound);

            Log.d(TAG, "onActivityCreated mIsTrainingStart = " + mIsTrainingStart + " mTargetLevel = " + mTargetLevel);
        }

        mFitnessFragment.setBlinkStartButton(mIsTrainingStart);
    }

    public void onBtButtonClick() {
        if (BulletinBoard.getInstance().getEbikeBTStatus().getCondition() == EbikeBTStatus.Condition.DISCONNECT)
            mDelegater.onRequireEbikeConnect();
        else
            mDelegater.onRequireEbikeDisconnect();
    }

    /**
     * Only a sensor in SERVICE_DISCOVERED lets the button act; any other condition shows a toast
     * and asks the delegate to connect the sensor instead.
     */
    public void onClickToStartButtonClick() {
        if (BulletinBoard.getInstance().getHRSensorBTStatus().getCondition() == HRSensorBTStatus.Condition.SERVICE_DISCOVERED) {
            if (mIsTrainingStart)
                onStopTrainingButtonClick();
            else
                onStartToTraining();

            mFitnessFragment.stopBlinkStartButton();
        } else {
            Toast.makeText(mHostActivity, R.string.link_to_hr_sensor_first, Toast.LENGTH_SHORT).show();

            mDelegater.onRequireHeartRateSensorConnect();
        }
    }

    public void onCreate() {
        // Paired with the unregister in onDestroy. The receiver lives from onCreate to onDestroy.
        LocalBroadcastManager.getInstance(mHostActivity).registerReceiver(mMessageReceiver, new IntentFilter("onRecordPregress"));
    }

    /**
     * The hour view stays hidden until a progress broadcast reports at least one hour.
     */
    public void onCreateView() {
        mFitnessFragment.showHour(false);
    }

    public void onDestroy() {
        LocalBroadcastManager.getInstance(mHostActivity).unregisterReceiver(mMessageReceiver);
    }

    /**
     * With no target level it only clears the flag; otherwise startHighlight applies the level
     * look, doing nothing if it is already applied.
     */
    public void onHeartRateAtTargetRange(float heartRate) {
        if (mTargetLevel == FITNESS_LEVEL.NONE)
            isHighlighted = false;
        else
            startHighlight();
    }

    public void onHeartRateMeasurementWhileTraining(float heartRate) {
        // Both bounds are inclusive: with bounds 130 and 150, a sample of 150 is in range and
        // 150.5 is out.
        if (heartRate >= mLowerBound && heartRate <= mUpperBound)
            onHeartRateAtTargetRange(heartRate);
        else
            onHeartRateOutOfRange(heartRate);
    }

    public void onHeartRateOutOfRange(float heartRate) {
        stopHighlight();
    }

    public void onHistoryButtonClick() {
        Intent intent = new Intent(mHostActivity, FitnessHistoryActivity.class);
        mHostActivity.startActivity(intent);
    }

    @Override
    public void onLevelsAndTrainingModeButtonClick() {
        showLevelsAndTrainingModeSetDialog(false);
    }

    @Override
    public void onLevelsAndTrainingModeSetDone(FITNESS_LEVEL level, boolean isTrainingMode, boolean isNeedToStart) {
        Log.d(TAG, "level selected " + level.name());

        mTargetLevel = level;

        if (isNeedToStart)
            startTraining(level);

        changeHeartRateBarBackground(level);

        // Target bounds are a share of the heart rate reserve above the resting heart rate
        mUpperBound = (int) (level.getThresholdRatioUpBound() * (mMaxHR - mRestHR) + mRestHR);
        mLowerBound = (int) (level.getThresholdRatioLowBound() * (mMaxHR - mRestHR) + mRestHR);
        mFitnessFragment.updateHrBound(mUpperBound, mLowerBound);

        Log.d(TAG, "upperBound = " + mUpperBound + "  lowerBound = " + mLowerBound);

        // The training-mode service always follows the dialog choice, so choosing no training mode
        // also stops a running one.
        if (isTrainingMode)
            TrainingModeService.start(mHostActivity, mUpperBound, mLowerBound);
        else
            TrainingModeService.stop(mHostActivity);
    }

    /**
     * Any sensor condition other than DISCONNECT, including a partial connection, is treated as
     * connected and asks for a disconnect.
     */
    public void onLinkToHRSensorButtonClick() {
        if (BulletinBoard.getInstance().getHRSensorBTStatus().getCondition() == HRSensorBTStatus.Condition.DISCONNECT)
            mDelegater.onRequireHeartRateSensorConnect();
        else
            mDelegater.onRequireHeartRateSensorDisconnect();
    }

    @Override
    public void onMeasureRestingHeartRateButtonClick() {
        DialogFragment dialog = FitnessMeasuringDialogFragment.createInstance(this);
        dialog.setTargetFragment(mFitnessFragment, 0);
        dialog.show(mFitnessFragment.getFragmentManager(), "");
    }

    /**
     * Mirrors onResume so no samples reach a paused view; deleting an observer that was never
     * added is harmless for java.util.Observable.
     */
    public void onPause() {
        BulletinBoard.getInstance().getHRSensorBTStatus().deleteObserver(this);
        BulletinBoard.getInstance().getHeartRateAcc().deleteObserver(this);
        BulletinBoard.getInstance().getHeartRate().deleteObserver(this);
        BulletinBoard.getInstance().getFitnessModeStatus().deleteObserver(this);
    }

    @Override
    public void onProfileButtonClick() {
        DialogFragment dialog = FitnessProfileDialogFragment.createInstance(this);
        dialog.setTargetFragment(mFitnessFragment, 0);
        dialog.show(mFitnessFragment.getFragmentManager(), "");
    }

    @Override
    public void onProfileSaved() {
        // The profile may hold a new age, so the maximum heart rate is recomputed along with the
        // resting rate.
        setupMaxHRAndRestHR();
    }

    @Override
    public void onRestingHeartRateMeasureDone(int rhr) {
        storeRestingHeartRate(rhr);

        mRestHR = rhr;
        mFitnessFragment.setRHR(rhr);
    }

    public void onResume() {
        BulletinBoard.getInstance().getHRSensorBTStatus().addObserver(this);
        BulletinBoard.getInstance().getHeartRateAcc().addObserver(this);
        BulletinBoard.getInstance().getHeartRate().addObserver(this);
        BulletinBoard.getInstance().getFitnessModeStatus().addObserver(this);

        // Observers are notified only on later changes, so the current condition is applied now to
        // keep the icon correct after resume.
        updateConnectStatus(BulletinBoard.getInstance().getHRSensorBTStatus().getCondition());

        setupMaxHRAndRestHR();
        changeEntryTextView(mIsTrainingStart);
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("isTraining", mIsTrainingStart);
        // The level is saved by ordinal, so reordering FITNESS_LEVEL constants would restore a
        // different level.
        outState.putInt("targetLevel", mTargetLevel.ordinal());
        outState.putInt("mUpperBound", mUpperBound);
        outState.putInt("mLowerBound", mLowerBound);

        Log.d(TAG, "onSaveInstanceState isTraining = " + mIsTrainingStart + " targetLevel = " + mTargetLevel.ordinal());
    }

    public void onSettingButtonClick() {
        showSettingDialog();
    }

    /**
     * Starting goes through the action dialog, whose start callback leads on to level selection.
     */
    public void onStartToTraining() {
        showActionDialog();
    }

    @Override
    public void onStartTrainingButtonClick() {
        Log.d(TAG, "onStartTrainingButtonClick");

        showLevelsAndTrainingModeSetDialog(true);

        EbikeBTStatus ebikeBt = BulletinBoard.getInstance().getEbikeBTStatus();
        if (ebikeBt.getCondition() == EbikeBTStatus.Condition.SERVICE_DISCOVERED)
            BleCommunication.getInstance().getBleCommSender().scheduleSendBytes(PacketEncoder.encodeTuneInitRequest());
    }

    public void onStopTrainingButtonClick() {
        stopTraining();
    }

    public void setDelegater(FitnessFragmentPresenterDelegated delegater) {
        this.mDelegater = delegater;
    }

    /**
     * Progress is the share of the reserve above rest on a 0..MAX_PROGRESS scale: with max 190,
     * rest 70 and current 130, reserve is 120 and progress is 60*100/120 = 50.
     */
    public void setHeartRateBarProgress(float currentHr, float maxHr, float restHr, boolean isHighlighted) {
        // A reserve of zero or less is replaced by 1 to avoid dividing by zero or flipping the
        // sign.
        float hrReserve = (maxHr - restHr) <= 0 ? 1 : (maxHr - restHr);
        int progress = (int) ((currentHr - restHr) * (MAX_PROGRESS / hrReserve));
        // Only the top is capped; a rate below rest, such as 60 in the example, yields -8 and is
        // passed on as is.
        progress = progress >= MAX_PROGRESS ? MAX_PROGRESS : progress;

        mFitnessFragment.setHrBarProgress(progress, isHighlighted);
    }

    public void setHeartRateText(int heartRate) {
        mFitnessFragment.updateHeartRateTextView(String.valueOf(heartRate));
    }

    public void showLevelsAndTrainingModeSetDialog(boolean isNeedToStart) {
        // The flag is handed to the dialog and comes back as isNeedToStart in
        // onLevelsAndTrainingModeSetDone.
        DialogFragment dialog = FitnessLevelAndTModeDialogFragment.createInstance(this, isNeedToStart);
        dialog.setTargetFragment(mFitnessFragment, 0);
        mFitnessFragment.getFragmentManager().beginTransaction().addToBackStack("");
        dialog.show(mFitnessFragment.getFragmentManager(), "LevelAndTModeDialog");
    }

    /**
     * Resets the flag, recording display and highlight, stops both services and sends level 0 to
     * the e-bike; mTargetLevel is kept, so it is still saved and used for highlighting later.
     */
    public void stopTraining() {
        Log.d(TAG, "stopTraining");

        mIsTrainingStart = false;
        changeEntryTextView(mIsTrainingStart);

        FitnessRecordService.stop(mHostActivity);
        mFitnessFragment.setCalorie(0);
        mFitnessFragment.setMins(0);
        mFitnessFragment.setHour(0);
        mFitnessFragment.showHour(false);
        mFitnessFragment.setHrBoardForeground(R.drawable.bkg_fitness_hr_board_default);
        // stopHighlight does nothing when no highlight is active, so the board foreground set just
        // above is kept either way.
        stopHighlight();

        TrainingModeService.stop(mHostActivity);

        BleCommunication.getInstance().getBleCommSender().sendCommand(BleCommSender.WHAT_LEVEL, 0);
    }

    @Override
    public void update(Observable observable, Object arg) {
        if (observable instanceof HRSensorBTStatus) {
            updateConnectStatus(((HRSensorBTStatus) observable).getCondition());
        } else if (observable instanceof HeartRateAcc) {
            mFitnessFragment.updateHrAccTextView(String.valueOf(((HeartRateAcc) observable).getAcc()));
        } else if (observable instanceof HeartRate) {
            HeartRate heartRate = (HeartRate) observable;
            // The text shows the rounded rate while range checks and the bar use the unrounded
            // float.
            setHeartRateText(Math.round(heartRate.getHeartRate()));

            if (mIsTrainingStart)
                onHeartRateMeasurementWhileTraining(heartRate.getHeartRate());
            else
                isHighlighted = false;

            setHeartRateBarProgress(heartRate.getHeartRate(), mMaxHR, mRestHR, isHighlighted);
        } else if (observable instanceof FitnessModeStatus) {
            // The mode is read from BulletinBoard rather than the passed observable, and the toast
            // goes through runOnUiThread so it runs on the main thread whichever thread notified.
            final boolean isFitness = BulletinBoard.getInstance().getFitnessModeStatus().isFitnessMode();
            mHostActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!isFitness)
                        Toast.makeText(mHostActivity, R.string.on_canel_training_mode, Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * The heart icon blinks only while the sensor service is discovered; every other condition
     * stops the blink and shows the idle button.
     */
    public void updateConnectStatus(HRSensorBTStatus.Condition condition) {
        int resId;

        if (condition == HRSensorBTStatus.Condition.SERVICE_DISCOVERED) {
            resId = R.drawable.btn_hr_sensor_pressed;

            mFitnessFragment.startBlinkHeartIcon();
        } else {
            mFitnessFragment.stopBlinkHeartIcon();
            resId = R.drawable.button_hr_sensor;
        }

        mFitnessFragment.setHeartRateSensorIcon(resId);
    }

    private static final int MAX_PROGRESS = 100;
    /**
     * True while the level colours and blinking are applied; startHighlight and stopHighlight
     * check it so each transition happens once.
     */
    private boolean isHighlighted = false;

    private void changeEntryTextView(boolean isTraining) {
        mFitnessFragment.updateStartButtonText(isTraining ? mHostActivity.getString(R.string.stop_training) : mHostActivity.getString(R.string.click_to_start));
    }

    /**
     * Sets only the board foreground; the ring and bar colours are handled separately by
     * changeImgOrColor.
     */
    private void changeHeartRateBarBackground(FITNESS_LEVEL level) {
        switch (level) {
            case LIGHT:
                mFitnessFragment.setHrBoardForeground(R.drawable.bkg_fitness_hr_board_light);
                break;
            case MODERATE:
                mFitnessFragment.setHrBoardForeground(R.drawable.bkg_fitness_hr_board_modrate);
                break;
            case HARD:
                mFitnessFragment.setHrBoardForeground(R.drawable.bkg_fitness_hr_board_hard);
                break;
            case MAXIMUM:
                mFitnessFragment.setHrBoardForeground(R.drawable.bkg_fitness_hr_board_max);
                break;
            case NONE:
                mFitnessFragment.setHrBoardForeground(R.drawable.bkg_fitness_hr_board_default);
                break;
        }
    }

    /**
     * NONE falls to the default branch, whose blue scheme matches resetImgOrColor, so highlighting
     * with no level looks like the idle state.
     */
    private void changeImgOrColor(FITNESS_LEVEL level) {
        int id_out_circle, color, id_inner_circle, id_hr_bar_bg;
        switch (level) {
            case LIGHT:
                id_out_circle = R.drawable.bkg_fitness_out_circle_green;
                id_inner_circle = R.drawable.bkg_fitness_inner_circle_green;
                id_hr_bar_bg = R.drawable.bkg_fitness_hr_bar_green;
                color = Color.rgb(106, 186, 87);
                break;
            case MODERATE:
                id_out_circle = R.drawable.bkg_fitness_out_circle_yellow;
                id_inner_circle = R.drawable.bkg_fitness_inner_circle_yellow;
                id_hr_bar_bg = R.drawable.bkg_fitness_hr_bar_yellow;
                color = Color.rgb(250, 226, 67);
                break;
            case HARD:
                id_out_circle = R.drawable.bkg_fitness_out_circle_orange;
                id_inner_circle = R.drawable.bkg_fitness_inner_circle_orange;
                id_hr_bar_bg = R.drawable.bkg_fitness_hr_bar_orange;
                color = Color.rgb(240, 87, 36);
                break;
            case MAXIMUM:
                id_out_circle = R.drawable.bkg_fitness_out_circle_red;
                id_inner_circle = R.drawable.bkg_fitness_inner_circle_red;
                id_hr_bar_bg = R.drawable.bkg_fitness_hr_bar_red;
                color = Color.rgb(224, 25, 25);
                break;
            default:
                id_out_circle = R.drawable.bkg_fitness_out_circle_blue;
                id_inner_circle = R.drawable.bkg_fitness_inner_circle_blue;
                id_hr_bar_bg = R.drawable.bkg_fitness_hr_bar_blue;
                color = Color.rgb(51, 204, 255);
                break;
        }

        mFitnessFragment.setOutCircleImg(id_out_circle);
        mFitnessFragment.setInnerCircleImg(id_inner_circle);
        mFitnessFragment.setHrBarImg(id_hr_bar_bg);

        mFitnessFragment.setHrTextColor(color);
        mFitnessFragment.setHeartIconColor(color);
    }

    /**
     * A new handler is made per call and the first record returned is used; an empty result gives
     * DEFAULT_RHR.
     */
    private int getLastRestingHeartRate() {
        RestHeartRateRecordDbHandler dbHandler = new RestHeartRateRecordDbHandler(mHostActivity);
        List<Bean> records = dbHandler.query(null, null);

        // Uses the first record the query returns. With no records stored it falls back to
        // DEFAULT_RHR (70).
        return records.size() > 0 ? (int) ((RestHeartRateRecordBean) records.get(0)).getRhr() : DEFAULT_RHR;
    }

    /**
     * Restores the same blue scheme as the default branch of changeImgOrColor.
     */
    private void resetImgOrColor() {
        int color = Color.rgb(51, 204, 255);

        mFitnessFragment.setOutCircleImg(R.drawable.bkg_fitness_out_circle_blue);
        mFitnessFragment.setInnerCircleImg(R.drawable.bkg_fitness_inner_circle_blue);
        mFitnessFragment.setHrBarImg(R.drawable.bkg_fitness_hr_bar_blue);

        mFitnessFragment.setHrTextColor(color);
        mFitnessFragment.setHeartIconColor(color);
    }

    private void setupMaxHRAndRestHR() {
        // The maximum heart rate is derived from the age in the fitness preferences each time this
        // runs.
        mMaxHR = FitnessUtil.calculateMaxHeartRate(PrefsUtility.createFitnessPrefsEntity(mHostActivity).getAge());
        mFitnessFragment.setMHR(mMaxHR);

        mRestHR = getLastRestingHeartRate();
        // A stored rate of 0 is replaced by DEFAULT_REST_HEART_RATE, so the reserve in the bound
        // and bar formulas is never based on 0.
        if (mRestHR == 0)
            mRestHR = DEFAULT_REST_HEART_RATE;

        mFitnessFragment.setRHR(mRestHR);
    }

    private void showActionDialog() {
        DialogFragment dialog = FitnessActionDialogFragment.createInstance(this);
        dialog.setTargetFragment(mFitnessFragment, 0);
        dialog.show(mFitnessFragment.getFragmentManager(), "");
    }

    private void showSettingDialog() {
        DialogFragment dialog = FitnessSettingDialogFragment.createInstance(this);
        dialog.setTargetFragment(mFitnessFragment, 0);
        dialog.show(mFitnessFragment.getFragmentManager(), "");
    }

    /**
     * The heart icon blink is stopped before it is started so it restarts; stopBlinkViews leaves
     * it alone because its blinking also reflects the sensor connection.
     */
    private void startBlinkViews() {
        mFitnessFragment.startBlinkInnerCircle();
        mFitnessFragment.startBlinkOutCircle();
        mFitnessFragment.startBlinkHrBar();
        mFitnessFragment.startBlinkHrBoardForeground();

        mFitnessFragment.stopBlinkHeartIcon();
        mFitnessFragment.startBlinkHeartIcon();
    }

    /**
     * Applies the target level's colours before starting the blink, then sets the flag so repeated
     * in-range samples cause no further work.
     */
    private void startHighlight() {
        if (isHighlighted)
            return;

        changeImgOrColor(mTargetLevel);
        startBlinkViews();
        isHighlighted = true;
    }

    private void startTraining(FITNESS_LEVEL targetLevel) {
        // The record service gets the resting and maximum rates current at this moment; later
        // changes to them are not passed on here.
        FitnessRecordService.start(mHostActivity, mRestHR, mMaxHR, targetLevel);
        mIsTrainingStart = true;
        changeEntryTextView(mIsTrainingStart);
    }

    private void stopBlinkViews() {
        mFitnessFragment.stopBlinkInnerCircle();
        mFitnessFragment.stopBlinkOutCircle();
        mFitnessFragment.stopBlinkHrBar();
        mFitnessFragment.stopBlinkHrBoardForeground();
    }

    /**
     * Returns early when nothing is highlighted, so out-of-range samples before any in-range
     * sample leave the views untouched.
     */
    private void stopHighlight() {
        if (!isHighlighted)
            return;

        resetImgOrColor();
        stopBlinkViews();
        isHighlighted = false;
    }

    /**
     * Each measurement adds a new record rather than replacing an old one.
     */
    private void storeRestingHeartRate(int rhr) {
        RestHeartRateRecordDbHandler dbHandler = new RestHeartRateRecordDbHandler(mHostActivity);
        RestHeartRateRecordBean restHeartRateRecordBean = new RestHeartRateRecordBean();
        restHeartRateRecordBean.setRhr(rhr);
        dbHandler.insert(restHeartRateRecordBean);
    }

    /**
     * Implemented by the host so connection requests for the e-bike and the heart-rate sensor are
     * handled outside this presenter.
     */
    public interface FitnessFragmentPresenterDelegated {
        public void onRequireEbikeConnect();

        public void onRequireEbikeDisconnect();

        public void onRequireHeartRateSensorConnect();

        public void onRequireHeartRateSensorDisconnect();
    }
}
