/*
 * Shows a scrolling list of feed items for one selected source, filled page by page from a local
 * cache and from the network when the user pulls to refresh, both through a lazily created
 * NewsFeedData. onCreate reads Settings and shows a first-time setup dialog until the app is
 * configured. onCreateView builds the list, adapter and buttons, and onResume fetches the action
 * bar and loads the first cached page if the list is empty. Replies come back through the
 * listeners set in initializeFeedRequest, which merge items into the adapter and refresh the view.
 * cachedDataFetchOffset, isCachedFeedLoading and isPerformingProgress are shared across these
 * paths and decide whether a new load may start; onPause cancels requests and clears the
 * keep-screen-on flag.
 */
package com.dalnovia.comicnews.view.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalnovia.comicnews.MainActivityNavigation;
import com.dalnovia.comicnews.R;
import com.dalnovia.comicnews.model.FeedItem;
import com.dalnovia.comicnews.model.FeedSource;
import com.dalnovia.comicnews.model.Settings;
import com.dalnovia.comicnews.model.reader.NewsFeedData;
import com.dalnovia.comicnews.utility.ImageUtility;
import com.dalnovia.comicnews.utility.NetworkUtility;
import com.dalnovia.comicnews.utility.ProgressbarUtility;
import com.dalnovia.comicnews.utility.ToastUtility;
import com.dalnovia.comicnews.view.adapters.FeedRecyclerAdapter;
import com.dalnovia.comicnews.view.dialogs.RssSettingsDialog;
import com.melnykov.fab.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

public class FeedListFragment extends Fragment {

    /**
     * Pixel offset passed to scrollToPositionWithOffset by both scroll buttons and by
     * setFeedLinkSource, so the target item lands 20 px below the list's top edge.
     */
    private static final int scrollPadding = 20;
    private FeedListFragment fragment;
    /**
     * Created on first need by initializeFeedRequest; every method that issues a request calls
     * that first when this is null.
     */
    private NewsFeedData newsFeedData;
    private FeedListFragmentInteraction mListener;
    /**
     * Passed with every cache, network and delete request, and also chooses which empty-screen
     * picture and message are shown; starts at ALL and changes only in setFeedLinkSource.
     */
    private FeedSource.SourceType selectedSource = FeedSource.SourceType.ALL;
    /**
     * Page index for cached loads. loadMoreCachedFeeds raises it by one; it goes back to 0 on
     * resume with an empty list, on a source change and after a successful delete.
     */
    private int cachedDataFetchOffset = 0;
    /**
     * True from the moment a cached page is requested until its reply arrives.
     */
    private boolean isCachedFeedLoading = false;
    /**
     * True while a network refresh runs, between startRefreshProgress and stopRefreshProgress.
     */
    private boolean isPerformingProgress = false;

    private Settings settings;

    private FloatingActionButton fabUp;
    private FloatingActionButton fabDown;

    private SwipeRefreshLayout swipeView;
    private RecyclerView listViewFeeds;
    private ProgressBar progressBarMainView;
    private LinearLayout llemptyarticlesview;
    private ImageView emptyScreenImage;
    private TextView emptyScreenMessage;
    private FeedRecyclerAdapter feedAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private ActionBar actionBar;
    private float actionBarHeight;
    /**
     * True while the list is dragging or settling, so loading more needs a real scroll and not
     * just an onScrolled call that comes from a layout change.
     */
    private boolean isUserTouchScrolling =false;

    /**
     * Implemented by the host: it receives the link of a tapped item and a notice once first-time
     * setup is saved.
     */
    public interface FeedListFragmentInteraction {
        void OnNewsItemSelected(String url);
        void OnFirstTimeSettingSaved(boolean value);
    }

    /**
     * Holds a single listener and replaces any earlier one. It has to be set before the user
     * accepts the setup dialog, because that click calls it without a null check.
     */
    public void setNewsItemSelected(FeedListFragmentInteraction observer) {
        mListener = observer;
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        settings = new Settings();
        settings.readSettings(getActivity());

        if(!settings.isFirstTimeCongigured(getActivity())) {
            performFirsttimeUse();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.w("onCreateView", " onCreateView called");

        fragment = this;

        View rootView = inflater.inflate(R.layout.fragment_main, container, false);

        swipeView = (SwipeRefreshLayout)rootView.findViewById(R.id.swipe);
        swipeView.setColorScheme(android.R.color.holo_blue_dark,
                android.R.color.holo_blue_light,
                android.R.color.holo_green_light, android.R.color.holo_green_light);
        // The spinner shows for one second, and then the configuration is checked again: an
        // unconfigured app reopens the setup dialog instead of going to the network.
        swipeView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeView.setRefreshing(true);
                (new Handler()).postDelayed(new Runnable() {
                    @Override public void run() {

                        if(!settings.isFirstTimeCongigured(getActivity())) {
                            swipeView.setRefreshing(false);
                            performFirsttimeUse();
                        } else {
                            swipeView.setRefreshing(false);
                            loadNewFeeds();
                        }
                    }
                }, 1000);
            }
        });

        llemptyarticlesview = (LinearLayout) rootView.findViewById(R.id.llemptyarticlesview);

        listViewFeeds = (RecyclerView)rootView.findViewById(R.id.listRecyclerViewFeeds);
        listViewFeeds.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
        listViewFeeds.setLayoutManager(mLayoutManager);
        listViewFeeds.setOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);

                    // Any non-idle state shows both scroll buttons and idle hides them, so the
                    // buttons are visible only while the list is moving.
                    boolean status = newState != RecyclerView.SCROLL_STATE_IDLE;
                    enableFabOnUIThread(status);
                    isUserTouchScrolling = status;
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                        // The action bar hides after a downward step of 10 px or more and shows
                        // again after an upward step of at least 10 px. A step of dy = 5 leaves it
                        // as it is. actionBar is assigned in resumeFragment, so this relies on
                        // onResume having run first.
                        boolean isVisible = actionBar.isShowing();
                        if (dy >= 10 && isVisible) {
                            actionBar.hide();
                        }  else if (dy <= -10 && !isVisible) {
                            actionBar.show();
                        }
                        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                        View v = linearLayoutManager.findViewByPosition(linearLayoutManager.findFirstVisibleItemPosition());
                        // Pull-to-refresh is allowed only when the list is empty or the first adapter
                        // item is visible and its top sits exactly at 0. Any other position disables
                        // the swipe gesture, so it does not compete with scrolling up the list.
                        if (v != null && (v.getTop() != 0 || linearLayoutManager.findFirstVisibleItemPosition() !=0)) {
                            swipeView.setEnabled(false);
                        } else {
                            swipeView.setEnabled(true);
                        }
                        // Example: with 20 items and item 19 the last one visible, 19 + 1 == 20,
                        // and so the next cached page is requested, but only while the user is
                        // scrolling.
                        if( listViewFeeds != null && listViewFeeds.getChildCount() > 0 ) {

                                // Get the last visible item dynamically and compare with total feed adapter list
                                int lastItem = linearLayoutManager.findLastVisibleItemPosition();
                                if(lastItem + 1 == feedAdapter.getItemCount() && isUserTouchScrolling) {
                                    loadMoreCachedFeeds();
                                }
                        }
                }
        });

        // Stops row children from taking focus, so the rows themselves keep receiving touches.
        listViewFeeds.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        registerForContextMenu(listViewFeeds);

        // Reads the settings again if they are not yet loaded here, because the adapter below
        // needs font, night mode, auto-mark-seen and image-download values.
        if(settings == null ) {
            settings = new Settings();
            settings.readSettings(getActivity());
        }

        // Starts with an empty list. The callbacks send bookmark, open, open-in-browser and share
        // actions from the rows to this fragment's private methods.
        feedAdapter = new FeedRecyclerAdapter(getActivity(),
                                              new ArrayList<FeedItem>(),
                                              settings.getFontSetting(),
                                              settings.isEnableNightMode(),
                                              settings.isEnableAutoMarkSeen(),
                                              ImageUtility.isDownloadImageValid(getActivity(), settings),
                                              new FeedRecyclerAdapter.FeedRecyclerAdapterInteraction() {

                    @Override
                    public void OnItemBookmarked(FeedItem feedItem) {
                        saveFavourite(feedItem);
                    }

                    @Override
                    public void OnItemBookmarkedRemoved(FeedItem feedItem) {
                        removeFavourite(feedItem);
                    }

                    @Override
                    public void OnItemView(FeedItem feedItem) {
                        loadArticle(feedItem);
                    }

                    @Override
                    public void OnItemViewOnBrowser(FeedItem feedItem) {
                        loadArticleInNewBrowser(feedItem.getLink());
                    }

                    @Override
                    public void OnItemShare(FeedItem feedItem) {
                        shareArticle(feedItem.getTitle(), feedItem.getLink());
                    }
        });
        listViewFeeds.setAdapter(feedAdapter);

        fabUp = (FloatingActionButton) rootView.findViewById(R.id.fabUp);
        fabUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Jumps straight to the first item, without a smooth scroll.
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager)listViewFeeds.getLayoutManager();
                linearLayoutManager .scrollToPositionWithOffset(0, scrollPadding);
            }
        });

        fabDown = (FloatingActionButton) rootView.findViewById(R.id.fabDown);
        fabDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager)listViewFeeds.getLayoutManager();

                // Goes to the last index, itemCount - 1; with 30 items that is position 29, shown
                // 20 px below the top.
                linearLayoutManager.scrollToPositionWithOffset(feedAdapter.getItemCount() -1,scrollPadding);
            }
        });

        progressBarMainView = (ProgressBar)rootView.findViewById(R.id.progressBarMainView);

        emptyScreenImage = (ImageView) rootView.findViewById(R.id.emptyScreenImage);
        emptyScreenMessage = (TextView) rootView.findViewById(R.id.emptyScreenMessage);

        return rootView;
    }

    @Override
    public void onResume() {
        Log.e("onResume", "onResume");
        super.onResume();
        resumeFragment();
        enableFabOnUIThread(false);
    }

    @Override
    public void onPause() {
        Log.e("onPause", "onPause");
        super.onPause();
        pauseFragment();
    }

    /**
     * Stops every pending adapter and data request, and lets the screen turn off again.
     */
    public void pauseFragment() {
        cancelRequest();
        keepScreenOn(false);
    }

    /**
     * Does nothing when the fragment is detached or has no window, so late calls from callbacks do
     * no harm.
     */
    private void keepScreenOn(boolean flag) {
        if (getActivity() != null && getActivity().getWindow() != null) {
            if (flag) {
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } else {
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }
    }

    /**
     * Casts the host to MainActivityNavigation, which is therefore required. It keeps that host's
     * action bar for onScrolled.
     */
    private void resumeFragment() {
        MainActivityNavigation mainActivity = (MainActivityNavigation)getActivity();
        actionBar = mainActivity.getSupportActionBar();
        actionBarHeight = actionBar.getHeight();

        if(newsFeedData == null) {
            initializeFeedRequest();
        }

        if(settings == null ) {
            settings = new Settings();
            settings.readSettings(getActivity());
        }

        // The first cached page loads only when the list is empty. A list that already has items
        // keeps its items and its offset when the user comes back.
        if(feedAdapter == null || feedAdapter.getList().size() == 0) {
            cachedDataFetchOffset = 0;

            // Builds the same adapter as onCreateView, for the case where none exists yet.
            if(feedAdapter == null) {
                feedAdapter = new FeedRecyclerAdapter(getActivity(),
                                                      new ArrayList<FeedItem>(),
                                                      settings.getFontSetting(),
                                                      settings.isEnableNightMode(),
                                                      settings.isEnableAutoMarkSeen(),
                                                      ImageUtility.isDownloadImageValid(getActivity(), settings),
                                                      new FeedRecyclerAdapter.FeedRecyclerAdapterInteraction() {

                        @Override
                        public void OnItemBookmarked(FeedItem feedItem) {
                            saveFavourite(feedItem);
                        }

                        @Override
                        public void OnItemBookmarkedRemoved(FeedItem feedItem) {
                            removeFavourite(feedItem);
                        }

                        @Override
                        public void OnItemView(FeedItem feedItem) {
                            loadArticle(feedItem);
                        }

                        @Override
                        public void OnItemViewOnBrowser(FeedItem feedItem) {
                            loadArticleInNewBrowser(feedItem.getLink());
                        }

                        @Override
                        public void OnItemShare(FeedItem feedItem) {
                            shareArticle(feedItem.getTitle(), feedItem.getLink());
                        }
                });
            }
            // The empty view shows until updateListViewOnUIThread finds items.
            showEmptyArticlesView(true);
            loadCachedFeeds();
        }
    }

    /**
     * Sends a plain-text ACTION_SEND intent made of the title, the link and a fixed promotional
     * line, which lets the user pick any app that can share text.
     */
    private void shareArticle(String title, String link) {
        String message = title + "\n" +
                         link + "\n" +
                         "Get all the latest news on your favorite comics and movies! \n" +
                         "Download Comic News https://play.google.com/store/apps/details?id=com.dalnovia.comicnews";


        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, message);
        sendIntent.setType("text/plain");
        startActivity(sendIntent);
    }

    /**
     * A positive click saves the initial settings, marks the app as configured, rereads the
     * settings, pushes them into the adapter and tells the host. A negative click changes nothing,
     * so the dialog comes back on the next create or refresh.
     */
    private void performFirsttimeUse() {

                RssSettingsDialog rssSettingsDialog = new RssSettingsDialog();
                rssSettingsDialog.setTitle(getActivity().getResources().getString(R.string.welcome_message));
                rssSettingsDialog.setMessage(getActivity().getResources().getString(R.string.firsttimeuse_message));
                rssSettingsDialog.setTitleVisibility(true);
                rssSettingsDialog.setMessageVisibility(true);
                rssSettingsDialog.setContextandListener(getActivity(), new RssSettingsDialog.RssSettingsDialogListener() {
                    @Override
                    public void onDialogPositiveClick() {
                        settings.updateInitialSettings(getActivity());
                        settings.updateFirstTimeCongigured(getActivity(), true);
                        settings.readSettings(getActivity());
                        applyThemeChanges(settings);
                        mListener.OnFirstTimeSettingSaved(true);

                    }

                    @Override
                    public void onDialogNegativeClick() {

                    }
                });
                rssSettingsDialog.show(getActivity().getSupportFragmentManager(), "");
    }

    /**
     * Used after every cache or network reply: it redraws the list and hides the scroll buttons.
     */
    private void updateView() {
        updateListViewOnUIThread();
        enableFabOnUIThread(false);
    }

    /**
     * View.post runs the adapter update on the UI thread, whatever thread the data callback
     * arrived on. The list background then follows whether any items are left.
     */
    private void updateListViewOnUIThread() {
         listViewFeeds.post(new Runnable() {
             @Override
             public void run() {

                 feedAdapter.notifyDataSetChanged();
                 if(feedAdapter.getList().size() == 0) {
                     showEmptyArticlesView(true);
                 } else {
                     showEmptyArticlesView(false);
                 }
             }
         });
    }

    /**
     * Creates the data object and wires its three reply listeners together with the delete
     * listener. Every load, refresh and delete result comes back into the fragment through here.
     */
    private void initializeFeedRequest() {

        newsFeedData =  new NewsFeedData(getActivity());
        newsFeedData.setNewFeedDataReceivedListener(new NewsFeedData.NewFeedDataReceivedListener() {
            @Override
            public void OnNewFeedItemListReceived(List<FeedItem> feedList) {

                // Null or empty replies leave the adapter as it is, but the view is still
                // refreshed. Network items go in with true and cached pages with false.
                if(feedList != null && feedList.size() > 0) {
                    feedAdapter.setNewDataList(feedList, true);
                }
                updateView();
            }

            @Override
            public void OnCachedFeedItemListReceived(List<FeedItem> feedList) {
                // Cleared before anything else, so the next scroll to the bottom can ask for the
                // following page.
                isCachedFeedLoading = false;
                if(feedList != null && feedList.size() > 0) {
                    feedAdapter.setNewDataList(feedList, false);
                }
                updateView();
            }

            @Override
            public void OnAllFeedServiceRequestCompleted(boolean status) {
                // The refresh spinner, the progress dialog and the scroll buttons are dismissed
                // whether or not the requests succeeded.
                stopRefreshProgress();
                ProgressbarUtility.hideProgress();
                enableFabOnUIThread(false);
            }
        });

        newsFeedData.setOldFeedDataDeleatedListener(new NewsFeedData.OldFeedDataDeleatedListener() {
            @Override
            public void feedDeleteStatus(boolean status) {

                // After a successful delete the adapter is emptied and paging restarts at offset
                // 0. A failed delete leaves the list as it was. The progress dialog closes either way.
                ProgressbarUtility.hideProgress();
                if(status) {
                    feedAdapter.clearDataList();
                    feedAdapter.notifyDataSetChanged();
                    if(feedAdapter.getList().size() == 0) {
                        showEmptyArticlesView(true);
                    } else {
                        showEmptyArticlesView(false);
                    }
                    cachedDataFetchOffset = 0;
                }

            }
        });

    }

    /**
     * Empties the current list, restarts paging at offset 0 and scrolls to the top. It does not
     * request data itself, so a load has to follow for the new source.
     */
    public void setFeedLinkSource(FeedSource.SourceType source) {
        if(feedAdapter != null) {
            feedAdapter.getList().clear();
            feedAdapter.notifyDataSetChanged();
        }
        cachedDataFetchOffset = 0;
        selectedSource =  source;
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager)listViewFeeds.getLayoutManager();
        linearLayoutManager .scrollToPositionWithOffset(0, scrollPadding);
    }

    private void loadMoreCachedFeeds() {

        // Only one cached-page request runs at a time. The flag is set in loadCachedFeeds and
        // cleared in OnCachedFeedItemListReceived, so repeated onScrolled calls at the bottom do
        // not move the offset on more than once per reply. During a network refresh
        // loadCachedFeeds loads nothing, so the offset stays put until it is done.
        if(isCachedFeedLoading || isPerformingProgress) {
            return;
        }

        // The offset moves on only when the list already has items. For example, offset 0 with a
        // page shown becomes 1, and then page 1 is requested.
        if( feedAdapter != null && feedAdapter.getList().size() != 0) {
            cachedDataFetchOffset++;
            loadCachedFeeds();
        }
    }

    /**
     * Replaces the stored settings and hands each display option to the existing adapter, which
     * must have been created already.
     */
    public void applyThemeChanges(Settings settings) {
        this.settings = settings;
        feedAdapter.setNightMode(this.settings.isEnableNightMode());
        feedAdapter.setAutoMarkSeen(this.settings.isEnableAutoMarkSeen());
        feedAdapter.setFontSetting(this.settings.getFontSetting());
        feedAdapter.setImageDownload(ImageUtility.isDownloadImageValid(getActivity(), this.settings));
    }

    public void loadCachedFeeds() {

        // Cached loads are skipped while a network refresh is running. isPerformingProgress is set
        // in startRefreshProgress and cleared in stopRefreshProgress, which runs on the completion
        // callback or in cancelRequest.
        if(isPerformingProgress) {
            return;
        }

        // Nothing loads until first-time setup is finished, and no progress dialog is shown in
        // that case.
        if(!settings.isFirstTimeCongigured(getActivity())) {
            return;
        }

        // A blocking progress dialog (the last argument is false) covers the cached load.
        ProgressbarUtility.showProgress(getActivity(), getActivity().getResources().getString(R.string.loading_message), false);

        if(newsFeedData == null) {
            initializeFeedRequest();
        }

        // The current source and page index go with the request; the reply arrives in
        // OnCachedFeedItemListReceived.
        newsFeedData.getAllCachedFeeds(selectedSource, cachedDataFetchOffset);
        isCachedFeedLoading =true;
    }

    /**
     * Opens a progress dialog, which feedDeleteStatus closes, and then deletes the cached items
     * for the current source.
     */
    public void deleteOldFeeds() {

        ProgressbarUtility.showProgress(getActivity(), getActivity().getResources().getString(R.string.deleting_message), false);

        if(newsFeedData == null) {
            initializeFeedRequest();
            newsFeedData.deleteAllCachedFeeds(selectedSource);
            
        } else {
            newsFeedData.deleteAllCachedFeeds(selectedSource);
        }
    }

    /**
     * Without a network only a toast is shown. Otherwise the request starts, and
     * startRefreshProgress then blocks cached loads until OnAllFeedServiceRequestCompleted or
     * cancelRequest stops it.
     */
    public void loadNewFeeds() {

        if(NetworkUtility.isNetworkAvailable(getActivity())) {

            if(newsFeedData == null) {
                initializeFeedRequest();
            }
            newsFeedData.requestFeeds(selectedSource);
            startRefreshProgress();
        } else {
            ToastUtility.ShowToastLong(getActivity(), getActivity().getResources().getString(R.string.internet_notavail_message));
        }
    }

    /**
     * The host gets the item link only when a network is available and a listener is set;
     * otherwise the user sees the no-internet toast.
     */
    private void loadArticle(FeedItem feedItem) {

        if(NetworkUtility.isNetworkAvailable(getActivity())) {

            if (mListener != null) {
                mListener.OnNewsItemSelected(feedItem.getLink());
            }
        } else {
            ToastUtility.ShowToastLong(getActivity(), getActivity().getResources().getString(R.string.internet_notavail_message));
        }
    }

    /**
     * Hands the link to any app that can view it, through ACTION_VIEW.
     */
    private void  loadArticleInNewBrowser(String link) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        startActivity(browserIntent);
    }

    /**
     * The item's bookmark flag becomes 1 only when the store reports that it saved the item, so a
     * failed save leaves the row unchanged.
     */
    private void saveFavourite(FeedItem feedItemSelected) {

        if(newsFeedData.addFavourite(feedItemSelected)) {
            feedItemSelected.setFeedBookmarked(1);
        }
    }

    /**
     * The flag goes back to 0 only when removal succeeds.
     */
    private void removeFavourite(FeedItem feedItemSelected) {
        if(newsFeedData.removeFavourite(feedItemSelected)) {
            feedItemSelected.setFeedBookmarked(0);
        }
    }

    /**
     * Each change is posted to the button's own queue, so callers may run on any thread. A null
     * button is skipped, for example one whose view has not been created yet.
     */
    private void enableFabOnUIThread(final boolean enable) {
        if(enable) {
            if(fabUp != null) {
                fabUp.post(new Runnable() {
                    @Override
                    public void run() {
                        fabUp.setVisibility(View.VISIBLE);
                    }
                });
            }
            if(fabDown != null) {
                fabDown.post(new Runnable() {
                    @Override
                    public void run() {
                        fabDown.setVisibility(View.VISIBLE);
                    }
                });
            }
        }else {
            if(fabUp != null) {
                fabUp.post(new Runnable() {
                    @Override
                    public void run() {
                        fabUp.setVisibility(View.GONE);
                    }
                });
            }
            if(fabDown != null) {
               fabDown.post(new Runnable() {
                   @Override
                   public void run() {
                       fabDown.setVisibility(View.GONE);
                   }
               });
            }
        }
    }

    /**
     * A transparent list shows the empty-screen image and text behind it, and a black background
     * covers them when there are items. The favourites source gets the bookmark hint and every
     * other source gets the swipe-down hint.
     */
    private void showEmptyArticlesView(boolean visibility) {
        if(visibility) {
            if(listViewFeeds != null) {
                listViewFeeds.setBackgroundColor(Color.TRANSPARENT);
            }
            if(selectedSource == FeedSource.SourceType.FAVOURITES) {
                if(emptyScreenImage != null) {
                    emptyScreenImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.fav_image_main));
                }
                if(emptyScreenMessage != null) {
                    emptyScreenMessage.setText(R.string.bookmarkmessage);
                }
            } else {
                if(emptyScreenImage != null) {
                    emptyScreenImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.pulldown_refresh));
                }
                if(emptyScreenMessage != null) {
                    emptyScreenMessage.setText("SWIPE DOWN");
                }
            }
            enableFabOnUIThread(false);
        } else {
            if(listViewFeeds != null) {
                listViewFeeds.setBackgroundColor(Color.BLACK);
            }
        }
    }

    /**
     * The bar's visibility change is posted to the UI thread, but the flag and the screen-on flag
     * change at once, so loadCachedFeeds is blocked right after this returns.
     */
    private void startRefreshProgress() {
        progressBarMainView.post(new Runnable() {
            @Override
            public void run() {
                progressBarMainView.setVisibility(View.VISIBLE);
            }
        });
        isPerformingProgress = true;
        keepScreenOn(true);
    }

    /**
     * Clears the refresh flag so that cached loads and paging can go ahead again, and lets the
     * screen sleep.
     */
    private void stopRefreshProgress() {
        progressBarMainView.post(new Runnable() {
            @Override
            public void run() {
                progressBarMainView.setVisibility(View.GONE);
            }
        });

        isPerformingProgress = false;
        keepScreenOn(false);
    }

    /**
     * Adapter requests are cancelled only when the list has items. Data services are released if
     * they exist, and the refresh state is always reset, so no spinner or keep-screen-on flag is
     * left behind.
     */
    public void cancelRequest() {
        if(feedAdapter.getItemCount() > 0) {
            feedAdapter.cancelAllRequests();
        }

        if(newsFeedData != null) {
            newsFeedData.releaseAllRequestServices();
        }
        stopRefreshProgress();
    }
}
