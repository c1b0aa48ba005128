/*
 * Shows a full-screen settings dialog that copies saved preferences into checkboxes and spinners
 * when it is built, and keeps dependent controls enabled only while their parent checkbox is
 * checked. On OK it reads the widget states back into a new Settings object and hands it to the
 * listener; it never writes preferences itself. On Cancel it only notifies the listener. The
 * listener must be set before the dialog is shown, while onAttach supplies the context that
 * loadSettings needs inside onCreateDialog.
 */
package com.dalnovia.comicnews.view.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalnovia.comicnews.R;
import com.dalnovia.comicnews.model.Constants;
import com.dalnovia.comicnews.model.Settings;

/**
 * the app settings dialog class
 */
public class AppSettingsDialog extends DialogFragment {

    /**
     * Holds the inflated layout; the notification click listener and createSettings look up labels
     * and spinners in it after loadSettings has finished.
     */
    View m_View;
    Context context;
    /**
     * Scratch value reused for each preference; after loadSettings reads the notification flag it
     * keeps that value, which the spinner enable blocks further down depend on.
     */
    boolean status;
    /**
     * cb1 is reassigned to four checkboxes in turn and ends on the image download box, so cb2's
     * enabled state and the listener attached later follow that box.
     */
    CheckBox cb1, cb2, cb3;
    Spinner spNotification, spNotificationSound, spFonts;

    /**
     * May be null, so both button handlers check it before calling.
     */
    AppSettingsDialogListener mListener;

    /**
     * Called before the dialog is shown. A dialog the system rebuilds has no listener, so its
     * buttons only close it.
     */
    public void setContextandListener(Context cntx, AppSettingsDialogListener observer) {
        // If this runs before the fragment attaches, onAttach later replaces the context with the
        // activity.
        context = cntx;
        mListener = observer;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Also set when the system rebuilds the dialog without setContextandListener.
        context = activity;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();

        builder.setTitle("SETTINGS");

        //this.m_View gets populated here, so it's not null
        m_View = inflater.inflate(R.layout.dialog_app_setting, null);
        // Runs before setView so the widgets already hold saved values when the dialog first
        // appears.
        loadSettings(m_View);
        builder.setView(m_View)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The click hands over a DialogInterface; casting to Dialog lets
                        // createSettings find the checkboxes in the dialog's window.
                        Dialog dialogView = (Dialog) dialog;
                        Settings settings = createSettings(dialogView);
                        if (mListener != null) mListener.onDialogPositiveClick(settings); //submitting back to listener and the dialog will be dismissed
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (mListener != null) mListener.onDialogNegativeClick();
                    }
                });

        // Create the AlertDialog object and return it
        return builder.create();
    }

    @Override
    public void onStart() {
        //we override onStart here to make the dialog fill the screen
        super.onStart();

        Dialog dialog = getDialog();
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            // The window only exists once the dialog has been created, so resizing happens here
            // rather than in onCreateDialog.
            dialog.getWindow().setLayout(width, height);
        }
    }

    /**
     * Missing boolean keys read as false except the wifi-only flag, which reads as true.
     */
    private void loadSettings(View dialogView) {

        //first loading the shared pref
        SharedPreferences settings = context.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);

        //loading night mode property
        cb1 = (CheckBox) dialogView.findViewById(R.id.enableNightMode_cb);
        status = settings.getBoolean(Constants.ENABLE_NIGHT_MODE_SETTING, false);
        cb1.setChecked(status);

        //loading enable auto mark seen
        cb1 = (CheckBox) dialogView.findViewById(R.id.enableAutoMarkSeen_cb);
        status = settings.getBoolean(Constants.ENABLE_AUTO_MARK_SEEN_SETTING, false);
        cb1.setChecked(status);

        //loading javascript property
        cb1 = (CheckBox) dialogView.findViewById(R.id.enableJavascript_cb);
        status = settings.getBoolean(Constants.ENABLE_JAVASCRIPT_SETTING, false);
        cb1.setChecked(status);

        //loading download settings
        cb1 = (CheckBox) dialogView.findViewById(R.id.imagedownload_cb);
        status = settings.getBoolean(Constants.IMAGE_DOWNLOAD_SETTING, false);
        cb1.setChecked(status);

        //loading download settings over wifi only
        cb2 = (CheckBox) dialogView.findViewById(R.id.imagedownloadoverWifi_cb);
        // At this point cb1 is the image download box, so wifi-only starts disabled whenever image
        // download is off.
        status = settings.getBoolean(Constants.IMAGE_DOWNLOAD_ONWIFI_SETTING, true);
        cb2.setChecked(status);
        cb2.setEnabled(cb1.isChecked());

        //adding the on change listener to the parent
        cb1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only toggles enabled state; the wifi-only checked value is kept and still read
                // by createSettings.
                if (((CheckBox) v).isChecked()) {
                    cb2.setEnabled(true);
                }
                else {
                    cb2.setEnabled(false);
                }
            }
        });

        //Notification stuff
        //-----------------------------------------------------------------------------------------------------------------------------
        //loading notification property
        cb3 = (CheckBox) dialogView.findViewById(R.id.notification_cb);
        // From here on status holds the notification flag for the enable blocks at both spinners.
        status = settings.getBoolean(Constants.NOTIFICATION_SETTING, false);
        cb3.setChecked(status);
        
        // Uses the spinner fields, which are assigned later in this method; clicks only happen
        // after loadSettings returns, so they are set by then.
        cb3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView tvmonLabel = (TextView) m_View.findViewById(R.id.tvMonitorLabel);
                TextView tvmonNotifLabel = (TextView) m_View.findViewById(R.id.tvMonitorSoundLabel);
                if (((CheckBox) v).isChecked()) {
                    spNotificationSound.setEnabled(true);
                    spNotification.setEnabled(true);
                    tvmonLabel.setEnabled(true);
                    tvmonNotifLabel.setEnabled(true);
                }
                else {
                    spNotificationSound.setEnabled(false);
                    spNotification.setEnabled(false);
                    tvmonLabel.setEnabled(false);
                    tvmonNotifLabel.setEnabled(false);
                }
            }
        });

        //notification settings
        spNotification = (Spinner) m_View.findViewById(R.id.spinnerMonitor);
        ArrayAdapter<CharSequence> adapterNotifications = ArrayAdapter.createFromResource(context, R.array.monitor_array, android.R.layout.simple_spinner_item);
        adapterNotifications.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spNotification.setAdapter(adapterNotifications);
        // A missing key gives 1, and a stored -1 is also mapped to 1; for example a saved -1
        // selects the second monitor entry. Any other value is passed to setSelection unchanged.
        int spinnerIndex = settings.getInt(Constants.NOTIFICATION_INTERVAL_SETTING, 1);
        if (spinnerIndex == -1) spinnerIndex = 1; //falling back to the second entry
        spNotification.setSelection(spinnerIndex);

        //notification label activate when notification enabled
        TextView tv = (TextView) m_View.findViewById(R.id.tvMonitorLabel);
        // Matches the enabled state to the saved notification flag, the same rule the cb3 listener
        // applies on later clicks.
        if (status) {
            spNotification.setEnabled(true);
            tv.setEnabled(true);
        } else {
            spNotification.setEnabled(false);
            tv.setEnabled(false);
        }

        //Notification sound settings
        spNotificationSound = (Spinner) m_View.findViewById(R.id.spinnerMonitorSound);
        ArrayAdapter<CharSequence> adapterNotificationSounds = ArrayAdapter.createFromResource(context, R.array.notification_array, android.R.layout.simple_spinner_item);
        adapterNotificationSounds.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spNotificationSound.setAdapter(adapterNotificationSounds);
        // Unlike the other two spinners, there is no mapping for a stored -1 here.
        spinnerIndex = settings.getInt(Constants.NOTIFICATION_SOUND_SETTING, 0);
        spNotificationSound.setSelection(spinnerIndex);

        //notification label activate when notification enabled
        tv = (TextView) m_View.findViewById(R.id.tvMonitorSoundLabel);
        if (status) {
            spNotificationSound.setEnabled(true);
            tv.setEnabled(true);
        } else {
            spNotificationSound.setEnabled(false);
            tv.setEnabled(false);
        }

        //Notification stuff end
        //-----------------------------------------------------------------------------------------------------------------------------

        //Fonts stuff
        //-----------------------------------------------------------------------------------------------------------------------------
        //font settings
        spFonts = (Spinner) m_View.findViewById(R.id.spinnerFonts);
        ArrayAdapter<CharSequence> adapterFonts = ArrayAdapter.createFromResource(context, R.array.font_array, android.R.layout.simple_spinner_item);
        adapterFonts.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spFonts.setAdapter(adapterFonts);

        // A missing key or a stored -1 both select the first font entry.
        spinnerIndex = settings.getInt(Constants.FONT_SETTING, 0);
        if (spinnerIndex == -1) spinnerIndex = 0;
        spFonts.setSelection(spinnerIndex);
    }

    /**
     * Builds a Settings object purely from current widget state, so unsaved edits made in this
     * dialog are what the listener receives. Checkboxes are found through the dialog, spinners
     * through m_View.
     */
    private Settings createSettings(Dialog dialogView) {
        Settings settingsObj = new Settings();

        CheckBox cb = (CheckBox) dialogView.findViewById(R.id.imagedownload_cb);
        settingsObj.setDownloadImages(cb.isChecked());
        // The local names cb1 to cb3 here shadow the fields and do not match the boxes the fields
        // point to.
        CheckBox cb1 = (CheckBox) dialogView.findViewById(R.id.enableNightMode_cb);
        settingsObj.setEnableNightMode(cb1.isChecked());
        CheckBox cb2 = (CheckBox) dialogView.findViewById(R.id.enableAutoMarkSeen_cb);
        settingsObj.setEnableAutoMarkSeen(cb2.isChecked());
        CheckBox cb3 = (CheckBox) dialogView.findViewById(R.id.enableJavascript_cb);
        settingsObj.setEnableJavascript(cb3.isChecked());
        CheckBox cb4 = (CheckBox) dialogView.findViewById(R.id.imagedownloadoverWifi_cb);
        settingsObj.setDownloadImagesOnWifi(cb4.isChecked());

        //notifications
        CheckBox cb5 = (CheckBox) dialogView.findViewById(R.id.notification_cb);
        settingsObj.setEnableNotification(cb5.isChecked());

        // Stores the selected position index, the same form loadSettings reads back for this
        // setting, not a duration value.
        spNotification = (Spinner) m_View.findViewById(R.id.spinnerMonitor);
        int spinnerIndex = spNotification.getSelectedItemPosition();
        settingsObj.setNotificationDuration(spinnerIndex);
        spNotificationSound = (Spinner) m_View.findViewById(R.id.spinnerMonitorSound);
        spinnerIndex = spNotificationSound.getSelectedItemPosition();
        settingsObj.setNotificationSound(spinnerIndex);

        //fonts
        spFonts = (Spinner) m_View.findViewById(R.id.spinnerFonts);
        // Font setting is likewise kept as a position in the font array resource.
        spinnerIndex = spFonts.getSelectedItemPosition();
        settingsObj.setFontSetting(spinnerIndex);

        return settingsObj;
    }

    /**
     * listener for the two buttons of this dialog, positive and negative
     */
    public interface AppSettingsDialogListener {
        /**
         * Receives the Settings built from the widgets when OK is pressed; persisting it is up to
         * the implementer.
         */
        public void onDialogPositiveClick(Settings settings);

        /**
         * Called only from the Cancel button, not when the dialog is dismissed another way.
         */
        public void onDialogNegativeClick();
    }
}
