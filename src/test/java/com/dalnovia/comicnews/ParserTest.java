/*
 * Checks the RSS rules that refresh depends on. `CommonNewsParser.ParseXML` turns one XML string
 * into `FeedItem`s, and `NewsFeedReader` fetches one source's feed, parses it and stores what it
 * finds. The tests fix four rules: how a guid, link or image may be missing, what happens to an
 * unreadable date, that date reading ignores the default locale, and that a response which is not
 * RSS gives that source null while other sources still store. The default `Locale` is JVM-wide
 * state, so the test that changes it puts it back in a finally block.
 */
package com.dalnovia.comicnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dalnovia.comicnews.data.database.FeedReaderDbOperation;
import com.dalnovia.comicnews.model.FeedItem;
import com.dalnovia.comicnews.model.FeedSource.SourceType;
import com.dalnovia.comicnews.model.parser.CommonNewsParser;
import com.dalnovia.comicnews.model.reader.NewsFeedReader;

import org.junit.Test;

import java.util.List;
import java.util.Locale;

/** The RSS rules that refresh rests on. */
public class ParserTest extends AppTest {

    /**
     * Binds the media prefix, so the media:content elements in the sample feeds are namespaced
     * elements of well-formed XML.
     */
    static final String MEDIA = "xmlns:media=\"http://search.yahoo.com/mrss/\"";

    @Test
    public void itemsWithAndWithoutGuidLinkOrImage() throws Exception {
        // Three items, each missing something different: A has link, guid and a jpeg image; B has
        // only a link; C has a guid and a png image but no link.
        List<FeedItem> items = new CommonNewsParser().ParseXML("<?xml version=\"1.0\"?><rss " + MEDIA + "><channel><title>c</title>"
                + "<item><title>A</title><link>http://a</link><guid>guid-a</guid>"
                + "<media:content type=\"image/jpeg\" url=\"http://img/a.jpg\"/></item>"
                + "<item><title>B</title><link>http://b</link></item>"
                + "<item><title>C</title><guid>guid-c</guid><media:content type=\"image/png\" url=\"http://img/c.png\"/></item>"
                + "</channel></rss>");

        assertEquals(3, items.size());
        assertEquals("guid-a", items.get(0).getGuid());
        assertEquals("http://img/a.jpg", items.get(0).getImageLink());
        // B has no guid element, so its link is used as its guid.
        assertEquals("http://b", items.get(1).getGuid());
        assertNull(items.get(1).getImageLink());
        // C keeps its own guid even though it has no link.
        assertNull(items.get(2).getLink());
        assertEquals("guid-c", items.get(2).getGuid());
        // C's png media entry gives no image link, while A's jpeg entry does.
        assertNull(items.get(2).getImageLink());
    }

    @Test
    public void unparsableDateLeavesTheStoryWithoutDate() throws Exception {
        // The first item's date is a word, not a date; the second item has a well-formed date with
        // a zone offset.
        List<FeedItem> items = new CommonNewsParser().ParseXML("<rss><channel><item><title>A</title><link>http://a</link>"
                + "<pubDate>yesterday</pubDate></item><item><title>B</title><pubDate>Tue, 06 Aug 2019 02:18:00 +0000</pubDate></item></channel></rss>");

        // The unreadable date leaves the date null but keeps the item and its title.
        assertNull(items.get(0).getPubDate());
        assertEquals("A", items.get(0).getTitle());
        // A well-formed date is rewritten as year-month-day hours:minutes:seconds text, the same
        // form stored stories use.
        assertEquals("2019-08-06 02:18:00", items.get(1).getPubDate());
    }

    @Test
    public void englishDatesAreReadWhateverTheDeviceLanguage() throws Exception {
        Locale device = Locale.getDefault();
        // Under a French default, day and month names such as Tue and Aug would not match, so this
        // only passes if English is forced.
        Locale.setDefault(Locale.FRANCE);
        try {
            List<FeedItem> items = new CommonNewsParser().ParseXML("<rss><channel><item><title>A</title>"
                    + "<pubDate>Tue, 06 Aug 2019 02:18:00 +0000</pubDate></item></channel></rss>");
            assertEquals("2019-08-06 02:18:00", items.get(0).getPubDate());
        } finally {
            // Restores the shared default so later tests do not run under French.
            Locale.setDefault(device);
        }
    }

    @Test
    public void feedThatIsNotRssGivesNoStories() throws Exception {
        // The Dark Horse source gets an HTML page instead of a feed.
        serve("http://www.darkhorse.com/rss", "<html><body>Moved</body></html>".getBytes("UTF-8"));
        serveFeed(SourceType.COLLIDER, item("c1", "Tue, 06 Aug 2019 02:18:00 +0000"));

        // A response that is not RSS makes `RequestDownloadFeeds` return null, not an empty list.
        assertNull(new NewsFeedReader(app()).RequestDownloadFeeds(SourceType.DARK_HORSE));
        // A source with nothing served in this test also returns null.
        assertNull(new NewsFeedReader(app()).RequestDownloadFeeds(SourceType.BATMAN_NEWS));
        assertEquals(1, new NewsFeedReader(app()).RequestDownloadFeeds(SourceType.COLLIDER).size());
        // Only Collider's one story is stored, so the failed sources add no rows.
        assertEquals(1, new FeedReaderDbOperation(app()).countOfRecords(SourceType.ALL));
    }
}
