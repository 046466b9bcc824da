/*
 * Shows a two-button menu for the fitness page, with one button for levels and training mode and
 * one for the profile. Each button forwards to the matching FitnessSettingDialogCallbacker method
 * and then the dialog dismisses itself. The callbacker is set through createInstance, or after
 * recreation is taken from the target FitnessFragment's presenter.
 */
package com.fenravio.ebikeapp3.fragment.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

import com.fenravio.ebikeapp3.R;
import com.fenravio.ebikeapp3.fragment.FitnessFragment;

public class FitnessSettingDialogFragment extends DialogFragment implements View.OnClickListener {
    private Button mLevelsAndTrainingModeBtn;
    private Button mProfileBtn;
    private FitnessSettingDialogCallbacker mCallbacker;

    public interface FitnessSettingDialogCallbacker {
        void onLevelsAndTrainingModeButtonClick();
        void onProfileButtonClick();
    }

    /**
     * The callbacker lives in a field and must be non-null before either button is clicked, since
     * onClick calls it without a check. When the system recreates the dialog, onCreate takes it
     * back from the fitness page set as the target fragment.
     */
    public static FitnessSettingDialogFragment createInstance(FitnessSettingDialogCallbacker callbacker) {
        FitnessSettingDialogFragment fragment = new FitnessSettingDialogFragment();
        fragment.setCallbacker(callbacker);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //去掉dialog边框
        Window window = getDialog().getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public void onClick(View v) {
        // An unmatched id calls no callback, but the dialog is still dismissed below.
        switch (v.getId()) {
            case R.id.dfs_levels_training_mode:
                // The callback runs before dismiss is called.
                mCallbacker.onLevelsAndTrainingModeButtonClick();
                break;
            case R.id.dfs_profile:
                mCallbacker.onProfileButtonClick();
                break;
        }
        dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        // The target must be a FitnessFragment; the cast fails otherwise. Its presenter is the
        // same object that the profile dialog takes as OnProfileSavedListener.
        if (mCallbacker == null) {
            mCallbacker = ((FitnessFragment) getTargetFragment()).getPresenter();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialog_fitness_setting, container, false);

        mLevelsAndTrainingModeBtn = root.findViewById(R.id.dfs_levels_training_mode);
        mLevelsAndTrainingModeBtn.setOnClickListener(this);
        mProfileBtn = root.findViewById(R.id.dfs_profile);
        mProfileBtn.setOnClickListener(this);

        return root;
    }

    /**
     * Replaces any earlier callbacker. onCreate keeps a callbacker that was set before it runs.
     */
    public void setCallbacker(FitnessSettingDialogCallbacker callbacker) {
        mCallbacker = callbacker;
    }

}
