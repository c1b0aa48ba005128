/*
 * Builds an alert dialog titled with the app name. Its message starts with the installed version,
 * read from the package manager, followed by the about text.
 */
package com.dalnovia.comicnews.view.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.dalnovia.comicnews.R;

/** The app's name, its version and what it does. */
public class AppAboutDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Stays empty if the package lookup fails, so the message then reads "Version " with
        // nothing after it.
        String versionName = "";
        try {
            versionName = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // A null listener on OK means the button only closes the dialog.
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.app_name)
                .setMessage("Version " + versionName + "\n\n" + getString(R.string.about_message))
                .setPositiveButton("OK", null)
                .create();
    }
}
