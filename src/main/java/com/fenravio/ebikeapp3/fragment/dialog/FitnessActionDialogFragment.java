package com.fenravio.ebikeapp3.fragment.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

import com.fenravio.ebikeapp3.R;
import com.fenravio.ebikeapp3.fragment.FitnessFragment;

/**
 * Offers two actions. The callback comes from createInstance rather than onAttach, so any object
 * can receive the clicks, not only the host activity. When the system recreates the dialog, the
 * fitness page set as its target fragment gives its presenter back as the callback.
 */
public class FitnessActionDialogFragment extends DialogFragment implements OnClickListener {

  public interface FitnessActionDialogCallbacker {

    public void onMeasureRestingHeartRateButtonClick();

    public void onStartTrainingButtonClick();
  }

  private static final String TAG = "FitnessActionDF";

  private Button mMeasureBtn;

  private Button mStartTrainingBtn;

  private FitnessActionDialogCallbacker mCallbacker;

  /**
   * No arguments are stored; the callback is kept in a field, which onCreate fills again after a
   * recreation.
   */
  public static FitnessActionDialogFragment createInstance(FitnessActionDialogCallbacker callbacker) {
    FitnessActionDialogFragment result = new FitnessActionDialogFragment();
    result.setCallbacker(callbacker);
    return result;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.dfa_mesuare_rest_hr:
        mCallbacker.onMeasureRestingHeartRateButtonClick();
        break;

      case R.id.dfa_start_training:
        mCallbacker.onStartTrainingButtonClick();
        break;
    }
    // Either button closes the dialog after its callback has run.
    dismiss();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    if (mCallbacker == null) {
      mCallbacker = ((FitnessFragment) getTargetFragment()).getPresenter();
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    View contentView = inflater.inflate(R.layout.dialog_fitness_action, container, false);
    mMeasureBtn = (Button) contentView.findViewById(R.id.dfa_mesuare_rest_hr);
    mMeasureBtn.setOnClickListener(this);
    mStartTrainingBtn = (Button) contentView.findViewById(R.id.dfa_start_training);
    mStartTrainingBtn.setOnClickListener(this);
    return contentView;
  }

  /**
   * Must be set, or the fitness page made the target fragment, before either button is clicked,
   * since onClick calls it without a null check.
   */
  public void setCallbacker(FitnessActionDialogCallbacker callbacker) {
    mCallbacker = callbacker;
  }

}
