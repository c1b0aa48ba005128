package com.dalnovia.comicnews.view.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalnovia.comicnews.R;
import com.dalnovia.comicnews.model.Constants;
import com.dalnovia.comicnews.model.FeedSource;

/**
 * the initial rss setting dialog class
 */
public class RssSettingsDialog extends DialogFragment {

    Context context;

    View m_View;

    String dialogTitle = "";
    boolean dialogTitleVisibility = false;

    String dialogMessage = "";
    boolean dialogMessageVisibility = false;

    RssSettingsDialogListener mListener;

    public void setContextandListener(Context cntx, RssSettingsDialogListener observer) {
        context = cntx;
        mListener = observer;
    }

    /**
     * The title and message setters only take effect when called before onCreateDialog, which
     * copies them into the views.
     */
    public void setTitle (String title) {
        dialogTitle = title;
    }

    public void setTitleVisibility (boolean visibility) {
        dialogTitleVisibility = visibility;
    }

    public void setMessage (String title) {
        dialogMessage = title;
    }

    public void setMessageVisibility (boolean visibility) {
        dialogMessageVisibility = visibility;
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

        //this.m_View gets populated here, so it's not null
        m_View = inflater.inflate(R.layout.dialog_rss_settings, null);
        //loading existing settings for second call
        loadSettings(m_View);

        TextView rssSettingTitle = (TextView) m_View.findViewById(R.id.rssSettingTitle);
        if (dialogTitleVisibility) {
            rssSettingTitle.setVisibility(View.VISIBLE);
            rssSettingTitle.setText(dialogTitle);
        } else {
            rssSettingTitle.setVisibility(View.GONE);
        }
        TextView rssSettingMessage = (TextView) m_View.findViewById(R.id.rssSettingMessage);
        if (dialogMessageVisibility) {
            rssSettingMessage.setVisibility(View.VISIBLE);
            rssSettingMessage.setText(dialogMessage);
        } else {
            rssSettingMessage.setVisibility(View.GONE);
        }

        // The positive button gets a null listener here on purpose, so the real handler can be
        // attached in onStart once the button exists.
        builder.setView(m_View)
                .setPositiveButton("OK", null)
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (mListener != null) mListener.onDialogNegativeClick();
                    }
                });

        return builder.create();
    }

    @Override
    public void onStart() {
        //when a user checks everything off and clicks ok
        //we need to show an error message instead of closing the dialog.
        //the positive button listener is replaced here in onStart for that
        super.onStart();

        Dialog dialog = getDialog();
        if (dialog != null) {
            //Resizing the dialog to fill the screen
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setLayout(width, height);
        }

        //storing the settings to keep for next call from the listener
        AlertDialog d = (AlertDialog)getDialog();
        if(d != null) {
            Button positiveButton = d.getButton(AlertDialog.BUTTON_POSITIVE);
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Boolean wantToCloseDialog = saveSettings(m_View);
                    // The dialog is dismissed only after at least one source has been saved;
                    // otherwise it stays open and shows the message below.
                    if(wantToCloseDialog) {
                        dismiss();
                        if (mListener != null) mListener.onDialogPositiveClick();
                    }
                    else {
                        TextView rssSettingMessage = (TextView) m_View.findViewById(R.id.rssSettingMessage);
                        rssSettingMessage.setVisibility(View.VISIBLE);
                        rssSettingMessage.setText("You need to select at least one source");
                        rssSettingMessage.setTextColor(Color.RED);
                    }
                    //else dialog stays open
                }
            });
        }
    }

    private void loadSettings(View dialogView) {

        //first loading the shared pref
        SharedPreferences settings = context.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);

        // ALL and FAVOURITES are skipped, so each remaining source type gets one row with its
        // checkbox keyed by source.name().
        for (FeedSource.SourceType source : FeedSource.SourceType.values()) {

            if (source == FeedSource.SourceType.ALL || source == FeedSource.SourceType.FAVOURITES)
                continue;

            //creating the view
            boolean status = settings.getBoolean(source.name(), false);
            FeedSource feedSource = new FeedSource(context);

            //using the inflator to get stuff in there
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = vi.inflate(R.layout.template_rsssettingitem, null);

            //the switch
            CheckBox sw = (CheckBox) v.findViewById(R.id.source_switch);
            sw.setText(feedSource.resolveSourceName(source));
            sw.setChecked(status);

            //the image
            ImageView image = (ImageView) v.findViewById(R.id.source_image);
            image.setImageDrawable(feedSource.resolveSourceImage(source));

            //the name
            TextView textView = (TextView) v.findViewById(R.id.source_name);
            // The hidden text here is the enum name that saveSettings uses as the preference key,
            // so it must stay source.name() and not the display name.
            textView.setText(source.name());

            //inserting it into the Linear layout at the bottom if checked or on top if unchecked
            ViewGroup insertPoint = (ViewGroup) dialogView.findViewById(R.id.layout_services);
            // Each row goes at the end if it is checked and at the front if not, so unchecked
            // sources collect at the top. For example, with A checked and then B unchecked, the
            // order becomes B, A.
            insertPoint.addView(v, status ? insertPoint.getChildCount() : 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        }
    }

    /**
     * Returns true when at least one row is checked. Writes happen only in that case, so an
     * all-unchecked submit leaves the stored sources unchanged.
     */
    private boolean saveSettings(View dialogView) {

        //currently validation is so that there has to be at least one checkbox checked
        boolean status = false;
        //first loading the shared pref
        SharedPreferences settings = context.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        LinearLayout ll = (LinearLayout) dialogView.findViewById(R.id.layout_services);
        for (int i = 0; i < ll.getChildCount(); i++) {

            View v = ll.getChildAt(i);
            CheckBox sw = (CheckBox) v.findViewById(R.id.source_switch);
            TextView tv = (TextView) v.findViewById(R.id.source_name);
            editor.putBoolean(tv.getText().toString(), sw.isChecked());
            // Once a checked row is found, status stays true for the rest of the loop, while every
            // row is still written to the editor.
            if (!status) status = sw.isChecked();
        }

        //only storing when at least one source is checked
        if (status) editor.commit();

        return status;
    }

    /**
     * this dialog is listening for two buttons, positive and negative and handles it as needed
     */
    public interface RssSettingsDialogListener {
        void onDialogPositiveClick();
        void onDialogNegativeClick();
    }
}
