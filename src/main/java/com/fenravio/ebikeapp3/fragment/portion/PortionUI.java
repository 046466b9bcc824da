package com.fenravio.ebikeapp3.fragment.portion;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.fenravio.ebikeapp3.App;
import com.fenravio.ebikeapp3.bulletinboard.BulletinBoard;
import com.fenravio.ebikeapp3.module.util.Util;

import java.util.Observable;
import java.util.Observer;

/**
 * Base for a piece of a screen bound to a root view. The host calls onResume and onPause, and
 * subclasses override the hooks.
 */
public class PortionUI implements Parcelable,View.OnClickListener,Observer {
    /*-------------------------------------------
                    Cycle / Portion
    ---------------------------------------------*/
    public PortionUI(int layoutId){setLayoutId(layoutId);}

    /**
     *  Hook for subclasses to register their listeners; called from onResume.
     */
    public void addListener(){}

    /**
     *  Hook for subclasses to register their observers; called from onResume.
     */
    public void addObservers(){}

    public void clear(){}

    public void applyFonts(View rootView){Util.applyFonts(rootView, App.sTYPEFACE);}

    /**
     *  Hook for subclasses to unregister the observers added in addObservers;
     *  called from onPause.
     */
    public void deleteObservers(){}

    /**
     * Throws if setupHost has not been called.
     */
    public Activity getActivity(){return getFragment().getActivity();}

    public BulletinBoard getBulletinBoard(){ return BulletinBoard.getInstance();}

    public Fragment getFragment(){ return mHostFragment;}

    public int getLayoutId(){ return mLayoutId;}

    public View getRootView(){return mRootView;}

    /**
     *  Hook for subclasses to unregister the listeners added in addListener;
     *  called from onPause.
     */
    public void removeListener(){}

    /**
     * The root view is stored before initUI, so overrides can use getRootView. Fonts are applied
     * before initAdjustUI runs.
     */
    public void initFromRootView(View rootView , boolean isFontAdjust){
        mRootView = rootView;
        initUI(rootView);
        if (isFontAdjust) applyFonts(rootView);
        initAdjustUI();
    }

    /**
     *  Call it in the end of initFromRootView
     */
    public void initAdjustUI(){}

    public void initUI(View rootView){}

    public void onResume(){
        // Observers are registered before the snapshot in updateOnResume, so a change made after
        // the snapshot still reaches update.
        addObservers();
        addListener();
        updateOnResume(); // update all the status when back fragment
    }

    public void onPause(){
        deleteObservers();
        removeListener();
    }

    /**
     *  Reset will let the field rollback to the default-value
     */
    public void reset(){}

    /**
     *  When you want to notify the status in the start,
     *  override here; it is called at the end of onResume.
     */
    public void updateOnResume(){}

    /*-------------------------------------------
                    Utility
    ---------------------------------------------*/
    @Override
    public void onClick(View view) {}

    @Override
    public void update(Observable observable, Object o) {}

    public void setupHost(Fragment fragment) {this.mHostFragment = fragment;}

    /*-------------------------------------------
                    Parcelable
    ---------------------------------------------*/

    private PortionUI(Parcel in){
        // Only the layout id travels in a parcel. A restored object is a plain PortionUI with no
        // host, no root view and no subclass fields.
        mLayoutId = in.readInt();
    }

    public static final Creator<PortionUI> CREATOR = new Creator<PortionUI>() {

        @Override
        public PortionUI createFromParcel(Parcel source) {
            return new PortionUI(source);
        }

        @Override
        public PortionUI[] newArray(int size) {
            return new PortionUI[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mLayoutId);
    }

    /*-------------------------------------------
                     Setter
    ---------------------------------------------*/

    public void setLayoutId(int resId) {this.mLayoutId = resId;}

    /*-------------------------------------------
                     Variable
    ---------------------------------------------*/
    private int mLayoutId;
    private Fragment mHostFragment;
    private View mRootView;
}
