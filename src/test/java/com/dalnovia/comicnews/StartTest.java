/*
 * Covers launch and the first run. A fresh launch shows the feed list, the navigation drawer
 * fragment and a welcome dialog that reuses the sources dialog's title and message views. Its OK
 * button refuses an empty choice by turning the message red and keeping the dialog open. With at
 * least one source ticked it saves each source's tick, the first-run flag and the notification and
 * auto mark seen defaults, and starts `FeedMonitorService`. The last test rebuilds the activity
 * with the settings and sources dialogs open, then uses `fragments` to check that one list and
 * both dialogs are restored and still work.
 */
package com.dalnovia.comicnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dalnovia.comicnews.model.Constants;
import com.dalnovia.comicnews.model.FeedSource.SourceType;
import com.dalnovia.comicnews.service.FeedMonitorService;
import com.dalnovia.comicnews.view.dialogs.AppSettingsDialog;
import com.dalnovia.comicnews.view.dialogs.RssSettingsDialog;
import com.dalnovia.comicnews.view.fragments.FeedListFragment;
import com.dalnovia.comicnews.view.fragments.NavigationDrawerFragment;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** Start and first run. */
public class StartTest extends AppTest {

    @Test
    public void startShowsFeedListDrawerAndWelcomeDialog() {
        MainActivityNavigation activity = launch().get();

        assertEquals("Comic News", activity.getSupportActionBar().getTitle());
        assertTrue(activity.getSupportActionBar().isShowing());
        assertNotNull(feedList(activity));
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer) instanceof NavigationDrawerFragment);

        // On first run the welcome dialog is the latest dialog shown.
        AlertDialog dialog = latestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Welcome to Comic News", ((TextView) dialog.findViewById(R.id.rssSettingTitle)).getText().toString());
        assertEquals(app().getString(R.string.firsttimeuse_message), ((TextView) dialog.findViewById(R.id.rssSettingMessage)).getText().toString());
    }

    @Test
    public void firstRunOkNeedsASourceThenSavesAndStartsMonitor() {
        MainActivityNavigation activity = launch().get();
        AlertDialog dialog = latestDialog();

        // OK with nothing ticked leaves the dialog open, turns the message red and saves nothing.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        TextView message = (TextView) dialog.findViewById(R.id.rssSettingMessage);
        assertTrue(dialog.isShowing());
        assertEquals("You need to select at least one source", message.getText().toString());
        assertEquals(Color.RED, message.getCurrentTextColor());
        assertFalse(prefs().getBoolean(Constants.FIRST_TIME_CONFIG_DONE_NAME, false));

        // The source checkboxes are found by their visible labels inside the services layout.
        View content = dialog.findViewById(R.id.layout_services);
        ((CheckBox) findByText(content, "DC Comics")).setChecked(true);
        ((CheckBox) findByText(content, "Screen Rant")).setChecked(true);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        assertFalse(dialog.isShowing());
        assertTrue(prefs().getBoolean("DC_COMICS", false));
        assertTrue(prefs().getBoolean("SCREEN_RANT", false));
        // The read defaults to true, so this only passes if the unticked source was actually
        // written as false.
        assertFalse(prefs().getBoolean("BATMAN_NEWS", true));
        assertTrue(prefs().getBoolean(Constants.FIRST_TIME_CONFIG_DONE_NAME, false));
        // Finishing the first run also turns on notifications and auto mark seen.
        assertTrue(prefs().getBoolean(Constants.NOTIFICATION_SETTING, false));
        assertTrue(prefs().getBoolean(Constants.ENABLE_AUTO_MARK_SEEN_SETTING, false));
        // Finishing the first run starts `FeedMonitorService`.
        Intent started = shadowOf(activity).getNextStartedService();
        assertEquals(FeedMonitorService.class.getName(), started.getComponent().getClassName());
    }

    /**
     * Keeps the fragments of the given type; `isInstance` is false for a null entry, so any nulls
     * in the manager's list are skipped.
     */
    static <T extends Fragment> List<T> fragments(MainActivityNavigation activity, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                found.add(type.cast(fragment));
            }
        }
        return found;
    }

    /** Recreated, as on a rotation, with the settings and sources dialogs open. */
    @Test
    public void recreatedScreenKeepsOneWorkingListAndItsDialogs() throws Exception {
        setUpDone(SourceType.DC_COMICS);
        // Night mode is on, so the restored settings dialog must show it ticked.
        prefs().edit().putBoolean(Constants.ENABLE_NIGHT_MODE_SETTING, true).commit();
        storeStory("1", null);
        ActivityController<MainActivityNavigation> controller = launch();
        waitFor(() -> shownTitles(controller.get()).size() == 1);
        // Both dialogs are opened before the rebuild, so both must come back afterwards.
        shadowOf(controller.get()).clickMenuItem(R.id.action_settings);
        shadowOf(controller.get()).clickMenuItem(R.id.action_sources);
        idle();

        // Rebuilds the activity, as a rotation would.
        controller.recreate();
        idle();
        MainActivityNavigation activity = controller.get();
        waitFor(() -> shownTitles(activity).size() == 1);
        // Exactly one list fragment must exist; two would mean a new list was added on top of the
        // restored one.
        assertEquals(1, fragments(activity, FeedListFragment.class).size());
        AlertDialog settings = (AlertDialog) fragments(activity, AppSettingsDialog.class).get(0).getDialog();
        assertTrue(((CheckBox) settings.findViewById(R.id.enableNightMode_cb)).isChecked());
        AlertDialog sources = (AlertDialog) fragments(activity, RssSettingsDialog.class).get(0).getDialog();
        // The restored sources dialog still shows the saved DC tick.
        assertTrue(((CheckBox) findByText(sources.findViewById(R.id.layout_services), "DC Comics")).isChecked());
        // Cancelling both dialogs must remove their fragments too, as checked next.
        settings.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        sources.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(fragments(activity, DialogFragment.class).isEmpty());

        // After the rebuild, tapping a story still opens the web view.
        row(activity, 0).findViewById(R.id.tvTitle).performClick();
        idle();
        assertEquals("http://stories/1", shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl());
    }
}
