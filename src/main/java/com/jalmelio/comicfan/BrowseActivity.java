/*
 * Shows a browse screen with six tabbed pages, from Characters to TV Shows, and reports analytics
 * for each page the user opens. onCreate builds the layout, logs the first view as
 * browse_characters to a Google Analytics tracker and to Firebase, then wires a ViewPager and
 * TabLayout through setupViewPager. Each later tab selection maps the tab text to a screen name
 * and item category and repeats the same tracker, Firebase, screen-count and interstitial calls.
 * The tracker and application fields are set in onCreate and read later by the tab listener.
 */
package com.jalmelio.comicfan;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import com.jalmelio.comicfan.adapter.BrowseTabsPagerAdapter;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;

public class BrowseActivity extends ComicfanBaseActivity {
    private static final String TAG = "BrowseActivity";
    private Tracker tracker;
    private ComicfanApplication application;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browse);

        setTitle(getText(R.string.browse));
        setMenuItem(R.id.menu_browse);

        // The application is kept so the tab listener can reach Firebase later, and the tracker
        // taken from it is reused for every later screen view.
        application = (ComicfanApplication) getApplication();
        tracker = application.getTracker(0);
        tracker.setScreenName("browse_characters");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        Bundle firebaseParameters = new Bundle();
        firebaseParameters.putString("item_category", "characters");
        firebaseParameters.putString("page_type", "browse");

        // Firebase gets the same screen as the tracker, as a VIEW_ITEM_LIST event with category
        // characters and page type browse.
        application.getFirebaseAnalytics().logEvent(FirebaseAnalytics.Event.VIEW_ITEM_LIST, firebaseParameters);
        application.getFirebaseAnalytics().setCurrentScreen(this, "browse_characters", null /* class override */);
        // Counts this screen view and then calls showInterstitial, the same pair each tab
        // selection repeats.
        ComicfanApplication.addScreenView();
        ComicfanApplication.showInterstitial();
        ViewPager viewPager = findViewById(R.id.view_pager);
        TabLayout tabLayout = findViewById(R.id.tab_layout);
        setupViewPager(viewPager, tabLayout);
    }


    private void setupViewPager(final ViewPager viewPager, TabLayout tabLayout){
        // Array order sets page positions 0 to 5, and the listener below matches these same
        // strings case-insensitively, so renaming a tab here means changing its branch there.
        String[] tabTitles = new String[] {"Characters", "Comics", "Games", "Movies", "Teams", "TV Shows"};
        BrowseTabsPagerAdapter viewPagerAdapter = new BrowseTabsPagerAdapter(getSupportFragmentManager(),
                tabTitles);
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(viewPagerAdapter);
        // With six titles this is 5, so all pages besides the visible one stay alive and none is
        // rebuilt when switching tabs.
        viewPager.setOffscreenPageLimit(tabTitles.length-1);
        tabLayout.setupWithViewPager(viewPager);
        // Extends the pager's own tab listener so super still switches pages; the added code
        // reports analytics.
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager) {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                super.onTabSelected(tab);
                String tabTitle = String.valueOf(tab.getText());
                String screenName = null;
                String item_category = null;
                viewPager.setCurrentItem(tab.getPosition());
                // Comics is the only tab whose screen name differs from its category: screen
                // browse_series, item_category comics.
                if(tabTitle.equalsIgnoreCase("Characters")) {
                    screenName = "characters";
                    item_category = "characters";
                } else if(tabTitle.equalsIgnoreCase("Comics")) {
                    screenName = "series";
                    item_category = "comics";
                }else if(tabTitle.equalsIgnoreCase("Movies")) {
                    screenName = "movies";
                    item_category = "movies";
                } else if(tabTitle.equalsIgnoreCase("Games")) {
                    screenName = "games";
                    item_category = "games";
                } else if(tabTitle.equalsIgnoreCase("TV Shows")) {
                    screenName = "tvshows";
                    item_category = "tvshows";
                } else if(tabTitle.equalsIgnoreCase("Teams")) {
                    screenName = "teams";
                    item_category = "teams";
                }
                // Example: selecting TV Shows sends screen browse_tvshows to the tracker and
                // Firebase, with item_category tvshows.
                tracker.setScreenName("browse_" + screenName);
                tracker.send(new HitBuilders.ScreenViewBuilder().build());
                Bundle firebaseParams = new Bundle();
                firebaseParams.putString("item_category", item_category);
                firebaseParams.putString("page_type", "browse");
                application.getFirebaseAnalytics().logEvent(FirebaseAnalytics.Event.VIEW_ITEM_LIST, firebaseParams);
                application.getFirebaseAnalytics().setCurrentScreen(BrowseActivity.this, "browse_" + screenName, null);
                ComicfanApplication.addScreenView();
                ComicfanApplication.showInterstitial();
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                super.onTabReselected(tab);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                super.onTabUnselected(tab);
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
