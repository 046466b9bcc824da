/*
 * Wraps an Android Dialog built with theme id 0 and shows the please-wait layout; each show call
 * sets the content view and makes it cancelable before displaying it.
 */
package com.fenravio.ebikeapp3.module.util;

import android.app.Dialog;
import android.content.Context;

import com.fenravio.ebikeapp3.R;

public class DialogPleaseWait
{
    private Dialog mDialogPlzWait;

    public DialogPleaseWait(Context context)
    {
        this.mDialogPlzWait = new Dialog(context, 0);
    }

    public void dismiss()
    {
        this.mDialogPlzWait.dismiss();
    }

    public void show()
    {
        this.mDialogPlzWait.setContentView(R.layout.dialog_plz_wait);
        this.mDialogPlzWait.setCancelable(true);
        this.mDialogPlzWait.show();
    }
}
