/*
 * Shows a route's distance, average slope and maximum slope in a title-less dialog. The values
 * travel through the argument Bundle and are read back in onCreate. Distance is shown in
 * kilometres or converted to miles, depending on Util.isMetric. Back only closes the dialog. Go
 * calls the host's onGoButtonClick when the host implements the callback, then closes; the go
 * button can be hidden.
 */
package com.fenravio.ebikeapp3.fragment.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.fenravio.ebikeapp3.R;
import com.fenravio.ebikeapp3.module.util.Util;

public class RouteInfoDialogFragment extends DialogFragment implements View.OnClickListener{

    public interface RouteInfoDialogCallBacker {
        void onGoButtonClick();
    }

    /**
     * Argument keys shared by newInstance and onCreate.
     */
    private static final String KEY_DISTANCE = "distance";
    private static final String KEY_AVGSLOPE = "avgslope";
    private static final String KEY_MAXSLOPE = "maxslope";
    private static final String KEY_SHOW_GO_BUTTON = "showgobutton";

    private float mDistance;
    private float mAvgSlope;
    private float mMaxSlope;
    /**
     * The default true is overwritten in onCreate by the argument value.
     */
    private boolean mShowGoButtonFlag = true;
    private boolean mIsKm = true;

    private RouteInfoDialogCallBacker mCallBacker;

    /**
     * Values go in the argument Bundle rather than fields, so they are restored when the system
     * recreates the fragment.
     */
    public static RouteInfoDialogFragment newInstance(float distance, float avgSlope, float maxSlope, boolean showGoButton) {
        RouteInfoDialogFragment fragment = new RouteInfoDialogFragment();
        Bundle args = new Bundle();
        args.putFloat(KEY_DISTANCE, distance);
        args.putFloat(KEY_AVGSLOPE, avgSlope);
        args.putFloat(KEY_MAXSLOPE, maxSlope);
        args.putBoolean(KEY_SHOW_GO_BUTTON, showGoButton);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Window window = getDialog().getWindow();
        //set background transparent
        ColorDrawable backgroundColor = new ColorDrawable(Color.TRANSPARENT);

        window.setBackgroundDrawable(backgroundColor);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that does not implement the callback is allowed; go then just closes the dialog.
        if (activity instanceof RouteInfoDialogCallBacker) {
            mCallBacker = (RouteInfoDialogCallBacker)activity;
        }
    }

    @Override
    public void onClick(View v) {
        // Back has no action of its own and falls through to dismiss; ids other than back and go
        // return without dismissing.
        switch (v.getId()) {
            case R.id.dri_back:

                break;
            case R.id.dri_go:
                if (mCallBacker != null) {
                    mCallBacker.onGoButtonClick();
                }
                break;
            default:
                return;
        }

        dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);

        // Requires creation through newInstance; without arguments, getArguments() is null and
        // these reads throw.
        mDistance = getArguments().getFloat(KEY_DISTANCE);
        mAvgSlope = getArguments().getFloat(KEY_AVGSLOPE);
        mMaxSlope = getArguments().getFloat(KEY_MAXSLOPE);
        mShowGoButtonFlag = getArguments().getBoolean(KEY_SHOW_GO_BUTTON);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_route_info, container, false);
        TextView distanceText = (TextView)view.findViewById(R.id.dri_distance);
        TextView avgSlopeText = (TextView)view.findViewById(R.id.dri_avg_slope);
        TextView maxSlopeText = (TextView)view.findViewById(R.id.dri_max_slope);

        // Recomputed on every view build, so a unit setting changed while the fragment lives is
        // picked up the next time the view is built.
        mIsKm = Util.isMetric(getActivity());
        String unit = getString(mIsKm ? R.string.km : R.string.miles);

        //km to miles when not metric
        double distance = mIsKm ? mDistance : mDistance * 0.621d;

        // For example, 10 km on a non-metric setting becomes 6.21 before Util.formatDecimal is
        // applied with one decimal place.
        distanceText.setText(getActivity().getString(R.string.dialog_route_info_distance)
        + " : " + Util.formatDecimal(distance, 1) + " " + unit);

        // Slopes are shown as percentages with no unit conversion.
        avgSlopeText.setText(getActivity().getString(R.string.dialog_route_info_avg_slope)
                + " : " + Util.formatDecimal(mAvgSlope, 1) + "%");

        maxSlopeText.setText(getActivity().getString(R.string.dialog_route_info_max_slope)
                + " : " + Util.formatDecimal(mMaxSlope, 1) + "%");

        final View backBtn = view.findViewById(R.id.dri_back);
        final View goBtn = view.findViewById(R.id.dri_go);
        // A hidden go button keeps its listener but cannot be tapped.
        if (!mShowGoButtonFlag) {
            goBtn.setVisibility(View.GONE);
        }

        backBtn.setOnClickListener(this);
        goBtn.setOnClickListener(this);

        return view;
    }
}
