/*
 * Runs a resting heart-rate measurement in a dialog and passes the result to a listener. A single
 * action button steps through Start, Cancel and OK, and its tag records the current step. Start
 * creates and executes a MeasuringHeartRateTask that drives the progress bar, heart-rate text and
 * title, and the button then becomes Cancel. When the task calls onMeasureRestingHeartRateDone,
 * the button becomes OK and the listener receives the value. A dismissal flags any task the dialog
 * still holds as cancelled.
 */
package com.fenravio.ebikeapp3.fragment.dialog;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.fenravio.ebikeapp3.R;
import com.fenravio.ebikeapp3.bulletinboard.BulletinBoard;
import com.fenravio.ebikeapp3.bulletinboard.status.HRSensorBTStatus;
import com.fenravio.ebikeapp3.fragment.FitnessFragment;
import com.fenravio.ebikeapp3.task.MeasuringHeartRateTask;

public class FitnessMeasuringDialogFragment extends DialogFragment implements OnClickListener,
    MeasuringHeartRateTask.Callbacker {

  public interface OnRestingHeartRateMeasureDoneListener {

    public void onRestingHeartRateMeasureDone(int restHeartRate);
  }

  private static final String TAG = "FitnessMeasuringDF";

  /**
   * Tag values for the action button; onCreateView starts the button on ACTION_START.
   */
  private static final int ACTION_START = 1;

  private static final int ACTION_CANCEL = 2;

  private static final int ACTION_OK = 3;

  private ProgressBar mProgressBar;

  private TextView mRestingHR;

  private TextView mTitle;

  private Button mActionBtn;

  /**
   * Set on Start and cleared by Cancel; after a finished measurement it still refers to the
   * completed task.
   */
  private MeasuringHeartRateTask task;

  private OnRestingHeartRateMeasureDoneListener mListener;

  /**
   * The listener must be supplied here, because onMeasureRestingHeartRateDone calls it without a
   * null check. When the system recreates the dialog, onCreate takes it back from the fitness page
   * set as the target fragment.
   */
  public static FitnessMeasuringDialogFragment createInstance(
      OnRestingHeartRateMeasureDoneListener listener) {
    FitnessMeasuringDialogFragment fragment = new FitnessMeasuringDialogFragment();
    fragment.setListener(listener);
    return fragment;
  }

  private boolean isHRSensorConnected() {

    // The sensor counts as connected only in the SERVICE_DISCOVERED condition.
    return BulletinBoard.getInstance().getHRSensorBTStatus().getCondition() == HRSensorBTStatus.Condition.SERVICE_DISCOVERED;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.dmrhr_action_btn:
        // Start requires a connected HR sensor; otherwise the click is only logged. Cancel and OK
        // act whatever the sensor does.
        if (isHRSensorConnected() || (Integer) v.getTag() != ACTION_START) {
          // The button's tag holds the action it currently performs
          Integer action = (Integer) v.getTag();
          switch (action) {
            case ACTION_CANCEL:
              // The task is flagged and the field cleared before dismiss, so onDismiss finds no
              // task left to cancel.
              task.setCancel(true);
              task = null;
              dismiss();
              break;

            case ACTION_OK:
              dismiss();
              break;

            case ACTION_START:
              // The task receives this dialog as its callback along with the three views it
              // updates.
              task =
                  new MeasuringHeartRateTask(getContext(), mProgressBar, mRestingHR, mTitle, this);
              task.execute();
              mActionBtn.setText(getString(R.string.Cancel));
              mActionBtn.setTag(ACTION_CANCEL);
              break;
          }
        } else {
          Log.e(TAG, "HR sensor not connected");
        }
        break;
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    // After a recreation the listener field is empty, so it is fetched from the fitness page's
    // presenter; the cast requires the target fragment to be that page.
    if (mListener == null) {
      mListener = ((FitnessFragment) getTargetFragment()).getPresenter();
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View contentView = inflater.inflate(R.layout.dialog_measure_rest_heart_rate, container, false);
    mProgressBar = (ProgressBar) contentView.findViewById(R.id.dmrhr_progress);
    mRestingHR = (TextView) contentView.findViewById(R.id.dmrhr_hr);
    mTitle = (TextView) contentView.findViewById(R.id.dmrhr_title);
    mActionBtn = (Button) contentView.findViewById(R.id.dmrhr_action_btn);
    mActionBtn.setOnClickListener(this);
    mActionBtn.setText(getString(R.string.start));
    mActionBtn.setTag(ACTION_START);
    return contentView;
  }

  /**
   * However the dialog goes (Cancel, OK, back, a touch outside, its view destroyed), a running
   * measurement is stopped, so it no longer reports to this dialog.
   */
  @Override
  public void onDismiss(DialogInterface dialog) {
    super.onDismiss(dialog);
    if (task != null) {
      task.setCancel(true);
    }
  }

  @Override
  public void onMeasureRestingHeartRateDone(int restHeartRate) {
    Log.d(TAG, "onMeasureRestingHeartRateDone restHeartRate=" + restHeartRate);
    // Switching the tag to ACTION_OK makes the next click only close the dialog; the listener gets
    // the value right away, before the user presses OK.
    mActionBtn.setText("ok");
    mActionBtn.setTag(ACTION_OK);
    mListener.onRestingHeartRateMeasureDone(restHeartRate);
  }

  public void setListener(OnRestingHeartRateMeasureDoneListener listener) {
    mListener = listener;
  }

}
