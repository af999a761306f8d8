/*
 * Hosts the games section as two tabs, Featured and Popular, in a ViewPager backed by
 * GamesTabsPagerAdapter. onCreate logs the featured screen view, sets a bundled background image,
 * signals STATUS_RUNNING and wires the tabs. After that, each tab selection asks the visible
 * fragment to load its data and logs a screen view for that tab. getCurrentFragment turns the
 * pager position into a short label. The background is released in onPause, onStop and onDestroy,
 * and set again in onResume and onRestart.
 */
package com.jalmelio.comicfan;

import android.graphics.PointF;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.jalmelio.comicfan.adapter.GamesTabsPagerAdapter;
import com.jalmelio.comicfan.fragment.FeaturedFragment;
import com.jalmelio.comicfan.fragment.MostPopularFragment;
import com.jalmelio.comicfan.model.ImageDimensions;
import com.jalmelio.comicfan.service.ApiRequestService;
import com.jalmelio.comicfan.util.ComicFanUtil;
import com.jalmelio.comicfan.util.ImageUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class GamesSectionActivity extends ComicfanBaseActivity {
    private static final String TAG = "GamesSectionActivity";
    private Tracker tracker;
    private ComicfanApplication application;
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Its values are logged on the first open as the featured tab's view_item_list event,
        // matching what selecting tab 0 logs later.
        Bundle bundle = new Bundle();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_section);
        setTitle(getText(R.string.games));
        setMenuItem(R.id.menu_games);

        application = (ComicfanApplication)getApplication();
        tracker = application.getTracker(0);
        tracker.setScreenName("featured_games");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        bundle.putString("page_type", "featured_games");
        bundle.putString("item_category", "games");
        application.getFirebaseAnalytics().logEvent("view_item_list", bundle);
        application.getFirebaseAnalytics().setCurrentScreen(this, "featured_games", null /* class override */);

        ComicfanApplication.addScreenView();
        ComicfanApplication.showInterstitial();
        setBackgroundImage();
        onReceiveResult(ApiRequestService.STATUS_RUNNING);

        // Must be assigned before setupViewPager, which dereferences viewPager.
        viewPager = findViewById(R.id.view_pager);
        setupViewPager(findViewById(R.id.tab_layout));

    }

    /**
     * The titles array fixes both the page count and, through tabCount, the base class's tab
     * count.
     */
    private void setupViewPager(TabLayout tabLayout) {
        final String[] tabTitle = {"Featured", "Popular"};
        tabCount = tabTitle.length;
        GamesTabsPagerAdapter adapter = new GamesTabsPagerAdapter(getSupportFragmentManager(), tabTitle);
        viewPager.setAdapter(adapter); 
        // A limit of 2 - 1 = 1 keeps both pages attached, so switching tabs does not destroy
        // either fragment.
        viewPager.setOffscreenPageLimit(tabTitle.length - 1);
        tabLayout.setupWithViewPager(viewPager);
        // super.onTabSelected already moves the pager. The explicit setCurrentItem then only sets
        // the same page again before the fragment is looked up.
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager) {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                super.onTabSelected(tab);

                Bundle bundle = new Bundle();

                viewPager.setCurrentItem(tab.getPosition());

                // instantiateItem is asked for the fragment at the current position. The casts
                // require position 0 to hold a FeaturedFragment and position 1 a
                // MostPopularFragment.
                Fragment activeFragment = (Fragment)viewPager.getAdapter().instantiateItem(viewPager, viewPager.getCurrentItem());

                if (activeFragment != null && viewPager.getCurrentItem() == 0) {
                    ((FeaturedFragment)activeFragment).loadData();
                }else if(activeFragment != null && viewPager.getCurrentItem() == 1) {
                    ((MostPopularFragment)activeFragment).loadData();
                }
                // Each selection, but not a reselection, counts as a screen view. It logs
                // view_item_list with that tab's page_type and may show an interstitial.
                switch (tab.getPosition()) {
                    case 0:
                        tracker.setScreenName("featured_games");
                        tracker.send(new HitBuilders.ScreenViewBuilder().build());
                        bundle.putString("page_type", "featured_games");
                        bundle.putString("item_category", "games");
                        application.getFirebaseAnalytics().logEvent("view_item_list", bundle);
                        application.getFirebaseAnalytics().setCurrentScreen(GamesSectionActivity.this, "featured_games", null /* class override */);
                        ComicfanApplication.addScreenView();
                        ComicfanApplication.showInterstitial();
                        break;
                    case 1:
                        tracker.setScreenName("popular_games");
                        tracker.send(new HitBuilders.ScreenViewBuilder().build());
                        bundle.putString("page_type", "popular_games");
                        bundle.putString("item_category", "games");
                        application.getFirebaseAnalytics().logEvent("view_item_list", bundle);
                        application.getFirebaseAnalytics().setCurrentScreen(GamesSectionActivity.this, "popular_games", null /* class override */);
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

    /**
     * Returns "featured" for page 0, "popular" for page 1, and null for any other position.
     */
    public String getCurrentFragment() {
        String fragment = null;
        switch (viewPager.getCurrentItem()) {
            case 0:
                fragment = "featured";
                break;
            case 1:
                fragment = "popular";
                break;
        }
        return fragment;
    }

    /**
     * Loads the bundled games2 drawable at the full available screen width and height. The focus
     * point (0.6, 0.5) shifts the crop slightly right of center.
     */
    private void setBackgroundImage() {
        SimpleDraweeView backgroundImg = findViewById(R.id.background_image);
        ImageDimensions dim = new ImageDimensions();
        dim.setWidth((int)(ComicFanUtil.getAvailableWidthInPx(getApplicationContext()) * 0.60));
        dim.setHeight((int)(ComicFanUtil.getAvailableHeightInPx(getApplicationContext()) * 0.30));
        PointF focusPoint = new PointF(0.60f, 0.5f);
        backgroundImg.getHierarchy().setActualImageFocusPoint(focusPoint);
        dim.setHeight(ComicFanUtil.getAvailableHeightInPx(this));
        dim.setWidth(ComicFanUtil.getAvailableWidthInPx(this));
        ImageUtil.setUrlDrawable(backgroundImg, R.drawable.games2, dim);
    }

    /**
     * Called from onPause, onStop and onDestroy; onResume and onRestart set the image again.
     */
    private void recycleImageBitmap() {
        SimpleDraweeView backgroundImg = findViewById(R.id.background_image);
        ComicFanUtil.recycleBitmap(backgroundImg);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        recycleImageBitmap();
    }

    @Override
    public void onPause() {
        super.onPause();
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
        setBackgroundImage();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        setBackgroundImage();
    }
}
