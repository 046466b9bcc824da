/*
 * Asks the user to confirm a message and, only on OK, reports a request code and an optional
 * Parcelable back to the host activity. One of the two createInstance overloads stores the title,
 * code and extra in the arguments, and onCreate copies them into fields. onCreateView shows the
 * title and wires both buttons, and onAttach binds the activity as the listener. Cancel only
 * closes the dialog without notifying anyone.
 */
package com.fenravio.ebikeapp3.fragment.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.fenravio.ebikeapp3.R;

public class ConfirmDialogFragment extends DialogFragment implements OnClickListener {

  public interface OnConfirmOkListener {

    public void onConfirmOk(int requestCode, Parcelable extra);
  }

  private String mTitle;

  private int mRequestCode;

  private Parcelable mParcelable;

  public OnConfirmOkListener mOnConfirmOkListener;

  public static ConfirmDialogFragment createInstance(String title, int requestCode) {
    Bundle args = new Bundle();
    args.putString("title", title);
    args.putInt("requestCode", requestCode);
    ConfirmDialogFragment result = new ConfirmDialogFragment();
    result.setArguments(args);
    return result;
  }

  /**
   * Same as the two-argument form plus an extra that is handed back untouched on OK; with the
   * shorter form the extra read in onCreate is null.
   */
  public static ConfirmDialogFragment createInstance(String title, int requestCode,
      Parcelable parcelable) {
    Bundle args = new Bundle();
    args.putString("title", title);
    args.putInt("requestCode", requestCode);
    args.putParcelable("parcelable", parcelable);
    ConfirmDialogFragment result = new ConfirmDialogFragment();
    result.setArguments(args);
    return result;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {

    super.onActivityCreated(savedInstanceState);
    // The transparent window background lets the layout's own drawing replace the default dialog
    // frame.
    getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
  }

  @Override
  public void onAttach(Activity activity) {

    super.onAttach(activity);

    // Attaching to an activity that does not implement OnConfirmOkListener throws, so the listener
    // is always set before any click can arrive.
    if (activity instanceof OnConfirmOkListener) {
      mOnConfirmOkListener = (OnConfirmOkListener) activity;
    } else {
      throw new ClassCastException("host activity must implements ConfirmDialogListener");
    }
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.dc_cancel:
        dismiss();
        break;

      // The dialog is dismissed first and the listener called afterwards, so the callback runs
      // while this dialog is already closing.
      case R.id.dc_ok:
        dismiss();
        mOnConfirmOkListener.onConfirmOk(mRequestCode, mParcelable);
        break;
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    // These keys must match the string literals in both createInstance overloads; a mismatch would
    // yield null or 0 here.
    Bundle args = getArguments();
    mTitle = args.getString("title");
    mRequestCode = args.getInt("requestCode");
    mParcelable = args.getParcelable("parcelable");
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    View contentView = inflater.inflate(R.layout.dialog_confirm, container, false);
    TextView tv = (TextView) contentView.findViewById(R.id.dc_text);
    tv.setText(mTitle);
    contentView.findViewById(R.id.dc_cancel).setOnClickListener(this);
    contentView.findViewById(R.id.dc_ok).setOnClickListener(this);
    return contentView;
  }
}
