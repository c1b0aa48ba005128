/*
 * Robolectric tests of background monitoring and the settings it depends on. They serve feeds
 * through AppTest's feed server and build FeedMonitorService directly. They also move the main
 * looper's clock forward by whole hours so the service's delayed checks come due. The settings
 * test works through the dialogs the activity shows, checking the stored preferences and the
 * service starts and stops the activity requests. The upgrade test launches twice to tell a launch
 * after an upgrade from a later one.
 */
package com.dalnovia.comicnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.dalnovia.comicnews.data.database.FeedReaderDbOperation;
import com.dalnovia.comicnews.model.Constants;
import com.dalnovia.comicnews.model.FeedSource.SourceType;
import com.dalnovia.comicnews.service.FeedMonitorService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Monitor, settings, upgrade. */
public class MonitorTest extends AppTest {

    static void hours(int hours) {
        // Moves the main looper's clock forward, running each task that comes due, including the
        // service's postDelayed checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(hours));
    }

    @Test
    public void monitorStoresNewStoriesNotifiesAndShowsMessage() throws Exception {
        // Two ticked sources with one item each, so the first check should find 2 new stories.
        setUpDone(SourceType.DC_COMICS, SourceType.SCREEN_RANT);
        serveFeed(SourceType.DC_COMICS, item("dc1", "Tue, 06 Aug 2019 02:18:00 +0000"));
        serveFeed(SourceType.SCREEN_RANT, item("sr1", "Tue, 06 Aug 2019 02:18:00 +0000"));
        launch();
        // With the interval at position 1, one hour, the hours(1) call below brings the first
        // check due.
        ServiceController<FeedMonitorService> service = Robolectric.buildService(FeedMonitorService.class).create().startCommand(0, 1);
        NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);

        hours(1);
        waitFor(() -> shadowOf(notifications).size() == 1);
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        // The plural message, and the default sound because the sound setting is at position 0.
        assertEquals("2 new stories", shadowOf(notification).getContentText().toString());
        assertTrue((notification.defaults & Notification.DEFAULT_SOUND) != 0);
        assertEquals(MainActivityNavigation.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals(2, new FeedReaderDbOperation(app()).countOfRecords(SourceType.ALL));
        // The per-source count stored under the source name followed by "feedcount".
        assertEquals(1, prefs().getInt("DC_COMICSfeedcount", -1));
        // The broadcast becomes a toast through the main looper, so the looper is run before the
        // toast is read.
        idle();
        assertEquals("2 new stories", ShadowToast.getTextOfLatestToast());

        // Cleared so the second check can be seen to post nothing.
        notifications.cancelAll();
        long firstRun = prefs().getLong(Constants.NOTIFICATION_LAST_RUN, 0);
        hours(1);
        // A second hour brings the next check; the same feeds give nothing new, so the run time
        // moves on but no notification appears.
        waitFor(() -> prefs().getLong(Constants.NOTIFICATION_LAST_RUN, 0) > firstRun);
        idle();
        assertEquals(0, shadowOf(notifications).size());

        // Destroying the service removes the pending check, so two more hours pass with the run
        // time unchanged.
        service.destroy();
        long lastRun = prefs().getLong(Constants.NOTIFICATION_LAST_RUN, 0);
        hours(2);
        // Gives any background request still running time to finish before the run time is
        // compared.
        Thread.sleep(200);
        assertEquals(lastRun, prefs().getLong(Constants.NOTIFICATION_LAST_RUN, 0));
    }

    static AlertDialog openSettings(MainActivityNavigation activity) {
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        idle();
        return latestDialog();
    }

    static void ok(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Class name of a started or stopped service intent, or null when that queue is empty.
     */
    static String service(Intent intent) {
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void settingsDialogShowsSavesRestylesAndDrivesMonitor() throws Exception {
        // No setUpDone here, so launch shows the source dialog; ticking DC Comics and pressing OK
        // starts the monitor.
        storeStory("1", null);
        MainActivityNavigation activity = launch().get();
        ShadowActivity shadow = shadowOf(activity);
        AlertDialog dialog = latestDialog();
        ((CheckBox) findByText(dialog.findViewById(R.id.layout_services), "DC Comics")).setChecked(true);
        ok(dialog);
        assertEquals(FeedMonitorService.class.getName(), service(shadow.getNextStartedService()));

        dialog = openSettings(activity);
        // Defaults after the first setup: night mode off, auto mark-seen on, notifications on and
        // the interval at position 1.
        assertFalse(((CheckBox) dialog.findViewById(R.id.enableNightMode_cb)).isChecked());
        assertTrue(((CheckBox) dialog.findViewById(R.id.enableAutoMarkSeen_cb)).isChecked());
        assertTrue(((CheckBox) dialog.findViewById(R.id.notification_cb)).isChecked());
        assertEquals(1, ((Spinner) dialog.findViewById(R.id.spinnerMonitor)).getSelectedItemPosition());
        ((CheckBox) dialog.findViewById(R.id.enableNightMode_cb)).setChecked(true);
        ((Spinner) dialog.findViewById(R.id.spinnerFonts)).setSelection(2);
        ((CheckBox) dialog.findViewById(R.id.notification_cb)).setChecked(false);
        // Saving with notifications off stops the monitor; night mode repaints the row background,
        // and font position 2 is stored.
        ok(dialog);

        assertTrue(prefs().getBoolean(Constants.ENABLE_NIGHT_MODE_SETTING, false));
        assertEquals(2, prefs().getInt(Constants.FONT_SETTING, 0));
        assertEquals(FeedMonitorService.class.getName(), service(shadow.getNextStoppedService()));
        int night = app().getResources().getColor(R.color.night_mode_color);
        waitFor(() -> shownTitles(activity).size() == 1
                && ((ColorDrawable) row(activity, 0).findViewById(R.id.llmainlayout).getBackground()).getColor() == night);
        // With notifications off, saving must not start the service again.
        assertNull(shadow.getNextStartedService());

        dialog = openSettings(activity);
        ((CheckBox) dialog.findViewById(R.id.notification_cb)).setChecked(true);
        ok(dialog);
        // Turning notifications back on starts the monitor again.
        assertEquals(FeedMonitorService.class.getName(), service(shadow.getNextStartedService()));

        dialog = openSettings(activity);
        ((Spinner) dialog.findViewById(R.id.spinnerMonitor)).setSelection(3);
        ok(dialog);
        // A new interval restarts the service: it is stopped and then started, so onStartCommand
        // reads position 3, three hours.
        assertEquals(3, prefs().getInt(Constants.NOTIFICATION_INTERVAL_SETTING, 0));
        assertEquals(FeedMonitorService.class.getName(), service(shadow.getNextStoppedService()));
        assertEquals(FeedMonitorService.class.getName(), service(shadow.getNextStartedService()));
    }

    @Test
    public void upgradeStoresVersionAndResetsInterval() {
        setUpDone(SourceType.DC_COMICS);
        // A stored version_code of 0 makes this launch an upgrade; the interval is moved off its
        // default to show that the upgrade resets it.
        prefs().edit().putInt("version_code", 0).putInt(Constants.NOTIFICATION_INTERVAL_SETTING, 4).commit();
        launch();
        assertEquals(1, prefs().getInt("version_code", 0));
        // The upgrade stores version 1 and resets the interval to position 1.
        assertEquals(1, prefs().getInt(Constants.NOTIFICATION_INTERVAL_SETTING, 0));

        // On the second launch the stored version is already current, so a changed interval is
        // left alone.
        prefs().edit().putInt(Constants.NOTIFICATION_INTERVAL_SETTING, 4).commit();
        launch();
        assertEquals(1, prefs().getInt("version_code", 0));
        assertEquals(4, prefs().getInt(Constants.NOTIFICATION_INTERVAL_SETTING, 0));
    }
}
