/*
 * Creates indeterminate progress dialogs tied to an owner Activity, in three variants: a themed
 * one with a custom background and no message, a non-cancelable please-wait dialog, and a
 * cancelable loading dialog with the same background. Each constructor casts its context to
 * Activity, so it must be given an Activity.
 */
package com.CalraDor.collab8;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;

import com.Welnonex.collab8.R;
import com.CalraDor.collab8.Utils.CollabUtility;

public class Showdial extends ProgressDialog {

    String message = "";

    public Showdial(Context context,int theme) {
        super(context,theme);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(this.getContext().getResources().getColor(R.color.dialog_showdial_border)));
        this.setIndeterminate(true);
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);
        this.setOwnerActivity((Activity)context);
    }
    /**
     * mesg is kept in message, but the text shown always comes from the string resource.
     */
    public Showdial(Context context,String mesg) {
        super(context);
        this.message=mesg;
        this.setMessage(CollabUtility.getStringResource(context.getResources(), R.string.SHOWDIAL_PLEASE_WAIT_MESSAGE));
        this.setIndeterminate(true);
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);
        this.setOwnerActivity((Activity)context);
    }
    public Showdial(Context context,String mesg,int fakeTheme) {
        super(context);
        this.message=mesg;
        this.setMessage(CollabUtility.getStringResource(context.getResources(), R.string.SHOWDIAL_LOADING_MESSAGE));
        this.getWindow().setBackgroundDrawable(new ColorDrawable(this.getContext().getResources().getColor(R.color.dialog_showdial_border)));
        this.setIndeterminate(true);
        this.setCancelable(true);
        this.setCanceledOnTouchOutside(true);
        this.setOwnerActivity((Activity)context);
    }

}
