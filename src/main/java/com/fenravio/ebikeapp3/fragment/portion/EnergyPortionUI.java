/*
 * Shows a battery image picked from six resources by an energy level from 0 to 7 read from the
 * shared energy status. Updates come from observer notifications while registered and from
 * updateOnResume on resume. reset goes back to the level-0 image. setupImageBy remembers the last
 * resource, so the image view is only touched when the choice changes. initUI must have found the
 * image view before any update.
 */
package com.fenravio.ebikeapp3.fragment.portion;

import android.view.View;
import android.widget.ImageView;

import com.fenravio.ebikeapp3.R;
import com.fenravio.ebikeapp3.bulletinboard.BulletinBoard;
import com.fenravio.ebikeapp3.bulletinboard.status.EnergyStatus;
import com.fenravio.ebikeapp3.module.util.Util;

import java.util.Observable;

public class EnergyPortionUI extends PortionUI {
    /**
     *  API
     */
    public EnergyPortionUI(int layoutId, int imageId, int res1, int res2, int res3, int res4, int res5, int res6) {
        // Same as the other constructor but with an explicit image view id, which replaces the
        // default pbi_iv_energy set there.
        this(layoutId,res1,res2,res3,res4,res5,res6);
        mImageId = imageId;
    }

    public EnergyPortionUI(int layoutId, int res1, int res2, int res3, int res4, int res5, int res6) {
        super(layoutId);
        resBattery0 = res1;
        resBattery1 = res2;
        resBattery2 = res3;
        resBattery3 = res4;
        resBattery4 = res5;
        resBatteryFull = res6;
        mImageId = R.id.pbi_iv_energy;
    }

    public void setupImageBy(int energy){
        // Levels outside 0–7 keep resId 0. Levels 1 and 2 share resBattery1, and 6 and 7 share the
        // full image. Since mOldResId starts at 0, an out-of-range level before any valid one
        // changes nothing.
        int resId = 0;
        switch (energy){
            case 0:
                resId = resBattery0;
                break;
            case 1:
                resId = resBattery1;
                break;
            case 2:
                resId = resBattery1;
                break;
            case 3:
                resId = resBattery2;
                break;
            case 4:
                resId = resBattery3;
                break;
            case 5:
                resId = resBattery4;
                break;
            case 6:
            case 7:
                resId = resBatteryFull;
                break;
        }

        // Example: level 4 then 4 again; the second call finds resBattery3 already shown and skips
        // the update.
        if(mOldResId != resId){
            updateEnergyPic(resId);
            mOldResId = resId;
        }
    }

    public int getEnergyValue(){
        return mEnergyValue;
    }

    private void updateEnergyPic(int resId){
        Util.updateImageView(mEnergyImageView,resId);
    }

    /*-------------------------------------------
                Cycle / Portion
    ---------------------------------------------*/
    @Override
    public void addObservers() { getBulletinBoard().getEnergyStatus().addObserver(this); }

    @Override
    public void deleteObservers() { getBulletinBoard().getEnergyStatus().deleteObserver(this); }

    @Override
    public void initUI(View rootView) { mEnergyImageView = (ImageView) rootView.findViewById(mImageId); }

    @Override
    public void reset() { setupImageBy(0); }

    @Override
    public void update(Observable observable, Object o) {
        if(observable instanceof EnergyStatus) {
            EnergyStatus energy = (EnergyStatus)observable;
            // getEnergyValue returns the level stored here from observer updates;
            // updateFromBulletinboard only changes the image.
            mEnergyValue = energy.getEnergy();
            setupImageBy(mEnergyValue);
        }
    }

    public void updateFromBulletinboard(BulletinBoard bulletinBoard){
        EnergyStatus energy = bulletinBoard.getEnergyStatus();

        setupImageBy(energy.getEnergy());
    }

    @Override
    public void updateOnResume() { updateFromBulletinboard(getBulletinBoard()); }

    /**
     *  Variable
     */
    private int resBattery0;
    private int resBattery1;
    private int resBattery2;
    private int resBattery3;
    private int resBattery4;
    private int resBatteryFull;
    private int mImageId;
    /**
     * 0 stands for no image chosen yet, so the first valid level always updates the view.
     */
    private int mOldResId = 0;
    private int mEnergyValue;
    private ImageView mEnergyImageView;

    private static final String TAG = "EnergyPortionUI";
}
