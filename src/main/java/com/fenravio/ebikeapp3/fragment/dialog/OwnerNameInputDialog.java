package com.fenravio.ebikeapp3.fragment.dialog;

import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.fenravio.ebikeapp3.R;

/**
 * Owner name input. The name reaches the base handler only if it passes the format check and then
 * the length check.
 */
public class OwnerNameInputDialog extends InputTextDialogFragment{

    private static final String TAG = "OwnerNameInputDialog";

    public static DialogFragment createInputTextDialogFragment(int keyId, String keyTitle, String keyText, String subTitle) {
        OwnerNameInputDialog ditf = new OwnerNameInputDialog();
        Bundle args = new Bundle();
        args.putInt("keyid", keyId);
        args.putString("keytitle", keyTitle);
        args.putString("keytext", keyText);
        args.putString("subtitle", subTitle);
        ditf.setArguments(args);

        return ditf;
    }

    /**
     * Valid string compose of [a-zA-Z0-9]*.
     */
    private boolean isAcceptableFormat(String name) {
        // The * lets an empty name pass. A space, punctuation or non-ASCII letter fails.
        return name.matches("[a-zA-Z0-9]*");
    }

    private boolean isAcceptableLength(String name) {
        // At most 12 characters, so a 13-character name fails.
        return name.length() <= 12;
    }

    @Override
    public void onOkButtonClick(int keyId, String keyText) {
        Log.d(TAG, "onOkButtonClick name = " + keyText + " length = " + keyText.length());

        String err;
        // Format is checked first, so a name that is too long and also has a bad character shows
        // only the format error.
        if (!isAcceptableFormat(keyText)) {
            err = getString(R.string.format_error);
            Toast.makeText(getContext(), err, Toast.LENGTH_LONG).show();
        } else if (!isAcceptableLength(keyText)) {
            err = getString(R.string.length_error);
            Toast.makeText(getContext(), err, Toast.LENGTH_LONG).show();
        } else {
            super.onOkButtonClick(keyId, keyText);
        }
    }
}
