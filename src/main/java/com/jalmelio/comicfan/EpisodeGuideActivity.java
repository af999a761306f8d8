/*
 * Shows a tabbed episode guide for a show taken from TvShowCache by the intent's id. onCreate
 * loads the show's background or collapses the toolbar, then builds one tab per season, or per
 * year when the season count is zero, through setupViewPager. It then sends screen and view-item
 * analytics that name the first tab. setupViewPager must run before those calls because it fills
 * headers, which they read. Every tab selection sends the same analytics for the chosen tab, and
 * every onResume logs a recent-activity entry and an "episode_guide" screen view.
 */
package com.jalmelio.comicfan;

import android.graphics.PointF;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import com.jalmelio.comicfan.adapter.EpisodeGuideTabsAdapter;
import com.jalmelio.comicfan.cache.TvShowCache;
import com.jalmelio.comicfan.model.ImageDimensions;
import com.jalmelio.comicfan.model.RecentActivity;
import com.jalmelio.comicfan.model.TvShow;
import com.jalmelio.comicfan.util.ComicFanUtil;
import com.jalmelio.comicfan.util.ImageUtil;
import com.jalmelio.comicfan.util.UserUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class EpisodeGuideActivity extends ComicfanBaseActivity {

    private static final String TAG = "EpisodeGuideActivity";
    private ViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * Filled by setupViewPager with one label per tab, in tab order.
     */
    private List<String> headers;
    private TvShow tvshow;
    private Tracker tracker;
    private ComicfanApplication application;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_section);
        this.setTitle("Episode Guide");
        this.setMenuItem(R.id.menu_tvshows);
        this.getIntent().putExtra("pageType", "episode_guide");

        // A missing extra gives id 0. The code below uses tvshow with no null check, so the show
        // must already be in TvShowCache.
        long id = this.getIntent().getLongExtra("id", 0);
        tvshow = TvShowCache.getInstance().get(id);

        application = (ComicfanApplication) getApplication();
        tracker = application.getTracker(0);
        enableHomeUpButton(this);
        Bundle bundle = new Bundle();
        SimpleDateFormat sdf = new SimpleDateFormat("MMMM d, yyyy", Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();

        final ImageDimensions imageDimensions = new ImageDimensions();
        final SimpleDraweeView background = findViewById(R.id.background_image);
        // The image is sized to the available screen area rather than the measured view, so no
        // layout wait is needed. Its focus point (0.5, 0.0) keeps the top centre.
        if (tvshow.getImage() != null) {

            imageDimensions.setHeight(ComicFanUtil.getAvailableHeightInPx(this));
            imageDimensions.setWidth(ComicFanUtil.getAvailableWidthInPx(this));
            background.getHierarchy().setActualImageFocusPoint(new PointF(0.5f, 0.0f));
            ImageUtil.setUrlDrawable(background, tvshow.getImage(), null, ImageUtil.IMAGE_TYPE_FULL, imageDimensions);
        } else {
            collapseToolbar();
        }

        setupViewPager(findViewById(R.id.view_pager), findViewById(R.id.tab_layout));

        //Analytics Tracker
        tracker.setScreenName("episode_guide_season");
        // Dimension 8 joins the show title with the first tab label, for example "Show Season 1";
        // headers must therefore have at least one entry.
        tracker.send(new HitBuilders.ScreenViewBuilder()
                .setCustomDimension(9, String.valueOf(tvshow.getRootId()))
                .setCustomDimension(8, tvshow.getTitle() + " " + headers.get(0))
                .build()
        );
        //end Analytics tracker

        //Firebase Analytics
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, tvshow.getTitle() + " " + headers.get(0));
        bundle.putLong(FirebaseAnalytics.Param.ITEM_ID, tvshow.getRootId());
        bundle.putString("page_type", "episode_guide");
        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "tvshows");
        application.getFirebaseAnalytics().logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);
        application.getFirebaseAnalytics().setCurrentScreen(this, "episode_guide_season", null);

        ComicfanApplication.addScreenView();
        ComicfanApplication.showInterstitial();

    }

    private void setupViewPager(final ViewPager viewPager, final TabLayout tabLayout) {

        headers = new LinkedList<>();
        // A show with 3 seasons gets "Season 1" to "Season 3". With zero seasons, the years from
        // start to end inclusive are used, so 2010 to 2012 gives "Year 2010", "Year 2011" and
        // "Year 2012".
        boolean hasSeasons = (tvshow.getSeasons() != 0);

        if (hasSeasons) {
            for (int i = 1; i <= tvshow.getSeasons(); i++) {
                // Inserting at the current size appends, which keeps the labels in ascending
                // order.
                headers.add(headers.size(), "Season " + i);
            }
        } else {
            for (int i = tvshow.getStartYear(); i <= tvshow.getEndYear(); i++) {
                headers.add(headers.size(), "Year " + i);
            }
        }

        String titles[] = new String[headers.size()];
        titles = headers.toArray(titles);

        EpisodeGuideTabsAdapter adapter =
                new EpisodeGuideTabsAdapter(getSupportFragmentManager(),
                        titles);
        viewPager.setAdapter(adapter);
        // A limit of one less than the tab count keeps every page alive; for example, 5 seasons
        // give a limit of 4.
        viewPager.setOffscreenPageLimit(titles.length - 1);

        tabLayout.setupWithViewPager(viewPager);
        // Added on top of setupWithViewPager's own listener. Extending
        // ViewPagerOnTabSelectedListener and calling super keeps the pager in step with the tab.
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager) {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                super.onTabSelected(tab);
                // The label of the tab the user picked, such as "Season 2", goes into the
                // analytics names below.
                String selected = String.valueOf(tab.getText());
                Bundle bundle = new Bundle();
                viewPager.setCurrentItem(tab.getPosition());

                //Analytics Tracker
                tracker.setScreenName("episode_guide_season");
                tracker.send(new HitBuilders.ScreenViewBuilder()
                        .setCustomDimension(9, String.valueOf(tvshow.getRootId()))
                        .setCustomDimension(8, tvshow.getTitle() + " " + selected)
                        .build()
                );
                //end Analytics tracker

                //Firebase Analytics
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, tvshow.getTitle() + " " + selected);
                bundle.putLong(FirebaseAnalytics.Param.ITEM_ID, tvshow.getRootId());
                bundle.putString("page_type", "episode_guide");
                bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "tvshows");
                application.getFirebaseAnalytics().logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);
                application.getFirebaseAnalytics().setCurrentScreen(EpisodeGuideActivity.this, "episode_guide_season", null);
                // Every tab selection counts as a screen view and may bring up an interstitial.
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
    public void onResume() {

        super.onResume();

        // A new entry is logged on every resume, worth 1 point and stamped with the current UTC
        // time.
        final RecentActivity recentActivity = new RecentActivity();
        recentActivity.setTvshow(tvshow);
        recentActivity.setLastModifiedDate(Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTime());
        recentActivity.setPoints(1);
        recentActivity.setActivityDescription("Viewed the episode guide for " + tvshow.getTitle());
        UserUtil.getInstance().addRecentActivity(recentActivity);
        // [START screen_view_hit]
        tracker.setScreenName("episode_guide");
        tracker.send(new HitBuilders.ScreenViewBuilder()
                .setCustomDimension(9, String.valueOf(tvshow.getRootId()))
                .setCustomDimension(8, tvshow.getTitle())
                .build()
        );
        // [END screen_view_hit]

        //Firebase Analytics
        Bundle bundle = new Bundle();
        // The item name here adds " Episode Guide" to the show title, unlike the per-tab names in
        // onCreate and the tab listener.
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, tvshow.getTitle() + " Episode Guide");
        bundle.putLong(FirebaseAnalytics.Param.ITEM_ID, tvshow.getRootId());
        bundle.putString("page_type", "episode_guide");
        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "tvshows");
        application.getFirebaseAnalytics().logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);

        ComicfanApplication.addScreenView();
        ComicfanApplication.showInterstitial();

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
