/*
 * Drives a single light button that cycles the bike light through off, level 1 and level 2 with a
 * BLE WHAT_LIGHT command. The class observes the bulletin board's light and speed statuses. A
 * light change redraws the button through the UI thread, and a speed change only flips isDisable,
 * so the greyed image appears at the next redraw. Taps made while disabled go to the
 * DisableCallback instead of sending anything.
 */
package com.fenravio.ebikeapp3.fragment.portion.dashboard;

import android.view.View;
import android.widget.ImageButton;

import com.fenravio.ebikeapp3.R;
import com.fenravio.ebikeapp3.ble.BleCommSender;
import com.fenravio.ebikeapp3.ble.BleCommunication;
import com.fenravio.ebikeapp3.bulletinboard.BulletinBoard;
import com.fenravio.ebikeapp3.bulletinboard.status.EbikeBTStatus;
import com.fenravio.ebikeapp3.bulletinboard.status.LightStatus;
import com.fenravio.ebikeapp3.bulletinboard.status.SpeedStatus;
import com.fenravio.ebikeapp3.fragment.portion.DisableCallback;
import com.fenravio.ebikeapp3.fragment.portion.PortionUI;
import com.fenravio.ebikeapp3.module.packet.SendPacketOptions;
import com.fenravio.ebikeapp3.module.util.Util;

import java.util.Observable;

public class LightPortionUI extends PortionUI {

    /**
     * Called without a null check when the button is tapped while disabled, so it must be set
     * first.
     */
    public DisableCallback callback;

    private boolean isShow = true;
    private boolean isDisable = false;
    /**
     * The drawable last applied. It starts at 0, so the first redraw with a real resource always
     * reaches Util.updateImageButton.
     */
    private int mOldResId;

    private ImageButton mLightImageButton;

    public LightPortionUI(){
        super(R.layout.portion_light_control);
    }

    /**
     * Only the flag changes here; the button keeps its image until the next light update or
     * updateFromBulletinboard.
     */
    private void disable() {
        if (!isDisable) {
            isDisable = true;
        }
    }

    private void disableIfRiding(SpeedStatus speedstatus) {
        // Strictly above zero counts as riding.
        if (speedstatus.getSpeedInKm() > 0) {
            disable();
        } else {
            enable();
        }
    }

    private void enable() {
        if (isDisable) {
            isDisable = false;
        }
    }

    /**
     * Picks one of six drawables from the light level and the disable flag. A level outside 0–2
     * leaves resId at 0. All of the work runs on the button's UI queue.
     */
    private void updateUIByLightLevelAndSpeed(final int lightLevel, final boolean disable) {
        mLightImageButton.post(new Runnable() {
            @Override
            public void run() {
                int resId = 0;
                switch (lightLevel) {
                    case 0:
                        if (disable) {
                            resId = R.drawable.btn_light_off_disable;
                        } else {
                            resId = R.drawable.button_light_control_off;
                        }
                        break;
                    case 1:
                        if (disable) {
                            resId = R.drawable.btn_light_on_1_disable;
                        } else {
                            resId = R.drawable.button_light_control_1;
                        }
                        break;
                    case 2:
                        if (disable) {
                            resId = R.drawable.btn_light_on_2_disable;
                        } else {
                            resId = R.drawable.button_light_control_2;
                        }
                        break;
                }

                // Skips redundant image updates. mOldResId is read and written only inside the
                // posted runnable, so every comparison happens on the UI thread.
                if(mOldResId != resId){
                    Util.updateImageButton(mLightImageButton, resId);
                }
                mOldResId = resId;
            }
        });
    }


    @Override
    public void addObservers() {
        getBulletinBoard().getLightStatus().addObserver(this);
        getBulletinBoard().getSpeedStatus().addObserver(this);
    }

    @Override
    public void clear() {
        // Draws the off, enabled image but leaves isDisable as it is.
        updateUIByLightLevelAndSpeed(0, false);
    }

    @Override
    public void deleteObservers() {
        getBulletinBoard().getLightStatus().deleteObserver(this);
        getBulletinBoard().getSpeedStatus().deleteObserver(this);
    }

    public void hide() {
        // GONE removes the portion from the layout, unlike the INVISIBLE used by the level
        // portion.
        getRootView().findViewById(R.id.fd_light).setVisibility(View.GONE);

        isShow = false;
    }

    @Override
    public void initUI(View view) {
        mLightImageButton = (ImageButton)view.findViewById(R.id.plc_btn_light);

        mLightImageButton.setOnClickListener(this);
    }

    public boolean isShow() {
        return isShow;
    }

    @Override
    public void onClick(View view) {
        if (isDisable) {
            callback.onTapWhileDisable();
        } else {
            // Uses the level stored on the bulletin board, not the button's image.
            int origLight = getBulletinBoard().getLightStatus().getLightLevel();
            SendPacketOptions options = new SendPacketOptions();
            int currentEnergy = BulletinBoard.getInstance().getEnergyStatus().getEnergy();
            // With energy left the level cycles 0→1→2→0. At zero energy it cycles 0→1→0, and a
            // stored 2 gives (2+1)%2 = 1.
            if (currentEnergy > 0) {
                options.setLightLevel((origLight + 1) % 3);
            } else {
                options.setLightLevel((origLight + 1) % 2);
            }

            trySendOneShot(options);
        }
    }

    @Override
    public void reset() {
        updateUIByLightLevelAndSpeed(0, false);
    }

    public void setCallback(DisableCallback callback) {
        this.callback = callback;
    }

    public void show() {
        getRootView().findViewById(R.id.fd_light).setVisibility(View.VISIBLE);
        isShow = true;
    }

    /**
     * Uses only the light level from options. The command is dropped without notice unless the
     * condition is SERVICE_DISCOVERED.
     */
    public void trySendOneShot(SendPacketOptions options) {
        if (BulletinBoard.getInstance().getEbikeBTStatus().getCondition() == EbikeBTStatus.Condition.SERVICE_DISCOVERED) {
            BleCommunication.getInstance().getBleCommSender().sendCommand(BleCommSender.WHAT_LIGHT, options.getLightLevel());
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        if (observable instanceof LightStatus) {
            // Redraws with the current disable flag. A speed update on its own never redraws.
            updateUIByLightLevelAndSpeed(((LightStatus) observable).getLightLevel(), isDisable);
        } else if (observable instanceof SpeedStatus) {
            disableIfRiding((SpeedStatus) observable);
        }
    }

    /**
     * Redraws from the stored light level and picks up any disable flag set by speed updates since
     * the last redraw.
     */
    public void updateFromBulletinboard(BulletinBoard bulletinBoard) {
        updateUIByLightLevelAndSpeed(bulletinBoard.getLightStatus().getLightLevel(), isDisable);
    }


    @Override
    public void updateOnResume() {
        updateFromBulletinboard(getBulletinBoard());
    }
}
