/*
 * Base for portions shown inside a dialog fragment; setHostDialogFragment must be called before
 * dismiss, which closes that host.
 */
package com.fenravio.ebikeapp3.fragment.portion;

import android.view.View;

import com.fenravio.ebikeapp3.fragment.MyDialogFragment;

public abstract class DialogPortionUI extends PortionUI {
    public DialogPortionUI(int layoutId) {
        super(layoutId);
    }

    public MyDialogFragment getHostDialogFragment() {
        return mHostDialogFragment;
    }

    @Override
    public void initUI(View rootView) {
        super.initUI(rootView);
    }

    public void setHostDialogFragment(MyDialogFragment hostDialogFragment) {
        mHostDialogFragment = hostDialogFragment;
    }

    public void dismiss(){
        // dismissAllowingStateLoss lets the dialog close even after the host's state has been
        // saved, where plain dismiss would throw.
        mHostDialogFragment.dismissAllowingStateLoss();
    }

    private MyDialogFragment mHostDialogFragment;
}
