/*
 * Shows a full-screen black pause menu with resume, save and quit image buttons. Each tap calls
 * the host activity through PauseMenuCallBacker. The host must implement this interface, or
 * attaching throws. Only resume closes the dialog itself; after save or quit, the dialog stays
 * open unless the host closes it.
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
import android.view.WindowManager;
import android.widget.ImageButton;

import androidx.fragment.app.DialogFragment;

import com.fenravio.ebikeapp3.R;

public class PauseMenuDialogFragment extends DialogFragment implements View.OnClickListener{

    private ImageButton mResume;
    private ImageButton mSave;
    private ImageButton mHome;

    private PauseMenuCallBacker mPauseMenuCallBacker;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Background is set before the layout, and MATCH_PARENT in both directions makes the
        // dialog window cover the whole screen.
        Window window = getDialog().getWindow();

        ColorDrawable backgroundColor = new ColorDrawable(Color.BLACK);

        window.setBackgroundDrawable(backgroundColor);
        //fill the whole screen
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    }

    /**
     * Throwing here fails at attach time, so onClick can use mPauseMenuCallBacker without a null
     * check.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (activity instanceof PauseMenuCallBacker) {
            mPauseMenuCallBacker = (PauseMenuCallBacker)activity;
        } else {
            throw new ClassCastException("host activity must implements " +
                    "PauseMenuCallBacker");
        }
    }


    /**
     * Resume calls the host then dismisses; save and quit only call the host.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.pprr_resume :
                mPauseMenuCallBacker.onResumeButtonClickFromPauseMenu();
                dismiss();
                break;
            case R.id.pprs_save:
                mPauseMenuCallBacker.onSaveButtonClickFromPauseMenu();
                break;
            case R.id.pprq_quit:
                mPauseMenuCallBacker.onHomeButtonClickFromPauseMenu();
                break;
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Each button is bound and wired to this fragment, so onClick receives all three ids.
        View view = inflater.inflate(R.layout.activity_pause_menu, container, false);

        mHome = (ImageButton)view.findViewById(R.id.pprq_quit);
        mHome.setOnClickListener(this);

        mSave = (ImageButton)view.findViewById(R.id.pprs_save);
        mSave.setOnClickListener(this);

        mResume = (ImageButton)view.findViewById(R.id.pprr_resume);
        mResume.setOnClickListener(this);

        return view;
    }

    /**
     * Implemented by the host activity; onAttach enforces this.
     */
    public interface PauseMenuCallBacker {
        void onSaveButtonClickFromPauseMenu();
        void onHomeButtonClickFromPauseMenu();
        void onResumeButtonClickFromPauseMenu();
    }
}
