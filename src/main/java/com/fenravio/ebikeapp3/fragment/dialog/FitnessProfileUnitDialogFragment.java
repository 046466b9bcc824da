/*
 * Lets the user pick the metric or imperial unit system for the fitness profile, with the stored
 * choice under "key_fitness_unit" checked when the view opens. onAttach takes the shared
 * preferences and the parent fragment as listener. When the user picks the other option,
 * onCheckedChanged writes the new string, passes it to that listener and dismisses the dialog.
 */
package com.fenravio.ebikeapp3.fragment.dialog;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RadioGroup;

import androidx.fragment.app.DialogFragment;

import com.fenravio.ebikeapp3.R;

public class FitnessProfileUnitDialogFragment extends DialogFragment implements RadioGroup.OnCheckedChangeListener {
    private static final String TAG = "FitnessUnitDF";

    private RadioGroup radioBtns;
    private SharedPreferences mPrefs;
    private OnFitnessProfileUnitChangeListener mListener;

    public interface OnFitnessProfileUnitChangeListener {
        void onFitnessProfileUnitChanged(String unitSystem);
    }

    public static FitnessProfileUnitDialogFragment createInstance() {
        return new FitnessProfileUnitDialogFragment();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //去掉dialog边框
        Window window = getDialog().getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Taken in onAttach, so the preferences are ready before onCreateView reads the current
        // system.
        mPrefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // The parent fragment must implement the listener, because onCheckedChanged calls
        // mListener without a check.
        if (getParentFragment() instanceof OnFitnessProfileUnitChangeListener) {
            mListener = (OnFitnessProfileUnitChangeListener) getParentFragment();
        }
    }


    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The editor is committed after the switch, so an unknown id commits an empty edit and
        // still dismisses.
        SharedPreferences.Editor editor = mPrefs.edit();
        String unitSystem;
        switch(checkedId){
            case R.id.dfu_c:
                Log.d(TAG, " metric unit system checked");

                unitSystem = "metric";
                editor.putString("key_fitness_unit", unitSystem);
                // The listener gets the system as an argument, so it does not rely on the commit
                // further down having already happened.
                mListener.onFitnessProfileUnitChanged(unitSystem);
                break;
            case R.id.dfu_i:
                Log.d(TAG, " imperial unit system checked");

                unitSystem = "imperial";
                editor.putString("key_fitness_unit", unitSystem);
                mListener.onFitnessProfileUnitChanged(unitSystem);
                break;
        }
        editor.commit();
        dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialog_fitness_unit, container, false);

        radioBtns = root.findViewById(R.id.dfu_ci);
        // Any stored value other than exactly "metric" checks the imperial button.
        if (mPrefs.getString("key_fitness_unit", "metric").equals("metric")){
            radioBtns.check(R.id.dfu_c);
        }else{
            radioBtns.check(R.id.dfu_i);
        }
        // The listener is attached after the initial check, so preselecting a button does not
        // trigger onCheckedChanged, save and dismiss at once.
        radioBtns.setOnCheckedChangeListener(this);

        return root;
    }




}
