/*
 * Shows a buy-now screen with Comics and Games tabs, reports analytics per tab, and can place a
 * background image behind them. onCreate logs the first view as buy_now_comics, passes a running
 * status to onReceiveResult and builds the pager. Each tab selection asks the adapter for that
 * tab's BuyNowFragment, tells it to load data and logs the matching screen. The public
 * setBackgroundImage loads an image once the background view has a size; the hasBackground flag
 * limits this to one load and is cleared on configuration change, pause, stop and destroy, the
 * last three also recycling the bitmap.
 */
package com.jalmelio.comicfan;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.graphics.PointF;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.ViewTreeObserver;

import com.jalmelio.comicfan.adapter.BuyNowTabsPagerAdapter;
import com.jalmelio.comicfan.fragment.BuyNowFragment;
import com.jalmelio.comicfan.model.Image;
import com.jalmelio.comicfan.model.ImageDimensions;
import com.jalmelio.comicfan.service.ApiRequestService;
import com.jalmelio.comicfan.util.ComicFanUtil;
import com.jalmelio.comicfan.util.ImageUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;

public class BuyNowActivity extends ComicfanBaseActivity {
    private static final String TAG = "BuyNowActivity";
    private Tracker tracker;
    private ComicfanApplication application;
    /**
     * True once the layout listener in setBackgroundImage has run; it blocks further loads until a
     * lifecycle or configuration callback clears it.
     */
    private boolean hasBackground;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Bundle firebaseParameters = new Bundle();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_section);

        setTitle(getText(R.string.buy_now));
        setMenuItem(R.id.menu_buy_now);
        application = (ComicfanApplication) getApplication();
        tracker = application.getTracker(0);
        tracker.setScreenName("buy_now_comics");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        // Comics is tab 0, so the first screen is reported as buy_now_comics, the same values as
        // case 0 below.
        firebaseParameters.putString("page_type", "buy_now_comics");
        firebaseParameters.putString("item_category", "comics");
        application.getFirebaseAnalytics().logEvent(FirebaseAnalytics.Event.VIEW_ITEM_LIST, firebaseParameters);
        application.getFirebaseAnalytics().setCurrentScreen(this, "buy_now_comics", null /* class override */);
        ComicfanApplication.addScreenView();
        ComicfanApplication.showInterstitial();
        // Called with STATUS_RUNNING before the pager and its pages are set up.
        onReceiveResult(ApiRequestService.STATUS_RUNNING);
        ViewPager viewPager = findViewById(R.id.view_pager);
        TabLayout tabLayout = findViewById(R.id.tab_layout);
        setupViewPager(viewPager, tabLayout);
    }

    /**
     * Does nothing if a background is already set or image is null; otherwise it waits for layout,
     * since the view has no width or height before then.
     */
    public void setBackgroundImage(final Image image) {
        final ImageDimensions imageDimensions = new ImageDimensions();
        final SimpleDraweeView backgroundImageView = findViewById(R.id.background_image);
        if (!hasBackground && image != null) {
            ViewTreeObserver viewTreeObserver = backgroundImageView.getViewTreeObserver();
            if (viewTreeObserver.isAlive()) {
                // A global layout listener fires on every layout pass until removed, so the
                // removal at the end keeps this to a single run.
                viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @SuppressLint("NewApi")
                    @Override
                    public void onGlobalLayout() {
                        imageDimensions.setWidth(backgroundImageView.getWidth());
                        imageDimensions.setHeight(backgroundImageView.getHeight());
                        // A zero width or height skips loading but still sets hasBackground below,
                        // so a later call does nothing until the flag is cleared.
                        if (imageDimensions.getWidth() > 0 && imageDimensions.getHeight() > 0) {
                            // Fresco focus point as fractions of the view: centred across and 15%
                            // down, so cropping keeps the upper part of the image.
                            backgroundImageView.getHierarchy().setActualImageFocusPoint(new PointF(0.5f, 0.15f));
                            ImageUtil.setUrlDrawable(backgroundImageView, image, null, ImageUtil.IMAGE_TYPE_FULL, imageDimensions);
                        }
                        hasBackground = true;

                        // removeOnGlobalLayoutListener exists only from API 16, Jelly Bean, hence
                        // the older method for lower versions and the NewApi suppression.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                            backgroundImageView.getViewTreeObserver()
                                    .removeGlobalOnLayoutListener(this);
                        } else {
                            backgroundImageView.getViewTreeObserver()
                                    .removeOnGlobalLayoutListener(this);
                        }
                    }
                });
            }
        }
    }

    private void setupViewPager(final ViewPager viewPager, TabLayout tabLayout){
        String[] tabTitles = new String[] {"Comics", "Games"};
        // Stores 2 in tabCount before the adapter is built.
        tabCount = tabTitles.length;
        BuyNowTabsPagerAdapter buyNowTabsPagerAdapter = new BuyNowTabsPagerAdapter(getSupportFragmentManager(),
                tabTitles);
        viewPager.setAdapter(buyNowTabsPagerAdapter);
        // 2 minus 1 gives 1, so both pages stay alive.
        viewPager.setOffscreenPageLimit(tabTitles.length-1);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager) {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                super.onTabSelected(tab);
                String tabTitle = String.valueOf(tab.getText());
                Bundle firebaseParams = new Bundle();
                viewPager.setCurrentItem(tab.getPosition());
                // Asks the adapter for the fragment at the selected position; the cast requires
                // every page of this adapter to be a BuyNowFragment.
                BuyNowFragment fragment = (BuyNowFragment)viewPager.getAdapter()
                        .instantiateItem(viewPager, viewPager.getCurrentItem());
                if (fragment != null) {
                    // Runs on each selection, including a return to a tab that already loaded.
                    fragment.loadData();
                }
                // Position 0 is Comics and 1 is Games, as in tabTitles; any other position reports
                // nothing.
                switch(tab.getPosition()) {
                    case 0:
                        tracker.setScreenName("buy_now_comics");
                        tracker.send(new HitBuilders.ScreenViewBuilder().build());
                        firebaseParams.putString("page_type", "buy_now_comics");
                        firebaseParams.putString("item_category", "comics");
                        application.getFirebaseAnalytics().logEvent(FirebaseAnalytics.Event.VIEW_ITEM_LIST, firebaseParams);
                        application.getFirebaseAnalytics().setCurrentScreen(BuyNowActivity.this, "buy_now_comics", null);
                        ComicfanApplication.addScreenView();
                        ComicfanApplication.showInterstitial();
                        break;
                    case 1:
                        tracker.setScreenName("buy_now_games");
                        tracker.send(new HitBuilders.ScreenViewBuilder().build());
                        firebaseParams.putString("page_type", "buy_now_games");
                        firebaseParams.putString("item_category", "games");
                        application.getFirebaseAnalytics().logEvent(FirebaseAnalytics.Event.VIEW_ITEM_LIST, firebaseParams);
                        application.getFirebaseAnalytics().setCurrentScreen(BuyNowActivity.this, "buy_now_games", null);
                        ComicfanApplication.addScreenView();
                        ComicfanApplication.showInterstitial();
                        break;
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

    @Override
    public void onConfigurationChanged(Configuration config){

        super.onConfigurationChanged(config);
        // Clearing the flag lets the next setBackgroundImage call load again for the new layout
        // size.
        hasBackground = false;
    }

    /**
     * Passes the background view to ComicFanUtil.recycleBitmap; called from onPause, onStop and
     * onDestroy.
     */
    private void recycleImageBitmap() {
        SimpleDraweeView backgroundImageView = findViewById(R.id.background_image);
        ComicFanUtil.recycleBitmap(backgroundImageView);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Recycling comes after super, and the flag is reset so the background can be set again.
        recycleImageBitmap();
        hasBackground = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing the flag here lets a resumed screen accept a new background image.
        recycleImageBitmap();
        hasBackground = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        recycleImageBitmap();
        hasBackground = false;
    }
}
