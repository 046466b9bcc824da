/*
 * A title-less dialog with three checkboxes for tracking speed, cadence and human power.
 * createInstance sets their starting states. These are kept in fields and copied onto the boxes in
 * onCreateView. When the dialog is dismissed, the boxes' current states go to the host activity if
 * it implements OnRideDataSelectListener.
 */
package com.fenravio.ebikeapp3.fragment.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;

import androidx.fragment.app.DialogFragment;

import com.fenravio.ebikeapp3.R;

public class RideDataSelectDialogFragment extends DialogFragment {

    private static final String TAG = "RideDataSelectDialogFragment";

    public interface OnRideDataSelectListener {
        /**
         * get trigger when the dialog is dismissed
         *
         * @param checkSpeed true if user want to track speed
         * @param checkCadence true if user want to track cadence
         * @param checkHumanPower true if user want to track human power
         */
        void onRideDataSelectDone(boolean checkSpeed, boolean checkCadence, boolean checkHumanPower);
    }

    /**
     * Stays null when the host activity does not implement the interface; the choices are then not
     * reported anywhere.
     */
    private OnRideDataSelectListener mListener;
    private boolean checkSpeed;
    private boolean checkCadence;
    private boolean checkHumanPower;

    private CheckBox speedCB;
    private CheckBox cadenceCB;
    private CheckBox humanPowerCB;

    public static RideDataSelectDialogFragment createInstance(boolean checkSpeed, boolean checkCadence,
                                                              boolean checkHumanPower) {
        RideDataSelectDialogFragment fragment = new RideDataSelectDialogFragment();
        fragment.setInitState(checkSpeed, checkCadence, checkHumanPower);
        return fragment;
    }

    /**
     * Stored only in fields, which onCreateView reads to set the initial check state.
     */
    private void setInitState(boolean checkSpeed, boolean checkCadence, boolean checkHumanPower) {
        this.checkSpeed = checkSpeed;
        this.checkCadence = checkCadence;
        this.checkHumanPower = checkHumanPower;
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
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the listener is accepted silently, with no exception.
        if (context instanceof OnRideDataSelectListener) {
            mListener = (OnRideDataSelectListener)context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_ridedata_select, container, false);
        speedCB = (CheckBox)view.findViewById(R.id.dds_speed);
        cadenceCB = (CheckBox)view.findViewById(R.id.dds_cadence);
        humanPowerCB = (CheckBox)view.findViewById(R.id.dds_human_power);

        // The boxes start from the stored state; the user's changes are read back only in
        // onDismiss.
        speedCB.setChecked(checkSpeed);
        cadenceCB.setChecked(checkCadence);
        humanPowerCB.setChecked(checkHumanPower);

        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {

        // The listener, when the host is one, runs before super.onDismiss.
        if (mListener != null) {
            // Reads the checkboxes, so this relies on onCreateView having bound them; it reports
            // the on-screen states however the dialog was closed.
            mListener.onRideDataSelectDone(speedCB.isChecked(), cadenceCB.isChecked(),
                    humanPowerCB.isChecked());
        }


        super.onDismiss(dialog);
    }
}
