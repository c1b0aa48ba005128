/*
 * Binds a list of feed stories to RecyclerView rows, setting each row's text, source logo,
 * bookmark and read icons, fonts and day or night colours on every bind. Image loading and
 * automatic read-marking run as background tasks started from onBindViewHolder and tracked in two
 * lists so cancelAllRequests can stop them. A tap on part of a row looks up the item at the
 * position stored as that view's tag and passes it to the FeedRecyclerAdapterInteraction given at
 * construction. Settings changed through the setters, and data merged through setNewDataList, only
 * show after the caller triggers a rebind.
 */
package com.dalnovia.comicnews.view.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.dalnovia.comicnews.R;
import com.dalnovia.comicnews.data.database.FeedReaderDbOperation;
import com.dalnovia.comicnews.model.Constants;
import com.dalnovia.comicnews.model.FeedItem;
import com.dalnovia.comicnews.model.FeedSource;
import com.dalnovia.comicnews.utility.ImageUtility;
import com.dalnovia.comicnews.utility.NetworkUtility;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class FeedRecyclerAdapter extends RecyclerView.Adapter<FeedRecyclerAdapter.ViewHolder> {

    /**
     * May be null until setNewDataList creates it; getItemCount then reports 0.
     */
    private List<FeedItem> dataset;
    private Context context;
    /**
     * Maps an item's source to the display name and logo shown in the row header.
     */
    private FeedSource feedsource;
    /**
     * These flags are read on each bind, so a change through the setters reaches only rows bound
     * afterwards.
     */
    private boolean nightMode = false;
    private boolean autoMarkSeen = false;
    private boolean downloadImage = false;
    /**
     * fontB is used for the service name and title, fontI for description, date and the more link;
     * both stay null if setFontSetting never matches a case.
     */
    private Typeface fontB = null;
    private Typeface fontI = null;
    private int fontSetting;
    private FeedRecyclerAdapterInteraction feedRecyclerAdapterInteraction;
    /**
     * Checked once in the constructor, so ads are placed only if the network was up then; a later
     * change has no effect until a new adapter is made.
     */
    private boolean networkAvailable = false;
    /**
     * Tasks started from onBindViewHolder are kept here so cancelAllRequests can stop them. The
     * lists are created lazily, and each task leaves its list when it finishes.
     */
    private List<AsyncTask> imageDownloadTasks = null;
    private List<AsyncTask> markStoryReadTasks = null;

    /**
     * setFontSetting must run after context is assigned, because it loads typefaces from the
     * context's assets.
     */
    public FeedRecyclerAdapter(Context context, List<FeedItem> data, int selectedFont, boolean nightModeP, boolean autoMarkSeen, boolean downloadImage, FeedRecyclerAdapterInteraction feedRecyclerAdapterInteraction) {
        this.context = context;
        dataset = data;
        nightMode = nightModeP;
        this.downloadImage = downloadImage;
        this.autoMarkSeen = autoMarkSeen;
        setFontSetting(selectedFont);
        networkAvailable = NetworkUtility.isNetworkAvailable(context);
        feedsource = new FeedSource(context);
        this.feedRecyclerAdapterInteraction = feedRecyclerAdapterInteraction;
    }

    /**
     * cancel(true) may interrupt a running download or database write, and a cancelled AsyncTask
     * does not run onPostExecute, so its result is never applied to a view or item.
     */
    public void cancelAllRequests() {
        if (imageDownloadTasks != null && imageDownloadTasks.size() > 0) {
            for (AsyncTask task : imageDownloadTasks) {
                task.cancel(true);
            }
        }
        if (markStoryReadTasks != null && markStoryReadTasks.size() > 0) {
            for (AsyncTask task : markStoryReadTasks) {
                task.cancel(true);
            }
        }
    }

    /**
     * Takes effect on the next bind; rows already on screen keep their image state until they are
     * rebound.
     */
    public void setImageDownload(boolean downloadImage) {
        this.downloadImage = downloadImage;
    }

    public void setNightMode(boolean nightModeP) {
        this.nightMode = nightModeP;
    }

    public void setAutoMarkSeen(boolean setting) {
        this.autoMarkSeen = setting;
    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public static class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * Each child view is looked up once per inflated row, so a bind only sets values on these
         * cached references.
         */
        public ViewHolder(View convertView) {
            super(convertView);
            tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
            tvDesc = (TextView) convertView.findViewById(R.id.tvDesc);
            tvPublishDate = (TextView) convertView.findViewById(R.id.tvPublishDate);
            llnewsImages = (LinearLayout) convertView.findViewById(R.id.llnewsImages);
            imageviewServiceLogo = (ImageView) convertView.findViewById(R.id.imageviewServiceLogo);
            tvServiceName = (TextView) convertView.findViewById(R.id.tvServiceName);
            imageviewBookmarkLogo = (ImageView) convertView.findViewById(R.id.imageviewBookmarkLogo);
            imageviewMarkRead = (ImageView) convertView.findViewById(R.id.imageviewMarkRead);
            viewDivider = convertView.findViewById(R.id.viewDivider);
            llmainlayout = (LinearLayout) convertView.findViewById(R.id.llmainlayout);
            lladView = (LinearLayout) convertView.findViewById(R.id.lladView);
            tvClickForMore = (TextView) convertView.findViewById(R.id.tvClickForMore);
            imageviewShareLogo = (ImageView) convertView.findViewById(R.id.imageviewShareLogo);
        }

        TextView tvTitle;
        TextView tvDesc;
        TextView tvPublishDate;
        ViewGroup llnewsImages;
        ImageView imageviewServiceLogo;
        TextView tvServiceName;
        ImageView imageviewBookmarkLogo;
        ImageView imageviewMarkRead;
        View viewDivider;
        ViewGroup llmainlayout;
        ViewGroup lladView;
        TextView tvClickForMore;
        ImageView imageviewShareLogo;
    }

    public List<FeedItem> getList() {
        return dataset;
    }

    /**
     * Empties the list in place; since dataset is the list passed to the constructor unless
     * setNewDataList created one, the caller's list is cleared too.
     */
    public void clearDataList() {
        if (dataset != null) {
            dataset.clear();
        }
    }

    /**
     * Merges items into the dataset, skipping any item whose guid is already present. With
     * addToTop a batch [A, B] ends up as A, B at the top.
     * Null input is ignored. No notify call is made here, so the caller must refresh the view.
     */
    public void setNewDataList(List<FeedItem> listData, boolean addToTop) {

        if (listData != null) {
            if (dataset == null) dataset = new ArrayList<FeedItem>();

            int top = 0;
            for (FeedItem newItem : listData) {
                if (!itemExistInList(newItem)) {
                    if (addToTop) {
                        dataset.add(top++, newItem);
                    } else {
                        dataset.add(dataset.size(), newItem);
                    }

                }
            }
        }
    }


    /**
     * Linear scan by guid, so merging n items into m existing ones costs about n×m comparisons;
     * items added earlier in the same batch are already in dataset, so duplicates within one batch
     * are dropped as well.
     */
    private boolean itemExistInList(FeedItem listItem) {
        boolean exist = false;
        for (FeedItem fi : dataset) {
            if (fi.getGuid().equals(listItem.getGuid())) {
                exist = true;
                break;
            }
        }
        return exist;
    }

    /**
     * Settings 0 to 3 each load a pair of typefaces, fontB and fontI, from assets; any other value
     * changes fontSetting but keeps the previous pair, which is null on the first call. New
     * typefaces reach rows only when they are rebound.
     */
    public void setFontSetting(int newSetting) {
        fontSetting = newSetting;

        switch (newSetting) {
            case 0:
                fontB = Typeface.createFromAsset(context.getAssets(), "fonts/regular/SourceSansProBold.otf");
                fontI = Typeface.createFromAsset(context.getAssets(), "fonts/regular/SourceSansPro-Regular.otf");
                break;
            case 1:
                fontB = Typeface.createFromAsset(context.getAssets(), "fonts/komikatext/KOMTXTBI.ttf");
                fontI = Typeface.createFromAsset(context.getAssets(), "fonts/komikatext/KOMTXTI_.ttf");
                break;
            case 2:
                fontB = Typeface.createFromAsset(context.getAssets(), "fonts/acme/acmesab.TTF");
                fontI = Typeface.createFromAsset(context.getAssets(), "fonts/acme/acmesai.TTF");
                break;
            case 3:
                fontB = Typeface.createFromAsset(context.getAssets(), "fonts/actionman/Action_Man_Bold_Italic.ttf");
                fontI = Typeface.createFromAsset(context.getAssets(), "fonts/actionman/Action_Man_Italic.ttf");
                break;
        }

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView adds the row to its parent itself.
        View v = LayoutInflater.from(context)
                .inflate(R.layout.template_feeditem, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {

        // position indexes dataset directly, so the list must match what the RecyclerView was last
        // told about.
        FeedItem feedItem = dataset.get(position);

        if (feedItem != null) {
            viewHolder.tvTitle.setText(feedItem.getTitle());
            viewHolder.tvDesc.setText(feedItem.getSummaryText());
            viewHolder.tvPublishDate.setText(feedItem.getPubDate());

            //Feed Images
            viewHolder.llnewsImages.removeAllViews();
            // The container is cleared first because holders are reused; a fresh ImageView is made
            // on each bind, so an older task still running writes into a detached view instead of
            // this row.
            if (feedItem.getImageLink() != null && !feedItem.getImageLink().isEmpty()) {
                // An image shows when downloading is on or the item's image is cached (flag 1):
                // with downloadImage false, cached 1 still shows it, while cached 0 hides the
                // container.
                if (!downloadImage && feedItem.getImageCached() != 1) {
                    viewHolder.llnewsImages.setVisibility(View.GONE);
                } else {
                    viewHolder.llnewsImages.setVisibility(View.VISIBLE);
                    ImageView imageView = new ImageView(context);
                    imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    imageView.setPadding(5, 5, 5, 5);
                    // The placeholder stays until ImageFetchTask delivers a bitmap.
                    imageView.setImageDrawable(imageView.getContext().getResources().getDrawable(R.drawable.loading_image_min));
                    viewHolder.llnewsImages.addView(imageView, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    ImageFetchTask imageFetchTask = new ImageFetchTask(imageView, feedItem);
                    imageFetchTask.execute("");
                    // The list is created on first use; each task removes itself in onPostExecute.
                    if (imageDownloadTasks == null) imageDownloadTasks = new ArrayList<>();
                    imageDownloadTasks.add(imageFetchTask);
                }

            } else {
                viewHolder.llnewsImages.setVisibility(View.GONE);
            }

            viewHolder.tvServiceName.setText(feedsource.resolveSourceName(feedItem.getSource()).toUpperCase());
            viewHolder.imageviewServiceLogo.setImageDrawable(feedsource.resolveSourceImage(feedItem.getSource()));


            // Only a flag of 1 counts as bookmarked; any other value shows the empty icon.
            if (feedItem.getFeedBookmarked() == 1) {
                viewHolder.imageviewBookmarkLogo.setImageDrawable(context.getResources().getDrawable(R.drawable.favourite_logo_b));
            } else {
                viewHolder.imageviewBookmarkLogo.setImageDrawable(context.getResources().getDrawable(R.drawable.not_favourite_logo_b));
            }


            // The icon is hidden for unread items so a recycled row does not keep the mark from an
            // earlier item.
            if (feedItem.getFeedRead() == 1) {
                viewHolder.imageviewMarkRead.setImageDrawable(context.getResources().getDrawable(R.drawable.mark_seen_2));
                viewHolder.imageviewMarkRead.setVisibility(View.VISIBLE);
            } else {
                viewHolder.imageviewMarkRead.setVisibility(View.GONE);
            }


            viewHolder.tvServiceName.setTypeface(fontB);
            viewHolder.tvTitle.setTypeface(fontB);
            viewHolder.tvDesc.setTypeface(fontI);
            viewHolder.tvClickForMore.setTypeface(fontI);
            viewHolder.tvPublishDate.setTypeface(fontI);

            // Every colour is set in both branches so a recycled row never keeps colours from the
            // other mode.
            if (nightMode) {
                viewHolder.tvServiceName.setTextColor(Color.WHITE);
                viewHolder.tvTitle.setTextColor(Color.WHITE);
                viewHolder.tvPublishDate.setTextColor(Color.GRAY);
                viewHolder.tvDesc.setTextColor(Color.LTGRAY);
                viewHolder.llmainlayout.setBackgroundColor(context.getResources().getColor(R.color.night_mode_color));
                viewHolder.viewDivider.setBackgroundColor(Color.BLACK);
            } else {
                viewHolder.tvServiceName.setTextColor(Color.BLACK);
                viewHolder.tvTitle.setTextColor(Color.DKGRAY);
                viewHolder.tvPublishDate.setTextColor(Color.DKGRAY);
                viewHolder.tvDesc.setTextColor(Color.DKGRAY);
                viewHolder.llmainlayout.setBackgroundColor(Color.WHITE);
                viewHolder.viewDivider.setBackgroundColor(context.getResources().getColor(R.color.light_gray));
            }

            viewHolder.tvClickForMore.setTextColor(context.getResources().getColor(R.color.click_more));

            //show ad
            // recycled holders may still carry an ad from an earlier bind
            viewHolder.lladView.removeAllViews();
            // An ad goes on rows whose position is a multiple of Constants.AD_ITEM_COUNT, for
            // example positions 0, 5 and 10 if the count were 5; a new AdView and ad request are
            // made on each such bind.
            if (networkAvailable && position % Constants.AD_ITEM_COUNT == 0) {
                AdView mAdView = new AdView(context);
                mAdView.setAdSize(AdSize.BANNER);
                mAdView.setAdUnitId(context.getResources().getString(R.string.banner_ad_unit_home));
                mAdView.setBackgroundColor(Color.TRANSPARENT);

                AdRequest adRequest = new AdRequest.Builder()
                        .build();
                mAdView.loadAd(adRequest);
                viewHolder.lladView.addView(mAdView, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                viewHolder.lladView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.lladView.setVisibility(View.GONE);
            }
            // With autoMarkSeen on, an unread item is marked read in the database when bound; the
            // row still shows it unread now, and the read icon appears only on a later bind after
            // the task sets the flag. Rebinding the item before its task finishes starts another
            // task.
            if (feedItem.getFeedRead() == 0 && autoMarkSeen) {
                MarkStoryReadTask markStoryReadTask = new MarkStoryReadTask(feedItem);
                markStoryReadTask.execute("");
                if (markStoryReadTasks == null) markStoryReadTasks = new ArrayList<>();
                markStoryReadTasks.add(markStoryReadTask);
            }

            // The click reads the item at this stored position, so dataset must not shift under a
            // row until that row is rebound.
            viewHolder.imageviewBookmarkLogo.setTag(position);
            viewHolder.imageviewBookmarkLogo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (feedRecyclerAdapterInteraction != null) {
                        Integer position = (Integer) view.getTag();
                        FeedItem item = dataset.get(position);
                        ImageView iView = (ImageView) view;

                        // Only the icon is flipped here; this adapter leaves the item's bookmark
                        // flag alone, so the next bind shows whatever flag the callback left.
                        if (item.getFeedBookmarked() == 1) {
                            feedRecyclerAdapterInteraction.OnItemBookmarkedRemoved(item);
                            iView.setImageDrawable(context.getResources().getDrawable(R.drawable.not_favourite_logo_b));

                        } else {
                            feedRecyclerAdapterInteraction.OnItemBookmarked(item);
                            iView.setImageDrawable(context.getResources().getDrawable(R.drawable.favourite_logo_b));
                        }
                    }
                }
            });

            viewHolder.tvDesc.setTag(position);
            viewHolder.tvDesc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (feedRecyclerAdapterInteraction != null) {
                        Integer position = (Integer) view.getTag();
                        FeedItem item = dataset.get(position);
                        feedRecyclerAdapterInteraction.OnItemView(item);
                    }
                }
            });


            // Title, description, more link and image area all open the item through OnItemView.
            viewHolder.tvTitle.setTag(position);
            viewHolder.tvTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (feedRecyclerAdapterInteraction != null) {
                        Integer position = (Integer) view.getTag();
                        FeedItem item = dataset.get(position);
                        feedRecyclerAdapterInteraction.OnItemView(item);
                    }
                }
            });

            viewHolder.tvDesc.setTag(position);
            viewHolder.tvDesc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (feedRecyclerAdapterInteraction != null) {
                        Integer position = (Integer) view.getTag();
                        FeedItem item = dataset.get(position);
                        feedRecyclerAdapterInteraction.OnItemView(item);
                    }
                }
            });

            viewHolder.tvClickForMore.setTag(position);
            viewHolder.tvClickForMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (feedRecyclerAdapterInteraction != null) {
                        Integer position = (Integer) view.getTag();
                        FeedItem item = dataset.get(position);
                        feedRecyclerAdapterInteraction.OnItemView(item);
                    }
                }
            });

            viewHolder.llnewsImages.setTag(position);
            viewHolder.llnewsImages.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (feedRecyclerAdapterInteraction != null) {
                        Integer position = (Integer) view.getTag();
                        FeedItem item = dataset.get(position);
                        feedRecyclerAdapterInteraction.OnItemView(item);
                    }
                }
            });


            // Sharing passes the item to OnItemShare; nothing is shared by the adapter itself.
            viewHolder.imageviewShareLogo.setTag(position);
            viewHolder.imageviewShareLogo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (feedRecyclerAdapterInteraction != null) {
                        Integer position = (Integer) view.getTag();
                        FeedItem item = dataset.get(position);
                        feedRecyclerAdapterInteraction.OnItemShare(item);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null dataset counts as empty.
        return dataset != null ? dataset.size() : 0;
    }


    /**
     * Loads one item's image off the UI thread, holding the ImageView weakly so a pending download
     * does not keep a scrolled-away row's view alive.
     */
    private class ImageFetchTask extends AsyncTask<String, Void, Bitmap> {
        private final WeakReference imageViewReference;
        private final FeedItem positionFeedItem;

        public ImageFetchTask(ImageView imageView, FeedItem positionFeedItem) {
            imageViewReference = new WeakReference(imageView);
            this.positionFeedItem = positionFeedItem;
        }

        @Override
        protected Bitmap doInBackground(String... args) {
            // The early isCancelled check skips the fetch if the task was cancelled before it
            // started; otherwise fetchImage gets the bitmap from the item's link and image name.
            return isCancelled() ? null : ImageUtility.fetchImage(context, positionFeedItem.getImageLink(), positionFeedItem.getImageName());
        }

        @Override
        protected void onPostExecute(Bitmap image) {
            // Removal comes first so the task leaves the list whichever branch follows.
            imageDownloadTasks.remove(this);
            if (isCancelled()) {
                image = null;
            }

            if (imageViewReference != null) {
                ImageView imageView = (ImageView) imageViewReference.get();
                if (imageView != null) {
                    // A null bitmap puts the placeholder back rather than leaving the view empty.
                    if (image != null) {
                        imageView.setImageBitmap(image);
                    } else {
                        imageView.setImageDrawable(imageView.getContext().getResources().getDrawable(R.drawable.loading_image_min));
                    }
                }
            }
        }


    }

    /**
     * Writes the read flag for one item on a background thread, then copies it onto the in-memory
     * item so later binds show the read icon.
     */
    private class MarkStoryReadTask extends AsyncTask<String, Void, Long> {
        private final FeedItem feedItem;

        public MarkStoryReadTask(FeedItem positionFeedItem) {
            feedItem = positionFeedItem;
        }

        @Override
        protected Long doInBackground(String... args) {
            if (isCancelled()) {
                return null;
            } else {
                // A new database operation object is built for each task from the adapter's
                // context.
                FeedReaderDbOperation dbOperation = new FeedReaderDbOperation(context);
                return dbOperation.markStoryRead(feedItem);
            }
        }

        @Override
        protected void onPostExecute(Long status) {
            markStoryReadTasks.remove(this);
            // A status of -1 from markStoryRead leaves the item unread; any other status sets the
            // flag to 1.
            if (!isCancelled() && status != -1 && feedItem != null) {
                feedItem.setFeedRead(1);
            }
        }
    }

    /**
     * Receives taps from rows; this adapter calls OnItemView, OnItemShare, OnItemBookmarked and
     * OnItemBookmarkedRemoved, and skips each call when no receiver was given.
     */
    public interface FeedRecyclerAdapterInteraction {
        public void OnItemView(FeedItem feedItem);

        public void OnItemShare(FeedItem feedItem);

        public void OnItemViewOnBrowser(FeedItem feedItem);

        public void OnItemBookmarked(FeedItem feedItem);

        public void OnItemBookmarkedRemoved(FeedItem feedItem);

    }
}
