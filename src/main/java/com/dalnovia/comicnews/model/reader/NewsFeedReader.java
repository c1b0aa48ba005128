/*
 * Downloads one source's RSS text, parses it with the parser picked for that source and stores
 * only the items whose guid is not already in the database. RequestDownloadFeeds records the
 * source in a field that processFeedData and compareAndSaveNewFeedinDb later read, so those steps
 * depend on it being called first. The caller gets back the newly stored items, or an empty list
 * when nothing is new. It gets null when the download gave no text or parsing threw.
 */
package com.dalnovia.comicnews.model.reader;

import android.content.Context;
import android.util.Log;

import com.dalnovia.comicnews.data.database.FeedReaderDbOperation;
import com.dalnovia.comicnews.data.download.FeedDownload;
import com.dalnovia.comicnews.model.FeedItem;
import com.dalnovia.comicnews.model.FeedSource;
import com.dalnovia.comicnews.model.FeedSource.SourceType;
import com.dalnovia.comicnews.model.Settings;
import com.dalnovia.comicnews.model.parser.CommicBookResourcesParser;
import com.dalnovia.comicnews.model.parser.CommonNewsParser;
import com.dalnovia.comicnews.model.parser.DarkHorseParser;
import com.dalnovia.comicnews.model.parser.FundangoParser;
import com.dalnovia.comicnews.model.parser.MoviesComParser;
import com.dalnovia.comicnews.model.parser.NewsAramaParser;
import com.dalnovia.comicnews.model.parser.ScreenrantParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class NewsFeedReader {
    private FeedDownload feedDownload;
    /**
     * Set on each RequestDownloadFeeds call. It picks the parser and is stamped on each newly
     * saved item.
     */
    private SourceType source;
    private Context context;

    public NewsFeedReader(Context context)
    {
        this.context = context;
    }

    /**
     * NewsFeedData calls this from a worker thread and creates a fresh reader for each source.
     */
    public List<FeedItem> RequestDownloadFeeds(SourceType source)
    {

        //get the feed type
        this.source = source;

        //create rss downloader instance
        feedDownload = FeedDownload.getInstance();

        //get feed url based on feed type
        FeedSource feedSource = new FeedSource(context);
        String url = feedSource.getFeedSourceAddress(source);

        //now download the feed
        String data = feedDownload.DownloadFeedSync(url);

        //send the downloaded feed for processing
        //receive the processed feed
        return  processFeedData(data);

    }

    private List<FeedItem>processFeedData(String feed)
    {
        List<FeedItem> items = null;
        try {
            // Null or empty text skips both parsing and saving, leaving items null.
            if (feed != null && !feed.isEmpty())
            {
                //based on feed type call respective parser
                switch (source)
                {
                    case COMIC_BOOK_RESOURCES:
                        CommicBookResourcesParser commicBookResourcesParser = new CommicBookResourcesParser();
                        items = commicBookResourcesParser.ParseXML(feed);
                        break;
                    case NEWS_ARAMA:
                        NewsAramaParser newsAramaParser =  new NewsAramaParser();
                        items = newsAramaParser.ParseXML(feed);
                        break;

                    case FANDANGO:
                        FundangoParser fundangoParser = new FundangoParser();
                        items = fundangoParser.ParseXML(feed);
                        break;

                    case MOVIESCOM:
                        MoviesComParser moviesComParser =new MoviesComParser();
                        items = moviesComParser.ParseXML(feed);
                        break;

                    case SCREEN_RANT:
                        ScreenrantParser screenrantParser = new ScreenrantParser();
                        items = screenrantParser.ParseXML(feed);
                        break;

                    case DARK_HORSE:
                        DarkHorseParser darkHorseParser = new DarkHorseParser();
                        items = darkHorseParser.ParseXML(feed);
                        break;

                    // Any source without a dedicated parser case, ALL and FAVOURITES included,
                    // goes through CommonNewsParser.
                    default:
                        CommonNewsParser commonNewsParser = new CommonNewsParser();
                        items = commonNewsParser.ParseXML(feed);
                        break;

                }

                //compare the read feeds from those in db,if not exis save to db
                items = compareAndSaveNewFeedinDb(items);

            }

        }
        catch (XmlPullParserException e)
        {
            Log.e("processFeedData", "XmlPullParserException");
            e.printStackTrace();

        }
        catch (IOException e) {
            Log.e("processFeedData", "IOException");
            e.printStackTrace();

        }
        catch (Exception e) {
            Log.e("processFeedData", "Exception");
            e.printStackTrace();

        }
        finally {

            // Returning from finally discards any exception, including unchecked ones, so this
            // method never throws and callers get items as it stood.
            return items;
        }

    }

    private List<FeedItem> compareAndSaveNewFeedinDb(List<FeedItem> items)
    {

        // Stays an empty list, not null, when the input is null or empty or when every item
        // already exists.
        List<FeedItem> newItems = new ArrayList<>();
        if (items !=null && items.size() > 0) {

            Settings settings = new Settings();
            settings.readSettings(context);
            //get pointer to database
            FeedReaderDbOperation dbOperation = new FeedReaderDbOperation(context);

            for (FeedItem item : items) {

                String guid = item.getGuid();
                // Each guid is checked against the database before anything is inserted; an
                // existing guid is dropped from the result.
                if (dbOperation.checkFeedItemExists(guid) != true) {
                    //set source
                    item.setSource(source);

                    //add to the new list of items which need to be saved
                    newItems.add(item);


                }
            }

            //save it to database if there is any new feed
            if (newItems != null && newItems.size() > 0) {

                // All new items are saved in one call after the loop, and each already carries the
                // source set above.
                dbOperation.insertFeedItems(newItems);


            }


        }

        return newItems;
    }
}
