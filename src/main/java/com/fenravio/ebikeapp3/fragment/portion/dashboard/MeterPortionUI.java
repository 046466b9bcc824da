/*
 * Drives the dashboard meter. Speed appears as a number and on the yellow light bar, motor power
 * on the blue bar, and a level, smart or fitness marker appears in a text view along with a
 * matching meter background. The class observes six bulletin-board statuses and update() sends
 * each one to its own handler. Each light bar has a busy flag that is set when an animation starts
 * and cleared in OnMeterFree, so values that arrive mid-animation are dropped, not queued. Smart
 * and fitness mode take precedence: level updates return early while either one is on.
 */
package com.fenravio.ebikeapp3.fragment.portion.dashboard;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenravio.ebikeapp3.R;
import com.fenravio.ebikeapp3.bulletinboard.BulletinBoard;
import com.fenravio.ebikeapp3.bulletinboard.status.EbikeBTStatus;
import com.fenravio.ebikeapp3.bulletinboard.status.FitnessModeStatus;
import com.fenravio.ebikeapp3.bulletinboard.status.LevelStatus;
import com.fenravio.ebikeapp3.bulletinboard.status.MotorPowerStatus;
import com.fenravio.ebikeapp3.bulletinboard.status.SmartModeStatus;
import com.fenravio.ebikeapp3.bulletinboard.status.SpeedStatus;
import com.fenravio.ebikeapp3.fragment.portion.PortionUI;
import com.fenravio.ebikeapp3.module.util.Util;
import com.fenravio.ebikeapp3.view.LightBarView;

import java.util.Observable;

public class MeterPortionUI extends PortionUI implements LightBarView.OnMeterFreeListener {
    private static final String TAG = "MeterPortionUI";

    /**
     * Scales displayed speed to bar power: 30 km/h gives round(30 × 1.66) = round(49.8) = 50.
     */
    public static final double YELLOW_LIGHT_BAR_SPEED_WEIGHT = 1.66;

    private LightBarView mBlueLightBarView;
    private LightBarView mYellowLightBarView;
    private TextView mSpeedTextView;
    private TextView mLevelTextView;
    private TextView mUnit;

    /**
     * Assigned to the bars in initUI, replacing their layout ids, so that OnMeterFree can tell
     * which bar finished.
     */
    private final int BLUE_LIGHT_BAR_ID = 1;
    private final int YELLOW_LIGHT_BAR_ID = 2;

    private ImageView meterBkg;
    /**
     * Set when startMeter is called and cleared only when the bar reports back through
     * OnMeterFree.
     */
    private boolean isBlueLightBarBusy;
    private boolean isYellowLightBarBusy;

    public MeterPortionUI(int layoutId) {
        super(R.layout.portion_bt_and_meter_indicate);
    }

    @Override
    public void OnMeterFree(int id) {
        if (id == BLUE_LIGHT_BAR_ID) {
            isBlueLightBarBusy = false;
        } else if (id == YELLOW_LIGHT_BAR_ID) {
            isYellowLightBarBusy = false;
        }
    }

    @Override
    public void addObservers() {
        getBulletinBoard().getSpeedStatus().addObserver(this);
        getBulletinBoard().getMotorPowerStatus().addObserver(this);
        getBulletinBoard().getLevelStatus().addObserver(this);
        getBulletinBoard().getSmartModeStatus().addObserver(this);
        getBulletinBoard().getEbikeBTStatus().addObserver(this);
        getBulletinBoard().getFitnessModeStatus().addObserver(this);
    }

    @Override
    public void clear() {
        // After this both bars are null, so the power setters return early until initUI runs
        // again.
        mBlueLightBarView.cleanup();
        mYellowLightBarView.cleanup();
        mBlueLightBarView = null;
        mYellowLightBarView = null;
    }

    @Override
    public void deleteObservers() {
        getBulletinBoard().getSpeedStatus().deleteObserver(this);
        getBulletinBoard().getMotorPowerStatus().deleteObserver(this);
        getBulletinBoard().getLevelStatus().deleteObserver(this);
        getBulletinBoard().getSmartModeStatus().deleteObserver(this);
        getBulletinBoard().getEbikeBTStatus().deleteObserver(this);
        getBulletinBoard().getFitnessModeStatus().deleteObserver(this);
    }

    @Override
    public void initUI(View view) {
        meterBkg = (ImageView) view.findViewById(R.id.pbami_meter_bkg);

        mBlueLightBarView = (LightBarView)view.findViewById(R.id.pbami_lightbar_blue);
        mBlueLightBarView.setId(BLUE_LIGHT_BAR_ID);
        mBlueLightBarView.setOnMeterFreeListener(this);
        mYellowLightBarView = (LightBarView)view.findViewById(R.id.pbami_lightbar_yellow);
        mYellowLightBarView.setId(YELLOW_LIGHT_BAR_ID);
        mYellowLightBarView.setOnMeterFreeListener(this);

        mSpeedTextView = (TextView)view.findViewById(R.id.pbami_tv_speed);
        mLevelTextView = (TextView)view.findViewById(R.id.pbami_tv_level);

        mUnit = (TextView)view.findViewById(R.id.pbami_unit);
    }

    @Override
    public void reset() {
        // Zeros speed, power and level. Passing false for smart mode changes nothing, and the
        // level-0 redraw is still skipped if the bulletin board reports smart or fitness mode.
        updateSpeed(0);
        updateMotorPower(0);
        updateSmartModeAndMeterBkgIfNeed(false);
        updateLevelAndMeterBkgIfNeed(0);
    }

    public void setMeterBackground(int resId) {
        // Logs the resource id in hex before applying it through Util.
        Log.d(TAG, "setMeterBackground resId = " + Integer.toHexString(resId));
        Util.updateImageView(meterBkg, resId);
    }
    private void setBlueLightBarPower(int power) {
        // A value that arrives while the bar is animating is discarded, not queued, so the bar
        // shows only values that come while it is idle.
        if (isBlueLightBarBusy)
            return;
        if (mBlueLightBarView == null)
            return;
        mBlueLightBarView.startMeter(power);
        isBlueLightBarBusy = true;
    }


    private void setYellowLightBarPower(int power) {
        // Uses the same drop-while-busy rule as the blue bar.
        if (isYellowLightBarBusy)
            return;
        if (mYellowLightBarView == null)
            return;
        mYellowLightBarView.startMeter(power);
        isYellowLightBarBusy = true;
    }

    @Override
    public void update(Observable observable, Object data) {
        if (observable instanceof SpeedStatus) {
            updateSpeed(((SpeedStatus) observable).getSpeedInKm());
        } else if (observable instanceof MotorPowerStatus) {
            updateMotorPower(((MotorPowerStatus) observable).getMotorPower());
        } else if (observable instanceof SmartModeStatus) {
            updateSmartModeAndMeterBkgIfNeed(((SmartModeStatus) observable).isSmartMode());
        } else if (observable instanceof LevelStatus) {
            updateLevelAndMeterBkgIfNeed(((LevelStatus) observable).getLevel());
        } else if(observable instanceof EbikeBTStatus) {
            updateBtStatus(((EbikeBTStatus) observable).getCondition());
        } else if(observable instanceof  FitnessModeStatus){
            updateFitnessModeAndMeterBkg(((FitnessModeStatus)observable).isFitnessMode());
        }
    }

    // The connection state currently has no effect on the meter.
    private void updateBtStatus(EbikeBTStatus.Condition condition) {
        switch(condition){
            case CONNECTED:
                break;
            case CONNECTING:
                break;
            case SERVICE_DISCOVERED:
                break;
            case DISCONNECT:
                break;
        }
    }

    private void updateFitnessModeAndMeterBkg(boolean isFitnessMode) {
        // Acts only on true. Leaving fitness mode does not restore the level display; the next
        // level update does that.
        if(isFitnessMode){
            Util.updateTextView(mLevelTextView, "F");
            Util.updateImageView(meterBkg, R.drawable.indicate_meter_with_nothing);
        }
    }


    private void updateFromBulletinboard(BulletinBoard bulletinBoard) {
        double speedInKm = bulletinBoard.getSpeedStatus().getSpeedInKm();
        // updateSpeed converts to miles itself when needed
        updateSpeed(speedInKm);
        // Order matters when smart and fitness are both on: the level update returns early, smart
        // writes "S", then fitness overwrites it with "F" and the plain background.
        updateMotorPower(bulletinBoard.getMotorPowerStatus().getMotorPower());
        updateLevelAndMeterBkgIfNeed(bulletinBoard.getLevelStatus().getLevel());
        updateSmartModeAndMeterBkgIfNeed(bulletinBoard.getSmartModeStatus().isSmartMode());
        updateFitnessModeAndMeterBkg(bulletinBoard.getFitnessModeStatus().isFitnessMode());
    }

    private void updateLevelAndMeterBkgIfNeed(int level) {
        // Smart mode and fitness mode own the level display, so the level is ignored while either
        // is on.
        if (BulletinBoard.getInstance().getSmartModeStatus().isSmartMode()) {
            return;
        }

        if (BulletinBoard.getInstance().getFitnessModeStatus().isFitnessMode()) {
            return;
        }

        // In PSE mode 1 shows "E", 3 shows "P" and 0 shows "0". Any other level leaves the text
        // unchanged, and the plain background is still applied.
        if (BulletinBoard.getInstance().getBikeInfo().doesUsedPSEmode()) {
            if (level == 1) {
                Util.updateTextView(mLevelTextView, "E");
            } else if (level == 3) {
                Util.updateTextView(mLevelTextView, "P");
            } else if (level == 0) {
                Util.updateTextView(mLevelTextView, "0");
            } else {
                Log.e(TAG, "unknown level = " + level);
            }
            setMeterBackground(R.drawable.indicate_meter_with_nothing);
        } else {
            // Outside 0–3 nothing changes, neither the text nor the background.
            if (level < 0 || level > 3) {
                Log.e(TAG, "unknown level = " + level);
                return;
            }

            Util.updateTextView(mLevelTextView, String.valueOf(level));
            updateMeterBkgForDiffLevel(level);
        }
    }

    private void updateMeterBkgForDiffLevel(int level) {
        switch (level) {
            case 0:
                Util.updateImageView(meterBkg, R.drawable.indicate_meter_with_level_0);
                break;
            case 1:
                Util.updateImageView(meterBkg, R.drawable.indicate_meter_with_level_1);
                break;
            case 2:
                Util.updateImageView(meterBkg, R.drawable.indicate_meter_with_level_2);
                break;
            case 3:
                Util.updateImageView(meterBkg, R.drawable.indicate_meter_with_level_3);
                break;
        }
    }

    private void updateMotorPower(int motorPower) {
        setBlueLightBarPower(motorPower);
    }

    private void updateSmartModeAndMeterBkgIfNeed(boolean isSmartMode) {
        // Acts only on true; turning smart mode off leaves "S" until a level or fitness update
        // replaces it.
        if (isSmartMode) {
            Util.updateTextView(mLevelTextView, "S");

            // PSE bikes keep their current background, and only the text changes.
            if (BulletinBoard.getInstance().getBikeInfo().doesUsedPSEmode()) {
                return;
            }
            Util.updateImageView(meterBkg, R.drawable.indicate_meter_with_level_s);
        }
    }

    private void updateSpeed(double speedInKm) {
        // Needs the fragment to have a context. In miles the factor is 0.621, so 30 km/h becomes
        // 18.63.
        if(!Util.isMetric(getFragment().getContext())){
            speedInKm *= 0.621;
        }
        // The bar scales the value in the displayed unit: 18.63 × 1.66 = 30.93, which rounds to
        // 31, and the text shows "19".
        int newValue = (int) Math.round(speedInKm * YELLOW_LIGHT_BAR_SPEED_WEIGHT);
        setYellowLightBarPower(newValue);
        Util.updateTextView(mSpeedTextView, String.valueOf(Math.round(speedInKm)));
    }

    @Override
    public void updateOnResume() {
        // Sets the unit label before the values, so the label matches the conversion that
        // updateSpeed applies.
        updateUnit();
        updateFromBulletinboard(getBulletinBoard());
        updateBtStatus(getBulletinBoard().getEbikeBTStatus().getCondition());
    }

    public void updateUnit() {
        // Uses the same metric test as updateSpeed, so the label and the number always agree.
        if(Util.isMetric(getFragment().getContext())){
            mUnit.setText(R.string.kmh);
        }else{
            mUnit.setText(R.string.mileh);
        }

    }


}
