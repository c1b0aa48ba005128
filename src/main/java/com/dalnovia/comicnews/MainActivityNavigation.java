/*
 * Hosts the news reader's main screen: a navigation drawer that picks a feed source, a feed list
 * fragment in the container, and a web view fragment stacked on top when a story is opened. The
 * drawer choice is kept in sourceType and drives both the feed list's source and the action bar
 * title, which restoreActionBar rebuilds after the web view hides it. Settings are read on create
 * and again on every resume. A settings dialog compares old and new values to start, stop or
 * restart the feed monitor service and to reload the list. A broadcast receiver active only
 * between resume and pause shows the service's messages as toasts.
 */
package com.dalnovia.comicnews;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.dalnovia.comicnews.model.Constants;
import com.dalnovia.comicnews.model.FeedSource;
import com.dalnovia.comicnews.model.Settings;
import com.dalnovia.comicnews.service.FeedMonitorService;
import com.dalnovia.comicnews.utility.ToastUtility;
import com.dalnovia.comicnews.view.dialogs.AppAboutDialog;
import com.dalnovia.comicnews.view.dialogs.AppLicenseDialog;
import com.dalnovia.comicnews.view.dialogs.AppSettingsDialog;
import com.dalnovia.comicnews.view.dialogs.RssSettingsDialog;
import com.dalnovia.comicnews.view.fragments.FeedListFragment;
import com.dalnovia.comicnews.view.fragments.NavigationDrawerFragment;
import com.dalnovia.comicnews.view.fragments.WebviewFragment;

/**
 * Receives the drawer's source and add-source callbacks and the web view fragment's interaction
 * callback, so the fragments report to this activity rather than to each other.
 */
public class MainActivityNavigation extends ActionBarActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks,WebviewFragment.OnFragmentInteractionListener {


    /**
     * Tag given to the feed list fragment when it is first added, so a recreated activity can find
     * the same instance again.
     */
    private static final String FEED_LIST_TAG = "feedList";
    private NavigationDrawerFragment mNavigationDrawerFragment;
    private CharSequence mTitle;
    Context context;
    Settings settings;
    /**
     * Starts as ALL so that before any drawer pick the title is the app name and clearing the
     * cache targets every source.
     */
    FeedSource.SourceType sourceType = FeedSource.SourceType.ALL;
    FeedListFragment feedListFragment;
    WebviewFragment webviewFragment;
    private void setActionBarTransparent()
    {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        Drawable mActionBarBackgroundDrawable = getResources().getDrawable(R.drawable.actionbar_bg);
        // Alpha runs from 0 to 255, so 100 leaves the bar background partly see-through over the
        // content.
        mActionBarBackgroundDrawable.setAlpha(100); //0 should make it completely transparent
        actionBar.setBackgroundDrawable(mActionBarBackgroundDrawable);
    }

    private void hideActionBar()
    {
        ActionBar actionBar = getSupportActionBar();
        // Hidden while a story is open; restoreActionBar shows the bar again on back press, resume
        // or drawer selection.
        actionBar.hide();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_main_activity_navigation);

        mNavigationDrawerFragment = (NavigationDrawerFragment)
                getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        mTitle = getTitle();

        // Set up the drawer.
        mNavigationDrawerFragment.setUp(
                R.id.navigation_drawer,
                (DrawerLayout) findViewById(R.id.drawer_layout));

        setActionBarTransparent();

        // A recreated activity gets its feed list back from the saved state; only a fresh start adds one.
        feedListFragment = savedInstanceState == null ? new FeedListFragment()
                : (FeedListFragment) getSupportFragmentManager().findFragmentByTag(FEED_LIST_TAG);
        // The listener is wired before settings is assigned below; that order holds because both
        // callbacks run only later, after onCreate has finished.
        feedListFragment.setNewsItemSelected(new FeedListFragment.FeedListFragmentInteraction() {
            @Override
            public void OnNewsItemSelected(String newslink) {
                hideActionBar();
                if(webviewFragment != null) {
                    webviewFragment = null;
                }
                // JavaScript in the web view follows the current settings. The fragment is added
                // over the list rather than replacing it, and the back stack entry lets Back
                // remove it and return to the list.
                webviewFragment = WebviewFragment.newInstance(newslink,settings.isEnableJavascript());
                getSupportFragmentManager().beginTransaction().add(R.id.container, webviewFragment).addToBackStack(null).commit();
            }

            @Override
            public void OnFirstTimeSettingSaved(boolean EnableNotification) {
                // Re-reads from storage because the first-time settings were saved by the
                // fragment, leaving this field with the values read at startup.
                settings.readSettings(context);
                if (EnableNotification) {
                    startBackgroundService();
                }
            }
        });

        settings = new Settings();
        settings.readSettings(context);


        // Applies a stored notification preference on every launch; startBackgroundService skips
        // starting if the service is already running.
        if (settings.isEnableNotification())
            startBackgroundService();

        //Load the feed list fragment
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction().add(R.id.container, feedListFragment, FEED_LIST_TAG).commit();
        // Runs after the fragment setup so that a version bump updates the stored notification
        // interval on the first launch after an upgrade.
        checkAppUpgrade();

    }

    @Override
    public void onNavigationDrawerItemSelected(FeedSource.SourceType source) {
        Log.e("NavigationDrawerItem", "called");
        // Stored even when the fragment is absent, so restoreActionBar and the clear-cache message
        // still reflect the latest pick.
        sourceType = source;
         if(feedListFragment != null)
         {
             restoreActionBar();
             feedListFragment.setFeedLinkSource(sourceType);
             // Shows what is already stored for the new source instead of fetching from the
             // network.
             feedListFragment.loadCachedFeeds();
         }
    }

    @Override
    public void onNavigationDrawerAddSourceClicked() {
        addNewSources();
    }

    public void restoreActionBar() {
        FeedSource feedSource = new FeedSource(context);
        // ALL has no single source name, so the app name is used; any other type, FAVOURITES
        // included, gets its name from FeedSource.resolveSourceName.
        if (sourceType == FeedSource.SourceType.ALL)
            mTitle = getResources().getString(R.string.app_name);
        else
            mTitle =  feedSource.resolveSourceName(sourceType);


        ActionBar actionBar = getSupportActionBar();
        // Standard mode together with show undoes the hidden state left by opening a story.
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(mTitle);
        actionBar.show();
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            // Broadcasts without extras are ignored; with extras, the "servicemessage" string is
            // shown as a short toast.
            if (bundle != null) {
                String stringmsg = bundle.getString("servicemessage");
                ToastUtility.ShowToastShort(context,stringmsg);
            }
        }
    };


    @Override
    public void onResume() {
        super.onResume();
        // Registered here and unregistered in onPause so the two calls stay paired; unregistering
        // a receiver that was never registered throws IllegalArgumentException.
        registerReceiver(receiver, new IntentFilter(FeedMonitorService.ACTION_NEW_STORIES));
        // A fresh Settings object is read on each resume so that changes stored elsewhere while
        // the activity was paused take effect here.
        settings = new Settings();
        settings.readSettings(context);
        restoreActionBar();
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterReceiver(receiver);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // Runs before the drawer check, so the title and bar come back whether Back closes the
        // drawer or pops the web view.
        restoreActionBar();
        if (mNavigationDrawerFragment != null && mNavigationDrawerFragment.isDrawerOpen()) {
            mNavigationDrawerFragment.closeDrawer();
        } else {
            super.onBackPressed();
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            AppSettingsDialog settingsDialog = new AppSettingsDialog();
            settingsDialog.setContextandListener(this, new AppSettingsDialog.AppSettingsDialogListener() {
                @Override
                public void onDialogPositiveClick(Settings settingsdata) {

                    // The old field is compared with the new dialog values. A toggled notification
                    // flag starts or stops the service; if the flag is unchanged but enabled and
                    // only the duration differs, the service is restarted, for example enabled on
                    // both sides with durations that differ.
                    if (settings.isEnableNotification() != settingsdata.isEnableNotification()) {
                        if (settingsdata.isEnableNotification())
                            startBackgroundService();
                        else
                            stopBackgroundService();
                    } else {
                        if (settingsdata.isEnableNotification() && (settings.getNotificationDuration() != settingsdata.getNotificationDuration()))
                            reStartBackgroundService();
                    }



                    //reload feeds if display settings changed
                    if
                            (  settingsdata.isEnableNightMode()       != settings.isEnableNightMode()
                                    || settingsdata.isEnableAutoMarkSeen()   != settings.isEnableAutoMarkSeen()
                                    || settingsdata.getFontSetting()         != settings.getFontSetting()
                                    || settingsdata.isDownloadImages()       != settings.isDownloadImages()
                                    || settingsdata.isDownloadImagesOnWifi() != settings.isDownloadImagesOnWifi()

                            )
                    {
                        // Any one differing display option reapplies the theme and reloads the
                        // cached stories; with all five equal the list is left as it is.
                        if(feedListFragment != null) {
                            feedListFragment.applyThemeChanges(settingsdata);
                            feedListFragment.loadCachedFeeds();
                        }
                    }
                    // Written and assigned only after every comparison above, since those
                    // comparisons need the old values still in the field.
                    settingsdata.writeSettings(context);
                    settings = settingsdata;

                }

                @Override
                public void onDialogNegativeClick() {

                }
            });
            settingsDialog.show(getSupportFragmentManager(), "");
            return true;

        } else if (id == R.id.action_sources) {
            // The drawer is closed first so the sources dialog is not opened behind it.
            if (mNavigationDrawerFragment != null && mNavigationDrawerFragment.isDrawerOpen()) {
                mNavigationDrawerFragment.closeDrawer();
            }
            addNewSources();
            return true;
        }
        else if(id == R.id.action_clearcache)
        {
                String alertMessage = "";
                // The warning text depends on the current drawer source: everything for ALL,
                // bookmarks for FAVOURITES, and the resolved source name for any other type.
                switch (sourceType)
                {
                    case ALL:
                        alertMessage = "This will delete all the downloaded stories, Sure to continue?" ;
                                break;

                    case FAVOURITES:
                        alertMessage = "This will delete all your bookmarks, Sure to continue?";
                        break;

                    default:
                            FeedSource feedSource = new FeedSource(this);
                            alertMessage = "This will delete all the downloaded stories from " + feedSource.resolveSourceName(sourceType) + ", Sure to continue?" ;
                            break;
                 }

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(alertMessage)
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                if(feedListFragment != null)
                                {
                                     // Only the Yes button deletes; No and dismissing the dialog
                                     // do nothing.
                                     feedListFragment.deleteOldFeeds();
                                }

                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                            }
                        });
                // Create the AlertDialog object
                builder.create();
                builder.show();
                return true;

        }
        else if(id == R.id.action_osl){
            AppLicenseDialog licenseDialog =  new AppLicenseDialog();
            licenseDialog.show(getSupportFragmentManager(), "");
            return true;
        }
        else if(id == R.id.action_about)
        {
            AppAboutDialog aboutDialog = new AppAboutDialog();
            aboutDialog.show(getSupportFragmentManager(), "");
            return true;
        }
        else if(id == R.id.share_app)
        {
            String MY_APP_STORE_URL="https://play.google.com/store/apps/details?id=com.dalnovia.comicnews";
            String message =  "Get all the latest news on your favorite Comics and Movies Check out " + "\"" + "Comic and Movie News Reader" + "\"" + " by Inkwell Apps" + " " + MY_APP_STORE_URL  ;
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, message);
            sendIntent.setType("text/plain");
            // The share text goes to the system chooser as a plain-text send action; this branch
            // then falls through to the superclass call below.
            startActivity(sendIntent);
        }



        return  super.onOptionsItemSelected(item);
    }

    private void addNewSources()
    {
        RssSettingsDialog sourcesDialog = new RssSettingsDialog();
        sourcesDialog.setTitle("FEED SETTING");
        sourcesDialog.setTitleVisibility(true);
        sourcesDialog.setMessageVisibility(false);

        sourcesDialog.setContextandListener(this, new RssSettingsDialog.RssSettingsDialogListener() {
            @Override
            public void onDialogPositiveClick() {
                 if(feedListFragment != null)
                 {
                     // After the source settings are confirmed, the list fetches new feeds instead
                     // of only reloading its cache.
                     feedListFragment.loadNewFeeds();
                 }
            }

            @Override
            public void onDialogNegativeClick() {

            }
        });
        sourcesDialog.show(getSupportFragmentManager(), "");
    }


    @Override
    public void onFragmentInteraction(Uri uri) {

    }


    private void startBackgroundService()
    {
        boolean isServiceRunning = false;
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // Searches all running services for one whose class name matches the feed monitor; a match
        // sets the flag and ends the loop.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (FeedMonitorService.class.getName().equals(service.service.getClassName())) {
                isServiceRunning = true;
                break;
            }
        }
        // When a match was found no start command is sent, so the service does not receive another
        // start request.
        if(!isServiceRunning)
        {
            Intent intent = new Intent(this, FeedMonitorService.class);
            startService(intent);
        }
    }

    private void stopBackgroundService(){
        Intent intent = new Intent(this, FeedMonitorService.class);
        stopService(intent);
    }

    private void reStartBackgroundService()
    {
        // Stop comes first so that startBackgroundService sends a new start request, which puts a
        // changed notification duration into effect.
        stopBackgroundService();
        startBackgroundService();
    }




    private void checkAppUpgrade()
    {
        try {
            // The installed version code is compared with the one stored in shared preferences.
            // The stored value defaults to 0, so a first install with any positive version code
            // counts as an upgrade.
            int currentVersionCode = getPackageManager().getPackageInfo("com.dalnovia.comicnews", 0).versionCode;
            SharedPreferences UpdateFlagPrefs = getSharedPreferences(Constants.PREFS_NAME, 0);
            int val = UpdateFlagPrefs.getInt("version_code", 0);

            //Application Version has been upgreaded
            if (currentVersionCode > val)
            {
                //save new version code
                SharedPreferences.Editor UpdateFlagPrefseditor = UpdateFlagPrefs.edit();
                // This first commit saves the new version code at once. For example, stored 5 and
                // installed 6 saves 6, so the block does not run again on later launches until the
                // next upgrade.
                UpdateFlagPrefseditor.putInt("version_code", currentVersionCode).commit();

                // The same editor then also resets the notification interval setting to 1 and
                // commits a second time.
                UpdateFlagPrefseditor.putInt(Constants.NOTIFICATION_INTERVAL_SETTING, 1);
                UpdateFlagPrefseditor.commit();
            }

        } catch (PackageManager.NameNotFoundException e) {
            // A missing package or any other failure is only printed, so startup goes on without
            // the upgrade step.
            e.printStackTrace();
        }catch (Exception es)
        {
            es.printStackTrace();
        }


    }





}
