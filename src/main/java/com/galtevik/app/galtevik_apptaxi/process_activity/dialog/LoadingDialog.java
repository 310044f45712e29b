/*
 * A progress dialog with a fixed wait message; the back key and outside taps cannot close it, so
 * code must dismiss it.
 */
package com.galtevik.app.galtevik_apptaxi.process_activity.dialog;

import android.app.ProgressDialog;
import android.content.Context;

public class LoadingDialog extends ProgressDialog {
    public LoadingDialog(Context context) {
        super(context);
        setMessage("잠시만 기다려주세요");
        setCancelable(false);
    }
}
