/*
 * Checks an owner name typed into the input-text dialog before passing it on. Names must be
 * letters and digits only and at most 12 characters. A failed check shows a long toast and stops
 * there. Only a passing name reaches the parent's onOkButtonClick.
 */
package com.fenravio.ebikeapp3.fragment.dialog;

import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.fenravio.ebikeapp3.R;

public class OwnerNameInputDialog extends InputTextDialogFragment{

    private static final String TAG = "OwnerNameInputDialog";

    /**
     * Puts all values in the argument Bundle under the parent's keys so they survive recreation;
     * the hint text is stored under KEY_TEXT.
     */
    public static DialogFragment createInputTextDialogFragment(int id, String title, String hintText, String subtitle) {
        OwnerNameInputDialog fragment = new OwnerNameInputDialog();
        Bundle args = new Bundle();
        args.putInt(KEY_ID, id);
        args.putString(KEY_TITLE, title);
        args.putString(KEY_TEXT, hintText);
        args.putString(KEY_SUBTITLE, subtitle);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Valid string compose of [a-zA-Z0-9]*.
     */
    private boolean isAcceptableFormat(String name) {
        // The * quantifier lets an empty string pass this check.
        return name.matches("[a-zA-Z0-9]*");
    }

    private boolean isAcceptableLength(String name) {
        // The limit is inclusive: a 12-character name passes and a 13-character one is rejected.
        return name.length() <= 12;
    }

    @Override
    public void onOkButtonClick(int id, String name) {
        Log.d(TAG, "onOkButtonClick name = " + name + " length = " + name.length());

        String err;
        // Format is checked before length, so "ab-c" with 20 characters reports the format error
        // only.
        if (!isAcceptableFormat(name)) {
            err = getString(R.string.format_error);
            Toast.makeText(getContext(), err, Toast.LENGTH_LONG).show();
        } else if (!isAcceptableLength(name)) {
            err = getString(R.string.length_error);
            Toast.makeText(getContext(), err, Toast.LENGTH_LONG).show();
        } else {
            super.onOkButtonClick(id, name);
        }
    }
}
