/*
 * Shows the three assist-level controls on the dashboard: raise level, lower level and smart mode.
 * Taps become BLE level and smart-mode commands. The class watches the bulletin board's speed
 * status: any speed above zero greys the buttons and turns taps into a DisableCallback notice, and
 * a speed of zero restores them. initUI must run before disable() or enable() can take effect,
 * because both return early while any button is null and leave the flag unchanged. No command goes
 * out unless the BT condition is SERVICE_DISCOVERED.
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

public class LevelAndModePortionUI extends PortionUI {

    /**
     * onClick calls this without a null check on every tap made while disabled, so set it through
     * setCallback before the buttons can be tapped.
     */
    public DisableCallback callback;

    /**
     * Records only the last show() or hide() call. It does not read the view's actual visibility.
     */
    private boolean isShow = true;
    /**
     * True while the bike is moving. It stops disable() and enable() from posting the same image
     * swap again on every speed update.
     */
    private boolean isDisable = false;

    private ImageButton mAddBtn;
    private ImageButton mSubBtn;
    private ImageButton mSmartModeBtn;


    public LevelAndModePortionUI() {
        super(R.layout.portion_level_control);
    }

    /**
     * The test is strictly greater than zero: 0.0 enables the buttons and 0.1 disables them.
     */
    private void disableIfRiding(SpeedStatus speedstatus) {
        if (speedstatus.getSpeedInKm() > 0) {
            disable();
        } else {
            enable();
        }
    }


    @Override
    public void addObservers() {
        BulletinBoard.getInstance().getSpeedStatus().addObserver(this);
    }

    @Override
    public void deleteObservers() {
        BulletinBoard.getInstance().getSpeedStatus().deleteObserver(this);
    }

    /**
     * Returns early when already disabled, so a stream of nonzero speeds posts only one image
     * swap. Posting to mAddBtn runs the drawable changes on the view's UI thread even when an
     * observer callback calls this method.
     */
    public void disable() {
        if (isDisable)
            return;
        if (mAddBtn == null)
            return;
        if (mSubBtn == null)
            return;
        if (mSmartModeBtn == null)
            return;
        mAddBtn.post(new Runnable() {
            @Override
            public void run() {
                mAddBtn.setImageResource(R.drawable.btn_add_level_disable);
                mSubBtn.setImageResource(R.drawable.btn_sub_level_disable);
                mSmartModeBtn.setImageResource(R.drawable.btn_smart_mode_disable);
            }
        });
        // Set at once rather than inside the runnable, so a tap that arrives before the swap is
        // drawn already goes to the callback.
        isDisable = true;
    }

    /**
     * Mirrors disable(): it acts only on a change from disabled, needs all three buttons, and
     * clears the flag before the posted swap runs.
     */
    public void enable() {
        if (!isDisable)
            return;
        if (mAddBtn == null)
            return;
        if (mSubBtn == null)
            return;
        if (mSmartModeBtn == null)
            return;
        mAddBtn.post(new Runnable() {
            @Override
            public void run() {
                mAddBtn.setImageResource(R.drawable.button_add_level);
                mSubBtn.setImageResource(R.drawable.button_sub_level);
                mSmartModeBtn.setImageResource(R.drawable.btn_smart_mode);
            }
        });
        isDisable = false;
    }

    /**
     * INVISIBLE keeps the space in the layout, unlike the GONE that LightPortionUI uses.
     */
    public void hide() {
        getRootView().findViewById(R.id.fd_level).setVisibility(View.INVISIBLE);
        isShow = false;
    }

    /**
     * Wires all three buttons to this portion's onClick. Each id must exist in the inflated view
     * or the setOnClickListener call throws.
     */
    @Override
    public void initUI(View view) {
        mAddBtn = (ImageButton)view.findViewById(R.id.plc_btn_add);
        mAddBtn.setOnClickListener(this);
        mSubBtn = (ImageButton)view.findViewById(R.id.plc_btn_sub);
        mSubBtn.setOnClickListener(this);
        mSmartModeBtn = (ImageButton)view.findViewById(R.id.plc_btn_smart);
        mSmartModeBtn.setOnClickListener(this);
    }

    public boolean isShow() {
        return isShow;
    }

    @Override
    public void onClick(View view) {
        if (isDisable) {
            callback.onTapWhileDisable();
        } else {
            // When not SERVICE_DISCOVERED the tap is simply ignored, with no callback.
            if (getBulletinBoard().getEbikeBTStatus().getCondition() != EbikeBTStatus.Condition.SERVICE_DISCOVERED) {
                return;
            }
            SendPacketOptions options = new SendPacketOptions();
            BleCommSender sender = BleCommunication.getInstance().getBleCommSender();

            // In smart mode every button first sends smart mode 0, the value the toggle below
            // sends while smart mode is on. Add then sends level 1 and subtract sends level 0. The
            // smart button sends only the smart-mode command.
            if (getBulletinBoard().getSmartModeStatus().isSmartMode()) {
                sender.sendCommand(BleCommSender.WHAT_SMART_MODE, 0);
                switch (view.getId()){
                    case R.id.plc_btn_add:
                        sender.sendCommand(BleCommSender.WHAT_LEVEL, 1);
                        break;
                    case R.id.plc_btn_sub:
                        sender.sendCommand(BleCommSender.WHAT_LEVEL, 0);
                        break;
                }
            } else {
                switch (view.getId()) {
                    case R.id.plc_btn_add:
                        // Steps from the level stored on the bulletin board without clamping:
                        // level 3 sends 4, and level 0 minus one sends -1. Whatever range the
                        // device accepts is not checked here.
                        options.setAssistLevel(getBulletinBoard().getLevelStatus().getLevel() + 1);
                        sender.sendCommand(BleCommSender.WHAT_LEVEL, options.getAssistLevel());
                        break;
                    case R.id.plc_btn_sub:
                        options.setAssistLevel(getBulletinBoard().getLevelStatus().getLevel() - 1);
                        sender.sendCommand(BleCommSender.WHAT_LEVEL, options.getAssistLevel());
                        break;
                    case R.id.plc_btn_smart:
                        // Sends 0 while smart mode reads on and 1 otherwise.
                        sender.sendCommand(BleCommSender.WHAT_SMART_MODE, BulletinBoard.getInstance().getSmartModeStatus().isSmartMode() ? 0 : 1);
                        break;
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplies the disabled state from the current speed on resume, without waiting for the
        // next speed update.
        disableIfRiding(BulletinBoard.getInstance().getSpeedStatus());
    }

    @Override
    public void reset() {
        super.reset();
        // Restores the enabled images no matter what the speed is. The next nonzero speed update
        // disables them again.
        enable();
    }

    public void setCallback(DisableCallback callback) {
        this.callback = callback;
    }

    /**
     * Takes a View visibility constant and posts it to the UI thread. It does nothing before
     * initUI.
     */
    public void setSmartModeBtn(final int visibility){
        if (mSmartModeBtn == null)
            return;
        mSmartModeBtn.post(new Runnable() {
            @Override
            public void run() {
                mSmartModeBtn.setVisibility(visibility);
            }
        });
    }

    public void show() {
        getRootView().findViewById(R.id.fd_level).setVisibility(View.VISIBLE);
        isShow = true;
    }

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        // Only speed changes matter here. Anything else is left to the superclass.
        if (observable instanceof SpeedStatus) {
            disableIfRiding((SpeedStatus) observable);
        }
    }

}
