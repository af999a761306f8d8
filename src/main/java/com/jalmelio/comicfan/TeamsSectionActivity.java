/*
 * Shows the teams section as two tabs, Featured and Popular, in a ViewPager backed by
 * TeamsTabsPagerAdapter. onCreate logs the featured screen to both analytics services, counts a
 * screen view, may show an interstitial, sets the background and reports STATUS_RUNNING before
 * building the tabs. Each tab selection moves the pager to that page, asks its fragment to load
 * data and logs the matching screen. The background comes from a bundled drawable, loaded on
 * resume and restart and recycled on pause, stop and destroy.
 */
package com.jalmelio.comicfan;

import android.graphics.PointF;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.jalmelio.comicfan.adapter.TeamsTabsPagerAdapter;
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

public class TeamsSectionActivity extends ComicfanBaseActivity {

    private static final String TAG = "TeamsSectionActivity";
    private ViewPager viewPager;
    private Tracker tracker;
    private ComicfanApplication application;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Bundle screenBundle = new Bundle();

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_section);

        setTitle(getText(R.string.teams));
        setMenuItem(R.id.menu_teams);

        application = (ComicfanApplication) getApplication();
        tracker = application.getTracker(0);
        tracker.setScreenName("featured_teams");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        screenBundle.putString("page_type", "featured_teams");
        screenBundle.putString("item_category", "teams");
        application.getFirebaseAnalytics().logEvent(FirebaseAnalytics.Event.VIEW_ITEM_LIST, screenBundle);
        application.getFirebaseAnalytics().setCurrentScreen(this, "featured_teams", null);
        ComicfanApplication.addScreenView();
        ComicfanApplication.showInterstitial();

        setBackgroundImage();

        // Reports a running state to the base class before any tab content is loaded.
        onReceiveResult(ApiRequestService.STATUS_RUNNING);

        viewPager = findViewById(R.id.view_pager);
        TabLayout tabLayout = findViewById(R.id.tab_layout);
        setupViewPager(tabLayout);
    }

    private void setupViewPager(TabLayout tabLayout) {
        String[] titles = new String[] { "Featured", "Popular" };
        // tabCount belongs to the base class and becomes 2 here.
        tabCount = titles.length;

        TeamsTabsPagerAdapter adapter = new TeamsTabsPagerAdapter(getSupportFragmentManager(), titles);

        viewPager.setAdapter(adapter);
        // With two titles the limit is 1, so the page next to the visible one is kept alive.
        viewPager.setOffscreenPageLimit(titles.length - 1);
        tabLayout.setupWithViewPager(viewPager);

        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager) {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                super.onTabSelected(tab);

                Fragment current;
                Bundle screenBundle = new Bundle();

                viewPager.setCurrentItem(tab.getPosition());
                // The fragment for the current position is fetched through the adapter; the casts
                // below require page 0 to be a FeaturedFragment and page 1 a MostPopularFragment.
                current = (Fragment) viewPager.getAdapter().instantiateItem(viewPager, viewPager.getCurrentItem());

                if (current != null && viewPager.getCurrentItem() == 0) {
                    ((FeaturedFragment)current).loadData();
                } else if (current != null && viewPager.getCurrentItem() == 1) {
                    ((MostPopularFragment)current).loadData();
                }

                // Each case repeats the onCreate logging with screen name and page_type
                // featured_teams or popular_teams; every tab switch counts as a screen view and
                // may show an interstitial.
                switch (tab.getPosition()) {
                    case 0 :
                        tracker.setScreenName("featured_teams");
                        tracker.send(new HitBuilders.ScreenViewBuilder().build());
                        screenBundle.putString("page_type", "featured_teams");
                        screenBundle.putString("item_category", "teams");
                        application.getFirebaseAnalytics().logEvent(FirebaseAnalytics.Event.VIEW_ITEM_LIST, screenBundle);
                        application.getFirebaseAnalytics().setCurrentScreen(TeamsSectionActivity.this, "featured_teams", null);
                        ComicfanApplication.addScreenView();
                        ComicfanApplication.showInterstitial();
                        break;
                    case 1 :
                        tracker.setScreenName("popular_teams");
                        tracker.send(new HitBuilders.ScreenViewBuilder().build());
                        screenBundle.putString("page_type", "popular_teams");
                        screenBundle.putString("item_category", "teams");
                        application.getFirebaseAnalytics().logEvent(FirebaseAnalytics.Event.VIEW_ITEM_LIST, screenBundle);
                        application.getFirebaseAnalytics().setCurrentScreen(TeamsSectionActivity.this, "popular_teams", null);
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
     * Maps page 0 to "featured" and page 1 to "popular"; any other position returns null.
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

    private void setBackgroundImage() {
        SimpleDraweeView background = findViewById(R.id.background_image);
        ImageDimensions imageDimensions = new ImageDimensions();

        // These 60% and 30% values are replaced below by the full available size before the image
        // is set, so on a screen 1080 pixels wide the width of 648 becomes 1080.
        int width = (int) (ComicFanUtil.getAvailableWidthInPx(getApplicationContext()) * .60);
        int height = (int) (ComicFanUtil.getAvailableHeightInPx(getApplicationContext()) * .30);

        imageDimensions.setWidth(width);
        imageDimensions.setHeight(height);

        GenericDraweeHierarchy hierarchy = background.getHierarchy();
        // The focus point at (0.6, 0.5) keeps the area just right of centre in view when the image
        // is cropped.
        hierarchy.setActualImageFocusPoint(new PointF(0.6f, 0.5f));

        int screenHeight = ComicFanUtil.getAvailableHeightInPx(this);
        int screenWidth = ComicFanUtil.getAvailableWidthInPx(this);
        imageDimensions.setHeight(screenHeight);
        imageDimensions.setWidth(screenWidth);
        // The image comes from a local drawable, sized to the available screen.
        ImageUtil.setUrlDrawable(background, R.drawable.teams_background, imageDimensions);
    }

    /**
     * Paired with setBackgroundImage, which loads the drawable again on resume and restart.
     */
    private void recycleImageBitmap() {
        final SimpleDraweeView background = findViewById(R.id.background_image);
        ComicFanUtil.recycleBitmap(background);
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
        // Reloads the background that onPause recycled.
        setBackgroundImage();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        setBackgroundImage();
    }
}
