package com.dalnovia.comicnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dalnovia.comicnews.model.Constants;
import com.dalnovia.comicnews.service.FeedMonitorService;
import com.dalnovia.comicnews.view.fragments.NavigationDrawerFragment;

import org.junit.Test;

/** J1 start and J2 first run. */
public class StartTest extends AppTest {

    @Test
    public void startShowsFeedListDrawerAndWelcomeDialog() {
        MainActivityNavigation activity = launch().get();

        assertEquals("Comic News", activity.getSupportActionBar().getTitle());
        assertTrue(activity.getSupportActionBar().isShowing());
        assertNotNull(feedList(activity));
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer) instanceof NavigationDrawerFragment);

        AlertDialog dialog = latestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Welcome to Comic News", ((TextView) dialog.findViewById(R.id.rssSettingTitle)).getText().toString());
        assertEquals(app().getString(R.string.firsttimeuse_message), ((TextView) dialog.findViewById(R.id.rssSettingMessage)).getText().toString());
    }

    @Test
    public void firstRunOkNeedsASourceThenSavesAndStartsMonitor() {
        MainActivityNavigation activity = launch().get();
        AlertDialog dialog = latestDialog();

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        TextView message = (TextView) dialog.findViewById(R.id.rssSettingMessage);
        assertTrue(dialog.isShowing());
        assertEquals("You need to select at least one source", message.getText().toString());
        assertEquals(Color.RED, message.getCurrentTextColor());
        assertFalse(prefs().getBoolean(Constants.FIRST_TIME_CONFIG_DONE_NAME, false));

        View content = dialog.findViewById(R.id.layout_services);
        ((CheckBox) findByText(content, "DC Comics")).setChecked(true);
        ((CheckBox) findByText(content, "Screen Rant")).setChecked(true);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        assertFalse(dialog.isShowing());
        assertTrue(prefs().getBoolean("DC_COMICS", false));
        assertTrue(prefs().getBoolean("SCREEN_RANT", false));
        assertFalse(prefs().getBoolean("BATMAN_NEWS", true));
        assertTrue(prefs().getBoolean(Constants.FIRST_TIME_CONFIG_DONE_NAME, false));
        assertTrue(prefs().getBoolean(Constants.NOTIFICATION_SETTING, false));
        assertTrue(prefs().getBoolean(Constants.ENABLE_AUTO_MARK_SEEN_SETTING, false));
        Intent started = shadowOf(activity).getNextStartedService();
        assertEquals(FeedMonitorService.class.getName(), started.getComponent().getClassName());
    }
}
