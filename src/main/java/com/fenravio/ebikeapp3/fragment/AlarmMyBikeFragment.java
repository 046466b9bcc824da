/*
 * Shows a blinking radar image, an on/off switch and a Bluetooth button portion, and reports user
 * actions to a host activity that must implement AlarmMyBikeFragmentCallBacker. onCreateView finds
 * the views, starts two alpha animations that restart each other, then calls onAlarmFragmentReady.
 * The radar image appears only while the switch is on and the Bluetooth condition is
 * SERVICE_DISCOVERED; the host supplies the image through setRadarImage and clears it through
 * disableRadarImage. The switch itself is shown or hidden on resume according to the same
 * condition.
 */
package com.fenravio.ebikeapp3.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.fenravio.ebikeapp3.R;
import com.fenravio.ebikeapp3.bulletinboard.BulletinBoard;
import com.fenravio.ebikeapp3.bulletinboard.status.EbikeBTStatus;
import com.fenravio.ebikeapp3.fragment.portion.BluetoothPortionUI;
import com.fenravio.ebikeapp3.fragment.portion.PortionUI;

public class AlarmMyBikeFragment extends Fragment implements BluetoothPortionUI.OnBtButtonClickListener ,View.OnClickListener {
    private static final String TAG = "AlertMyBikeFragment";

    /**
     * Created in onCreateView with this fragment as its click listener; onPause and onResume
     * forward to it, so they need onCreateView to have run first.
     */
    private PortionUI mBtButton;

    private AlarmMyBikeFragmentCallBacker mCallbacker;
    private AlphaAnimation mAnimation1, mAnimation2;
    private ImageView mRadarImage;
    private ImageButton mSwitchButton;
    /**
     * The last id given to setRadarImage, or 0 after disableRadarImage; onClick applies it when
     * the switch is turned on.
     */
    private int mRadarImageResId ;
    /**
     * Current switch state, off at creation; it decides whether a new radar image is shown at once
     * or only stored.
     */
    private boolean isEnable = false;

    /**
     * Does nothing before onCreateView has set mRadarImage, so an id passed earlier is dropped.
     * Otherwise the id is stored and, only while the switch is on, shown at once; with the switch
     * off it waits for the next switch-on.
     */
    public void setRadarImage(int resId)
    {
        if(mRadarImage != null)
        {
            mRadarImageResId = resId;
            if(this.isEnable)
                mRadarImage.setImageResource(resId);
        }
    }

    public void disableRadarImage()
    {
        // Reset before the null check, so even without a view a later switch-on will not restore
        // an old image.
        mRadarImageResId = 0;
        if(mRadarImage == null) return;

        // Clearing goes through post so the change runs on the view's thread, letting callers on
        // other threads use this method.
        mRadarImage.post(new Runnable() {
            @Override
            public void run() {
                mRadarImage.setImageDrawable(null);
            }
        });
    }

    public void setSwitchButtonVisiable(final boolean isVisiable)
    {
        if(mSwitchButton == null) return;

        // Posted to the view's thread like disableRadarImage; INVISIBLE hides the button but keeps
        // its layout space.
        mSwitchButton.post(new Runnable() {
            @Override
            public void run() {
                mSwitchButton.setVisibility(isVisiable?View.VISIBLE:View.INVISIBLE);
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if(activity instanceof AlarmMyBikeFragmentCallBacker)
            mCallbacker = (AlarmMyBikeFragmentCallBacker)activity;
        else
            throw new ClassCastException("OnRequireBtConnectionListener does not implement");
    }

    @Override
    public void onBtButtonClick() {

        if (BulletinBoard.getInstance().getEbikeBTStatus().getCondition() == EbikeBTStatus.Condition.DISCONNECT)
        {
            mCallbacker.onRequireConnect();
        }
        else if (BulletinBoard.getInstance().getEbikeBTStatus().getCondition() == EbikeBTStatus.Condition.SERVICE_DISCOVERED)
        {
            mCallbacker.onRequireDisconnect();
        }
    }

    @Override
    public void onClick(View v)
    {
        if(isEnable)
        {
            mSwitchButton.setImageResource(R.drawable.button_off);
            mRadarImage.setImageDrawable(null);
            isEnable = false;
        }
        else
        {
            mSwitchButton.setImageResource(R.drawable.button_on);
            if (BulletinBoard.getInstance().getEbikeBTStatus().getCondition() == EbikeBTStatus.Condition.SERVICE_DISCOVERED)
            {
                mRadarImage.setImageResource(mRadarImageResId);
            }
            isEnable = true;
        }

        mCallbacker.onOnOffButtonClick(isEnable);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_alarm_my_bike, container, false );

        mRadarImage = (ImageView)rootView.findViewById(R.id.famb_pic_alarm);

        mBtButton = new BluetoothPortionUI(this,R.layout.fragment_alarm_my_bike, R.id.fd_bluetooth);
        mBtButton.initFromRootView(rootView, true);

        mSwitchButton = (ImageButton)rootView.findViewById(R.id.famb_switch_button);
        mSwitchButton.setOnClickListener(this);

        // Each fade waits 250 ms then runs 500 ms, so one full blink takes 250 + 500 + 250 + 500 =
        // 1500 ms.
        mAnimation1 = new AlphaAnimation(0.0f, 1.0f);
        mAnimation1.setDuration(500);
        mAnimation1.setStartOffset(250);
        mAnimation2 = new AlphaAnimation(1.0f, 0.0f);
        mAnimation2.setDuration(500);
        mAnimation2.setStartOffset(250);

        // fade in and out alternately to make the radar image blink
        mAnimation1.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation animation)
            {
                mRadarImage.startAnimation(mAnimation2);
            }

            public void onAnimationRepeat(Animation animation)
            {}

            public void onAnimationStart(Animation animation)
            {}
        });

        mAnimation2.setAnimationListener(new Animation.AnimationListener()
        {
            public void onAnimationEnd(Animation animation)
            {
                mRadarImage.startAnimation(mAnimation1);
            }

            public void onAnimationRepeat(Animation animation)
            {}

            public void onAnimationStart(Animation animation)
            {}
        });

       // Starting the first animation is enough, since the two listeners keep restarting each
       // other for as long as the view lives.
       mRadarImage.startAnimation(mAnimation1);

       // Called last, once every view field is set, so the host can call setRadarImage and the
       // other setters from this callback.
       mCallbacker.onAlarmFragmentReady();

        return rootView;
    }

    @Override
    public void onPause()
    {
        super.onPause();
        mBtButton.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        mBtButton.onResume();
        // Visibility is reset from the current condition each time the fragment resumes,
        // overriding any earlier setSwitchButtonVisiable call.
        if (BulletinBoard.getInstance().getEbikeBTStatus().getCondition() == EbikeBTStatus.Condition.SERVICE_DISCOVERED)
        {
            mSwitchButton.setVisibility(View.VISIBLE);
        }
        else
        {
            mSwitchButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The host activity implements this to receive connect and disconnect requests, switch changes
     * and the ready signal.
     */
    public interface AlarmMyBikeFragmentCallBacker
    {
        void onRequireConnect();
        void onRequireDisconnect();
        void onOnOffButtonClick(boolean isOn);
        void onAlarmFragmentReady();
    }



}
