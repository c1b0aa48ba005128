/*
 * Covers what one story row in the list does. The tests check the star that adds and removes a
 * bookmark, automatic marking as read with its drawable, and a thumbnail downloaded, cached under
 * the story's image name and shown. They also check which image settings and network types allow
 * downloads, and the older `ListView` adapter showing a stored story. `stored` queries the
 * database again on every call, so polling it inside `waitFor` sees writes made by background
 * work. Thumbnails are kept as files under images/ in the app's files directory; the tests both
 * read that folder and fill it by hand.
 */
package com.dalnovia.comicnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnovia.comicnews.data.database.FeedReaderDbOperation;
import com.dalnovia.comicnews.model.Constants;
import com.dalnovia.comicnews.model.FeedItem;
import com.dalnovia.comicnews.model.FeedSource.SourceType;
import com.dalnovia.comicnews.utility.ImageUtility;
import com.dalnovia.comicnews.view.adapters.FeedAdapter;
import com.dalnovia.comicnews.view.adapters.FeedRecyclerAdapter;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/** A story's row: bookmark, auto mark seen, thumbnails, the ListView adapter. */
public class RowTest extends AppTest {

    /**
     * A new query each time; the index follows the order `getAllFeedItems` returns.
     */
    static FeedItem stored(int position) {
        return new FeedReaderDbOperation(app()).getAllFeedItems().get(position);
    }

    @Test
    public void starSavesAndRemovesBookmark() throws Exception {
        MainActivityNavigation activity = launchWithOneStory();
        FeedReaderDbOperation db = new FeedReaderDbOperation(app());

        // The same star toggles: the first click saves the bookmark, the second removes it.
        row(activity, 0).findViewById(R.id.imageviewBookmarkLogo).performClick();
        assertEquals("Saved as bookmark", ShadowToast.getTextOfLatestToast());
        // Bookmarks are looked up by the story's link string.
        assertTrue(db.checkBookmarkItemExists("http://stories/1"));

        row(activity, 0).findViewById(R.id.imageviewBookmarkLogo).performClick();
        assertEquals("Bookmark removed", ShadowToast.getTextOfLatestToast());
        assertFalse(db.checkBookmarkItemExists("http://stories/1"));
    }

    @Test
    public void listedStoryIsMarkedReadAndShowsTheMark() throws Exception {
        MainActivityNavigation activity = launchWithOneStory();
        // Nothing is clicked: just listing the story sets its read flag to 1 in the database, from
        // background work, so the test polls for it.
        waitFor(() -> stored(0).getFeedRead() == 1);
        FeedRecyclerAdapter adapter = (FeedRecyclerAdapter) feedList(activity).getAdapter();
        // The adapter's own list must also reach the read state before the row is bound.
        waitFor(() -> adapter.getList().get(0).getFeedRead() == 1);

        // A holder created and bound by hand checks what binding does for a read story, apart from
        // any row already laid out.
        FeedRecyclerAdapter.ViewHolder holder = adapter.onCreateViewHolder(feedList(activity), 0);
        adapter.onBindViewHolder(holder, 0);
        ImageView mark = (ImageView) holder.itemView.findViewById(R.id.imageviewMarkRead);
        assertEquals(View.VISIBLE, mark.getVisibility());
        assertEquals(R.drawable.mark_seen_2, shadowOf(mark.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void thumbnailIsDownloadedKeptUnderImageNameAndShown() throws Exception {
        setUpDone(SourceType.DC_COMICS);
        // The app's own logo png is served as the thumbnail's bytes.
        serve("http://www.dccomics.com/images/1.png", Files.readAllBytes(Paths.get("src/main/res/drawable/dc_comics_logo.png")));
        // The feed item is raw XML whose content element carries a jpeg type and the image
        // address.
        serveFeed(SourceType.DC_COMICS, "<item><title>Story 1</title><link>http://stories/1</link><content type=\"image/jpeg\" url=\"http://www.dccomics.com/images/1.png\"/></item>");
        // The network is set to wifi before launch, so the settings in force allow the download.
        useNetwork(ConnectivityManager.TYPE_WIFI);
        MainActivityNavigation activity = launch().get();
        RefreshTest.swipeDown(activity);
        waitFor(() -> shownTitles(activity).size() == 1);

        String imageName = stored(0).getImageName();
        // The downloaded file is named by the stored story's image name.
        waitFor(() -> ImageUtility.checkImageCached(app(), imageName));
        assertTrue(new File(app().getFilesDir(), "images/" + imageName).length() > 0);
        ViewGroup images = (ViewGroup) row(activity, 0).findViewById(R.id.llnewsImages);
        // The row's first image view must end up holding a bitmap decoded from the served bytes,
        // 48 pixels wide.
        waitFor(() -> ((ImageView) images.getChildAt(0)).getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) ((ImageView) images.getChildAt(0)).getDrawable()).getBitmap().getWidth() == 48);
    }

    @Test
    public void downloadsFollowImageAndWifiSettings() throws Exception {
        setUpDone(SourceType.DC_COMICS);
        // Image downloads are turned off before launch.
        prefs().edit().putBoolean(Constants.IMAGE_DOWNLOAD_SETTING, false).commit();
        storeStory("1", "http://www.dccomics.com/images/none.png");
        storeStory("2", "http://www.dccomics.com/images/kept.png");
        // Copying the logo into the images folder under the second story's image name makes that
        // image count as cached.
        File kept = new File(app().getFilesDir(), "images/" + stored(1).getImageName());
        kept.getParentFile().mkdirs();
        Files.copy(Paths.get("src/main/res/drawable/dc_comics_logo.png"), kept.toPath());
        useNetwork(ConnectivityManager.TYPE_WIFI);
        MainActivityNavigation activity = launch().get();
        waitFor(() -> shownTitles(activity).size() == 2);

        // With downloads off, the row whose image is not cached hides its image area, while the
        // row with a cached image still shows it.
        assertEquals(View.GONE, row(activity, 0).findViewById(R.id.llnewsImages).getVisibility());
        assertEquals(View.VISIBLE, row(activity, 1).findViewById(R.id.llnewsImages).getVisibility());

        com.dalnovia.comicnews.model.Settings settings = new com.dalnovia.comicnews.model.Settings();
        settings.setDownloadImages(true);
        settings.setDownloadImagesOnWifi(true);
        // Download on and wifi-only on: allowed on wifi, refused on mobile, and allowed on mobile
        // again once wifi-only is off.
        assertTrue(ImageUtility.isDownloadImageValid(app(), settings));
        useNetwork(ConnectivityManager.TYPE_MOBILE);
        assertFalse(ImageUtility.isDownloadImageValid(app(), settings));
        settings.setDownloadImagesOnWifi(false);
        assertTrue(ImageUtility.isDownloadImageValid(app(), settings));
    }

    @Test
    public void feedAdapterShowsAStoredStory() throws Exception {
        setUpDone(SourceType.DC_COMICS);
        storeStory("1", null);
        // The story is marked read before launch, so the row built below must show the read mark.
        new FeedReaderDbOperation(app()).markStoryRead(stored(0));
        MainActivityNavigation activity = launch().get();
        List<FeedItem> items = new ArrayList<>();
        items.add(stored(0));
        FeedAdapter adapter = new FeedAdapter(activity, items, 0, false, false, false);

        View row = adapter.getView(0, null, new FrameLayout(activity));

        assertEquals("Story 1", ((TextView) row.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("Text 1", ((TextView) row.findViewById(R.id.tvDesc)).getText().toString());
        assertEquals("2019-08-06 02:18:00", ((TextView) row.findViewById(R.id.tvPublishDate)).getText().toString());
        // The source name is shown in upper case, with a space where the constant has an
        // underscore.
        assertEquals("DC COMICS", ((TextView) row.findViewById(R.id.tvServiceName)).getText().toString());
        ImageView mark = (ImageView) row.findViewById(R.id.imageviewMarkRead);
        assertEquals(View.VISIBLE, mark.getVisibility());
        assertEquals(R.drawable.mark_seen_2, shadowOf(mark.getDrawable()).getCreatedFromResId());
    }
}
