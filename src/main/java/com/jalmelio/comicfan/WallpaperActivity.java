/*
 * Shows wallpapers in four tabs, characters, games, movies and TV shows, each a WallpaperFragment
 * held by a view pager, and reports each screen and tab view to two analytics services. onCreate
 * logs the opening characters screen and wires the pager to the tab layout; selecting a tab tells
 * that tab's fragment to load its data and logs the new screen. The public setBackgroundImage
 * fills the shared background view with a full-size image once layout has given the view a size.
 * The hasBackground flag lets the background load once; a configuration change or pause clears it
 * so the next call loads again, and pause also recycles the bitmap.
 */
package com.jalmelio.comicfan;

import android.content.res.Configuration;
import android.graphics.PointF;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.ViewTreeObserver;

import com.jalmelio.comicfan.adapter.WallpaperTabsPagerAdapter;
import com.jalmelio.comicfan.fragment.WallpaperFragment;
import com.jalmelio.comicfan.model.Image;
import com.jalmelio.comicfan.model.ImageDimensions;
import com.jalmelio.comicfan.util.ComicFanUtil;
import com.jalmelio.comicfan.util.ImageUtil;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class WallpaperActivity extends ComicfanBaseActivity {

    private static final String TAG = WallpaperActivity.class.getSimpleName();

    private ViewPager viewPager;
    /**
     * True once a background image has been loaded; while set, setBackgroundImage does nothing.
     */
    private boolean hasBackground;
    private ComicfanApplication application;
    private Tracker tracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_section);
        setTitle(getText(R.string.wallpaper));
        setMenuItem(R.id.menu_wallpaper);
        application = (ComicfanApplication) getApplication();
        tracker = application.getTracker(0);
        // The first tab is characters, so the opening screen is logged as such before any tab is
        // selected.
        tracker.setScreenName("wallpaper_characters");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        Bundle bundle = new Bundle();
        bundle.putString("item_category", "characters");
        bundle.putString("page_type", "wallpaper");
        application.getFirebaseAnalytics().logEvent("view_item_list", bundle);
        application.getFirebaseAnalytics().setCurrentScreen(this, "wallpaper_characters", null);
        ComicfanApplication.addScreenView();
        ComicfanApplication.showInterstitial();

        viewPager = findViewById(R.id.view_pager);
        TabLayout tabLayout = findViewById(R.id.tab_layout);
        setupViewPager(tabLayout);
    }

    public void setBackgroundImage(final Image image) {
        // Filled inside the layout listener, so the image request uses the view's measured size
        // rather than zero.
        final ImageDimensions imageDimensions = new ImageDimensions();
        final SimpleDraweeView background = findViewById(R.id.background_image);

        // A null image, or a background already loaded, skips the request.
        if (!hasBackground && null != image) {
            final ViewTreeObserver observer = background.getViewTreeObserver();
            // An observer that is no longer alive cannot take listeners, and in that case the call
            // does nothing.
            if (observer.isAlive()) {
                observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        imageDimensions.setWidth(background.getWidth());
                        imageDimensions.setHeight(background.getHeight());
                        //Focus the background image near its top
                        GenericDraweeHierarchy hierarchy = background.getHierarchy();
                        // The focus point is fractional: 0.5 centres horizontally and 0.15 keeps
                        // the area 15% down from the top in view when the image is cropped.
                        hierarchy.setActualImageFocusPoint(new PointF(0.5f, 0.15f));
                        ImageUtil.setUrlDrawable(background, image, null, ImageUtil.IMAGE_TYPE_FULL, imageDimensions);
                        hasBackground = true;
                        // The listener removes itself after the first layout; devices below Jelly
                        // Bean have only the older-named removal method.
                        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN){
                            background.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        } else {
                            background.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    }
                });
            }
        }
    }

    /**
     * Maps the pager position to a singular label in tab order; any position outside 0 to 3
     * returns null.
     */
    public String getCurrentFragment() {
        String currentFragment = null;
        switch (viewPager.getCurrentItem()) {
            case 0:
                currentFragment = "Character";
                break;
            case 1:
                currentFragment = "Game";
                break;
            case 2:
                currentFragment = "Movie";
                break;
            case 3:
                currentFragment = "TV Show";
                break;
        }

        return currentFragment;
    }


    private void setupViewPager(TabLayout tabLayout) {
        // This tab order matches the positions used in getCurrentFragment.
        String[] titles = {"Characters", "Games", "Movies", "TV Shows"};
        WallpaperTabsPagerAdapter tabsPagerAdapter = new WallpaperTabsPagerAdapter(getSupportFragmentManager(), titles);
        // With four titles the limit is 3, so no page is destroyed when switching tabs.
        viewPager.setOffscreenPageLimit(titles.length - 1);//Keep all tab fragments alive in the view pager.
        viewPager.setAdapter(tabsPagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        // Extending ViewPagerOnTabSelectedListener keeps its page switching through the super
        // calls, while this override adds data loading and analytics.
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager) {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                super.onTabSelected(tab);
                String selectedTabText = String.valueOf(tab.getText());
                viewPager.setCurrentItem(tab.getPosition());
                // instantiateItem is used to reach the fragment at the current position, which is
                // then told to load its data.
                WallpaperFragment fragment = (WallpaperFragment) viewPager.getAdapter().instantiateItem(viewPager, viewPager.getCurrentItem());
                if (null != fragment) {
                    fragment.loadData();
                }
                String screenName = null;
                String pageCategory = null;
                // The tab text, compared ignoring case, picks the screen name and category, with
                // TV Shows mapped to tvshows; text matching no branch leaves both null.
                if (selectedTabText.equalsIgnoreCase("characters")) {
                    screenName = "characters";
                    pageCategory = "characters";
                } else if (selectedTabText.equalsIgnoreCase("comics")) {
                    screenName = "series";
                    pageCategory = "comics";
                }  else if (selectedTabText.equalsIgnoreCase("movies")) {
                    screenName = "movies";
                    pageCategory = "movies";
                } else if (selectedTabText.equalsIgnoreCase("games")) {
                    screenName = "games";
                    pageCategory = "games";
                } else if (selectedTabText.equalsIgnoreCase("tv shows")) {
                    screenName = "tvshows";
                    pageCategory = "tvshows";
                } else if (selectedTabText.equalsIgnoreCase("teams")) {
                    screenName = "teams";
                    pageCategory = "teams";
                }
                //Tracking for analytics
                tracker.setScreenName("wallpaper_" + screenName);
                // Each selection counts as a screen view and may show an interstitial, just like
                // opening the activity.
                tracker.send(new HitBuilders.ScreenViewBuilder().build());
                Bundle bundle = new Bundle();
                bundle.putString("item_category", pageCategory);
                bundle.putString("page_type", "wallpaper");
                application.getFirebaseAnalytics().logEvent("view_item_list", bundle);
                application.getFirebaseAnalytics().setCurrentScreen(WallpaperActivity.this, "wallpaper_" + screenName, null);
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
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A new configuration changes the background's size, so the next setBackgroundImage call
        // loads the image again.
        hasBackground = false;
    }

    private void recycleImageBitmap(){
        //recycle background image
        SimpleDraweeView background = findViewById(R.id.background_image);
        ComicFanUtil.recycleBitmap(background);
    }

    /*
     * Called just before the activity enters the inactive state.  At this time in the
     * activity lifecycle, we need to tidy up our state, recycling the bitmaps
     */
    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "wallpaper fragment activity: on pause");
        recycleImageBitmap();
        // Cleared after recycling so the image is requested again the next time setBackgroundImage
        // is called.
        hasBackground = false;
    }
}
