/*
 * Generic dialog asking for one line of text, reused for different prompts. The factory methods
 * put a caller-chosen int id, a title, a hint and an optional subtitle into the arguments bundle;
 * onCreate reads them back and onCreateView binds them to the layout. The host activity must
 * implement InputTextDialogCallbacker (onAttach enforces this). It is told the id with either the
 * trimmed input (OK) or a cancel, so one activity can serve several such dialogs. Both buttons
 * dismiss after the callback.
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
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.fenravio.ebikeapp3.R;

public class InputTextDialogFragment extends DialogFragment implements View.OnClickListener {

    private static final String TAG = "InputTextDialogFragment";
    /**
     * Public keys of the arguments bundle written by the factories and read in onCreate.
     */
    public static final String KEY_ID = "keyid";
    public static final String KEY_TITLE = "keytitle";
    public static final String KEY_TEXT = "keytext";
    public static final String KEY_SUBTITLE = "subtitle";

    /**
     * Returned unchanged in both callbacks so the host can tell which prompt answered.
     */
    private int mId;
    private String mTitle;
    /**
     * Shown as the EditText hint, not as its starting text.
     */
    private String mText;
    private String mSubtitle;
    private View mOkButton;
    private View mCancelButton;
    private EditText mEditText;
    private TextView mTitleTextView;
    private TextView mSubTitleTextView;
    /**
     * Assigned in onAttach from the host activity.
     */
    public InputTextDialogCallbacker mCallbacker;

    public interface InputTextDialogCallbacker {
        void onOkButtonClick(int id, String input);

        void onCancelButtonClick(int id);
    }

    /**
     * Leaves the subtitle out; onCreate then uses "" for it.
     */
    public static DialogFragment createInputTextDialogFragment(int id, String title, String hintText) {
        DialogFragment fragment = new InputTextDialogFragment();

        Bundle args = new Bundle();
        args.putInt(KEY_ID, id);
        args.putString(KEY_TITLE, title);
        // Stored under KEY_TEXT but displayed as a hint, so the field starts empty.
        args.putString(KEY_TEXT, hintText);
        fragment.setArguments(args);

        return fragment;
    }

    public static DialogFragment createInputTextDialogFragment(int id, String title, String hintText, String subtitle) {
        DialogFragment fragment = new InputTextDialogFragment();

        Bundle args = new Bundle();
        args.putInt(KEY_ID, id);
        args.putString(KEY_TITLE, title);
        args.putString(KEY_TEXT, hintText);
        args.putString(KEY_SUBTITLE, subtitle);
        fragment.setArguments(args);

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
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The check happens at attach time, so a host that does not implement the interface fails
        // when the dialog is added rather than on a button press.
        if (activity instanceof InputTextDialogCallbacker) {
            mCallbacker = (InputTextDialogCallbacker) activity;
        } else {
            throw new ClassCastException("host activity must implements InputTextDialogCallbacker");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dit_ok:
                // Leading and trailing whitespace is removed: "  abc " becomes "abc", and
                // whitespace-only input becomes "". No other check is made.
                String input = mEditText.getText().toString().trim();
                onOkButtonClick(mId, input);
                break;
            case R.id.dit_cancel:
                // The host is told before the dialog is dismissed.
                mCallbacker.onCancelButtonClick(mId);
                dismiss();
                break;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(DialogFragment.STYLE_NO_TITLE, 0);

        // Arguments exist only when the dialog came from a factory method; a dialog built with the
        // plain constructor gets null here and the next line throws NullPointerException.
        Bundle args = getArguments();
        // A missing id reads as 0.
        mId = args.getInt(KEY_ID);
        mTitle = args.getString(KEY_TITLE);
        mText = args.getString(KEY_TEXT);
        // Falls back to "" so the subtitle view receives empty text when no subtitle was given.
        mSubtitle = args.getString(KEY_SUBTITLE, "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialog_input_text, container, false);

        mOkButton = root.findViewById(R.id.dit_ok);
        mOkButton.setOnClickListener(this);
        mCancelButton = root.findViewById(R.id.dit_cancel);
        mCancelButton.setOnClickListener(this);

        mEditText = root.findViewById(R.id.dit_editText);
        mEditText.setHint(mText);

        mTitleTextView = root.findViewById(R.id.dit_title);
        mTitleTextView.setText(mTitle);

        mSubTitleTextView = root.findViewById(R.id.dit_subtitle);
        mSubTitleTextView.setText(mSubtitle);
        return root;
    }

    /**
     * Public, so calling it directly takes the same path as the OK button: it passes id and input
     * to the host, then dismisses.
     */
    public void onOkButtonClick(int id, String input) {
        mCallbacker.onOkButtonClick(id, input);
        dismiss();
    }
}
