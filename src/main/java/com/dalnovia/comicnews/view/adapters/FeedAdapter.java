package com.dalnovia.comicnews.view.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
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

/**
 * This class handles data mapping for main news feed row item.
 * Use viewholder pattern and ListView get row    
 */
public class FeedAdapter extends BaseAdapter {

	Context context;
	List<FeedItem> list = null;

	// Global font preferences
	
	int fontSetting;
	Typeface fontB = null;
	Typeface fontI = null;

	// Night mode/Image Download preference
	
	boolean nightMode;
	boolean downloadImage;
	
	// Auto-Mark story read when listed
	boolean autoMarkSeen;
	boolean networkAvailable = false;
	
	// Image Cache and Mark Story Read, as to cancel in Task at any time 
	List <AsyncTask> imageDownloadTasks = null;
	List <AsyncTask> markStoryReadTasks = null;
	
	FeedSource feedsource;

	/**
	 * Network state is sampled only here, so banner ads appear or not for the adapter's whole
	 * life, whatever the connection does later.
	 */
	public FeedAdapter(Context context, List<FeedItem> list, int fontSetting, boolean nightMode, boolean autoMarkSeen, boolean downloadImage) {
		this.context = context;
		this.list = list;
		this.nightMode = nightMode;
		this.downloadImage = downloadImage;
		this.autoMarkSeen = autoMarkSeen;
		setFontSetting(fontSetting);
		networkAvailable = NetworkUtility.isNetworkAvailable(context);
		this.feedsource = new FeedSource(context);

		
	}
	
	public void setImageDownload(boolean imageDownload){
		this.downloadImage = imageDownload;
	}
	
	public void setNightMode(boolean nightMode){
		this.nightMode = nightMode;
	}
	
	/**
	 * Only values 0 to 3 load typefaces. Any other value keeps the previous pair. When that
	 * happens on the first call from the constructor, both stay null and the text views use their
	 * default typeface.
	 */
	public void setFontSetting(int fontSetting){
		this.fontSetting = fontSetting;
		
		switch (fontSetting){
		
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
		default:
			break;
		}
		
		
	}
	
	public void setAutoMarkSeen(boolean autoMarkSeen){
		this.autoMarkSeen = autoMarkSeen;
	}
	
	public List<FeedItem> getList(){
		return this.list;
	}
	
	/**
	 * This clears the list object the caller passed in or got from getList, not a copy, so the
	 * caller sees it emptied too.
	 */
	public void clearDataList(){
		
		if (list != null){
			this.list.clear();
		}
		
	}
	
	/**
	 * Items whose guid already appears in the list are skipped, so re-fetching the same feed adds
	 * nothing. With refreshRequest each new item is inserted at index 0 in turn, so a batch [A, B,
	 * C] ends up as C, B, A ahead of the old rows. Otherwise items are appended in the given
	 * order. A null listData leaves the list untouched.
	 */
	public void setNewDataList(List<FeedItem> listData, boolean refreshRequest){
		
		if (listData!=null){
			if (this.list == null){
				this.list = new ArrayList<FeedItem>();
			}
			for (FeedItem feedItem: listData){
				if (!itemExistInList(feedItem)){
					if (refreshRequest == true){
						this.list.add(0,feedItem);
					} else
						this.list.add(this.list.size(), feedItem);
				} 
				
			}
		}
	}
	
	/**
	 * Linear scan comparing guids, so merging m items into n rows costs about n*m comparisons.
	 * Every item already in the list must have a non-null guid, because equals is called on the
	 * stored item's guid.
	 */
	private boolean itemExistInList(FeedItem newItem){
		boolean itemExist = false;
		
		for (FeedItem feedItem : this.list){
			if (feedItem.getGuid().equals(newItem.getGuid())){
				itemExist = true;
				break;
			} 
			
		}
		
		return itemExist;
	}

	@Override
	public int getCount() {
		return this.list.size();
	}

	@Override
	public Object getItem(int position) {
		return this.list.get(position);
	}

	/**
	 * The id is the row position, so it changes whenever setNewDataList prepends items.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolderItem viewHolder;
		
		// Inflate Layout only if cannot be reused
		
		if (convertView == null) {
			convertView = ((LayoutInflater) this.context
					.getSystemService(Activity.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.template_feeditem, parent,false);

			viewHolder = new ViewHolderItem();
			// Reference layout elements to be mapped
			viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
			viewHolder.tvDesc = (TextView) convertView.findViewById(R.id.tvDesc);
			viewHolder.tvPublishDate = (TextView) convertView.findViewById(R.id.tvPublishDate);
			viewHolder.llnewsImages = (LinearLayout) convertView.findViewById(R.id.llnewsImages);
			viewHolder.imageviewServiceLogo = (ImageView) convertView.findViewById(R.id.imageviewServiceLogo);
			viewHolder.tvServiceName = (TextView) convertView.findViewById(R.id.tvServiceName);
			viewHolder.imageviewBookmarkLogo = (ImageView) convertView.findViewById(R.id.imageviewBookmarkLogo);
			viewHolder.imageviewMarkRead = (ImageView) convertView.findViewById(R.id.imageviewMarkRead);
			viewHolder.viewDivider = convertView.findViewById(R.id.viewDivider);
			viewHolder.llmainlayout = (LinearLayout) convertView.findViewById(R.id.llmainlayout);
			viewHolder.lladView = (LinearLayout) convertView.findViewById(R.id.lladView);
			viewHolder.tvClickForMore = (TextView) convertView.findViewById(R.id.tvClickForMore);
			
			convertView.setTag(viewHolder);
		}
		else {
			viewHolder = (ViewHolderItem) convertView.getTag();
		}

		// Obtain reference to position item
		FeedItem positionFeedItem = this.list.get(position);
		
		if (positionFeedItem == null){
			return convertView;
		}
		
			
		// Setup Text fields (title, desc, source)
		
		viewHolder.tvTitle.setText(positionFeedItem.getTitle());
		viewHolder.tvDesc.setText(positionFeedItem.getSummaryText());
		viewHolder.tvPublishDate.setText(positionFeedItem.getPubDate());
		
		// If there is image link in the feed item, and based on image download setting, download 
		// thumbnail into linear layout containing images
		
		viewHolder.llnewsImages.removeAllViews();
		
		if (positionFeedItem.getImageLink() == null || positionFeedItem.getImageLink().isEmpty()){
			viewHolder.llnewsImages.setVisibility(View.GONE);
		} else {
			// If set to always download image or thumbnail has been saved in cache
			
			if (downloadImage ==true || positionFeedItem.getImageCached()==1){
				viewHolder.llnewsImages.setVisibility(View.VISIBLE);
				
				// A fresh ImageView is created on every bind. A task still running for a recycled
				// row therefore writes into its own detached view, never into the image of the
				// item now shown.
				ImageView newImage = new ImageView(context);
				newImage.setScaleType(ImageView.ScaleType.FIT_CENTER); 
				newImage.setPadding(5, 5, 5, 5);
				newImage.setImageDrawable(newImage.getContext().getResources().getDrawable(R.drawable.loading_image));
				
				viewHolder.llnewsImages.addView(newImage, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
				
				ImageFetchTask task = new ImageFetchTask(newImage, positionFeedItem);
				task.execute("");
				
				// Keep track of outstanding request as cancel upon navigation away from list
				if (imageDownloadTasks == null){
					imageDownloadTasks = new ArrayList<AsyncTask>();
				}
				// One task is recorded per bind; each leaves the list when it finishes.
				imageDownloadTasks.add(task);
				
			} else
				viewHolder.llnewsImages.setVisibility(View.GONE);
			
		}

		
		viewHolder.tvServiceName.setText(feedsource.resolveSourceName(positionFeedItem.getSource()).toUpperCase());
		viewHolder.imageviewServiceLogo.setImageDrawable(feedsource.resolveSourceImage(positionFeedItem.getSource()));
		
		// Apply icons if news item has been bookmarked/marked as read
		
		if (positionFeedItem.getFeedBookmarked() == 1){
			viewHolder.imageviewBookmarkLogo.setImageDrawable(this.context.getResources().getDrawable(R.drawable.fav_image_main));
			viewHolder.imageviewBookmarkLogo.setVisibility(View.VISIBLE);
		} else
			viewHolder.imageviewBookmarkLogo.setVisibility(View.GONE);
		
		if (positionFeedItem.getFeedRead() == 1){
			viewHolder.imageviewMarkRead.setImageDrawable(this.context.getResources().getDrawable(R.drawable.mark_seen_2));
			viewHolder.imageviewMarkRead.setVisibility(View.VISIBLE);
		} else
			viewHolder.imageviewMarkRead.setVisibility(View.GONE);
		
		// set font type and colour based on night mode/font setting
		
		viewHolder.tvServiceName.setTypeface(fontB);
		viewHolder.tvTitle.setTypeface(fontB);
		viewHolder.tvDesc.setTypeface(fontI);
		viewHolder.tvClickForMore.setTypeface(fontI);
		viewHolder.tvPublishDate.setTypeface(fontI);
		
		
		if (nightMode == true){
			viewHolder.tvServiceName.setTextColor(Color.WHITE);
			viewHolder.tvTitle.setTextColor(Color.WHITE);
			viewHolder.tvPublishDate.setTextColor(Color.GRAY);
			viewHolder.tvDesc.setTextColor(Color.LTGRAY);
			viewHolder.llmainlayout.setBackgroundColor(context.getResources().getColor(R.color.material_blue_grey_900));
			viewHolder.viewDivider.setBackgroundColor(Color.BLACK);
			
		} else {
			viewHolder.tvServiceName.setTextColor(Color.BLACK);
			viewHolder.tvTitle.setTextColor(Color.DKGRAY);
			viewHolder.tvPublishDate.setTextColor(Color.DKGRAY);
			viewHolder.tvDesc.setTextColor(Color.DKGRAY);
			viewHolder.llmainlayout.setBackgroundColor(Color.WHITE);
			viewHolder.viewDivider.setBackgroundColor(context.getResources().getColor(R.color.highlighted_text_material_dark));
		}
		
		// Colour "Click to continue reading" label
		viewHolder.tvClickForMore.setTextColor(context.getResources().getColor(R.color.cardview_dark_background));
		
	
		
		// If there is active network connection, insert banner ad every 3 news item
		
		if (networkAvailable == true && position % Constants.AD_ITEM_COUNT == 0){
			AdView mAdView = new AdView(context);
			mAdView.setAdSize(AdSize.BANNER);
			mAdView.setAdUnitId(context.getResources().getString(R.string.banner_ad_unit_home));
			mAdView.setBackgroundColor(Color.TRANSPARENT);
		    AdRequest adRequest = new AdRequest.Builder().build();	
		    mAdView.loadAd(adRequest);
			
			// Drop any banner left from a recycled row
			viewHolder.lladView.removeAllViews();
			viewHolder.lladView.addView(mAdView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			viewHolder.lladView.setVisibility(View.VISIBLE);
			

		} else 
			viewHolder.lladView.setVisibility(View.GONE);
		
		// If set to auto-mark story as read when listed, then mark story as read in DB
		
		if (positionFeedItem.getFeedRead() == 0 && autoMarkSeen ==true){
			MarkStoryReadTask markStoryTask = new MarkStoryReadTask(positionFeedItem);
			markStoryTask.execute("");
			// Keep track of outstanding request as cancel upon navigation away from list
			if (markStoryReadTasks == null){
				markStoryReadTasks = new ArrayList<AsyncTask>();
			}
			markStoryReadTasks.add(markStoryTask);
		}
		
		return convertView;
	}



	 /**
	  * Loads one item's thumbnail off the UI thread and places it into the ImageView it was
	  * created for, if that view still exists.
	  */
	 private class ImageFetchTask extends AsyncTask<String, Void, Bitmap> {
	     private final WeakReference imageViewReference;
	     private final FeedItem positionFeedItem;
	     
	     public ImageFetchTask(ImageView imageView, FeedItem feedItem) {
	         // Hold a weak reference so a discarded ImageView can still be collected
	         imageViewReference = new WeakReference(imageView);
	         positionFeedItem = feedItem;
	     }

	     @Override
	     protected Bitmap doInBackground(String... params) {

	    	 // The cancel flag is checked only before the fetch starts. A fetch already in
	    	 // progress runs to completion.
	    	 if (isCancelled()) {
	                return null;
	            }
	    	 return ImageUtility.fetchImage(context, positionFeedItem.getImageLink(), positionFeedItem.getImageName());	    	 
	     }

		protected void onPostExecute(Bitmap bitmap) {
			imageDownloadTasks.remove(this);
			 
			Bitmap returnedBitmap = bitmap;
			
			// Clear any Bitmap reference if task has been cancelled
	         if (isCancelled()) {
	        	 returnedBitmap = null;
	         }

	         // The image view may already have been collected after its row was recycled or the
	         // screen was left. In that case the result is dropped.
	         if (imageViewReference != null) {
	             ImageView imageView = (ImageView) imageViewReference.get();
	             if (imageView != null) {
	                 if (returnedBitmap != null) {
	                     imageView.setImageBitmap(returnedBitmap);
	                 } else { // If no image is found, set un-downloaded image
	                	 imageView.setImageDrawable(imageView.getContext().getResources().getDrawable(R.drawable.loading_image));
	                 }
	             }
	         }
	     }
	 }
	 
	 /**
	  * Writes the read flag for one item to the database, then mirrors it on the FeedItem so the
	  * row shows the read icon on its next bind.
	  */
	 private class MarkStoryReadTask extends AsyncTask<String, Void, Long> {
	     private final FeedItem feedItem;
	     
	     public MarkStoryReadTask(FeedItem positionFeedItem) {
	    	 feedItem = positionFeedItem;
	     }

		@Override
	    protected Long doInBackground(String... params) {
	     
			if (isCancelled()) {
				return null;
			}
	    	 
	    	 FeedReaderDbOperation db = new FeedReaderDbOperation(context);
	    	 
	    	 // Even if auto read mode is turned back off, existing DB request will still be allowed
	    	 
	    	 return db.markStoryRead(feedItem);
	     }

		@Override
		protected void onPostExecute(Long result) {
			markStoryReadTasks.remove(this);
	    	 
	    	 // A result of -1 is taken as a failed write and leaves the item unread in memory.
	    	 if (!isCancelled() && result != -1L && feedItem != null){
		    		 feedItem.setFeedRead(1);
	    	 }
	     }
	 }
	 
	/* Method to be called if user navigates away from list screen. 
	 * Cancel any outstanding Image download request
	 */
	 public void cancelBgTasks(){
		 
		// Cancel outstanding image download request
		if (imageDownloadTasks != null){
			// cancel(true) interrupts tasks that are running and stops queued ones from starting.
			// Tasks already finished are unaffected. The lists are kept, so calling this again
			// cancels the same tasks again.
			for (AsyncTask task : imageDownloadTasks){
				task.cancel(true);
			}
			Log.w("imageDownloadTasks", " cancelled ");
		}
		
		// Cancel outstanding markStoryRead request
		if (markStoryReadTasks != null){
			for (AsyncTask task: markStoryReadTasks){
				task.cancel(true);
			}
			Log.w("markStoryReadTasks", " cancelled ");
		}
	 }
	 
	// Holder pattern to optimise scrolling performance
	static class ViewHolderItem {
		TextView tvTitle;
		TextView tvDesc;
		TextView tvServiceName;
		TextView tvPublishDate;
		TextView tvClickForMore;
		ImageView imageviewServiceLogo;
		ImageView imageviewBookmarkLogo;
		ImageView imageviewMarkRead;
		ViewGroup llnewsImages;
		ViewGroup llmainlayout;
		View viewDivider;
		ViewGroup lladView;
	}
}
