/*
 * Shows a title-only confirmation dialog with yes and no buttons and reports which one was tapped,
 * tagged with the caller's request code. createInstance packs the title, the request code and an
 * optional Parcelable into the fragment arguments. onCreate unpacks them into fields, and
 * onCreateView binds the title and the button listeners. The receiver comes from the host activity
 * in onAttach, from setYesNoDialogCallbacker, or from the target fragment in onCreate. A receiver
 * of the data-carrying kind first gets confirmWith with the Parcelable, then onYes or onNo.
 */
package com.fenravio.ebikeapp3.fragment.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.fenravio.ebikeapp3.R;

public class YesNoDialogFragment extends DialogFragment implements View.OnClickListener{
    // API
    public static YesNoDialogFragment createInstance(String title, int requestCode){
        // Values go into the arguments bundle rather than fields, so they survive the system
        // recreating the fragment; onCreate reads them back under the same keys.
        YesNoDialogFragment fragment = new YesNoDialogFragment();
        Bundle args = new Bundle();
        args.putString("title",title);
        args.putInt("requestCode",requestCode);
        fragment.setArguments(args);
        return fragment;
    }

    public static YesNoDialogFragment createInstance(String title, int requestCode, Parcelable type){
        YesNoDialogFragment fragment = new YesNoDialogFragment();
        Bundle args = new Bundle();
        args.putString("title",title);
        args.putInt("requestCode",requestCode);
        // The Parcelable is never shown in the dialog; it is only handed back to the caller
        // through confirmWith.
        args.putParcelable("parcelable",type);
        fragment.setArguments(args);
        return fragment;
    }

    // Interface
    public interface YesNoDialogCallbacker{
        /**
         * Gets the request code passed to createInstance, so one receiver can tell several dialogs
         * apart.
         */
        void onYes(int requestCode);
        void onNo(int requestCode);
    }

    public interface WithDataYesNoDialogCallBacker extends YesNoDialogCallbacker{
        /**
         * Called on a tap of either button, before onYes or onNo, with the Parcelable from
         * createInstance, or null when the two-argument factory was used.
         */
        void confirmWith(int requestCode,Parcelable type);
    }

    /*-------------------------------------------
                     Cycle
    ---------------------------------------------*/
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // need to have this, if not, it will display default background white
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // An activity that does not implement the interface leaves the field unset; onCreate,
        // which runs after onAttach, may still fill it from the target fragment.
        if (activity instanceof YesNoDialogCallbacker){
            mYesNoDialogCallbacker = (YesNoDialogCallbacker)activity;
        }
    }

    @Override
    public void onClick(View view) {
        // define the data first
        if (mYesNoDialogCallbacker instanceof  WithDataYesNoDialogCallBacker){
            ((WithDataYesNoDialogCallBacker) mYesNoDialogCallbacker).confirmWith(mRequestCode,mParcelable);
        }

        // the handle based on the different views
        switch (view.getId()){
            // The dialog is dismissed before the receiver is told. A click from any other view id
            // matches no case here, yet still triggers confirmWith above.
            case R.id.dyn_yes:
                dismiss();
                mYesNoDialogCallbacker.onYes(mRequestCode);
                break;
            case R.id.dyn_no:
                dismiss();
                mYesNoDialogCallbacker.onNo(mRequestCode);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_TITLE drops the window's own title bar, so the title appears only in the
        // layout's dyn_title view; theme 0 keeps the default theme for that style.
        setStyle(DialogFragment.STYLE_NO_TITLE,0);

        // init Variable
        Bundle args = getArguments();
        // Expects the arguments set by createInstance; a fragment built any other way has no
        // arguments and fails here.
        mTitle = args.getString("title");
        // A missing key yields 0, so a caller must not use 0 as a meaningful request code unless
        // it always goes through createInstance.
        mRequestCode = args.getInt("requestCode");
        mParcelable = args.getParcelable("parcelable");
        // A callbacker set from a fragment is lost when the system recreates the dialog: the
        // fragment set as the target gives itself back.
        if (mYesNoDialogCallbacker == null && getTargetFragment() instanceof YesNoDialogCallbacker) {
            mYesNoDialogCallbacker = (YesNoDialogCallbacker) getTargetFragment();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the dialog fragment attaches the returned view to its
        // window itself.
        View rootView = inflater.inflate(R.layout.dialog_yes_no,container,false);

        // init UI
        TextView title = (TextView) rootView.findViewById(R.id.dyn_title);
        title.setText(mTitle);

        rootView.findViewById(R.id.dyn_yes).setOnClickListener(this);
        rootView.findViewById(R.id.dyn_no).setOnClickListener(this);
        return rootView;
    }

    /*-------------------------------------------
                     Setter
    ---------------------------------------------*/
    public void setYesNoDialogCallbacker(YesNoDialogCallbacker yesNoDialogCallbacker) {mYesNoDialogCallbacker = yesNoDialogCallbacker;}

    /*-------------------------------------------
                     Variable
    ---------------------------------------------*/
    private String mTitle;
    private int mRequestCode;
    private Parcelable mParcelable;

    // Callback
    private YesNoDialogCallbacker mYesNoDialogCallbacker;
}
