/*
 * Keeps one stored-item count per feed source in the app's shared preferences, under the key made
 * of the source name plus Constants.FEED_COUNT_NAME. setFeedCount copies the counts from the
 * database, resetAllFeedCount writes zero for each source, and getAllFeedCount reads them back as
 * strings keyed by the bare source name.
 */
package com.dalnovia.comicnews.model.reader;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalnovia.comicnews.data.database.FeedReaderDbOperation;
import com.dalnovia.comicnews.model.Constants;
import com.dalnovia.comicnews.model.FeedSource;

import java.util.HashMap;

public class NewsFeedCount {
    private Context context;

    public NewsFeedCount(Context context)
    {
        this.context = context;
    }

    public void setFeedCount()
    {
        SharedPreferences settings = context.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor= settings.edit();

        FeedReaderDbOperation dbOperation = new FeedReaderDbOperation(context);
        // Loops over every SourceType value, ALL and FAVOURITES included, so each one gets its own
        // key.
        for (FeedSource.SourceType source : FeedSource.SourceType.values()) {
            int count = dbOperation.countOfRecords(source);
            editor.putInt(source.name()+Constants.FEED_COUNT_NAME, count);


        }
        // commit writes synchronously, so a getAllFeedCount call made after this returns already
        // sees the new counts.
        editor.commit();
    }
    public void resetAllFeedCount()
    {
        SharedPreferences settings = context.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor= settings.edit();


        for (FeedSource.SourceType source : FeedSource.SourceType.values()) {
            editor.putInt(source.name()+Constants.FEED_COUNT_NAME,0);


        }
        editor.commit();
    }

    public HashMap<String,String> getAllFeedCount()
    {
        HashMap<String,String> feedCounts = new HashMap<String,String>();
        SharedPreferences settings = context.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);

        for (FeedSource.SourceType source : FeedSource.SourceType.values()) {
            // A source that was never counted yields -1, so its map entry is "-1" rather than a
            // missing key.
            int count = settings.getInt(source.name()+Constants.FEED_COUNT_NAME, -1);
            feedCounts.put(source.name(),String.valueOf(count));

        }
        return feedCounts;
    }

}
