/*
 * Shows a dialog with no title and a transparent frame, holding a text field and two buttons. OK
 * passes the trimmed text to the host activity's doFindPlace and then closes the dialog, while
 * cancel only closes it. The host is bound in onAttach, the view is built in onCreateView and the
 * window is styled in onActivityCreated, so all three are ready before any click can arrive.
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

import androidx.fragment.app.DialogFragment;

import com.fenravio.ebikeapp3.R;

/**
 * Asks for a place to find, a place name or "lat,lng", and hands it to the host activity.
 */
public class FindMyPlaceDialogFragment extends DialogFragment implements View.OnClickListener {

    private EditText mEditText;
    private FindPlaceListener mListener;

    public interface FindPlaceListener {
        void doFindPlace(String address);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The dialog and its window exist by this point, so the window background can be cleared
        // and only the layout's own drawing shows.
        Window window = getDialog().getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Checking here makes a wrong host fail as soon as the dialog attaches, not at the first
        // OK click.
        if (activity instanceof FindPlaceListener) {
            mListener = (FindPlaceListener) activity;
        } else {
            throw new ClassCastException("host activity must implements FindPlaceListener");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dfmp_ok:
                // Trimming drops surrounding spaces; empty input is still passed on, as an empty
                // string.
                mListener.doFindPlace(mEditText.getText().toString().trim());
                dismiss();
                break;
            case R.id.dfmp_cancel:
                dismiss();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Theme 0 keeps the default dialog theme; only the title area is removed.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialog_find_my_place, container, false);

        mEditText = root.findViewById(R.id.dfmp_editText);
        root.findViewById(R.id.dfmp_ok).setOnClickListener(this);
        root.findViewById(R.id.dfmp_cancel).setOnClickListener(this);
        return root;
    }
}
