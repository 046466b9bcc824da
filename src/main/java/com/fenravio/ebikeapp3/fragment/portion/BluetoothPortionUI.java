/*
 * Keeps a Bluetooth button icon in step with two shared statuses, the connection condition and the
 * speed, and forwards taps to a listener. While the observers are registered, a change to either
 * status reads the other one from the bulletin board, so the icon always reflects both.
 * updateOnResume does the same once on resume. A connected or disconnected icon is shown
 * non-clickable while the speed is above zero, and the connecting states show an animation. The
 * icon methods work on the button found in initUI.
 */
package com.fenravio.ebikeapp3.fragment.portion;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageButton;

import com.fenravio.ebikeapp3.R;
import com.fenravio.ebikeapp3.bulletinboard.status.EbikeBTStatus;
import com.fenravio.ebikeapp3.bulletinboard.status.SpeedStatus;
import com.fenravio.ebikeapp3.module.util.Util;

import java.util.Observable;

public class BluetoothPortionUI extends PortionUI {
    public interface OnBtButtonClickListener{
        public void onBtButtonClick();
    }

    /**
     * btnId is the id of the ImageButton looked up in initUI; listener receives each tap on it.
     */
    public BluetoothPortionUI(OnBtButtonClickListener listener , int layoutId, int btnId) {
        super(layoutId);
        mListener = listener;
        mBtnId = btnId;
    }

    @Override
    public void addObservers() {
        // Paired with deleteObservers, which removes the same two; PortionUI calls these from
        // onResume and onPause.
        getBulletinBoard().getEbikeBTStatus().addObserver(this);
        getBulletinBoard().getSpeedStatus().addObserver(this);
    }

    @Override
    public void deleteObservers() {
        getBulletinBoard().getEbikeBTStatus().deleteObserver(this);
        getBulletinBoard().getSpeedStatus().deleteObserver(this);
    }

    @Override
    public void initUI(View rootView) {
        mButton = (ImageButton) rootView.findViewById(mBtnId);
        mButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Only reached while the button is clickable; the icon methods turn clicks off while the
        // speed is above zero.
        mListener.onBtButtonClick();
    }

    @Override
    public void update(Observable observable, Object o) {
        if (observable instanceof EbikeBTStatus){
            EbikeBTStatus status = (EbikeBTStatus)observable;
            SpeedStatus speedStatus = getBulletinBoard().getSpeedStatus();
            // Example: the condition becomes DISCONNECT while the speed status reads 12 km, which
            // gives the offline icon with clicks disabled.
            updateBtStatusIcon(status.getCondition(), speedStatus.getSpeedInKm());
        }else if (observable instanceof SpeedStatus){
            SpeedStatus speedStatus = (SpeedStatus)observable;
            EbikeBTStatus ebikeBTStatus = getBulletinBoard().getEbikeBTStatus();
            updateBtStatusIcon(ebikeBTStatus.getCondition(), speedStatus.getSpeedInKm());
        }
    }

    @Override
    public void updateOnResume() {
        super.updateOnResume();

        SpeedStatus speedStatus = getBulletinBoard().getSpeedStatus();
        EbikeBTStatus ebikeBTStatus = getBulletinBoard().getEbikeBTStatus();
        updateBtStatusIcon(ebikeBTStatus.getCondition(), speedStatus.getSpeedInKm());
    }

    /**
     * Any speed above zero counts as moving and disables the button; 0 enables it. For example,
     * SERVICE_DISCOVERED at speed 0 shows btn_bluetooth_on and leaves it clickable. A condition
     * with no case here leaves the icon as it is.
     */
    private void updateBtStatusIcon(EbikeBTStatus.Condition status, double speed){
        switch (status){
            case SERVICE_DISCOVERED:
                if(speed > 0){
                    useBtOnlineImageWithDisable();
                }else{
                    useBtOnlineImageWithEnable();
                }
                break;
            case CONNECTING:
                useBtConnectingImage();
            case CONNECTED:
                useBtConnectingImage();
                break;
            case DISCONNECT:
                if(speed > 0){
                    useBtOfflineImageWithDisable();
                }else{
                    useBtOfflineImageWithEnable();
                }
                break;
        }
    }

    public void useBtConnectingImage(){
        // post queues the change on the view's UI thread, so observer updates may call this from
        // another thread. The cast needs animate_bluetooth_connecting to be an animation drawable,
        // and start must follow setImageResource.
        mButton.post(new Runnable() {
            @Override
            public void run() {
                mButton.setImageResource(R.drawable.animate_bluetooth_connecting);
                AnimationDrawable drawable = (AnimationDrawable) mButton.getDrawable();
                drawable.start();
            }
        });
    }

    private void useBtOnlineImageWithDisable(){
        if(mButton == null) return;
        Util.updateImageButton(mButton,R.drawable.btn_bluetooth_on_disable);

        // Clickability is set in a posted runnable, so it is applied on the UI thread after
        // anything already queued for the button.
        mButton.post(new Runnable() {
            @Override
            public void run() {
                mButton.setClickable(false);
            }
        });
    }

    private void useBtOnlineImageWithEnable(){
        if(mButton == null) return;
        Util.updateImageButton(mButton,R.drawable.btn_bluetooth_on);

        mButton.post(new Runnable() {
            @Override
            public void run() {
                mButton.setClickable(true);
            }
        });
    }

    private void useBtOfflineImageWithDisable(){
        if(mButton == null) return;
        Util.updateImageButton(mButton,R.drawable.btn_bluetooth_off_disable);

        mButton.post(new Runnable() {
            @Override
            public void run() {
                mButton.setClickable(false);
            }
        });
    }

    private void useBtOfflineImageWithEnable(){
        if(mButton == null) return;
        Util.updateImageButton(mButton,R.drawable.button_bluetooth);

        mButton.post(new Runnable() {
            @Override
            public void run() {
                mButton.setClickable(true);
            }
        });
    }

    private ImageButton mButton;
    private OnBtButtonClickListener mListener;
    private int mBtnId;

    private static final String TAG = "BluetoothPortionUI";
}
