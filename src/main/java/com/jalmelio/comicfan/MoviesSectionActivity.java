/*
 * Shows the movies section as four tabs in a ViewPager: in theaters, coming soon, featured and
 * popular. Choosing a tab casts the page's fragment to its class by position and calls its
 * loadData. Each tab view is logged to the Google Analytics tracker and to Firebase Analytics,
 * then counted through ComicfanApplication.addScreenView before showInterstitial is called. The
 * background image is loaded in onCreate, onResume and onRestart and recycled in onPause, onStop
 * and onDestroy, so it is rebuilt each time the screen comes back.
 */
package com.jalmelio.comicfan;

import android.graphics.PointF;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.jalmelio.comicfan.adapter.MoviesTabsPagerAdapter;
import com.jalmelio.comicfan.fragment.FeaturedFragment;
import com.jalmelio.comicfan.fragment.FutureReleasesFragment;
import com.jalmelio.comicfan.fragment.InTheatersFragment;
import com.jalmelio.comicfan.fragment.MostPopularFragment;
import com.jalmelio.comicfan.model.ImageDimensions;
import com.jalmelio.comicfan.service.ApiRequestService;
import com.jalmelio.comicfan.util.ComicFanUtil;
import com.jalmelio.comicfan.util.ImageUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Movies section activity
 */
public class MoviesSectionActivity extends ComicfanBaseActivity {

    /**
     * Constant representing the tag of this class
     */
    private static final String TAG = "MoviesSectionActivity";
    private ViewPager viewPager;
    private Tracker tracker;
    private ComicfanApplication application;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Holds the Firebase parameters for the first screen view; tab 0 is the page shown on
        // open, so these values match case 0 of the tab listener.
        Bundle bundle = new Bundle();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_section);
        setTitle(getText(R.string.movies));
        setMenuItem(R.id.menu_movies);
        application = ((ComicfanApplication) getApplication());
        // Tracker 0 is kept in a field because the tab listener reuses it for every later screen
        // view.
        tracker = application.getTracker(0);
        // Set screen name.
        tracker.setScreenName("in_theaters");
        // Send a screen view.
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        // Index 0 logs VIEW_ITEM, while tabs 1 to 3 log VIEW_ITEM_LIST in onTabSelected.
        bundle.putString("page_type", "in_theaters");
        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "movies");

        application.getFirebaseAnalytics().logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);
        application.getFirebaseAnalytics().setCurrentScreen(this, "in_theaters", null);

        ComicfanApplication.addScreenView();
        ComicfanApplication.showInterstitial();

        setBackgroundImage();

        // Passes the running status to the single-argument onReceiveResult, which NewsActivity
        // also uses for the started status, before any page data arrives.
        onReceiveResult(ApiRequestService.STATUS_RUNNING);
        // viewPager must be assigned before setupViewPager, which dereferences it right away.
        viewPager = findViewById(R.id.view_pager);
        setupViewPager(findViewById(R.id.tab_layout));
    }

    /**
     * Sets the view of the view pager
     *
     * @param tabLayout
     */
    private void setupViewPager(TabLayout tabLayout) {
        // Title order sets page positions, and those positions must match the casts in
        // onTabSelected and the keys in getCurrentFragment: 0 in theaters, 1 future releases, 2
        // featured, 3 popular.
        String[] tabTitles = {"Playing Now", "Coming Soon", "Featured", "Popular"};
        tabCount = tabTitles.length;
        MoviesTabsPagerAdapter viewPagerAdapter = new MoviesTabsPagerAdapter(getSupportFragmentManager(), tabTitles);
        viewPager.setAdapter(viewPagerAdapter);
        // A limit of length minus one (3 for four tabs) keeps every other page alive beside the
        // current one, so switching tabs does not destroy any page.
        viewPager.setOffscreenPageLimit(tabTitles.length - 1);

        tabLayout.setupWithViewPager(viewPager);

        // The ViewPagerOnTabSelectedListener base class keeps pager and tabs in step; the
        // overrides add data loading and analytics on top of its super calls.
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager) {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                super.onTabSelected(tab);
                Bundle bundle = new Bundle();
                // Sets the current item so that getCurrentItem equals the tab position used by the
                // checks below.
                viewPager.setCurrentItem(tab.getPosition());
                // instantiateItem fetches the fragment for the current position through the
                // adapter.
                Fragment listFragment = (Fragment) viewPager.getAdapter().instantiateItem(viewPager, viewPager.getCurrentItem());

                // Each cast depends on the position-to-class order; if the adapter placed another
                // fragment class at a position, the cast would throw ClassCastException.
                if (listFragment != null && viewPager.getCurrentItem() == 0) {
                    ((InTheatersFragment) listFragment).loadData();
                } else if (listFragment != null && viewPager.getCurrentItem() == 1) {
                    ((FutureReleasesFragment) listFragment).loadData();
                } else if (listFragment != null && viewPager.getCurrentItem() == 2) {
                    ((FeaturedFragment) listFragment).loadData();
                } else if (listFragment != null && viewPager.getCurrentItem() == 3) {
                    ((MostPopularFragment) listFragment).loadData();
                }

                // Every case sets the tracker screen name, sends a screen view, logs the Firebase
                // event with the same page_type, and counts the view. Position 0 uses VIEW_ITEM
                // and the rest use VIEW_ITEM_LIST.
                switch (tab.getPosition()) {
                    case 0:
                        tracker.setScreenName("in_theaters");
                        tracker.send(new HitBuilders.ScreenViewBuilder().build());
                        bundle.putString("page_type", "in_theaters");
                        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "movies");

                        application.getFirebaseAnalytics().logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);
                        application.getFirebaseAnalytics().setCurrentScreen(MoviesSectionActivity.this, "in_theaters", null);

                        ComicfanApplication.addScreenView();
                        ComicfanApplication.showInterstitial();
                        break;
                    case 1:
                        tracker.setScreenName("future_releases");
                        tracker.send(new HitBuilders.ScreenViewBuilder().build());
                        bundle.putString("page_type", "future_releases");
                        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "movies");

                        application.getFirebaseAnalytics().logEvent(FirebaseAnalytics.Event.VIEW_ITEM_LIST, bundle);
                        application.getFirebaseAnalytics().setCurrentScreen(MoviesSectionActivity.this, "future_releases", null);

                        ComicfanApplication.addScreenView();
                        ComicfanApplication.showInterstitial();
                        break;
                    case 2:
                        tracker.setScreenName("featured_movies");
                        tracker.send(new HitBuilders.ScreenViewBuilder().build());
                        bundle.putString("page_type", "featured_movies");
                        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "movies");

                        application.getFirebaseAnalytics().logEvent(FirebaseAnalytics.Event.VIEW_ITEM_LIST, bundle);
                        application.getFirebaseAnalytics().setCurrentScreen(MoviesSectionActivity.this, "featured_movies", null);

                        ComicfanApplication.addScreenView();
                        ComicfanApplication.showInterstitial();
                        break;
                    case 3:
                        tracker.setScreenName("popular_movies");
                        tracker.send(new HitBuilders.ScreenViewBuilder().build());
                        bundle.putString("page_type", "popular_movies");
                        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "movies");

                        application.getFirebaseAnalytics().logEvent(FirebaseAnalytics.Event.VIEW_ITEM_LIST, bundle);
                        application.getFirebaseAnalytics().setCurrentScreen(MoviesSectionActivity.this, "popular_movies", null);

                        ComicfanApplication.addScreenView();
                        ComicfanApplication.showInterstitial();
                        break;
                    // A position outside 0 to 3 logs nothing.
                    default:
                }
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

    /**
     * Returns a key for the visible page, or null for any position outside 0 to 3. The keys
     * "featured" and "popular" differ from the screen names "featured_movies" and "popular_movies"
     * used in analytics.
     */
    public String getCurrentFragment() {
        String fragment = null;
        switch (viewPager.getCurrentItem()) {
            case 0:
                fragment = "in_theaters";
                break;
            case 1:
                fragment = "future_releases";
                break;
            case 2:
                fragment = "featured";
                break;
            case 3:
                fragment = "popular";
                break;
        }
        return fragment;
    }

    private void setBackgroundImage() {
        SimpleDraweeView backgroundImage = findViewById(R.id.background_image);
        ImageDimensions imageDimensions = new ImageDimensions();
        // Width and height are first set to 60% and 30% of the available size, but lines below
        // replace both, so setUrlDrawable gets the full available width and height.
        imageDimensions.setWidth((int) (ComicFanUtil.getAvailableWidthInPx(getApplicationContext()) * 0.6));
        imageDimensions.setHeight((int) (ComicFanUtil.getAvailableHeightInPx(getApplicationContext()) * 0.3));
        // A focus point of (0.6, 0.5) centers any crop 60% across the image and halfway down.
        backgroundImage.getHierarchy().setActualImageFocusPoint(new PointF(0.6f, 0.5f));
        imageDimensions.setHeight(ComicFanUtil.getAvailableHeightInPx(this));
        imageDimensions.setWidth(ComicFanUtil.getAvailableWidthInPx(this));
        ImageUtil.setUrlDrawable(backgroundImage, R.drawable.movies_background, imageDimensions);
    }

    /**
     * Recycles the bitmap behind the background view; onResume and onRestart call
     * setBackgroundImage again to restore it.
     */
    private void recycleImageBitmap() {
        SimpleDraweeView backgroundImage = findViewById(R.id.background_image);
        ComicFanUtil.recycleBitmap(backgroundImage);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Recycling follows super.onDestroy, so the view is released only after the base class has
        // finished tearing down.
        recycleImageBitmap();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Recycling on pause means the image is freed whenever the activity leaves the foreground,
        // not only when it is destroyed.
        recycleImageBitmap();
    }

    @Override
    public void onStop() {
        super.onStop();
        recycleImageBitmap();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the image recycled by onPause or onStop.
        setBackgroundImage();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // onRestart follows onStop, which recycled the image, so the background is set again here
        // before onResume repeats the same call.
        setBackgroundImage();
    }
}
