/*
 * Shows four mode buttons on the dashboard; each sends an assist level to the bike over BLE, and
 * all four are greyed out while the bike is moving. Speed changes arrive through the observer on
 * the bulletin board's speed status, and onResume rechecks the current speed. Both paths go
 * through disableIfRiding, which flips the shared isDisable flag and swaps the button images. A
 * tap while disabled goes to the DisableCallback instead of sending anything. initUI must run
 * before the images can change, because enable and disable return early while any button is null.
 */
package com.fenravio.ebikeapp3.fragment.portion.dashboard;

import android.view.View;
import android.widget.ImageButton;

import com.fenravio.ebikeapp3.R;
import com.fenravio.ebikeapp3.ble.BleCommSender;
import com.fenravio.ebikeapp3.ble.BleCommunication;
import com.fenravio.ebikeapp3.bulletinboard.BulletinBoard;
import com.fenravio.ebikeapp3.bulletinboard.status.EbikeBTStatus;
import com.fenravio.ebikeapp3.bulletinboard.status.SpeedStatus;
import com.fenravio.ebikeapp3.fragment.portion.DisableCallback;
import com.fenravio.ebikeapp3.fragment.portion.PortionUI;
import com.fenravio.ebikeapp3.module.packet.SendPacketOptions;

import java.util.Observable;

public class ModesPortionUI extends PortionUI {

    private ImageButton mPmode;
    private ImageButton mSmode;
    private ImageButton mEmode;
    private ImageButton m0Mode;

    /**
     * Tracks which image set the buttons show. Because enable and disable act only on a change, a
     * stream of speed updates does not keep reposting image swaps.
     */
    private boolean isDisable = false;
    /**
     * Told when a button is tapped while the modes are disabled; it is set through setCallback.
     */
    public DisableCallback callback;

    public ModesPortionUI() {
        super(R.layout.portion_4_modes);
    }

    @Override
    public void addObservers() {
        BulletinBoard.getInstance().getSpeedStatus().addObserver(this);
    }

    @Override
    public void deleteObservers() {
        BulletinBoard.getInstance().getSpeedStatus().deleteObserver(this);
    }

    public void hide() {
        getRootView().findViewById(R.id.fd_4_modes).setVisibility(View.GONE);
    }

    @Override
    public void initUI(View rootView) {
        mPmode = rootView.findViewById(R.id.p4m_btn_p);
        mPmode.setOnClickListener(this);

        mSmode = rootView.findViewById(R.id.p4m_btn_s);
        mSmode.setOnClickListener(this);

        mEmode = rootView.findViewById(R.id.p4m_btn_e);
        mEmode.setOnClickListener(this);

        m0Mode = rootView.findViewById(R.id.p4m_btn_0);
        m0Mode.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {

        if (isDisable) {
            callback.onTapWhileDisable();
            return;
        }

        // Until the bike's BLE services are discovered, taps are dropped silently and no command
        // is sent.
        if (getBulletinBoard().getEbikeBTStatus().getCondition() != EbikeBTStatus.Condition.SERVICE_DISCOVERED) return;

        SendPacketOptions options = new SendPacketOptions();
        BleCommSender commSender = BleCommunication.getInstance().getBleCommSender();

        // Maps the tapped button to its level: S gives 15, P gives 3, E gives 1 and 0 gives 0. Any
        // other view id returns without sending.
        switch (view.getId()) {
            case R.id.p4m_btn_s:
                options.setAssistLevel(15);
                break;
            case R.id.p4m_btn_p:
                options.setAssistLevel(3);
                break;
            case R.id.p4m_btn_e:
                options.setAssistLevel(1);
                break;
            case R.id.p4m_btn_0:
                options.setAssistLevel(0);
                break;
            default:
                return;
        }

        // The level goes out as a WHAT_LEVEL command; options only carries the value chosen in the
        // switch.
        commSender.sendCommand(BleCommSender.WHAT_LEVEL, options.getAssistLevel());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Aligns the buttons with the speed the bulletin board holds now, rather than waiting for
        // the next speed update.
        disableIfRiding(BulletinBoard.getInstance().getSpeedStatus());
    }

    @Override
    public void reset() {
        super.reset();
        // After a reset the buttons are usable whatever the last speed was.
        enable();
    }

    public void setCallback(DisableCallback callback) {
        this.callback = callback;
    }

    public void show() {
        getRootView().findViewById(R.id.fd_4_modes).setVisibility(View.VISIBLE);
    }

    @Override
    public void update(Observable observable, Object arg) {
        super.update(observable, arg);

        if (observable instanceof SpeedStatus) {
            SpeedStatus speedStatus = (SpeedStatus) observable;
            disableIfRiding(speedStatus);
        }
    }

    private void disableIfRiding(SpeedStatus speedStatus) {
        double speed = speedStatus.getSpeedInKm();
        // Any positive speed, even 0.1 km/h, counts as riding, and zero re-enables the buttons.
        if (speed > 0) {
            disable();
        } else {
            enable();
        }
    }

    private void enable() {
        if (!isDisable) return;

        // If initUI has not run yet, this returns with the flag unchanged, so a later call still
        // tries the swap.
        if (mPmode == null) return;
        if (mSmode == null) return;
        if (mEmode == null) return;
        if (m0Mode == null) return;

        // View.post runs the image swap on the UI thread whichever thread calls this, but the flag
        // flips at once, before the images change.
        mPmode.post(new Runnable() {
            @Override
            public void run() {
                mPmode.setImageResource(R.drawable.button_p_mode);
                mSmode.setImageResource(R.drawable.button_smart_mode);
                mEmode.setImageResource(R.drawable.button_e_mode);
                m0Mode.setImageResource(R.drawable.button_0_mode);
            }
        });

        isDisable = false;
    }

    private void disable() {
        if (isDisable) return;

        if (mPmode == null) return;
        if (mSmode == null) return;
        if (mEmode == null) return;
        if (m0Mode == null) return;

        // Same pattern as enable, with the disabled image set.
        mPmode.post(new Runnable() {
            @Override
            public void run() {
                mPmode.setImageResource(R.drawable.btn_p_mode_disable);
                mSmode.setImageResource(R.drawable.btn_smart_mode_disable);
                mEmode.setImageResource(R.drawable.btn_e_mode_disable);
                m0Mode.setImageResource(R.drawable.btn_0_mode_disable);
            }
        });

        isDisable = true;
    }
}
