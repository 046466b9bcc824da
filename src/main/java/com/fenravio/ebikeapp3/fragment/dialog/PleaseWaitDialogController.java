/*
 * Shows and dismisses a please-wait dialog on the given FragmentManager, remembering the most
 * recently shown instance.
 */
package com.fenravio.ebikeapp3.fragment.dialog;

import androidx.fragment.app.FragmentManager;

public class PleaseWaitDialogController {

    private PleaseWaitDialogFragment mPleaseWaitDialogFragment;

    private FragmentManager mFragmentManager;

    public PleaseWaitDialogController(FragmentManager fm) {
        mFragmentManager = fm;
    }

    /**
     * Does nothing if nothing was shown; dismissAllowingStateLoss lets it run even after the
     * host's state has been saved.
     */
    public void dismissPleaseWaitDialogFragment() {
        if (mPleaseWaitDialogFragment != null) {
            mPleaseWaitDialogFragment.dismissAllowingStateLoss();
        }
    }

    /**
     * Each call creates a new instance and replaces the field, so dismiss acts only on the latest
     * one. Cancelable lets back press close it.
     */
    public void showPleaseWaitDialogFragment() {
        mPleaseWaitDialogFragment = new PleaseWaitDialogFragment();
        mPleaseWaitDialogFragment.setCancelable(true);
        mPleaseWaitDialogFragment.show(mFragmentManager, "pleasewait");
    }

}
