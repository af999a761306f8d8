/*
 * Shows a swipeable two-page screen of movie and TV-show listings, and logs analytics when the
 * screen opens and each time a tab is selected. onCreate inflates the layout and reports the
 * Movies screen to both the tracker and Firebase. It then counts a screen view, may show an
 * interstitial, and wires the ViewPager and TabLayout through setupViewPager. Selecting a tab asks
 * that page's WatchNowFragment to load its data and repeats the analytics for that tab.
 * setBackgroundImage works only while hasBackground is false, and a configuration change resets
 * that flag to false.
 */
package com.jalmelio.comicfan;

import android.content.res.Configuration;
import android.graphics.PointF;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.ViewTreeObserver;

import com.jalmelio.comicfan.adapter.WatchNowTabsPagerAdapter;
import com.jalmelio.comicfan.fragment.WatchNowFragment;
import com.jalmelio.comicfan.model.Image;
import com.jalmelio.comicfan.model.ImageDimensions;
import com.jalmelio.comicfan.service.ApiRequestService;
import com.jalmelio.comicfan.util.ImageUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Comic watch_now activity which will contain two tabs named as Movies and Tv Shows. We can navigate to both tabs
 * by swiping left or right.
 */
public class WatchNowActivity extends ComicfanBaseActivity {

    private static final String TAG = "WatchNowActivity";

    private boolean hasBackground;
    private Tracker tracker;
    private ComicfanApplication application;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Bundle params = new Bundle();
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_section);

        setTitle(getText(R.string.watch_now));
        setMenuItem(R.id.menu_watch_now);

        this.application = (ComicfanApplication) getApplication();
        // Get tracker.
        this.tracker = this.application.getTracker(0);

        // The pager opens on position 0, the Movies tab, so the first screen view is reported as
        // movies here. Every later switch is reported from the tab listener in setupViewPager.
        tracker.setScreenName("watch_now_movies");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        // Log the item list view.
        params.putString("page_type", "watch_now_movies");
        params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "movies");
        this.application.getFirebaseAnalytics().logEvent(FirebaseAnalytics.Event.VIEW_ITEM_LIST, params);

        this.application.getFirebaseAnalytics().setCurrentScreen(this, "watch_now_movies", null);

        ComicfanApplication.addScreenView();
        ComicfanApplication.showInterstitial();

        // Reports a running status through the base activity's result handler before the pager and
        // its fragments are created.
        onReceiveResult(ApiRequestService.STATUS_RUNNING);

        ViewPager viewPager = findViewById(R.id.view_pager);
        TabLayout tabLayout = findViewById(R.id.tab_layout);
        setupViewPager(viewPager, tabLayout);
    }

    /**
     * Does nothing when image is null or hasBackground is true. A view's width and height are 0
     * until it has been laid out, so the size is read in a one-shot global layout listener and
     * passed to ImageUtil as the target dimensions.
     */
    public void setBackgroundImage(Image image) {
        final ImageDimensions imageDimensions = new ImageDimensions();
        final SimpleDraweeView simpleDraweeView;
        simpleDraweeView = findViewById(R.id.background_image);

        if (!hasBackground && (image != null)) {
            final ViewTreeObserver observer = simpleDraweeView.getViewTreeObserver();
            // Adding a listener to an observer that is no longer alive throws
            // IllegalStateException, hence the check.
            if (observer.isAlive()) {
                observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        imageDimensions.setWidth(simpleDraweeView.getWidth());
                        imageDimensions.setHeight(simpleDraweeView.getHeight());

                        // If the first layout reports a zero width or height, no image is loaded.
                        // The listener is still removed below, so there is no retry for this call.
                        if ((imageDimensions.getWidth() > 0) && (imageDimensions.getHeight() > 0)) {
                            // The focus point is horizontally centred and 15% down from the top,
                            // so a cropped image keeps its upper part in view.
                            simpleDraweeView.getHierarchy().setActualImageFocusPoint(new PointF(0.5f, 0.15f));
                            ImageUtil.setUrlDrawable(simpleDraweeView, image, null, ImageUtil.IMAGE_TYPE_FULL, imageDimensions);
                        }

                        // Before API 16 the removal method existed only under the name
                        // removeGlobalOnLayoutListener.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                            simpleDraweeView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        } else {
                            simpleDraweeView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    }
                });
            }
        }
    }

    /**
     * The strings in tabs become the page titles. tabCount is an inherited field set to the number
     * of tabs, here 2. An offscreen limit of tabs.length - 1, here 1, keeps both pages alive, so
     * switching tabs does not destroy the other fragment.
     */
    private void setupViewPager(ViewPager viewPager, TabLayout tabLayout) {
        String[] tabs = {"Movies", "Tv Shows"};
        tabCount = tabs.length;
        WatchNowTabsPagerAdapter adapter = new WatchNowTabsPagerAdapter(getSupportFragmentManager(), tabs);
        viewPager.setAdapter(adapter);
        viewPager.setOffscreenPageLimit(tabs.length - 1);
        tabLayout.setupWithViewPager(viewPager);
        // ViewPagerOnTabSelectedListener already moves the pager through its super calls. This
        // subclass adds data loading and per-tab analytics on selection.
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager) {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                super.onTabSelected(tab);
                String tabTitle = String.valueOf(tab.getText());
                final Bundle params = new Bundle();
                viewPager.setCurrentItem(tab.getPosition());

                // The cast assumes every page of the adapter is a WatchNowFragment; any other
                // fragment type would throw ClassCastException here.
                WatchNowFragment fragment = (WatchNowFragment) viewPager.getAdapter().instantiateItem(viewPager, viewPager.getCurrentItem());
                if (fragment != null) {
                    fragment.loadData();
                }

                // Only positions 0 and 1 are reported. Each branch mirrors the onCreate sequence
                // with its own screen name and item category.
                switch (tab.getPosition()) {
                    case 1:
                        tracker.setScreenName("watch_now_tvshows");
                        tracker.send(new HitBuilders.ScreenViewBuilder().build());

                        // Log the item list view.
                        params.putString("page_type", "watch_now_tvshows");
                        params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "tvshows");
                        application.getFirebaseAnalytics().logEvent(FirebaseAnalytics.Event.VIEW_ITEM_LIST, params);

                        application.getFirebaseAnalytics().setCurrentScreen(WatchNowActivity.this,"watch_now_tvshows", null);

                        ComicfanApplication.addScreenView();
                        ComicfanApplication.showInterstitial();
                        break;
                    case 0:
                        tracker.setScreenName("watch_now_movies");
                        tracker.send(new HitBuilders.ScreenViewBuilder().build());

                        // Log the item list view.
                        params.putString("page_type", "watch_now_movies");
                        params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "movies");
                        application.getFirebaseAnalytics().logEvent(FirebaseAnalytics.Event.VIEW_ITEM_LIST, params);

                        application.getFirebaseAnalytics().setCurrentScreen(WatchNowActivity.this,"watch_now_movies", null);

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


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Resetting the flag lets the next setBackgroundImage call load the image again for the
        // new layout size.
        hasBackground = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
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
