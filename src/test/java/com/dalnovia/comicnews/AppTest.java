/*
 * Base class for Robolectric tests that drive the app's real activity and service. One feed server
 * per test class serves files from a temporary folder. serveFeed writes an RSS document at the
 * address FeedSource gives for a source, so the app's downloads read it. Other helpers put the app
 * into a known state before launch: sources ticked and setup marked done, stories stored in the
 * database, and a chosen or absent network. After launch the main looper is run by hand, and
 * waitFor polls until results posted from background tasks appear in the laid-out feed list.
 */
package com.dalnovia.comicnews;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalnovia.comicnews.data.database.FeedReaderDbOperation;
import com.dalnovia.comicnews.model.Constants;
import com.dalnovia.comicnews.model.FeedItem;
import com.dalnovia.comicnews.model.FeedSource;
import com.dalnovia.comicnews.model.FeedSource.SourceType;

import feedserver.FeedServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Starts the app as its launcher does, with feeds served by the stubs/ feed server. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * Temporary folder the feed server reads documents from, made anew for each test class.
     */
    static File feedRoot;
    /**
     * Shared by every test in a class; started before the first test and stopped after the last.
     */
    static FeedServer feedServer;

    @BeforeClass
    public static void startFeedServer() throws Exception {
        feedRoot = Files.createTempDirectory("feeds").toFile();
        feedServer = new FeedServer(feedRoot);
        feedServer.start();
    }

    @AfterClass
    public static void stopFeedServer() {
        feedServer.stop();
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences prefs() {
        return app().getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** Writes a document where the feed server answers the address. */
    static void serve(String address, byte[] body) throws Exception {
        // The server maps the address to a file under its root; parent folders are made as needed,
        // and Files.write replaces any earlier document.
        File file = feedServer.fileFor(address);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), body);
    }

    static void serveFeed(SourceType source, String... items) throws Exception {
        // Items are appended in argument order into a minimal RSS 2.0 channel; with no items, the
        // channel holds only its title.
        StringBuilder rss = new StringBuilder("<?xml version=\"1.0\"?><rss version=\"2.0\"><channel><title>t</title>");
        for (String item : items) {
            rss.append(item);
        }
        // The feed is encoded as UTF-8, the XML default when the declaration names no encoding.
        serve(new FeedSource(app()).getFeedSourceAddress(source), rss.append("</channel></rss>").toString().getBytes("UTF-8"));
    }

    /** An RSS item whose link and guid are http://stories/ID. */
    static String item(String id, String pubDate) {
        return "<item><title>Story " + id + "</title><description>Text " + id + "</description><link>http://stories/" + id
                + "</link><guid>http://stories/" + id + "</guid><pubDate>" + pubDate + "</pubDate></item>";
    }

    /** Setup done, first-run settings written and these sources ticked, as after the first-run dialog. */
    static void setUpDone(SourceType... sources) {
        SharedPreferences.Editor editor = prefs().edit();
        for (SourceType source : sources) {
            // Each ticked source is stored as a true boolean under its enum name, the key the
            // drawer reads.
            editor.putBoolean(source.name(), true);
        }
        editor.commit();
        // The ticks are committed before the Settings calls write the initial settings and mark
        // setup as configured.
        new com.dalnovia.comicnews.model.Settings().updateInitialSettings(app());
        new com.dalnovia.comicnews.model.Settings().updateFirstTimeCongigured(app(), true);
    }

    /** A stored DC Comics story whose link and guid are http://stories/ID. */
    static FeedItem storeStory(String id, String imageLink) {
        // The item is tagged DC_COMICS before it is inserted, so it counts for that source.
        FeedItem item = new FeedItem("Story " + id, "Text " + id, "http://stories/" + id, "2019-08-06 02:18:00", imageLink, "http://stories/" + id);
        item.setSource(SourceType.DC_COMICS);
        new FeedReaderDbOperation(app()).insertFeedItems(Collections.singletonList(item));
        return item;
    }

    static void useNetwork(int type) {
        // A connected network of the given ConnectivityManager type, for example TYPE_WIFI.
        setNetwork(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    static void noNetwork() {
        // With a null active network, NetworkUtility.isNetworkAvailable returns false.
        setNetwork(null);
    }

    static void setNetwork(NetworkInfo networkInfo) {
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(networkInfo);
    }

    /** Setup done with DC Comics ticked and one stored story, listed. */
    static MainActivityNavigation launchWithOneStory() throws InterruptedException {
        setUpDone(SourceType.DC_COMICS);
        storeStory("1", null);
        // The story is stored before launch so the first list load finds it; waitFor then runs the
        // looper until exactly one row shows.
        MainActivityNavigation activity = launch().get();
        waitFor(() -> shownTitles(activity).size() == 1);
        return activity;
    }

    static ActivityController<MainActivityNavigation> launch() {
        // setup() takes the activity through creation to a resumed, visible state; idle then runs
        // what those steps posted to the main looper.
        ActivityController<MainActivityNavigation> controller = Robolectric.buildActivity(MainActivityNavigation.class).setup();
        idle();
        return controller;
    }

    /** Keeps the app's background tasks queued behind this one until the latch is counted down. */
    static CountDownLatch holdBackgroundTasks() {
        CountDownLatch hold = new CountDownLatch(1);
        // AsyncTask.execute runs tasks one at a time in order, so tasks the app queues after this
        // one wait until the latch is counted down or 10 seconds pass.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... none) {
                try {
                    hold.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag rather than losing it.
                    Thread.currentThread().interrupt();
                }
                return null;
            }
        }.execute();
        return hold;
    }

    static void idle() {
        // Runs every task now due on the main looper without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds: background tasks post their results to it. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 400 times, 25 ms apart, about 10 seconds in all, running the main looper
        // between tries; the assert fails the test if the condition never held.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static RecyclerView feedList(MainActivityNavigation activity) {
        return (RecyclerView) activity.findViewById(R.id.listRecyclerViewFeeds);
    }

    /** The feed list, measured and laid out 480 pixels wide and this high. */
    static RecyclerView layOutFeedList(MainActivityNavigation activity, int height) {
        RecyclerView list = feedList(activity);
        // Measuring and laying out makes the RecyclerView create child views for the rows that fit
        // in the given size.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, height);
        return list;
    }

    /** Titles of the rows the feed list shows, laid out as on a screen. */
    static List<String> shownTitles(MainActivityNavigation activity) {
        // 100000 pixels high so every row fits and gets a child view; a short list would bind only
        // the rows that fit.
        RecyclerView list = layOutFeedList(activity, 100000);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.tvTitle)).getText().toString());
        }
        return titles;
    }

    static View row(MainActivityNavigation activity, int position) {
        shownTitles(activity);
        // shownTitles is called first for its layout pass, which binds the view holder; without
        // it, the lookup here can return null.
        return feedList(activity).findViewHolderForAdapterPosition(position).itemView;
    }

    /** The first view under root that shows this text. */
    static View findByText(View root, String text) {
        // contentEquals compares the text as a CharSequence, so styled text matches too.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        // Searches depth-first in child order and returns null when nothing matches.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findByText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
