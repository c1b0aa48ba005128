/*
 * The hosting activity must implement NavigationDrawerCallbacks. It must also call setUp with the
 * drawer's container ID and layout once the view exists, since setUp fills the adapter made in
 * onCreateView. Tapping a row or the add-source button closes the drawer, then hands the row's
 * source or the click to the activity. The list comes from the shared preferences, where each
 * source's tick is a boolean keyed by its enum name, and from NewsFeedCount's stored counts. The
 * ActionBarDrawerToggle reloads the list on each opening and takes home-button presses through
 * onOptionsItemSelected.
 */
package com.dalnovia.comicnews.view.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dalnovia.comicnews.R;
import com.dalnovia.comicnews.model.Constants;
import com.dalnovia.comicnews.model.FeedSource;
import com.dalnovia.comicnews.model.reader.NewsFeedCount;
import com.dalnovia.comicnews.view.adapters.NavData;
import com.dalnovia.comicnews.view.adapters.NavDrawerAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The drawer's list: All, Bookmarks, then each source ticked in the source dialog with its stored
 * count. It is rebuilt each time the drawer opens.
 */
public class NavigationDrawerFragment extends Fragment {

    /**
     * Implemented by the activity that hosts the drawer, which receives the user's choice from it.
     */
    public interface NavigationDrawerCallbacks {
        void onNavigationDrawerItemSelected(FeedSource.SourceType source);
        void onNavigationDrawerAddSourceClicked();
    }

    private NavigationDrawerCallbacks mCallbacks;
    private NavDrawerAdapter navDrawerAdapter;
    private DrawerLayout mDrawerLayout;
    private View mFragmentContainerView;
    private ActionBarDrawerToggle mDrawerToggle;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException at attach time if the activity does not implement the
        // callbacks.
        mCallbacks = (NavigationDrawerCallbacks) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The drawer toggle takes the action bar's home button through the options menu.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        // Starts with an empty list, which loadNavigationList fills.
        navDrawerAdapter = new NavDrawerAdapter(getActivity(), new ArrayList<NavData>());
        ListView listView = (ListView) rootView.findViewById(R.id.navigation_list);
        listView.setAdapter(navDrawerAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                closeDrawer();
                // The clicked position indexes straight into the adapter's NavData, so rows keep
                // the order loadNavigationList built.
                mCallbacks.onNavigationDrawerItemSelected(navDrawerAdapter.getItem(position).getSource());
            }
        });
        rootView.findViewById(R.id.navigation_add_source).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeDrawer();
                mCallbacks.onNavigationDrawerAddSourceClicked();
            }
        });
        return rootView;
    }

    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        // The container view is what the DrawerLayout opens and closes. Until setUp runs,
        // mDrawerLayout is null, so closeDrawer does nothing and isDrawerOpen returns false.
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
        mDrawerToggle = new ActionBarDrawerToggle(getActivity(), mDrawerLayout, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                loadNavigationList();
            }
        };
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        // Posted so the toggle's icon is synced with the drawer's state after the current pass,
        // rather than during setUp.
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mDrawerToggle.syncState();
            }
        });
        // Fills the list once now, so it is ready before the drawer is first opened.
        loadNavigationList();
    }

    private void loadNavigationList() {
        // Ticks are read directly from the preferences under each source's enum name; a missing
        // key counts as unticked.
        SharedPreferences settings = getActivity().getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
        HashMap<String, String> feedCounts = new NewsFeedCount(getActivity()).getAllFeedCount();
        List<FeedSource.SourceType> sources = new ArrayList<>();
        sources.add(FeedSource.SourceType.ALL);
        sources.add(FeedSource.SourceType.FAVOURITES);
        // Enum order sets the order of the source rows after the fixed All and Bookmarks rows; for
        // example, with two sources ticked the list has four rows.
        for (FeedSource.SourceType source : FeedSource.SourceType.values()) {
            if (source != FeedSource.SourceType.ALL && source != FeedSource.SourceType.FAVOURITES
                    && settings.getBoolean(source.name(), false)) {
                sources.add(source);
            }
        }
        List<NavData> rows = new ArrayList<>();
        for (FeedSource.SourceType source : sources) {
            NavData navData = new NavData();
            navData.setSource(source);
            // A source with no stored count gets a null count.
            navData.setCount(feedCounts.get(source.name()));
            rows.add(navData);
        }
        // The old rows are cleared before the new list is set, and the adapter is then told to
        // redraw.
        navDrawerAdapter.clearDataList();
        navDrawerAdapter.setNewDataList(rows);
        navDrawerAdapter.notifyDataSetChanged();
    }

    public boolean isDrawerOpen() {
        // False before setUp, when no layout is known.
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
    }

    public void closeDrawer() {
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(mFragmentContainerView);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle sees the menu item first; when it handles the home button, the item is
        // consumed there.
        return (mDrawerToggle != null && mDrawerToggle.onOptionsItemSelected(item)) || super.onOptionsItemSelected(item);
    }
}
