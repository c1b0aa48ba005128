/*
 * Runs a repeating check on a handler bound to the main looper. Each start command reads the
 * chosen interval from Settings, cancels any pending check and schedules the next one. Each check
 * zeroes the new-story counter and asks NewsFeedData to fetch every source. The listener adds up
 * the sizes of the new-item lists as they arrive. When all requests finish, it records the run
 * time in the shared preferences and, if the count is above zero, posts a notification and sends a
 * broadcast with the same message. Destroying the service removes the pending check and releases
 * NewsFeedData's request services.
 */
package com.dalnovia.comicnews.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.dalnovia.comicnews.MainActivityNavigation;
import com.dalnovia.comicnews.R;
import com.dalnovia.comicnews.model.Constants;
import com.dalnovia.comicnews.model.FeedItem;
import com.dalnovia.comicnews.model.FeedSource.SourceType;
import com.dalnovia.comicnews.model.Settings;
import com.dalnovia.comicnews.model.reader.NewsFeedData;

import java.util.List;

/**
 * While started, checks the ticked sources every chosen interval, stores their new stories and
 * tells of them with a notification and a broadcast that the main screen shows as a toast.
 */
public class FeedMonitorService extends Service {

    /**
     * Action of the broadcast sent after a check that found new stories; its "servicemessage"
     * extra carries the text, for example "2 new stories".
     */
    public static final String ACTION_NEW_STORIES = "com.dalnovia.comicnews.service.receivenotifier";
    /**
     * One minute in milliseconds, the unit for INTERVALS; for example 3 * 60 * MINUTE is
     * 10,800,000 ms, three hours.
     */
    private static final long MINUTE = 60 * 1000;
    /** Check intervals by position in R.array.monitor_array. */
    static final long[] INTERVALS = {30 * MINUTE, 60 * MINUTE, 3 * 60 * MINUTE, 6 * 60 * MINUTE, 12 * 60 * MINUTE, 24 * 60 * MINUTE};
    /**
     * A fixed ID, so each new notification replaces the previous one rather than stacking beside
     * it.
     */
    private static final int NOTIFICATION_ID = 1;

    /**
     * Bound to the main looper, so checks and their rescheduling run on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private NewsFeedData newsFeedData;
    /**
     * New items counted since the latest check began; the check resets it and the
     * all-requests-completed callback reads it.
     */
    private int newStories;
    /**
     * Delay between checks in milliseconds, set from the settings on each start command.
     */
    private long interval;

    /**
     * Resets the counter, requests every source, then reschedules itself, so checks repeat every
     * interval until removed. The next check is timed from when the requests are made, not from
     * when they complete.
     */
    private final Runnable check = new Runnable() {
        @Override
        public void run() {
            newStories = 0;
            newsFeedData.requestFeeds(SourceType.ALL);
            handler.postDelayed(this, interval);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // NewsFeedData downloads and stores the ticked sources and updates their counts, as a
        // refresh on the main screen does.
        newsFeedData = new NewsFeedData(this);
        newsFeedData.setNewFeedDataReceivedListener(new NewsFeedData.NewFeedDataReceivedListener() {
            @Override
            public void OnNewFeedItemListReceived(List<FeedItem> newFeedList) {
                // A null list adds nothing to the count.
                if (newFeedList != null) {
                    newStories += newFeedList.size();
                }
            }

            @Override
            public void OnCachedFeedItemListReceived(List<FeedItem> cachedFeedItemList) {
            }

            @Override
            public void OnAllFeedServiceRequestCompleted(boolean status) {
                // Written after every completed round, whether or not anything new came; commit()
                // writes synchronously before the notification is built.
                getSharedPreferences(Constants.PREFS_NAME, MODE_PRIVATE).edit().putLong(Constants.NOTIFICATION_LAST_RUN, System.currentTimeMillis()).commit();
                if (newStories > 0) {
                    notifyNewStories(newStories);
                }
            }
        });
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Settings settings = new Settings();
        settings.readSettings(this);
        int position = settings.getNotificationDuration();
        // A stored position outside the array falls back to position 1, 60 minutes; for example
        // position 3 gives 3 hours and position 7 gives 60 minutes.
        interval = INTERVALS[position >= 0 && position < INTERVALS.length ? position : 1];
        // Removing first means a repeated start command replaces the pending check instead of
        // starting a second loop; the first check comes one interval after the start, not at once.
        handler.removeCallbacks(check);
        handler.postDelayed(check, interval);
        // START_STICKY asks the system to recreate the service if it is killed; the intent may
        // then be null, and this method never reads it.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Without this, the self-posting check would keep running on the main looper after the
        // service is gone.
        handler.removeCallbacks(check);
        newsFeedData.releaseAllRequestServices();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Start-only service; binding returns no interface.
        return null;
    }

    private void notifyNewStories(int count) {
        // Singular only for exactly one: 1 gives "1 new story", 2 gives "2 new stories".
        String message = count + (count == 1 ? " new story" : " new stories");
        Settings settings = new Settings();
        settings.readSettings(this);
        // Tapping the notification opens MainActivityNavigation; FLAG_UPDATE_CURRENT reuses the
        // one pending intent under request code 0 for each notification.
        PendingIntent openApp = PendingIntent.getActivity(this, 0, new Intent(this, MainActivityNavigation.class), PendingIntent.FLAG_UPDATE_CURRENT);
        Notification.Builder builder = new Notification.Builder(this)
                .setSmallIcon(R.drawable.comic_news_all_2)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(message)
                .setContentIntent(openApp)
                .setAutoCancel(true);
        // Position 0 of notification_array is the default sound, 1 is silent.
        if (settings.getNotificationSound() == 0) {
            builder.setDefaults(Notification.DEFAULT_SOUND);
        }
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID, builder.build());

        Intent broadcast = new Intent(ACTION_NEW_STORIES);
        broadcast.putExtra("servicemessage", message);
        sendBroadcast(broadcast);
    }
}
