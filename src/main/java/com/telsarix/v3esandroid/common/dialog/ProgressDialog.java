package com.telsarix.v3esandroid.common.dialog;

import android.content.Context;

/**
 * The app's wait dialog: a CustomDialog with only its progress bar, which back and outside taps
 * do not close. Callers prepare() it, show() it, and dismiss() it when the work ends.
 */
public class ProgressDialog extends CustomDialog {
    public ProgressDialog(Context context) {
        super(context, ButtonType.eNoButtonProgress, false, false);
    }

    public ProgressDialog prepare() {
        setCancelable(false);
        showProgress();
        return this;
    }
}
