/*
 * Shows the please-wait layout in a title-less dialog over a transparent window, with no logic or
 * callbacks of its own.
 */
package com.fenravio.ebikeapp3.fragment.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.DialogFragment;

import com.fenravio.ebikeapp3.R;

public class PleaseWaitDialogFragment extends DialogFragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A transparent window background leaves only the inflated layout visible over the screen.
        Window window = getDialog().getWindow();
        //set background transparent
        ColorDrawable backgroundColor = new ColorDrawable(Color.TRANSPARENT);

        window.setBackgroundDrawable(backgroundColor);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_TITLE removes the title area; theme 0 keeps the default theme.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because DialogFragment adds the returned view to the dialog
        // itself.
        return inflater.inflate(R.layout.dialog_plz_wait, container, false);
    }
}
