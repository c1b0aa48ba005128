/*
 * Builds a plain alert dialog with a fixed title, the licence text from resources and an OK button
 * that only closes it.
 */
package com.dalnovia.comicnews.view.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.dalnovia.comicnews.R;

/** The open-source parts the app ships, with their licences. */
public class AppLicenseDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle("OPEN-SOURCE LICENCES")
                .setMessage(R.string.license_message)
                .setPositiveButton("OK", null)
                .create();
    }
}
