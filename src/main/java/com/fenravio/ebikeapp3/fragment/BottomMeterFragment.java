/*
 * A bottom bar of meters with home and pause buttons. Button clicks go to a host activity that
 * must implement BottomMeterCallBacker, checked at attach time. onCreateView builds three
 * portions, a small meter, speed and an energy indicator, and binds each to the root view; the
 * fragment then forwards onResume, onPause and onDestroy to every portion in list order.
 */
package com.fenravio.ebikeapp3.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;

import com.fenravio.ebikeapp3.R;
import com.fenravio.ebikeapp3.fragment.portion.EnergyPortionUI;
import com.fenravio.ebikeapp3.fragment.portion.PortionUI;
import com.fenravio.ebikeapp3.fragment.portion.record.SmallMeterPortionUI;
import com.fenravio.ebikeapp3.fragment.portion.record.SpeedPortionUI;

import java.util.ArrayList;

public class BottomMeterFragment extends Fragment implements View.OnClickListener{
    private static final String TAG = "BottomMeterFragment";

    private ImageButton mHome;
    private ImageButton mPause;

    /**
     * Filled in onCreateView; the lifecycle methods iterate it without a null check, so they rely
     * on onCreateView having run.
     */
    private ArrayList<PortionUI> portions;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Attaching to an activity without BottomMeterCallBacker throws ClassCastException, so
        // clicks always have a receiver.
        if(activity instanceof BottomMeterCallBacker)
            mBottomMeterCallBacker = (BottomMeterCallBacker)activity;
        else
            throw new ClassCastException("host activity must implements BottomMeterCallBacker");
    }

    private BottomMeterCallBacker mBottomMeterCallBacker;
    @Override
    public void onClick(View v) {
        // Only the home and pause buttons use this listener; any other id is ignored.
        switch (v.getId())
        {
            case R.id.fbm_home:
                mBottomMeterCallBacker.onHomeButtonClickFromBottomMeter();
                break;
            case R.id.fbm_pause:
                mBottomMeterCallBacker.onPauseButtonClickFromBottomMeter();
                break;
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_bottom_meter, container, false);
        mHome = (ImageButton)rootView.findViewById(R.id.fbm_home);
        mHome.setOnClickListener(this);

        mPause = (ImageButton)rootView.findViewById(R.id.fbm_pause);

        mPause.setOnClickListener(this);

        portions = new ArrayList<PortionUI>();

        portions.add(new SmallMeterPortionUI());
        portions.add(new SpeedPortionUI());
        // The energy portion receives its layout and six battery drawables, ordered from
        // indicate_bottom_battery_0 through _4 and then _full.
        portions.add(new EnergyPortionUI(R.layout.portion_bottom_battery_indicate,
                R.drawable.indicate_bottom_battery_0,
                R.drawable.indicate_bottom_battery_1,
                R.drawable.indicate_bottom_battery_2,
                R.drawable.indicate_bottom_battery_3,
                R.drawable.indicate_bottom_battery_4,
                R.drawable.indicate_bottom_battery_full)
        );


        // Each portion gets its host before it is bound to the root view, and every portion is
        // bound to the same inflated view.
        for(PortionUI portionUI : portions)
        {
            portionUI.setupHost(this);
            portionUI.initFromRootView(rootView, true);
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears every portion when the fragment is destroyed, after pause has already been
        // forwarded.
        for(PortionUI portionUI : portions)
        {
            portionUI.clear();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        for(PortionUI portionUI : portions)
        {
            portionUI.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        for(PortionUI portionUI : portions)
        {
            portionUI.onPause();
        }
    }

    public interface BottomMeterCallBacker
    {
        void onHomeButtonClickFromBottomMeter();
        void onPauseButtonClickFromBottomMeter();
    }
}
