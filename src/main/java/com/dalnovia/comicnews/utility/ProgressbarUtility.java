/*
 * Holds the one dialog in a static field. Showing a new dialog first dismisses the old one. Hiding
 * dismisses the dialog if it is still showing and forgets it, so hideProgress does nothing harmful
 * when no dialog is shown.
 */
package com.dalnovia.comicnews.utility;

import android.app.ProgressDialog;
import android.content.Context;

/** Keeps at most one progress dialog on screen. */
public class ProgressbarUtility {

    private static ProgressDialog progressDialog;

    public static void showProgress(Context context, String message, boolean cancelable) {
        hideProgress();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(cancelable);
        progressDialog.show();
    }

    public static void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }
}
