/*
 * Shows the e-bike dashboard as a set of portion UI objects: meter, battery, ODO, light,
 * level/mode, modes and Bluetooth. It builds them in onCreateView, forwards pause, resume, reset
 * and clear calls to them, and clears them in onDestroyView. While resumed, it observes the
 * BulletinBoard's bike info, training-mode switch state and speed, and reacts on the UI thread.
 * Bike info changes which controls are shown, training state toggles the more-info button, and any
 * speed above zero triggers a fading "do not operate" warning. Bluetooth button taps become
 * connect or disconnect requests to the host activity, which must implement
 * OnRequireBtConnectionListener.
 */
package com.fenravio.ebikeapp3.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.fenravio.ebikeapp3.R;
import com.fenravio.ebikeapp3.bulletinboard.BikeInfo;
import com.fenravio.ebikeapp3.bulletinboard.BulletinBoard;
import com.fenravio.ebikeapp3.bulletinboard.status.EbikeBTStatus;
import com.fenravio.ebikeapp3.bulletinboard.status.SpeedStatus;
import com.fenravio.ebikeapp3.bulletinboard.status.TrainingModeSwitchState;
import com.fenravio.ebikeapp3.fragment.dialog.MoreInfoDialogFragment;
import com.fenravio.ebikeapp3.fragment.portion.BluetoothPortionUI;
import com.fenravio.ebikeapp3.fragment.portion.DisableCallback;
import com.fenravio.ebikeapp3.fragment.portion.EnergyPortionUI;
import com.fenravio.ebikeapp3.fragment.portion.PortionUI;
import com.fenravio.ebikeapp3.fragment.portion.dashboard.LevelAndModePortionUI;
import com.fenravio.ebikeapp3.fragment.portion.dashboard.LightPortionUI;
import com.fenravio.ebikeapp3.fragment.portion.dashboard.MeterPortionUI;
import com.fenravio.ebikeapp3.fragment.portion.dashboard.ModesPortionUI;
import com.fenravio.ebikeapp3.fragment.portion.dashboard.ODOPortionUI;
import com.fenravio.ebikeapp3.service.TrainingModeService;

import app.protocol.DisplayType;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class DashBoardFragment extends Fragment implements
        BluetoothPortionUI.OnBtButtonClickListener,
        Observer,
        ODOPortionUI.ODOPortionUICallback,
        MoreInfoDialogFragment.MoreInfoDialogFragmentCallbacker,
        SharedPreferences.OnSharedPreferenceChangeListener {
    private static final String TAG = "DashBoardFragment";

    /**
     * Set in onAttach, which throws instead of leaving it null, so the Bluetooth tap handler can
     * use it without a check.
     */
    private OnRequireBtConnectionListener mOnRequireBtConnectionListener;

    /**
     * The portions are created with the fragment, so the show/hide helpers can reach them
     * directly; their views are only bound once onCreateView has run.
     */
    private LevelAndModePortionUI mLevelAndModePortionUI = new LevelAndModePortionUI();
    private ModesPortionUI mModesPortionUI = new ModesPortionUI();
    private LightPortionUI mLightPortionUI = new LightPortionUI();
    /**
     * Starts on the same level-0 meter background that resetUIToDefault restores.
     */
    private MeterPortionUI mMeterPortionUI = new MeterPortionUI(R.drawable.indicate_meter_with_level_0);
    private ODOPortionUI mODOPortionUI = new ODOPortionUI(this);
    /**
     * Registered as a preference listener in onCreateView and unregistered in onDestroyView.
     */
    private SharedPreferences settings;

    /**
     * Overlay for the warning, kept INVISIBLE except while the warning animation is running.
     */
    private View mMessage;
    private TextView mMsgTv;
    /**
     * True from the first speed update above zero until a speed of zero or less; onDisable and
     * onEnable use it so that each transition acts only once.
     */
    private boolean isDisable;

    /**
     * Null until onCreateView runs, which is why resetDashboard and onDestroyView check it.
     */
    private ArrayList<PortionUI> portions;

    /**
     * Posts to the UI thread because update can be called from another thread. The order matters:
     * reset first so each setup starts from the defaults. Right-control replacement runs after the
     * light and smart setup so that PSE mode hides both. The training check runs last so it
     * overrides the more-info choice. Example: a non-PSE bike with a light but no smart mode ends
     * with level/mode and light shown and the smart button GONE.
     */
    private void adjustUI(int sensorType, final BikeInfo bikeInfo) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                resetUIToDefault();
                setupLightButtonAccordingTo(bikeInfo);
                setupSmartButtonAccordingTo(bikeInfo);
                setupMeterBackgroundAccordingTo(bikeInfo);
                setupMoreInfoButtonAccordingTo(bikeInfo);
                replaceRightControlButtonsAccording(bikeInfo);
                hideMoreInfoButtonWhenTraining();
            }
        });
    }

    /**
     * Speeds of zero or below count as stopped.
     */
    private void disableIfRiding(SpeedStatus speedStatus) {
        double speedInKm = speedStatus.getSpeedInKm();
        if (speedInKm > 0) {
            onDisable();
        } else
            onEnable();

    }

    private void hideMoreInfoButtonWhenTraining() {
        boolean isTraining = TrainingModeService.isTrainingModeStarted();
        Log.d(TAG, "hideMoreInfoButtonWhenTraining isTraining = " + isTraining);
        if (isTraining) {
            if (mODOPortionUI != null)
                mODOPortionUI.hideMoreInfoButton();
        } else {
            // When not training, the protocol-based choice decides visibility again.
            setupMoreInfoButtonAccordingTo(BulletinBoard.getInstance().getBikeInfo());
        }
    }

    private void onDisable() {
        // Without this guard, every speed update while moving would restart the warning animation.
        if (isDisable)
            return;
        isDisable = true;

        // Holds longer than a tap warning: the fade-in takes 0–1 s, and the fade-out starts at 6 s
        // and ends at 7 s.
        showDoNotOperateWhileRidingMessage(6);
    }

    /**
     * Only clears the flag and shows nothing, so the next move from standstill shows the warning
     * again.
     */
    private void onEnable() {
        if (!isDisable)
            return;
        isDisable = false;
    }

    /**
     * Baseline that the later setup steps in adjustUI modify.
     */
    private void resetUIToDefault() {
        mModesPortionUI.hide();
        mLevelAndModePortionUI.show();
        mLightPortionUI.show();
        mLevelAndModePortionUI.setSmartModeBtn(View.VISIBLE);
        mMeterPortionUI.setMeterBackground(R.drawable.indicate_meter_with_level_0);
    }

    private void setupLightButtonAccordingTo(BikeInfo bikeInfo) {
        if (bikeInfo.hasLight())
            mLightPortionUI.show();
        else
            mLightPortionUI.hide();
    }

    private void setupMoreInfoButtonAccordingTo(BikeInfo bikeInfo) {
        Log.d(TAG, "setupMoreInfoButtonAccordingTo bikeInfo = " + bikeInfo.getModelName());
        if (bikeInfo.doesSupportedNewProtocal())
            mODOPortionUI.showMoreInfoButton();
        else
            mODOPortionUI.hideMoreInfoButton();
    }

    private void showModelNotSupportWarning(final int messageRes) {
        // Warns only when the status is SERVICE_DISCOVERED; in any other condition no toast
        // appears.
        if (BulletinBoard.getInstance().getEbikeBTStatus().getCondition() != EbikeBTStatus.Condition.SERVICE_DISCOVERED)
            return;

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getActivity(), messageRes, Toast.LENGTH_LONG).show();
            }
        });
    }

    private void showMoreInfoDialog() {
        // The fragment is both the dialog's callback and its target; the selection comes back
        // through onInfoSelected.
        MoreInfoDialogFragment dialog = MoreInfoDialogFragment.createInstance(this);
        dialog.setTargetFragment(this, 0);
        dialog.show(getFragmentManager(), "");
    }

    /*
     * Override function
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host activity without the listener fails here at attach time rather than later on a
        // Bluetooth tap.
        if (context instanceof OnRequireBtConnectionListener)
            mOnRequireBtConnectionListener = (OnRequireBtConnectionListener) context;
        else
            throw new ClassCastException("OnRequireBtConnectionListener does not implement");
    }

    @Override
    public void onBtButtonClick() {
        // Only DISCONNECT and SERVICE_DISCOVERED trigger a request; taps in any other condition do
        // nothing.
        if (BulletinBoard.getInstance().getEbikeBTStatus().getCondition() == EbikeBTStatus.Condition.DISCONNECT)
            mOnRequireBtConnectionListener.onRequireConnect();
        else if (BulletinBoard.getInstance().getEbikeBTStatus().getCondition() == EbikeBTStatus.Condition.SERVICE_DISCOVERED)
            mOnRequireBtConnectionListener.onRequireDisconnect();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_dashboard, container, false);

        mMessage = view.findViewById(R.id.fd_should_not_operate);
        // Hidden until the warning animation's start callback shows it.
        mMessage.setVisibility(View.INVISIBLE);
        mMsgTv = view.findViewById(R.id.fd_msg);


        // The list order is the order in which portions are bound and receive lifecycle calls.
        portions = new ArrayList<>();
        portions.add(mMeterPortionUI);
        portions.add(new EnergyPortionUI(R.layout.portion_battery_indicate, R.drawable.indicate_battery_0, R.drawable.indicate_battery_1
                , R.drawable.indicate_battery_2, R.drawable.indicate_battery_3, R.drawable.indicate_battery_4, R.drawable.indicate_battery_full));
        // A tap on a disabled ODO, light, modes or level/mode control shows the warning with a
        // 3-second hold.
        mODOPortionUI.setDisableCallback(new DisableCallback() {
            @Override
            public void onTapWhileDisable() {
                showDoNotOperateWhileRidingMessage(3);
            }
        });
        portions.add(mODOPortionUI);
        mLightPortionUI.setCallback(new DisableCallback() {
            @Override
            public void onTapWhileDisable() {
                showDoNotOperateWhileRidingMessage(3);
            }
        });
        portions.add(mLightPortionUI);
        portions.add(mLevelAndModePortionUI);
        mModesPortionUI.setCallback(new DisableCallback() {
            @Override
            public void onTapWhileDisable() {
                showDoNotOperateWhileRidingMessage(3);
            }
        });
        portions.add(mModesPortionUI);

        // The fragment is passed in as the Bluetooth portion's click listener, so taps arrive at
        // onBtButtonClick.
        portions.add(new BluetoothPortionUI(this, R.layout.fragment_dashboard, R.id.fd_bluetooth));

        // Binds every portion to the inflated view; this must happen before onResume calls
        // adjustUI, which shows and hides the portions.
        for (PortionUI portion : portions) {
            portion.setupHost(this);
            portion.initFromRootView(view, true);
        }

        // Unit preferences are read from this file, and a change to "keyUnit" triggers
        // onSharedPreferenceChanged.
        settings = getActivity().getSharedPreferences("PrefsUnitFile", Context.MODE_PRIVATE);
        settings.registerOnSharedPreferenceChangeListener(this);

        // Unlike the other callbacks, the level/mode callback is attached after the portion is
        // bound to its view.
        mLevelAndModePortionUI.setCallback(new DisableCallback() {
            @Override
            public void onTapWhileDisable() {
                showDoNotOperateWhileRidingMessage(3);
            }
        });

        mMsgTv.setTypeface(Typeface.DEFAULT);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(portions != null)
            for (PortionUI portion : portions) {
                portion.clear();
            }

        // Relies on settings having been assigned in onCreateView.
        settings.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onInfoSelected(DisplayType info) {
        Log.d(TAG, "info = " + info);
        // The dialog's choice is published through the BulletinBoard instead of being applied
        // here.
        BulletinBoard.getInstance().getUserWantInfoIndex().setUserWantInfoIndex(info);
    }

    @Override
    public void onMoreInfoButtonClick() {
        showMoreInfoDialog();
    }

    @Override
    public void onPause() {
        super.onPause();
        for (PortionUI portion : portions) {
            portion.onPause();
        }

        // Stopping observation while paused pairs with the additions in onResume; updates made in
        // between are not delivered.
        BulletinBoard.getInstance().getBikeInfo().deleteObserver(this);
        BulletinBoard.getInstance().getTrainingModeSwitchState().deleteObserver(this);
        BulletinBoard.getInstance().getSpeedStatus().deleteObserver(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        for (PortionUI portion : portions) {
            portion.onResume();
        }

        BulletinBoard.getInstance().getBikeInfo().addObserver(this);
        BulletinBoard.getInstance().getTrainingModeSwitchState().addObserver(this);
        BulletinBoard.getInstance().getSpeedStatus().addObserver(this);

        // Because changes made while paused were missed, the UI is synced once with the current
        // bike info.
        final int sensorType = BulletinBoard.getInstance().getBikeInfo().getSensorType();

        BikeInfo bikeInfo = BulletinBoard.getInstance().getBikeInfo();
        adjustUI(sensorType, bikeInfo);

        // TRB1 bikes get a long toast, and only when a connection is established.
        if (bikeInfo.isTRB1())
            showModelNotSupportWarning(R.string.mtb_bike_type_warning);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Any other preference key is ignored.
        if (key.equals("keyUnit")) {
            mMeterPortionUI.updateUnit();
            mODOPortionUI.updateUnit();
        }
    }

    public void replaceRightControlButtonsAccording(BikeInfo bikeInfo) {
        // Outside PSE mode this leaves the controls exactly as the earlier setup steps set them.
        if (bikeInfo.doesUsedPSEmode()) {
            mModesPortionUI.show();

            mLevelAndModePortionUI.hide();
            mLightPortionUI.hide();
        }
    }

    public void resetDashboard() {
        // Called before the view exists, this does nothing.
        if(portions != null)
            for (PortionUI portion : portions) {
                portion.reset();
            }
    }

    public void setupMeterBackgroundAccordingTo(BikeInfo bikeInfo) {
        // Only PSE mode overrides the level-0 background set by the reset.
        if (bikeInfo.doesUsedPSEmode()) {
            mMeterPortionUI.setMeterBackground(R.drawable.indicate_meter_with_nothing);
        }
    }

    /**
     * Returns early for an unknown bike. Sensor type 0 hides the smart button; no sensor value
     * shows it again.
     */
    public void setupSmartButtonAccordingTo(int sensorType) {

        if (BulletinBoard.getInstance().getBikeInfo().isUNKNOW())
            return;

        if (mLevelAndModePortionUI.isShow()) {
            if (sensorType == 0) {
                mLevelAndModePortionUI.setSmartModeBtn(View.GONE);
            }
        }
    }

    public void setupSmartButtonAccordingTo(BikeInfo bikeInfo) {
        // Nothing changes when the level/mode portion is hidden. adjustUI calls this before
        // replaceRightControlButtonsAccording, so in that path the portion is still shown.
        if (mLevelAndModePortionUI.isShow()) {
            if (bikeInfo.hasSmartMode()) {
                mLevelAndModePortionUI.setSmartModeBtn(View.VISIBLE);
            } else {
                mLevelAndModePortionUI.setSmartModeBtn(View.GONE);
            }
        }
    }


    /**
     * The fade-in runs from 0 to 1 s and the fade-out starts delaySec seconds after that start.
     * With delaySec 3, the message fades in over 0–1 s, holds, and fades out over 3–4 s.
     */
    public void showDoNotOperateWhileRidingMessage(int delaySec) {

        // Fading in
        Animation fadeIn = new AlphaAnimation(0, 1);
        fadeIn.setInterpolator(new DecelerateInterpolator());
        fadeIn.setDuration(1000);

        // Fading out
        Animation fadeOut = new AlphaAnimation(1, 0);
        fadeOut.setInterpolator(new AccelerateInterpolator());
        fadeOut.setStartOffset(1000 * delaySec);
        fadeOut.setDuration(1000);

        // Passing false lets each child keep its own interpolator instead of sharing one.
        AnimationSet animation = new AnimationSet(false);
        animation.addAnimation(fadeIn);
        animation.addAnimation(fadeOut);
        // Alpha animations change only how the view is drawn, so the listener must set visibility
        // itself at the start and the end.
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                mMessage.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mMessage.setVisibility(View.INVISIBLE);
            }
        });
        // Starting a new animation on the view replaces any warning animation already running.
        mMessage.startAnimation(animation);
    }

    /*
     * Override function
     */
    @Override
    public void update(Observable observable, Object data) {
        // Dispatches on which BulletinBoard object changed; any other observable is ignored.
        if (observable instanceof BikeInfo) {
            BikeInfo bikeInfo = (BikeInfo) observable;

            final int sensorType = bikeInfo.getSensorType();

            adjustUI(sensorType, bikeInfo);
        } else if (observable instanceof TrainingModeSwitchState) {
            // Like adjustUI, runs on the UI thread because the change can come from another one.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideMoreInfoButtonWhenTraining();
                }
            });
        } else if (observable instanceof SpeedStatus) {
            // Captured for the runnable, which reads the speed when it runs on the UI thread
            // rather than when the update arrived.
            final SpeedStatus speedStatus = (SpeedStatus) observable;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    disableIfRiding(speedStatus);
                }
            });
        }
    }


}
