/*
 * Lets the user pick an exercise intensity level and, where the bike supports it, toggle a
 * training mode, then hands both to a callback on OK. The spinner position maps to a FITNESS_LEVEL
 * in onItemSelected. The switch writes straight into a shared status object from BulletinBoard,
 * which onOkButtonClick reads back instead of the switch. Two annotation texts toggle from their
 * info buttons and never show together. The callback and the then-start-training flag come from
 * createInstance and survive a recreation through the target fragment and the saved state.
 */
package com.fenravio.ebikeapp3.fragment.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.fenravio.ebikeapp3.R;
import com.fenravio.ebikeapp3.bulletinboard.BulletinBoard;
import com.fenravio.ebikeapp3.bulletinboard.status.EbikeBTStatus;
import com.fenravio.ebikeapp3.fragment.FitnessFragment;
import com.fenravio.ebikeapp3.module.FITNESS_LEVEL;

public class FitnessLevelAndTModeDialogFragment extends DialogFragment implements OnClickListener,
    OnItemSelectedListener, OnCheckedChangeListener {

  public interface Callbacker {

    public void onLevelsAndTrainingModeSetDone(FITNESS_LEVEL level, boolean trainingModeState,
        boolean thenStartTraining);
  }

  private static final String KEY_THEN_START_TRAINING = "thenStartTraining";

  /**
   * Static, so the last chosen spinner position outlives this dialog: the next instance opens with
   * it preselected, e.g. picking HARD (position 3) makes the next dialog start on HARD.
   */
  private static int sPos;

  private View mTrainingModeRoot;

  private ImageButton mExerciseLevelAnno;

  private ImageButton mTrainingModeAnno;

  private TextView mAnnoP1;

  private TextView mAnnoP2;

  private Spinner mSpinner;

  private Switch mSwitch;

  private Button mOkButton;

  /**
   * Default until onItemSelected first runs; after that it follows the spinner.
   */
  private FITNESS_LEVEL mResult = FITNESS_LEVEL.MODERATE;

  private Callbacker mCallbacker;

  private boolean thenStartTraining;

  private View mBlueLine1;
  private View mBlueLine2;

  public static FitnessLevelAndTModeDialogFragment createInstance(Callbacker callbacker,
      boolean thenStartTraining) {
    FitnessLevelAndTModeDialogFragment result = new FitnessLevelAndTModeDialogFragment();
    result.setThenStartTraining(thenStartTraining);
    result.setCallbacker(callbacker);
    return result;

  }

  private void hideAnnotation1() {

    mAnnoP1.setVisibility(View.GONE);

  }

  private void hideAnnotation2() {

    mAnnoP2.setVisibility(View.GONE);

  }

  private void hideExerciseLevelAnnotation() {

    hideAnnotation1();
  }

  private boolean isAnnotation1Visible() {

    return mAnnoP1.getVisibility() == View.VISIBLE;
  }

  private boolean isAnnotation2Visible() {

    return mAnnoP2.getVisibility() == View.VISIBLE;
  }

  /**
   * Toggles the first annotation, so a second click on the same button hides it again.
   */
  private void onExerciseLevelAnnotationButtonClick() {

    if (isAnnotation1Visible()) {
      hideExerciseLevelAnnotation();
    } else {
      showExerciseLevelAnnotation();
    }

  }

  private void onOkButtonClick() {

    // The training mode state is taken from the shared status, which onCheckedChanged keeps equal
    // to the switch; the flag from createInstance is passed through unchanged.
    mCallbacker.onLevelsAndTrainingModeSetDone(mResult,
        BulletinBoard.getInstance().getTrainingModeSwitchState().isOn(), thenStartTraining());
    dismiss();

  }

  private void onTrainingModeAnnotationButtonClick() {

    if (isAnnotation2Visible()) {
      hideAnnotation2();
    } else {
      showAnnotationAtP2(R.string.annotation_training_mode);
    }

  }

  /**
   * Showing one annotation hides the other, as showAnnotationAtP2 also does, so at most one of the
   * two texts is visible.
   */
  private void showAnnotation1(int resId) {

    mAnnoP1.setVisibility(View.VISIBLE);
    mAnnoP1.setText(resId);
    hideAnnotation2();

  }

  private void showAnnotationAtP2(int resId) {

    mAnnoP2.setVisibility(View.VISIBLE);
    mAnnoP2.setText(resId);
    hideAnnotation1();

  }

  private void showExerciseLevelAnnotation() {

    showAnnotation1(R.string.annotation_exercise_intensity_level);

  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

  }

  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

    // Each toggle is stored in the shared state at once, not only on OK, so the new value remains
    // even if the dialog is closed without pressing OK.
    BulletinBoard.getInstance().getTrainingModeSwitchState().setState(isChecked);

  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {

      case R.id.dfl_ok:
        onOkButtonClick();
        break;

      case R.id.dfl_exercise_level_annotation:
        onExerciseLevelAnnotationButtonClick();
        break;

      case R.id.dfl_tf_mode_annotation:
        onTrainingModeAnnotationButtonClick();
        break;
    }

  }

  @Override
  public void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);
    setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    // Recreated by the system, the dialog takes its callback back from the fitness page set as the
    // target fragment, and the flag from its saved state.
    if (mCallbacker == null) {
      mCallbacker = ((FitnessFragment) getTargetFragment()).getPresenter();
    }
    // Only a recreated dialog has saved state; a fresh one keeps the flag set by createInstance.
    if (savedInstanceState != null) {
      thenStartTraining = savedInstanceState.getBoolean(KEY_THEN_START_TRAINING);
    }

  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    View contentView = inflater.inflate(R.layout.dialog_fitness_levels, container, false);

    mOkButton = (Button) contentView.findViewById(R.id.dfl_ok);
    mOkButton.setOnClickListener(this);

    mSpinner = (Spinner) contentView.findViewById(R.id.dfl_spinner);
    ArrayAdapter<CharSequence> adapter =
        ArrayAdapter.createFromResource(getActivity(), R.array.exercise_intensity,
            android.R.layout.simple_spinner_item);
    adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
    mSpinner.setAdapter(adapter);
    mSpinner.setOnItemSelectedListener(this);
    // Restores the remembered position; the first dialog in the process starts at position 0.
    mSpinner.setSelection(sPos);

    boolean trainingModeSpState =
        BulletinBoard.getInstance().getTrainingModeSwitchState().isOn();
    mSwitch = (Switch) contentView.findViewById(R.id.dfl_enable);
    // The listener is attached before setChecked, so if the layout's initial state differs,
    // onCheckedChanged fires and writes the same stored value back.
    mSwitch.setOnCheckedChangeListener(this);
    mSwitch.setChecked(trainingModeSpState);
    // The training mode can only be changed while the e-bike is connected
    if (BulletinBoard.getInstance().getEbikeBTStatus().getCondition() == EbikeBTStatus.Condition.SERVICE_DISCOVERED) {
      mSwitch.setEnabled(true);
    } else {
      mSwitch.setEnabled(false);
    }

    mExerciseLevelAnno =
        (ImageButton) contentView.findViewById(R.id.dfl_exercise_level_annotation);
    mExerciseLevelAnno.setOnClickListener(this);

    mTrainingModeAnno = (ImageButton) contentView.findViewById(R.id.dfl_tf_mode_annotation);
    mTrainingModeAnno.setOnClickListener(this);

    mAnnoP1 = (TextView) contentView.findViewById(R.id.dfl_annotation_1);
    mAnnoP2 = (TextView) contentView.findViewById(R.id.dfl_annotation_2);

    mTrainingModeRoot = contentView.findViewById(R.id.dfl_training_mode_root);

    mBlueLine1 = contentView.findViewById(R.id.dfl_blue_line1);
    mBlueLine2 = contentView.findViewById(R.id.dfl_blue_line2);

    // Without heart-rate control V2 support the training-mode row and its separator line are
    // hidden, leaving only the level choice.
    if (BulletinBoard.getInstance().isSupportHeartRateControlV2()) {
      mTrainingModeRoot.setVisibility(View.VISIBLE);
      mBlueLine2.setVisibility(View.VISIBLE);
    } else {
      mTrainingModeRoot.setVisibility(View.GONE);
      mBlueLine2.setVisibility(View.GONE);
    }

    return contentView;
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Keeps the flag across a recreation; onCreate reads it back under the same key.
    outState.putBoolean(KEY_THEN_START_TRAINING, thenStartTraining);
  }

  @Override
  public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

    // Positions 0 to 4 map to NONE, LIGHT, MODERATE, HARD and MAXIMUM and must follow the order of
    // entries in the exercise_intensity array; any other position leaves mResult unchanged but is
    // still remembered in sPos.
    switch (position) {
      case 0:
        mResult = FITNESS_LEVEL.NONE;
        break;
      case 1:
        mResult = FITNESS_LEVEL.LIGHT;
        break;
      case 2:
        mResult = FITNESS_LEVEL.MODERATE;
        break;
      case 3:
        mResult = FITNESS_LEVEL.HARD;
        break;
      case 4:
        mResult = FITNESS_LEVEL.MAXIMUM;
        break;
    }

    sPos = position;

  }

  /**
   * Nothing to do here: the last selected level stays in mResult.
   */
  @Override
  public void onNothingSelected(AdapterView<?> parent) {

  }

  public void setCallbacker(Callbacker callbacker) {

    this.mCallbacker = callbacker;
  }

  /**
   * Set by createInstance, kept through a recreation in the saved state, and passed unchanged to
   * the callback on OK.
   */
  public void setThenStartTraining(boolean thenStartTraining) {

    this.thenStartTraining = thenStartTraining;
  }

  public boolean thenStartTraining() {

    return this.thenStartTraining;
  }
}
