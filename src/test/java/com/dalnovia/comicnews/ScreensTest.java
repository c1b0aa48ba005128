/*
 * Checks the drawer, the sources dialog, opening and sharing a story, and the licences, about and
 * share-app menu items. The drawer test stores stories straight into the database and opens the
 * drawer by the home button. Robolectric draws no frames, so the test steps the slide by hand
 * before checking each row's name, count and logo. Selecting a row must then switch both the list
 * and the action bar title. Other tests press menu items and read the latest dialog, toast or
 * started activity. `text` reads the text of the `TextView` with a given id inside a row or
 * dialog.
 */
package com.dalnovia.comicnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnovia.comicnews.model.Constants;
import com.dalnovia.comicnews.model.FeedSource.SourceType;
import com.dalnovia.comicnews.model.reader.NewsFeedCount;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Drawer, sources, read a story, share a story, licences, about, share the app. */
public class ScreensTest extends AppTest {

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void drawerListsTickedSourcesWithCountsAndSelects() throws Exception {
        setUpDone(SourceType.DC_COMICS);
        // DC gets 2 stories and Screen Rant 1, none bookmarked, written without any download.
        StoredStoriesTest.store(SourceType.DC_COMICS, 2, 0);
        StoredStoriesTest.store(SourceType.SCREEN_RANT, 1, 0);
        MainActivityNavigation activity = launch().get();
        // Ticks and counts that change after start show when the drawer opens.
        prefs().edit().putBoolean("SCREEN_RANT", true).commit();
        // The counts are recomputed here because the stories above came straight from the
        // database, not from a download.
        new NewsFeedCount(app()).setFeedCount();

        shadowOf(activity).clickMenuItem(android.R.id.home);
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        // 60 steps of 20 ms give the drawer 1.2 seconds to finish sliding.
        for (int frame = 0; frame < 60; frame++) {
            // Robolectric draws no frames: step the drawer's slide as drawing would.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll();
        }
        assertTrue(drawer.isDrawerOpen(activity.findViewById(R.id.navigation_drawer)));
        ListView list = (ListView) activity.findViewById(R.id.navigation_list);
        // 4 rows: ALL, BOOKMARKS, then the two ticked sources. ALL shows (3), which is 2 plus 1,
        // and BOOKMARKS shows no count.
        assertEquals(4, list.getAdapter().getCount());
        String[][] expected = {{"ALL", "(3)"}, {"BOOKMARKS", ""}, {"DC COMICS", "(2)"}, {"SCREEN RANT", "(1)"}};
        int[] logos = {R.drawable.comic_news_all_2, R.drawable.favourite_logo_b, R.drawable.dc_comics_logo, R.drawable.screen_rant_logo};
        for (int i = 0; i < 4; i++) {
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(expected[i][0], text(row, R.id.tvServiceName));
            assertEquals(expected[i][1], text(row, R.id.tvServiceFeedCount));
            assertEquals(logos[i], shadowOf(((ImageView) row.findViewById(R.id.imageviewServiceLogo)).getDrawable()).getCreatedFromResId());
        }

        // Position 3 is the Screen Rant row.
        list.performItemClick(null, 3, 3);
        waitFor(() -> shownTitles(activity).size() == 1);
        assertEquals("SCREEN_RANT 1", shownTitles(activity).get(0));
        // The action bar title uses the source's mixed-case name, not the upper-case drawer label.
        assertEquals("Screen Rant", activity.getSupportActionBar().getTitle());

        // The drawer's add-source button opens the same feed setting dialog as the menu.
        activity.findViewById(R.id.navigation_add_source).performClick();
        idle();
        assertEquals("FEED SETTING", text(latestDialog().getWindow().getDecorView(), R.id.rssSettingTitle));
    }

    @Test
    public void sourcesMenuSavesTicksAndRefreshes() throws Exception {
        setUpDone(SourceType.DC_COMICS);
        serveFeed(SourceType.COLLIDER, item("c1", "Tue, 06 Aug 2019 02:18:00 +0000"));
        MainActivityNavigation activity = launch().get();

        shadowOf(activity).clickMenuItem(R.id.action_sources);
        idle();
        AlertDialog dialog = latestDialog();
        assertEquals("FEED SETTING", text(dialog.getWindow().getDecorView(), R.id.rssSettingTitle));
        ((CheckBox) findByText(dialog.findViewById(R.id.layout_services), "Collider")).setChecked(true);
        // Pressing OK must keep the earlier DC tick as well as saving the new Collider tick.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        assertTrue(prefs().getBoolean("COLLIDER", false));
        assertTrue(prefs().getBoolean("DC_COMICS", false));
        // Saving also starts a refresh, which brings in Collider's served story.
        waitFor(() -> shownTitles(activity).contains("Story c1"));
    }

    @Test
    public void storyOpensInWebViewAndBackReturns() throws Exception {
        setUpDone(SourceType.DC_COMICS);
        // The JavaScript setting is checked against the web view's settings below.
        prefs().edit().putBoolean(Constants.ENABLE_JAVASCRIPT_SETTING, true).commit();
        storeStory("1", null);
        MainActivityNavigation activity = launch().get();
        waitFor(() -> shownTitles(activity).size() == 1);

        // Tapping the title opens the story's link in a web view and hides the action bar.
        row(activity, 0).findViewById(R.id.tvTitle).performClick();
        idle();
        WebView webView = (WebView) activity.findViewById(R.id.webview);
        assertEquals("http://stories/1", shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertFalse(activity.getSupportActionBar().isShowing());

        // Back removes the web view and shows the action bar again.
        activity.onBackPressed();
        idle();
        assertNull(activity.findViewById(R.id.webview));
        assertTrue(activity.getSupportActionBar().isShowing());

        // With no network, the same tap shows the toast and opens no web view.
        noNetwork();
        row(activity, 0).findViewById(R.id.tvTitle).performClick();
        idle();
        assertEquals("No internet connection available", ShadowToast.getTextOfLatestToast());
        assertNull(activity.findViewById(R.id.webview));
    }

    @Test
    public void shareIconSendsTitleAndLink() throws Exception {
        MainActivityNavigation activity = launchWithOneStory();

        row(activity, 0).findViewById(R.id.imageviewShareLogo).performClick();

        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        // The shared text starts with the title, a newline, the link and another newline.
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).startsWith("Story 1\nhttp://stories/1\n"));
    }

    @Test
    public void menuOpensLicencesAboutAndSharesTheApp() throws Exception {
        setUpDone(SourceType.DC_COMICS);
        MainActivityNavigation activity = launch().get();

        shadowOf(activity).clickMenuItem(R.id.action_osl);
        idle();
        // The licences dialog names the components it credits; this checks one of them.
        assertTrue(shadowOf(latestDialog()).getMessage().toString().contains("FloatingActionButton"));

        shadowOf(activity).clickMenuItem(R.id.action_about);
        idle();
        assertEquals("Comic News", shadowOf(latestDialog()).getTitle().toString());
        assertTrue(shadowOf(latestDialog()).getMessage().toString().startsWith("Version 1.0"));

        // Share-app sends a plain send intent whose text describes the app.
        shadowOf(activity).clickMenuItem(R.id.share_app);
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("Comic and Movie News Reader"));
    }
}
