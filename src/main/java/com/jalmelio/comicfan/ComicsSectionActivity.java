/*
 * Runs the comics section screen: a three-page pager with tabs, a full-screen background image,
 * and analytics and interstitial bookkeeping for each page shown. onCreate sets the layout through
 * the base class, which wires the toolbar and drawer. It then logs the first page, opens the
 * progress dialog and builds the pager, whose tab listener logs every later selection and asks the
 * Featured and Popular pages to load their data. Each logged view goes to the tracker with id 0
 * and to Firebase, and bumps the shared screen-view count that decides when the interstitial
 * appears. The background bitmap is released on pause, stop and destroy, and loaded again on
 * resume and restart.
 */
package com.jalmelio.comicfan;

import android.graphics.PointF;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.jalmelio.comicfan.adapter.ComicsTabsPagerAdapter;
import com.jalmelio.comicfan.fragment.FeaturedFragment;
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
 * Section screen with three tabs: New Releases, Featured and Popular. The new releases deep link
 * opens it on the New Releases tab.
 */
public class ComicsSectionActivity extends ComicfanBaseActivity {
    @SuppressWarnings("unused")
    private static final String TAG = "ComicsSectionActivity";
    /**
     * Assigned in onCreate before setupViewPager; the tab listener and getCurrentFragment both
     * read it.
     */
    private ViewPager viewPager;
    private Tracker tracker;
    private ComicfanApplication application;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Filled after super.onCreate with the first page's values and sent to Firebase as the
        // VIEW_ITEM parameters.
        Bundle params = new Bundle();

        super.onCreate(savedInstanceState);
        // The base class override also finds the toolbar, drawer and nav view here, so setMenuItem
        // can only check the drawer item after this call.
        setContentView(R.layout.activity_section);
        setTitle(getText(R.string.comics));
        setMenuItem(R.id.menu_comics);

        application = (ComicfanApplication) getApplication();
        // getTracker makes the tracker for id 0 on first use and returns that same tracker
        // afterwards.
        tracker = application.getTracker(0);

        // The first tab's view is logged here. The tab listener only logs later selections.
        tracker.setScreenName("new_releases");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        params.putString("page_type", "new_releases");
        params.putString("item_category", "comics");

        application.getFirebaseAnalytics().logEvent(FirebaseAnalytics.Event.VIEW_ITEM, params);
        application.getFirebaseAnalytics().setCurrentScreen(this, "new_releases", null);

        // Counts this page as one view. showInterstitial shows the ad only when the count has
        // reached five and an ad is loaded; for example, a count of 4 becomes 5 here, the ad
        // shows, the count resets to 0 and the next ad starts loading.
        ComicfanApplication.addScreenView();
        ComicfanApplication.showInterstitial();

        setBackgroundImage();
        // Status 0 posts a show message to the base class handler, so the dialog opens on the main
        // thread and stays up until a finished or error status dismisses it.
        onReceiveResult(ApiRequestService.STATUS_RUNNING);

        // Must be assigned before setupViewPager, which uses it.
        viewPager = findViewById(R.id.view_pager);
        setupViewPager(findViewById(R.id.tab_layout));

        // The extra defaults to false, so a plain launch leaves the pager where it is; the deep
        // link selects page 0.
        if (getIntent().getBooleanExtra("new_releases_deep_link", false)) {
            viewPager.setCurrentItem(0);
        }
    }

    private void setupViewPager(TabLayout tabLayout) {
        // The title order fixes the page positions that the casts below and getCurrentFragment
        // rely on, and ComicsTabsPagerAdapter builds its fragments in the same order.
        final String[] pageTitle = new String[]{"New Releases", "Featured", "Popular"};
        // One per page; the base class exposes it through getTabCount.
        tabCount = pageTitle.length;
        ComicsTabsPagerAdapter adapter = new ComicsTabsPagerAdapter(getSupportFragmentManager(), pageTitle);
        viewPager.setAdapter(adapter);
        // With 3 titles the limit is 2, so all pages stay alive.
        viewPager.setOffscreenPageLimit(pageTitle.length - 1);
        tabLayout.setupWithViewPager(viewPager);
        // Extending ViewPagerOnTabSelectedListener and calling super keeps the pager and tabs in
        // step; this subclass adds data loading and logging.
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager) {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                super.onTabSelected(tab);
                Bundle params = new Bundle();

                viewPager.setCurrentItem(tab.getPosition());
                // instantiateItem returns the fragment the adapter holds for the current position.
                // Page 0 is never asked to load here.
                Fragment fragment = (Fragment) viewPager.getAdapter().instantiateItem(viewPager, viewPager.getCurrentItem());

                // Assumes position 1 holds a FeaturedFragment and position 2 a
                // MostPopularFragment.
                if (fragment != null && viewPager.getCurrentItem() == 1)
                    ((FeaturedFragment) fragment).loadData();
                else if (fragment != null && viewPager.getCurrentItem() == 2)
                    ((MostPopularFragment) fragment).loadData();

                // Page 0 logs VIEW_ITEM while pages 1 and 2 log VIEW_ITEM_LIST. Every branch also
                // counts a screen view, so switching tabs can bring up the interstitial.
                switch (tab.getPosition()) {
                    case 0:
                        tracker.setScreenName("new_releases");
                        tracker.send(new HitBuilders.ScreenViewBuilder().build());

                        params.putString("page_type", "new_releases");
                        params.putString("item_category", "comics");

                        application.getFirebaseAnalytics().logEvent(FirebaseAnalytics.Event.VIEW_ITEM, params);
                        application.getFirebaseAnalytics().setCurrentScreen(ComicsSectionActivity.this, "new_releases", null);

                        ComicfanApplication.addScreenView();
                        ComicfanApplication.showInterstitial();
                        break;
                    case 1:
                        tracker.setScreenName("featured_comics");
                        tracker.send(new HitBuilders.ScreenViewBuilder().build());

                        params.putString("page_type", "featured_comics");
                        params.putString("item_category", "comics");

                        application.getFirebaseAnalytics().logEvent(FirebaseAnalytics.Event.VIEW_ITEM_LIST, params);
                        application.getFirebaseAnalytics().setCurrentScreen(ComicsSectionActivity.this, "featured_comics", null);

                        ComicfanApplication.addScreenView();
                        ComicfanApplication.showInterstitial();
                        break;
                    case 2:
                        tracker.setScreenName("popular_comics");
                        tracker.send(new HitBuilders.ScreenViewBuilder().build());

                        params.putString("page_type", "popular_comics");
                        params.putString("item_category", "comics");

                        application.getFirebaseAnalytics().logEvent(FirebaseAnalytics.Event.VIEW_ITEM_LIST, params);
                        application.getFirebaseAnalytics().setCurrentScreen(ComicsSectionActivity.this, "popular_comics", null);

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
     * Returns a tag for the current page, or null for any position outside 0..2.
     */
    public String getCurrentFragment() {
        // These tags differ from the analytics screen names; position 1 gives "featured" here but
        // "featured_comics" in the tab listener.
        String fragmentTag = null;
        switch (viewPager.getCurrentItem()) {
            case 0:
                fragmentTag = "new_releases";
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

    private void setBackgroundImage() {
        SimpleDraweeView background = findViewById(R.id.background_image);
        ImageDimensions dimensions = new ImageDimensions();
        // Focus sits 60% across and centered vertically.
        background.getHierarchy().setActualImageFocusPoint(new PointF(.60f, 0.5f));
        // The image is loaded at the full available screen size.
        dimensions.setHeight(ComicFanUtil.getAvailableHeightInPx(this));
        dimensions.setWidth(ComicFanUtil.getAvailableWidthInPx(this));
        // The size requested is the area ComicFanUtil reports as available, in pixels; this runs
        // from onCreate, onResume and onRestart.
        ImageUtil.setUrlDrawable(background, R.drawable.comics_background, dimensions);
    }

    /**
     * Released on pause, stop and destroy. onResume and onRestart load it again.
     */
    private void recycleImageBitmap() {
        SimpleDraweeView background = findViewById(R.id.background_image);
        ComicFanUtil.recycleBitmap(background);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs after the base onDestroy has dismissed any open progress dialog and disposed the
        // billing helper.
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
