/*
 * Hosts the TV shows section as a three-tab pager: new episodes, featured and popular. onCreate
 * logs the first tab's screen view, sets the background, signals a running status through the
 * inherited result handler, and wires the tabs to the pager. Each later tab selection asks the
 * featured or popular fragment to load its data and logs that tab's analytics. The background
 * bitmap is released on pause, stop and destroy, and loaded again on resume and restart.
 */
package com.jalmelio.comicfan;

import android.graphics.PointF;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.jalmelio.comicfan.adapter.TvShowsTabsPagerAdapter;
import com.jalmelio.comicfan.fragment.FeaturedFragment;
import com.jalmelio.comicfan.fragment.MostPopularFragment;
import com.jalmelio.comicfan.model.ImageDimensions;
import com.jalmelio.comicfan.service.ApiRequestService;
import com.jalmelio.comicfan.util.ComicFanUtil;
import com.jalmelio.comicfan.util.ImageUtil;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;

public class TvShowsSectionActivity extends ComicfanBaseActivity {
    /**
     * Set in onCreate before setupViewPager and getCurrentFragment read it.
     */
    private ViewPager viewPager;
    private Tracker tracker;
    private ComicfanApplication application;
    @SuppressWarnings("unused")
    private static final String TAG = "TvShowsSectionActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Bundle params = new Bundle();

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_section);
        setTitle(getText(R.string.tvshows));
        setMenuItem(R.id.menu_tvshows);

        application = (ComicfanApplication) getApplication();
        tracker = application.getTracker(0);

        // The first tab's view is logged here; the tab listener added in setupViewPager logs the
        // selections that follow.
        tracker.setScreenName("new_episodes");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        params.putString("page_type", "new_episodes");
        params.putString("item_category", "tvshows");

        application.getFirebaseAnalytics().logEvent(FirebaseAnalytics.Event.VIEW_ITEM, params);
        application.getFirebaseAnalytics().setCurrentScreen(this, "new_episodes", null);

        ComicfanApplication.addScreenView();
        ComicfanApplication.showInterstitial();

        setBackgroundImage();
        // Calls the inherited single-argument handler with the running status.
        onReceiveResult(ApiRequestService.STATUS_RUNNING);

        viewPager = findViewById(R.id.view_pager);

        TabLayout tabLayout = findViewById(R.id.tab_layout);
        setupViewPager(tabLayout);
    }

    private void setupViewPager(TabLayout tabLayout)
    {
        // Tab order fixes the meaning of each position: 0 new episodes, 1 featured, 2 popular. The
        // casts in onTabSelected and the tags in getCurrentFragment depend on this order.
        final String[] pageTitle = new String[]{"New Episodes", "Featured", "Popular"};
        // Writes the tab count, 3, into the inherited tabCount field.
        tabCount = pageTitle.length;
        TvShowsTabsPagerAdapter adapter = new TvShowsTabsPagerAdapter(getSupportFragmentManager(), pageTitle);
        viewPager.setAdapter(adapter);
        // A limit of two pages on each side keeps all three fragments alive while tabs are
        // switched.
        viewPager.setOffscreenPageLimit(pageTitle.length - 1);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager) {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                super.onTabSelected(tab);
                Bundle params = new Bundle();

                viewPager.setCurrentItem(tab.getPosition());
                // Fetches the fragment at the newly selected position. Positions 1 and 2 are cast
                // to FeaturedFragment and MostPopularFragment, and position 0 gets no loadData
                // call here.
                Fragment fragment = (Fragment) viewPager.getAdapter().instantiateItem(viewPager, viewPager.getCurrentItem());

                if (fragment != null && viewPager.getCurrentItem() == 1)
                    ((FeaturedFragment) fragment).loadData();
                else if (fragment != null && viewPager.getCurrentItem() == 2)
                    ((MostPopularFragment) fragment).loadData();

                // Every selection logs a screen view, counts it and may show an interstitial. The
                // new episodes tab logs VIEW_ITEM, while featured and popular log VIEW_ITEM_LIST.
                switch (tab.getPosition()) {
                    case 0:
                        tracker.setScreenName("new_episodes");
                        tracker.send(new HitBuilders.ScreenViewBuilder().build());

                        params.putString("page_type", "new_episodes");
                        params.putString("item_category", "tvshows");

                        application.getFirebaseAnalytics().logEvent(FirebaseAnalytics.Event.VIEW_ITEM, params);
                        application.getFirebaseAnalytics().setCurrentScreen(TvShowsSectionActivity.this, "new_episodes", null);

                        ComicfanApplication.addScreenView();
                        ComicfanApplication.showInterstitial();
                        break;
                    case 1:
                        tracker.setScreenName("featured_tvshows");
                        tracker.send(new HitBuilders.ScreenViewBuilder().build());

                        params.putString("page_type", "featured_tvshows");
                        params.putString("item_category", "tvshows");

                        application.getFirebaseAnalytics().logEvent(FirebaseAnalytics.Event.VIEW_ITEM_LIST, params);
                        application.getFirebaseAnalytics().setCurrentScreen(TvShowsSectionActivity.this, "featured_tvshows", null);

                        ComicfanApplication.addScreenView();
                        ComicfanApplication.showInterstitial();
                        break;
                    case 2:
                        tracker.setScreenName("popular_tvshows");
                        tracker.send(new HitBuilders.ScreenViewBuilder().build());

                        params.putString("page_type", "popular_tvshows");
                        params.putString("item_category", "tvshows");

                        application.getFirebaseAnalytics().logEvent(FirebaseAnalytics.Event.VIEW_ITEM_LIST, params);
                        application.getFirebaseAnalytics().setCurrentScreen(TvShowsSectionActivity.this, "popular_tvshows", null);

                        ComicfanApplication.addScreenView();
                        ComicfanApplication.showInterstitial();
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                super.onTabUnselected(tab);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                super.onTabReselected(tab);
            }
        });
    }

    /**
     * Maps the current pager position to a tag: 0 to "new_episodes", 1 to "featured", 2 to
     * "popular". Any other position returns null.
     */
    public String getCurrentFragment() {
        String fragmentTag = null;
        switch (viewPager.getCurrentItem()) {
            case 0:
                fragmentTag = "new_episodes";
                break;
            case 1:
                fragmentTag = "featured";
                break;
            case 2:
                fragmentTag = "popular";
                break;
        }

        return fragmentTag;
    }

    /**
     * Loads the section's bundled background drawable, sized to the full available screen width
     * and height, with the focus point set to 60% across and centered vertically.
     */
    private void setBackgroundImage(){
        SimpleDraweeView background = findViewById(R.id.background_image);
        ImageDimensions dimensions = new ImageDimensions();
        dimensions.setWidth((int) (ComicFanUtil.getAvailableWidthInPx(getApplicationContext()) * .60));
        dimensions.setHeight((int) (ComicFanUtil.getAvailableHeightInPx(getApplicationContext()) *.30));
        GenericDraweeHierarchy hierarchy = background.getHierarchy();
        hierarchy.setActualImageFocusPoint(new PointF(.60f, 0.5f));

        // These full-size values replace the earlier percentages before the load, so a 1080-pixel
        // available width is passed as 1080.
        dimensions.setHeight(ComicFanUtil.getAvailableHeightInPx(TvShowsSectionActivity.this));
        dimensions.setWidth(ComicFanUtil.getAvailableWidthInPx(TvShowsSectionActivity.this));
        ImageUtil.setUrlDrawable(background, R.drawable.tvshows_background, dimensions);
    }

    /**
     * Frees the background bitmap; onResume and onRestart load it again.
     */
    private void recycleImageBitmap(){
        SimpleDraweeView background = findViewById(R.id.background_image);
        ComicFanUtil.recycleBitmap(background);
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        recycleImageBitmap();
    }

    @Override
    public void onPause(){
        super.onPause();
        recycleImageBitmap();
    }

    @Override
    public void onStop(){
        super.onStop();
        recycleImageBitmap();
    }

    @Override
    public void onResume(){
        super.onResume();
        setBackgroundImage();
    }

    @Override
    public void onRestart(){
        super.onRestart();
        setBackgroundImage();
    }
}
