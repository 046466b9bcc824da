/*
 * Runs the heart-rate training screen: it inflates fragment_fitness2, caches its widgets, and
 * hands every button click and lifecycle event to a FitnessFragmentPresenter, which drives the
 * display back through the public setters. The presenter is built in onCreate, before onCreateView
 * and onActivityCreated call into it, and the host activity must implement the presenter's
 * delegated interface, which onAttach checks and onCreate casts. Setters that post a Runnable to
 * their view apply the change on the UI thread. A local "fitness" broadcast fills a hidden panel
 * with level, power and power bounds, and the screen is kept on only between onResume and onPause.
 */
package com.fenravio.ebikeapp3.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fenravio.ebikeapp3.R;
import com.fenravio.ebikeapp3.fragment.portion.BluetoothPortionUI;
import com.fenravio.ebikeapp3.module.util.Util;
import com.fenravio.ebikeapp3.presenter.FitnessFragmentPresenter;
import com.fenravio.ebikeapp3.view.LightBarView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class FitnessFragment extends Fragment implements View.OnClickListener, BluetoothPortionUI.OnBtButtonClickListener, LightBarView.OnMeterFreeListener {
    private static final boolean DEBUG = false;
    private static final String TAG = FitnessFragment.class.getSimpleName();

    private BluetoothPortionUI btPortion;
    private TextView mHR;

    private TextView mMin;
    private TextView mMinUnit;

    private TextView mHour;
    private TextView mHourUnit;

    private TextView mCalorie;


    private TextView mRHR;
    private TextView mMHR;

    private TextView mHR_acc;
    private TextView mHR_UB;
    private TextView mHR_LB;


    private View mTestView;
    private TextView mLevel;
    private TextView mPower;
    private TextView mPW_UB;
    private TextView mPW_LB;

    private Button mHistoryBtn;
    private Button mStartBtn;
    private Button mSettingBtn;

    private ImageButton mHrButton;

    private ImageView mHeart;
    private ImageView mHrBoardBackground;
    private ImageView mHrBoardForeground;
    private ImageView mInnerCircle;
    private ImageView mOutCircle;
    private LightBarView mHrProgressBar;

    /**
     * True from the moment startMeter is called until mHrProgressBar reports OnMeterFree; it gates
     * non-forced calls to setHrBarProgress.
     */
    private boolean isHrProgressBusy;

    /**
     * Created in onCreate and never reassigned; null only before onCreate, which is why
     * stopTraining checks it.
     */
    private FitnessFragmentPresenter mPresenter;

    /**
     * The page's dialogs take it back as their callback when the system recreates them.
     */
    public FitnessFragmentPresenter getPresenter() {
        return mPresenter;
    }

    /**
     * The Bluetooth portion is given this fragment, which implements its button-click listener, so
     * its clicks arrive at onBtButtonClick and go on to the presenter.
     */
    private void initViews(final View view) {
        btPortion = new BluetoothPortionUI(this, R.layout.fragment_fitness2, R.id.pfcb_bt);
        btPortion.initFromRootView(view, false);
    }

    private void onHistoryButtonClick() {
        mPresenter.onHistoryButtonClick();
    }

    @Override
    public void OnMeterFree(int meterId) {
        isHrProgressBusy = false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mPresenter.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (!(activity instanceof FitnessFragmentPresenter.FitnessFragmentPresenterDelegated))
            throw new ClassCastException("activity must implement FitnessFragmentCallbacker");
    }

    @Override
    public void onBtButtonClick() {
        mPresenter.onBtButtonClick();
    }

    @Override
    public void onClick(View view) {
        // Dispatches by view id for the four views that register this listener in onCreateView;
        // any other id is ignored.
        switch (view.getId()) {
            case R.id.pfb_history:
                onHistoryButtonClick();
                break;

            case R.id.pfhm_btn_start:
                onStartButtonClick();
                break;

            case R.id.pfcb_hr:
                onLinkToHRSensorButtonClick();
                break;

            case R.id.pfb_setting:
                onSettingButtonClick();
                break;

            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must happen here and not in onCreateView, since onCreateView and onActivityCreated both
        // call the presenter.
        mPresenter = new FitnessFragmentPresenter(getActivity(), this);
        mPresenter.setDelegater((FitnessFragmentPresenter.FitnessFragmentPresenterDelegated) getActivity());
        mPresenter.onCreate();

        // Registered for the fragment's whole life and unregistered in onDestroy, so it survives
        // the view being recreated.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mTrainingModeDebugReceiver, new IntentFilter("fitness"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View fragmentView = inflater.inflate(R.layout.fragment_fitness2, container, false);

        mHR = (TextView) fragmentView.findViewById(R.id.pfhm_hr_text);
        mHrButton = (ImageButton) fragmentView.findViewById(R.id.pfcb_hr);

        mHrButton.setOnClickListener(this);


        // The Bluetooth portion binds to the freshly inflated root, before the remaining widgets
        // are looked up.
        initViews(fragmentView);
        mHistoryBtn = (Button) fragmentView.findViewById(R.id.pfb_history);
        mHistoryBtn.setOnClickListener(this);

        mStartBtn = (Button) fragmentView.findViewById(R.id.pfhm_btn_start);
        mStartBtn.setOnClickListener(this);
        mSettingBtn = (Button) fragmentView.findViewById(R.id.pfb_setting);
        mSettingBtn.setOnClickListener(this);

        mMin = (TextView) fragmentView.findViewById(R.id.pfcm_min);
        mMinUnit = (TextView) fragmentView.findViewById(R.id.pfcm_min_unit);

        mHour = (TextView) fragmentView.findViewById(R.id.pfcm_hr);
        mHourUnit = (TextView) fragmentView.findViewById(R.id.pfcm_hr_unit);

        mCalorie = (TextView) fragmentView.findViewById(R.id.pfcm_cal);
        mRHR = (TextView) fragmentView.findViewById(R.id.pfhm_rhr);
        mMHR = (TextView) fragmentView.findViewById(R.id.pfhm_mhr);


        mHR_acc = (TextView) fragmentView.findViewById(R.id.ff_hracc_value);
        mHR_UB = (TextView) fragmentView.findViewById(R.id.ff_hr_upperBound_value);
        mHR_LB = (TextView) fragmentView.findViewById(R.id.ff_hr_lowBound_value);

        mLevel = (TextView) fragmentView.findViewById(R.id.ff_level_value);
        mPower = (TextView) fragmentView.findViewById(R.id.ff_power_value);
        mPW_UB = (TextView) fragmentView.findViewById(R.id.ff_pw_upperBound_value);
        mPW_LB = (TextView) fragmentView.findViewById(R.id.ff_pw_lowerBound_value);
        mTestView = fragmentView.findViewById(R.id.ff_test_view);
        // The debug panel starts hidden; the broadcast receiver still writes its level, power and
        // bound values.
        mTestView.setVisibility(View.INVISIBLE);

        mHrBoardBackground = (ImageView) fragmentView.findViewById(R.id.pfhm_hr_board_back);
        mHrBoardForeground = (ImageView) fragmentView.findViewById(R.id.pfhm_hr_board_front);
        mHrProgressBar = (LightBarView) fragmentView.findViewById(R.id.pfhm_hr_bar);
        // Without this registration OnMeterFree is never called and isHrProgressBusy would stay
        // true, blocking every later non-forced progress update.
        mHrProgressBar.setOnMeterFreeListener(this);


        mInnerCircle = (ImageView) fragmentView.findViewById(R.id.pfhm_inner_circle);
        mOutCircle = (ImageView) fragmentView.findViewById(R.id.pfhm_out_circle);

        mHeart = (ImageView) fragmentView.findViewById(R.id.pfhm_ic_heart);


        // Called last so that every widget field is assigned before the presenter starts pushing
        // values into them.
        mPresenter.onCreateView();


        return fragmentView;
    }

    @Override
    public void onDestroy() {
        // The receiver is unregistered first; the presenter is told to tear down after the
        // framework's onDestroy.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mTrainingModeDebugReceiver);
        super.onDestroy();
        mPresenter.onDestroy();
    }

    public void onLinkToHRSensorButtonClick() {
        mPresenter.onLinkToHRSensorButtonClick();
    }

    @Override
    public void onPause() {
        super.onPause();
        mPresenter.onPause();
        btPortion.onPause();
        // Clears the keep-screen-on flag that onResume adds, so the screen may sleep while this
        // page is not in front.
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onResume() {
        super.onResume();

        mPresenter.onResume();
        btPortion.onResume();
        // Both labels are reapplied from string resources on every resume, after the presenter has
        // resumed.
        mHistoryBtn.setText(getString(R.string.training_history));
        mSettingBtn.setText(getString(R.string.training_setting));


        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mPresenter.onSaveInstanceState(outState);
    }

    public void onSettingButtonClick() {
        mPresenter.onSettingButtonClick();
    }

    public void onStartButtonClick() {
        mPresenter.onClickToStartButtonClick();
    }


    /**
     * Inverted on purpose: while training the start button stops pulsing, and while idle it
     * blinks, e.g. setBlinkStartButton(false) starts the infinite alpha pulse.
     */
    public void setBlinkStartButton(boolean isTraining) {
        if (isTraining)
            stopBlinkStartButton();
        else
            startBlinkStartButton();
    }

    public void setCalorie(int cal) {
        Util.updateTextView(mCalorie, String.valueOf(cal));
    }

    public void setHeartIconColor(final int color) {
        // Posting to the view runs setColorFilter on the UI thread, so a caller on another thread
        // is served too.
        mHeart.post(new Runnable() {

            @Override
            public void run() {
                mHeart.setColorFilter(color);
            }
        });

    }

    public void setHeartRateSensorIcon(int resourceID) {
        Util.updateImageButton(mHrButton, resourceID);
    }

    public void setHour(int hr) {
        Util.updateTextView(mHour, String.valueOf(hr));
    }

    public void setHrBarImg(int drawable) {
        mHrProgressBar.setBackground(getResources().getDrawable(drawable));

    }

    /**
     * Unless forced, requests are dropped, not queued, while a meter animation is running. Only
     * OnMeterFree clears the busy flag, so a value sent during an animation is lost rather than
     * applied afterwards; a forced one retargets the running animation.
     */
    public void setHrBarProgress(int reqPercent, boolean isForced) {
        if (isHrProgressBusy && !isForced)
            return;

        // Covers calls made before onCreateView has assigned the bar; the busy flag stays
        // unchanged in that case. For example, with the flag set, (60, false) returns at once
        // while (60, true) calls startMeter(60) and leaves the flag true.
        if (mHrProgressBar == null)
            return;

        mHrProgressBar.startMeter(reqPercent);
        isHrProgressBusy = true;
        Log.d(TAG, "setHrBarProgress reqPercent = " + reqPercent);

    }

    public void setHrBoardBackground(final int drawable) {
        mHrBoardBackground.post(new Runnable() {

            @Override
            public void run() {
                mHrBoardBackground.setImageResource(drawable);

            }
        });

    }

    public void setHrBoardForeground(final int drawable) {
        mHrBoardForeground.post(new Runnable() {

            @Override
            public void run() {
                mHrBoardForeground.setImageResource(drawable);

            }
        });

    }

    public void setHrTextColor(final int color) {
        mHR.post(new Runnable() {

            @Override
            public void run() {
                mHR.setTextColor(color);

            }
        });
    }

    public void setInnerCircleImg(final int drawable) {
        mInnerCircle.post(new Runnable() {

            @Override
            public void run() {
                mInnerCircle.setImageResource(drawable);

            }
        });
    }

    public void setMHR(int mhr) {
        Util.updateTextView(mMHR, String.valueOf(mhr));
    }

    public void setMins(int time) {
        Util.updateTextView(mMin, String.valueOf(time));
    }

    public void setOutCircleImg(final int drawable) {
        mOutCircle.post(new Runnable() {

            @Override
            public void run() {
                mOutCircle.setImageResource(drawable);

            }
        });
    }

    public void setRHR(int rhr) {
        Util.updateTextView(mRHR, String.valueOf(rhr));
    }

    public void showHour(final boolean isShow) {
        mHour.post(new Runnable() {

            @Override
            public void run() {
                // GONE rather than INVISIBLE, so the hour value and its unit release their space;
                // both always switch together.
                int visibility = isShow ? View.VISIBLE : View.GONE;
                mHour.setVisibility(visibility);
                mHourUnit.setVisibility(visibility);

            }
        });
    }

    public void startBlink(final View view) {
        view.post(new Runnable() {

            @Override
            public void run() {

                // Fades from transparent to opaque over 1000 ms, then reverses and repeats
                // forever, giving a two-second pulse that starts after a 20 ms delay; it runs
                // until stopBlink clears it.
                AlphaAnimation alphaAnim = new AlphaAnimation(0, 1);
                alphaAnim.setDuration(1000);
                alphaAnim.setStartOffset(20);
                alphaAnim.setRepeatMode(Animation.REVERSE);
                alphaAnim.setRepeatCount(Animation.INFINITE);
                view.startAnimation(alphaAnim);
            }
        });
    }

    public void startBlinkHeartIcon() {
        startBlink(mHeart);
    }

    public void startBlinkHrBar() {
        startBlink(mHrProgressBar);
    }

    public void startBlinkHrBoardForeground() {
        startBlink(mHrBoardForeground);
    }

    public void startBlinkHrText() {
        startBlink(mHR);
    }

    public void startBlinkInnerCircle() {
        startBlink(mInnerCircle);
    }

    public void startBlinkOutCircle() {
        startBlink(mOutCircle);
    }

    public void startBlinkStartButton() {
        startBlink(mStartBtn);
    }

    public void stopBlink(final View view) {
        view.post(new Runnable() {

            @Override
            public void run() {
                // Because start and stop both post to the same view, a startBlink followed by
                // stopBlink runs in that order and leaves the view still.
                view.clearAnimation();

            }
        });
    }

    public void stopBlinkHeartIcon() {
        stopBlink(mHeart);
    }

    public void stopBlinkHrBar() {
        stopBlink(mHrProgressBar);
    }

    public void stopBlinkHrBoardForeground() {
        stopBlink(mHrBoardForeground);
    }

    public void stopBlinkHrText() {
        stopBlink(mHR);
    }

    public void stopBlinkInnerCircle() {
        stopBlink(mInnerCircle);
    }

    public void stopBlinkOutCircle() {
        stopBlink(mOutCircle);
    }

    public void stopBlinkStartButton() {
        stopBlink(mStartBtn);
    }

    public void stopTraining() {
        // Guards calls that arrive before onCreate has built the presenter.
        if (mPresenter != null)
            mPresenter.stopTraining();
    }


    /**
     * 更新 Heart Rate textView
     *
     * @param hr heart rate
     */
    public void updateHeartRateTextView(final String hr) {
        // Unlike the posting setters, this and the other text updates leave threading to
        // Util.updateTextView.
        Util.updateTextView(mHR, hr);
    }

    public void updateHrAccTextView(String hracc) {
        Util.updateTextView(mHR_acc, hracc);
    }

    /**
     * The upper bound goes to mHR_UB and the lower to mHR_LB, in that argument order.
     */
    public void updateHrBound(int ub, int lb) {
        Util.updateTextView(mHR_UB, String.valueOf(ub));
        Util.updateTextView(mHR_LB, String.valueOf(lb));

    }


    public void updateStartButtonText(final String text) {
        mStartBtn.post(new Runnable() {


            @Override
            public void run() {
                mStartBtn.setText(text);

            }
        });


    }

    /**
     * Feeds the hidden test panel; it is registered for the "fitness" action in onCreate.
     */
    private BroadcastReceiver mTrainingModeDebugReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Any extra the sender leaves out defaults to -1 and is shown as "-1".
            int level = intent.getIntExtra("level", -1);
            int power = intent.getIntExtra("power", -1);
            int pwUB = intent.getIntExtra("pwUB", -1);
            int pwLB = intent.getIntExtra("pwLB", -1);

            Util.updateTextView(mLevel, String.valueOf(level));
            Util.updateTextView(mPower, String.valueOf(power));
            Util.updateTextView(mPW_UB, String.valueOf(pwUB));
            Util.updateTextView(mPW_LB, String.valueOf(pwLB));

        }
    };
}
