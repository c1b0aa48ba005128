/*
 * Covers stored stories: paging 16 at a time, bookmarks, empty-list hints and clearing stories.
 * `store` writes a number of stories for one source straight to the database and bookmarks the
 * oldest ones. `dragToEnd` scrolls the list to its end with a real stream of touch events, so
 * paging starts the way it does for a finger. Two tests use `holdBackgroundTasks` to keep
 * background work waiting. That lets the screen change, through a refresh or a switch of source,
 * before the held paging or delete runs.
 */
package com.dalnovia.comicnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dalnovia.comicnews.data.database.FeedReaderDbOperation;
import com.dalnovia.comicnews.model.FeedItem;
import com.dalnovia.comicnews.model.FeedSource.SourceType;
import com.dalnovia.comicnews.utility.ImageUtility;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/** Stored stories with paging and empty hints, clear cache. */
public class StoredStoriesTest extends AppTest {

    /**
     * Titles are source plus index and the link doubles as the last constructor argument. The date
     * is day i of the same month, so higher i is newer; two digits only fit counts up to 31. For
     * example, store(DC_COMICS, 3, 1) writes DC_COMICS 1 to 3 and bookmarks DC_COMICS 1.
     */
    static List<FeedItem> store(SourceType source, int count, int bookmarked) {
        List<FeedItem> items = new ArrayList<>();
        for (int i = 1; i <= count; i++) {
            String link = "http://stories/" + source + i;
            FeedItem item = new FeedItem(source + " " + i, "text", link, String.format("2019-08-%02d 10:00:00", i), null, link);
            item.setSource(source);
            items.add(item);
        }
        FeedReaderDbOperation db = new FeedReaderDbOperation(app());
        db.insertFeedItems(items);
        // The first items in the list are the oldest, so these are the ones bookmarked.
        for (int i = 0; i < bookmarked; i++) {
            db.updateFeedAsFavourite(items.get(i));
        }
        return items;
    }

    /** Drags the list up, as a finger would, until its last row shows. */
    static void dragToEnd(MainActivityNavigation activity) {
        RecyclerView list = layOutFeedList(activity, 800);
        long time = SystemClock.uptimeMillis();
        // The finger goes down at y 700 and moves up 10 pixels per step, with each event 10 ms
        // later than the one before, until the list can scroll no further down.
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 200, 700, 0));
        int y = 690;
        for (; list.canScrollVertically(1); y -= 10) {
            list.dispatchTouchEvent(MotionEvent.obtain(time, time + 700 - y, MotionEvent.ACTION_MOVE, 200, y, 0));
        }
        // Work posted during the drag runs before the finger lifts.
        idle();
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 700 - y, MotionEvent.ACTION_UP, 200, y, 0));
    }

    static String emptyMessage(MainActivityNavigation activity) {
        return ((TextView) activity.findViewById(R.id.emptyScreenMessage)).getText().toString();
    }

    @Test
    public void listsSixteenAPageBookmarksAndEmptyHints() throws Exception {
        setUpDone(SourceType.DC_COMICS, SourceType.COLLIDER);
        store(SourceType.DC_COMICS, 30, 2);
        MainActivityNavigation activity = launch().get();
        // 30 stored stories, but the first page holds 16.
        waitFor(() -> feedList(activity).getAdapter().getItemCount() == 16);
        // The end reached during a refresh pages nothing; the next page comes once it is done.
        CountDownLatch hold = holdBackgroundTasks();
        // The drag to the end happens while the refresh is still held, so it must not load a page.
        RefreshTest.swipeDown(activity);
        dragToEnd(activity);
        hold.countDown();
        // The progress bar going away marks the end of the refresh.
        waitFor(() -> activity.findViewById(R.id.progressBarMainView).getVisibility() == View.GONE);
        feedList(activity).scrollToPosition(0);
        dragToEnd(activity);
        // The second drag loads the other 14 stories: 16 + 14 = 30.
        waitFor(() -> feedList(activity).getAdapter().getItemCount() == 30);
        List<String> titles = shownTitles(activity);
        // Newest first, so position i holds story 30 - i.
        for (int i = 0; i < 30; i++) {
            assertEquals("DC_COMICS " + (30 - i), titles.get(i));
        }

        // A scroll right after the source changes, before its first page arrives.
        RecyclerView list = layOutFeedList(activity, 800);
        // Selecting DC again reloads from its first page, and the list is scrolled before that
        // page arrives.
        activity.onNavigationDrawerItemSelected(SourceType.DC_COMICS);
        list.scrollBy(0, 400);
        // The early scroll must not load a second page: still 16 rows, newest on top.
        waitFor(() -> feedList(activity).getAdapter().getItemCount() == 16 && "DC_COMICS 30".equals(shownTitles(activity).get(0)));

        activity.onNavigationDrawerItemSelected(SourceType.FAVOURITES);
        waitFor(() -> feedList(activity).getAdapter().getItemCount() == 2);
        // The two bookmarked stories are the two oldest, listed newest first.
        assertEquals("[DC_COMICS 2, DC_COMICS 1]", shownTitles(activity).toString());

        activity.onNavigationDrawerItemSelected(SourceType.COLLIDER);
        // Collider has no stories, so the hint asks for a swipe down.
        waitFor(() -> "SWIPE DOWN".equals(emptyMessage(activity)));
        new FeedReaderDbOperation(app()).deleteAllData(SourceType.FAVOURITES);
        activity.onNavigationDrawerItemSelected(SourceType.FAVOURITES);
        // With no bookmarks left, the bookmarks view shows its own hint text.
        waitFor(() -> app().getString(R.string.bookmarkmessage).equals(emptyMessage(activity)));
    }

    @Test
    public void clearCacheDeletesSourceStoriesAndImagesButKeepsBookmarks() throws Exception {
        setUpDone(SourceType.DC_COMICS, SourceType.COLLIDER);
        // The first DC story is bookmarked, so clearing DC must keep it.
        List<FeedItem> dc = store(SourceType.DC_COMICS, 3, 1);
        store(SourceType.COLLIDER, 2, 0);
        // An empty file in the images folder counts as a cached image, and clearing must delete
        // it.
        File image = new File(app().getFilesDir(), "images/kept");
        image.getParentFile().mkdirs();
        assertTrue(image.createNewFile());
        MainActivityNavigation activity = launch().get();
        activity.onNavigationDrawerItemSelected(SourceType.DC_COMICS);
        waitFor(() -> shownTitles(activity).size() == 3);

        shadowOf(activity).clickMenuItem(R.id.action_clearcache);
        AlertDialog confirm = latestDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> "Stories deleted".equals(ShadowToast.getTextOfLatestToast()));

        // The list empties even though the bookmarked DC story is still stored.
        assertEquals(0, shownTitles(activity).size());
        FeedReaderDbOperation db = new FeedReaderDbOperation(app());
        // DC keeps only its bookmarked story and Collider keeps both of its stories.
        assertEquals(1, db.countOfRecords(SourceType.DC_COMICS));
        assertTrue(db.checkBookmarkItemExists(dc.get(0).getGuid()));
        assertEquals(2, db.countOfRecords(SourceType.COLLIDER));
        assertFalse(ImageUtility.checkImageCached(app(), "kept"));

        activity.onNavigationDrawerItemSelected(SourceType.FAVOURITES);
        waitFor(() -> shownTitles(activity).size() == 1);
        shadowOf(activity).clickMenuItem(R.id.action_clearcache);
        // Clearing while bookmarks are shown removes the bookmark but not the stored story.
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> shownTitles(activity).isEmpty());
        assertFalse(db.checkBookmarkItemExists(dc.get(0).getGuid()));
        // 3 rows remain: the one DC story plus Collider's 2.
        assertEquals(3, db.countOfRecords(SourceType.ALL));

        // A delete still queued when another source is picked clears the source it was asked for.
        activity.onNavigationDrawerItemSelected(SourceType.COLLIDER);
        waitFor(() -> shownTitles(activity).size() == 2);
        // The delete is held, so it is still queued when DC is picked.
        CountDownLatch hold = holdBackgroundTasks();
        shadowOf(activity).clickMenuItem(R.id.action_clearcache);
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        activity.onNavigationDrawerItemSelected(SourceType.DC_COMICS);
        hold.countDown();
        // The held delete clears Collider, the source it was asked for, and leaves DC's one story
        // listed.
        waitFor(() -> db.countOfRecords(SourceType.COLLIDER) == 0 && shownTitles(activity).size() == 1);
        assertEquals(1, db.countOfRecords(SourceType.DC_COMICS));
    }
}
