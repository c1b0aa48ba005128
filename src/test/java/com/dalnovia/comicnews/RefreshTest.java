/*
 * Drives a pull-to-refresh the way a swipe would, without any real touch. `swipeDown` takes the
 * refresh listener out of `SwipeRefreshLayout` by reflection, calls it, then lets the main looper
 * run for one second. The main test seeds one stored story, serves two DC stories and one Screen
 * Rant story, and swipes. It then checks the list order, the stored dates and the per-source
 * counts, which are kept in preferences under the source name followed by "feedcount". A second
 * swipe over the same feeds must add no rows. The last test swipes with no network and expects a
 * toast and an empty database.
 */
package com.dalnovia.comicnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.widget.SwipeRefreshLayout;

import com.dalnovia.comicnews.data.database.FeedReaderDbOperation;
import com.dalnovia.comicnews.model.FeedItem;
import com.dalnovia.comicnews.model.FeedSource.SourceType;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/** A swipe downloads the ticked sources, stores their new stories and lists each source's batch on top in its own order. */
public class RefreshTest extends AppTest {

    static void swipeDown(MainActivityNavigation activity) throws Exception {
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) activity.findViewById(R.id.swipe);
        // The listener has no public getter, so it is read from the private field; if the library
        // renames that field, this throws `NoSuchFieldException`.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // Advancing the main looper by one second runs the callbacks the refresh posts, including
        // delayed ones.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void swipeStoresNewStoriesOnTopAndCounts() throws Exception {
        setUpDone(SourceType.DC_COMICS, SourceType.SCREEN_RANT);
        // A story already in the database, older than anything served, so it must end up last.
        FeedItem old = new FeedItem("Old story", "old", "http://stories/old", "2019-01-01 10:00:00", null, "http://stories/old");
        old.setSource(SourceType.DC_COMICS);
        new FeedReaderDbOperation(app()).insertFeedItems(Arrays.asList(old));
        serveFeed(SourceType.DC_COMICS, item("dc2", "Wed, 07 Aug 2019 02:18:00 +0000"), item("dc1", "Tue, 06 Aug 2019 02:18:00 +0000"));
        serveFeed(SourceType.SCREEN_RANT, item("sr1", "Wed, 07 Aug 2019 02:18:00 +0000"));
        MainActivityNavigation activity = launch().get();
        // Before the swipe only the one stored story is listed.
        waitFor(() -> shownTitles(activity).size() == 1);

        swipeDown(activity);
        // 4 rows come from 1 old story, 2 DC stories and 1 Screen Rant story; the ALL count must
        // also reach 4 before checking.
        waitFor(() -> shownTitles(activity).size() == 4 && prefs().getInt("ALLfeedcount", -1) == 4);

        // The Screen Rant batch comes first, then DC's two stories in the order served, then the
        // old story.
        assertEquals("[Story sr1, Story dc2, Story dc1, Old story]", shownTitles(activity).toString());
        List<FeedItem> stored = new FeedReaderDbOperation(app()).getFeedItems("SCREEN_RANT");
        assertEquals("Story sr1", stored.get(0).getTitle());
        assertEquals("2019-08-07 02:18:00", stored.get(0).getPubDate());
        // DC's count is 3: the old story plus the two new ones.
        assertEquals(3, prefs().getInt("DC_COMICSfeedcount", -1));
        assertEquals(1, prefs().getInt("SCREEN_RANTfeedcount", -1));

        // Removing the ALL count means the wait below can only pass once the second refresh has
        // written the count again.
        prefs().edit().remove("ALLfeedcount").commit();
        swipeDown(activity);
        waitFor(() -> prefs().getInt("ALLfeedcount", -1) == 4);
        assertEquals(4, shownTitles(activity).size());
        // The same feed served again leaves DC at 3 rows, so stories already stored are not
        // inserted twice.
        assertEquals(3, new FeedReaderDbOperation(app()).countOfRecords(SourceType.DC_COMICS));
    }

    @Test
    public void noNetworkShowsToastAndFetchesNothing() throws Exception {
        setUpDone(SourceType.DC_COMICS);
        serveFeed(SourceType.DC_COMICS, item("dc1", "Tue, 06 Aug 2019 02:18:00 +0000"));
        MainActivityNavigation activity = launch().get();
        noNetwork();

        swipeDown(activity);
        // The sleep gives the background download time to hit the missing network; the idle then
        // runs what it posted to the main thread.
        Thread.sleep(300);
        idle();

        assertEquals("No internet connection available", ShadowToast.getTextOfLatestToast());
        // An empty database gives null from `getAllFeedItems`, not an empty list.
        assertNull(new FeedReaderDbOperation(app()).getAllFeedItems());
    }
}
