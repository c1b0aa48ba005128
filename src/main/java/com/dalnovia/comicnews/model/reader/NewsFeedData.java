/*
 * Connects callers to the feed reader and the database. requestFeeds downloads fresh items,
 * getAllCachedFeeds reads stored items and deleteAllCachedFeeds clears images and stored rows,
 * each on its own AsyncTask. addFavourite and removeFavourite instead run on the calling thread.
 * Downloaded lists, cached lists and completion go to the NewFeedDataReceivedListener, and delete
 * results go to the OldFeedDataDeleatedListener; a listener left null is skipped. After a download
 * round or a delete finishes, NewsFeedCount.setFeedCount refreshes the stored per-source counts.
 */
package com.dalnovia.comicnews.model.reader;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.dalnovia.comicnews.R;
import com.dalnovia.comicnews.data.database.FeedReaderDbOperation;
import com.dalnovia.comicnews.model.Constants;
import com.dalnovia.comicnews.model.FeedItem;
import com.dalnovia.comicnews.model.FeedSource.SourceType;
import com.dalnovia.comicnews.utility.ImageUtility;
import com.dalnovia.comicnews.utility.ToastUtility;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs feed downloads, cache reads and cache deletes on AsyncTasks and reports results through the
 * listeners. Each task keeps the source it was started for, so a later request does not change it.
 */
public class NewsFeedData {
    NewFeedDataReceivedListener  mNewFeedListener;
    OldFeedDataDeleatedListener mDeleteFeedListener;
    /**
     * Only the latest task of each kind is referenced, and that is what releaseAllRequestServices
     * cancels.
     */
    GetDataFromServicesTask getDataFromServicesTask = null;
    GetDataFromDbTask getDataFromDbTask = null ;
    DeleteDataFromDbTask deleteDataFromDbTask = null;
    Context context;
    /**
     * Starts as ALL. Each task copies this once, at construction, so the request methods assign it
     * before creating their task.
     */
    SourceType newsSource ;


    public interface NewFeedDataReceivedListener {
        /**
         * Called on the worker thread, once per enabled source, with only the items that were new
         * to the database; the list may be null when download or parsing failed.
         */
        void OnNewFeedItemListReceived(List<FeedItem> newFeedList);
        void OnCachedFeedItemListReceived(List<FeedItem> cachedFeedItemList);
        /**
         * Both tasks pass true here, from onPostExecute on the main thread, after a download round
         * or a cache read has finished.
         */
        void OnAllFeedServiceRequestCompleted(boolean status);

    }

    public interface  OldFeedDataDeleatedListener
    {
        /**
         * Receives the result of deleteAllData for the captured source.
         */
        void feedDeleteStatus(boolean status);
    }

    public NewsFeedData(Context context){
        newsSource = SourceType.ALL;
        this.context = context;

    }

    public void setNewFeedDataReceivedListener (NewFeedDataReceivedListener observer) {
        mNewFeedListener = observer;
    }
    public void setOldFeedDataDeleatedListener(OldFeedDataDeleatedListener observer)
    {
        mDeleteFeedListener = observer;
    }



    public void requestFeeds(SourceType newSource)
    {
        // This must come before the task is created, because the task's field initializer copies
        // newsSource at that moment.
        newsSource = newSource;
        getDataFromServicesTask = new GetDataFromServicesTask();
        getDataFromServicesTask.execute("");

    }

    /**
     * Runs on the calling thread, including the database calls and the toast.
     */
    public boolean addFavourite(FeedItem newItem)
    {
        return  addFavouriteTask(newItem);
    }


    public boolean removeFavourite(FeedItem newItem)
    {
        return  removeFavouriteTask(newItem);
    }

    public void getAllCachedFeeds(SourceType newSource,Integer positionOffset)
    {
        newsSource = newSource;
        getDataFromDbTask = new GetDataFromDbTask();
        // The offset goes to setCursorFetchPosition, so repeated calls with growing offsets can
        // page through stored items.
        getDataFromDbTask.execute(positionOffset);

    }

    public void deleteAllCachedFeeds( SourceType selectedSource)
    {
        newsSource = selectedSource;
        deleteDataFromDbTask = new DeleteDataFromDbTask();
        deleteDataFromDbTask.execute("");
    }

    /**
     * cancel(true) may interrupt a running doInBackground. Each task's onPostExecute checks
     * isCancelled, so no listener or count update follows a cancel.
     */
    public void releaseAllRequestServices()
    {
        if (getDataFromServicesTask != null)
        {
            getDataFromServicesTask.cancel(true);
        }

        if (getDataFromDbTask != null)
        {
            getDataFromDbTask.cancel(true);
        }

        if (deleteDataFromDbTask != null)
        {
            deleteDataFromDbTask.cancel(true);
        }
    }



    private class GetDataFromServicesTask extends AsyncTask<String, Void, Integer> {
        /**
         * Captured at construction, so later requests that change the outer newsSource do not
         * redirect this download.
         */
        private final SourceType newsSource = NewsFeedData.this.newsSource;

        @Override
        protected Integer doInBackground(String... urls) {

            if (isCancelled())
            {
                return 0;
            }

            SharedPreferences settings = context.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);

            if (newsSource == SourceType.ALL) {
                for (SourceType source : SourceType.values()) {
                    // Checked before each source, so a cancel stops the round between downloads
                    // rather than inside one.
                    if (isCancelled())
                    {
                        return 0;
                    }
                    // Sources are visited in enum order. One is downloaded only when its boolean
                    // preference, keyed by its name and defaulting to false, is set.
                    if (source != SourceType.ALL && source != SourceType.FAVOURITES) {
                        Boolean serviceEnabled = settings.getBoolean(source.name(), false);
                        if (serviceEnabled) {
                            NewsFeedReader feedReader = new NewsFeedReader(context);
                            List<FeedItem> feed = feedReader.RequestDownloadFeeds(source);
                            // Each enabled source's result goes to the listener as soon as that
                            // source finishes, still on the worker thread.
                            newFeedReceived(feed);
                        }
                    }
                }
            } else {
                if (isCancelled())
                {
                    return 0;
                }
                if (newsSource != SourceType.ALL || newsSource != SourceType.FAVOURITES) {
                    Boolean serviceEnabled = settings.getBoolean(newsSource.name(), false);
                    if (serviceEnabled) {
                        NewsFeedReader feedReader = new NewsFeedReader(context);
                        List<FeedItem> feed = feedReader.RequestDownloadFeeds(newsSource);
                        newFeedReceived(feed);

                    }
                }
            }
            // The value is unused; onPostExecute only checks for cancellation.
            return 0;

        }

        @Override
        protected void onPostExecute(Integer result) {
            // Runs on the main thread after doInBackground returns, so completion and the count
            // refresh follow every per-source callback.
            if (!isCancelled()) {

                //tell the listener all service calls are completed
                if (mNewFeedListener != null) {
                    mNewFeedListener.OnAllFeedServiceRequestCompleted(true);
                }
                //update feed count
                if (context != null)
                {
                    NewsFeedCount newsFeedCount = new NewsFeedCount(context);
                    newsFeedCount.setFeedCount();

                }
            }
        }
    }

    private void newFeedReceived(List<FeedItem> feed) {
        //send newly downloaded feed to the listener
        if (mNewFeedListener != null) {
            mNewFeedListener.OnNewFeedItemListReceived(feed);
        }

    }

    private class GetDataFromDbTask extends AsyncTask<Integer, Void, List<FeedItem>> {
        private final SourceType newsSource = NewsFeedData.this.newsSource;

        /**
         * onPostExecute sends this field rather than its argument; both hold the same list once
         * doInBackground has run.
         */
        List<FeedItem> feedItems  = new ArrayList<FeedItem>();

        @Override
        protected List<FeedItem> doInBackground(Integer... params) {

            if (isCancelled())
            {
                   return null;
            }

             Integer positionOffset = params[0];

             FeedReaderDbOperation dbOperation = new FeedReaderDbOperation(context);
             dbOperation.setCursorFetchPosition(positionOffset);

            // FAVOURITES reads bookmarked items and ALL reads every stored item. Any other source
            // filters by its enum name, the value NewsFeedReader stamps on items it saves.
            if (newsSource == SourceType.FAVOURITES) {
                feedItems = dbOperation.getFavourites();

            } else if (newsSource == SourceType.ALL) {
                feedItems = dbOperation.getAllFeedItems();
            } else {
                feedItems = dbOperation.getFeedItems(newsSource.name());

            }

            //check image is cached
            if (feedItems != null && feedItems.size() > 0) {
                for (FeedItem item : feedItems) {
                    // Sets the flag to 1 when the item's image file is found in the local image
                    // cache and to 0 otherwise.
                    if (ImageUtility.checkImageCached(context, item.getImageName())) {
                        item.setImageCached(1);
                    } else {
                        item.setImageCached(0);
                    }
                }

            }

            return feedItems;
        }


        @Override
        protected void onPostExecute(List<FeedItem> result) {
            if (!isCancelled()) {


                //send all feed from database to the listener
                cachedFeedReceived(feedItems);
                //tell the listener all service calls are completed
                if (mNewFeedListener != null) {
                    mNewFeedListener.OnAllFeedServiceRequestCompleted(true);
                }
            }
        }
    }

   private void cachedFeedReceived(List<FeedItem>feed) {
       if (mNewFeedListener != null) {
           mNewFeedListener.OnCachedFeedItemListReceived(feed);
       }
    }



    /**
     * An item whose guid is already bookmarked counts as success and shows the same toast as a new
     * save. A -1 from updateFeedAsFavourite, or any exception, returns false.
     */
    private  boolean addFavouriteTask(FeedItem newItem) {
        boolean status = false;
        try {


            FeedReaderDbOperation dbOperation = new FeedReaderDbOperation(context);
            if (dbOperation.checkBookmarkItemExists(newItem.getGuid()) != true) {
                long saveStatus = dbOperation.updateFeedAsFavourite(newItem);
                if (saveStatus != -1) {
                    status = true;
                    ToastUtility.ShowToastShort(context, "Saved as bookmark");

                } else {
                    status = false;
                    ToastUtility.ShowToastShort(context, "Failed to save bookmark");
                }
            } else {
                status = true;
                ToastUtility.ShowToastShort(context, "Saved as bookmark");
            }
        }
        catch (Exception e)
        {
            ToastUtility.ShowToastShort(context, "Failed to save bookmark");
            status = false;
        }

        return status;
    }

    /**
     * Mirrors addFavouriteTask: an item that is not bookmarked counts as removed. A -1 result or
     * any exception returns false.
     */
    private boolean removeFavouriteTask(FeedItem newItem)
    {
        boolean status = false;
        try
        {


            FeedReaderDbOperation dbOperation = new FeedReaderDbOperation(context);
            if (dbOperation.checkBookmarkItemExists(newItem.getGuid())) {

                long saveStatus = dbOperation.removeFeedAsFavourite(newItem);
                if (saveStatus != -1) {
                    status = true;
                    ToastUtility.ShowToastShort(context, "Bookmark removed");

                } else {
                    status = false;
                    ToastUtility.ShowToastShort(context, "Failed to remove bookmark");
                }
            }
            else {
                status = true;
                ToastUtility.ShowToastShort(context, "Bookmark removed");
            }
        }
        catch (Exception e)
        {
            ToastUtility.ShowToastShort(context, "Failed to remove bookmark");
            status = false;
        }
        return status;
    }


    private class DeleteDataFromDbTask extends AsyncTask<String, Void, Boolean> {
        private final SourceType newsSource = NewsFeedData.this.newsSource;


        @Override
        protected Boolean doInBackground(String... params) {
            // Deletes every cached image, whatever the selected source, before deleting the rows
            // for the captured source.
            ImageUtility.deleteAllImages(context);
            FeedReaderDbOperation dbOperation = new FeedReaderDbOperation(context);

            boolean result =  dbOperation.deleteAllData(newsSource);
            return result;

        }

        @Override
        protected void onPostExecute(Boolean status) {
            if (!isCancelled()) {
                if (status == true) {

                    ToastUtility.ShowToastLong(context, context.getString(R.string.stories_deleted));
                } else {
                    ToastUtility.ShowToastLong(context, "Failed to clear cache , Try again later");
                }

                // The listener hears the outcome after the toast, whether or not the delete
                // succeeded.
                if (mDeleteFeedListener != null) {
                    mDeleteFeedListener.feedDeleteStatus(status);

                }
                //update feed count
                if (context != null)
                {
                    // Refreshes the stored counts so they reflect the rows left after the delete.
                    NewsFeedCount  newsFeedCount = new NewsFeedCount(context);
                    newsFeedCount.setFeedCount();

                }
            }
        }
    }


}
