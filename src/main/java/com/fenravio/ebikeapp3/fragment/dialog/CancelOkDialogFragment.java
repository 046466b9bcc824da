/*
 * Shows a title with OK and Cancel buttons and reports which one was pressed, together with the
 * caller's id, to the host activity. createCancelOkDialog stores the id and title in the
 * arguments, and onCreate reads them back. onCreateView puts the title on screen and wires both
 * buttons, while onAttach binds the activity as the callback. Each click calls the callback first
 * and then dismisses the dialog.
 */
package com.fenravio.ebikeapp3.fragment.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.fenravio.ebikeapp3.R;

public class CancelOkDialogFragment extends DialogFragment implements OnClickListener {

  public interface CancelOkDialogCallbacker {

    public void onOkButtonClick(int id);

    public void onCancelButtonClick(int id);
  }

  /**
   * Bundle keys shared by createCancelOkDialog and onCreate; both sides must use these same
   * constants.
   */
  private static final String KEY_ID = "keyid";

  private static final String KEY_TITLE = "keytitle";

  private TextView mTitleTextView;

  private View okButton;

  private View cancelButton;

  private int mId;

  private String mTitle;

  public CancelOkDialogCallbacker mCallbacker;

  /**
   * The id and title go into the arguments rather than fields, so they come back when the system
   * recreates the fragment; the id returns unchanged to the host so one activity can tell several
   * dialogs apart.
   */
  public static DialogFragment createCancelOkDialog(int id, String title) {

    CancelOkDialogFragment fragment = new CancelOkDialogFragment();
    Bundle args = new Bundle();
    args.putInt(KEY_ID, id);
    args.putString(KEY_TITLE, title);
    fragment.setArguments(args);

    return fragment;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {

    super.onActivityCreated(savedInstanceState);
    // A transparent window background leaves only the inflated layout visible instead of the
    // default dialog frame.
    getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

  }

  @Override
  public void onAttach(Activity activity) {

    super.onAttach(activity);

    // The host must implement the callback interface; any other activity fails here at attach time
    // rather than later on a click.
    if (activity instanceof CancelOkDialogCallbacker) {
      mCallbacker = (CancelOkDialogCallbacker) activity;
    } else {
      throw new ClassCastException("host activity must implements CancelOkDialogCallbacker");
    }

  }

  @Override
  public void onClick(View v) {

    switch (v.getId()) {
      case R.id.dco_ok:
        mCallbacker.onOkButtonClick(mId);
        dismiss();
        break;

      case R.id.dco_cancel:
        mCallbacker.onCancelButtonClick(mId);
        dismiss();
        break;
    }

  }

  @Override
  public void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);

    setStyle(DialogFragment.STYLE_NO_TITLE, 0);

    // Relies on the arguments from createCancelOkDialog; a fragment made with the plain
    // constructor has none and fails here.
    Bundle args = getArguments();
    mId = args.getInt(KEY_ID);
    mTitle = args.getString(KEY_TITLE);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    View contentView = inflater.inflate(R.layout.dialog_cancel_ok, container, false);

    okButton = contentView.findViewById(R.id.dco_ok);
    okButton.setOnClickListener(this);

    cancelButton = contentView.findViewById(R.id.dco_cancel);
    cancelButton.setOnClickListener(this);

    mTitleTextView = (TextView) contentView.findViewById(R.id.dco_title);
    mTitleTextView.setText(mTitle);

    return contentView;
  }

}
