/*
 * Hosts the characters section: a two-tab pager of featured and popular characters shown over a
 * full-screen background drawable. onCreate sets up the layout, the analytics and then the pager,
 * in that order. The tab listener then reloads the chosen tab's fragment and sends a screen view
 * for it, so each tab switch counts as a screen view. The background bitmap is recycled on pause,
 * stop and destroy and requested again on resume and restart, so the image is held only while the
 * activity is in the foreground.
 */
package com.jalmelio.comicfan;

import android.graphics.PointF;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.jalmelio.comicfan.adapter.CharactersTabsPagerAdapter;
import com.jalmelio.comicfan.fragment.FeaturedFragment;
import com.jalmelio.comicfan.fragment.MostPopularFragment;
import com.jalmelio.comicfan.model.ImageDimensions;
import com.jalmelio.comicfan.service.ApiRequestService;
import com.jalmelio.comicfan.util.ComicFanUtil;
import com.jalmelio.comicfan.util.ImageUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

@SuppressWarnings("deprecation")
public class CharactersSectionActivity extends ComicfanBaseActivity {

    private static final String TAG = "CharactersSectionActivity";
    /**
     * Set in onCreate just before setupViewPager runs, and read by the tab listener and by
     * getCurrentFragment, so neither may run before onCreate.
     */
    private ViewPager viewPager;
    private ComicfanApplication application;
    /**
     * Tracker 0 from the application, used for the first screen view in onCreate and for the one
     * sent on each tab change.
     */
    private Tracker tracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Bundle bundle = new Bundle();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_section);
        setTitle(this.getText(R.string.characters));
        setMenuItem(R.id.menu_characters);
        application = (ComicfanApplication) getApplication();
        tracker = application.getTracker(0);
        setBackgroundImage();
        // Set screen name.
        tracker.setScreenName("featured_characters");
        // Send a screen view.
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        // Firebase gets the same page name as the tracker, so both analytics streams record the
        // featured tab as the first screen.
        bundle.putString("page_type", "featured_characters");
        bundle.putString("item_category", "characters");
        application.getFirebaseAnalytics().logEvent("view_item_list", bundle);
        application.getFirebaseAnalytics().setCurrentScreen(this, "featured_characters", null);
        ComicfanApplication.addScreenView();
        ComicfanApplication.showInterstitial();
        // Passes the running status to the base class's one-argument onReceiveResult before the
        // pager is built.
        onReceiveResult(ApiRequestService.STATUS_RUNNING);
        viewPager = findViewById(R.id.view_pager);
        setupViewPager(findViewById(R.id.tab_layout));
    }

    private void setupViewPager(TabLayout tabLayout) {
        // The order of the titles fixes the page positions: 0 is Featured and 1 is Popular. The
        // casts in onTabSelected and the keys in getCurrentFragment both depend on this order.
        String[] items = new String[]{"Featured", "Popular" };
        // Stores the tab count, here 2, in the inherited tabCount field.
        tabCount = items.length;
        CharactersTabsPagerAdapter adapter = new CharactersTabsPagerAdapter(getSupportFragmentManager(), items);
        viewPager.setAdapter(adapter);
        // With 2 items the limit is 1, so the page that is not shown is kept alive and is not
        // rebuilt on each switch.
        viewPager.setOffscreenPageLimit(items.length - 1);
        tabLayout.setupWithViewPager(viewPager);
        // ViewPagerOnTabSelectedListener already moves the pager when a tab is selected; this
        // subclass adds data loading and analytics through the super calls.
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager){

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                super.onTabSelected(tab);
                Fragment fragment;
                Bundle bundle = new Bundle();
                viewPager.setCurrentItem(tab.getPosition());
                // Gets the fragment at the current position from the adapter and casts it by
                // position. Position 0 must hold a FeaturedFragment and position 1 a
                // MostPopularFragment, or a ClassCastException follows.
                fragment = (Fragment) viewPager.getAdapter().instantiateItem(viewPager, viewPager.getCurrentItem());
                if (fragment != null && viewPager.getCurrentItem() == 0){
                    ((FeaturedFragment) fragment).loadData();
                } else if (fragment != null && viewPager.getCurrentItem() == 1){
                    ((MostPopularFragment) fragment).loadData();
                }
                // Every new selection logs a screen view, adds to the application's screen-view
                // count and calls showInterstitial. Tapping the tab that is already selected goes
                // to onTabReselected and logs nothing.
                switch(tab.getPosition()){
                    case 0:
                        tracker.setScreenName("featured_characters");
                        tracker.send(new HitBuilders.ScreenViewBuilder().build());
                        bundle.putString("page_type", "featured_characters");
                        bundle.putString("item_category", "characters");
                        application.getFirebaseAnalytics().logEvent("view_item_list", bundle);
                        application.getFirebaseAnalytics().setCurrentScreen(CharactersSectionActivity.this, "featured_characters", null);
                        ComicfanApplication.addScreenView();
                        ComicfanApplication.showInterstitial();
                        break;
                    case 1:
                        tracker.setScreenName("popular_characters");
                        tracker.send(new HitBuilders.ScreenViewBuilder().build());
                        bundle.putString("page_type", "popular_characters");
                        bundle.putString("item_category", "characters");
                        application.getFirebaseAnalytics().logEvent("view_item_list", bundle);
                        application.getFirebaseAnalytics().setCurrentScreen(CharactersSectionActivity.this, "popular_characters", null);
                        ComicfanApplication.addScreenView();
                        ComicfanApplication.showInterstitial();
                        break;
                    default:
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
     * Maps the pager position to a short page key: 0 gives "featured", 1 gives "popular", and any
     * other position returns null.
     */
    public String getCurrentFragment(){
        String currentFragment = null;
        switch(viewPager.getCurrentItem()){
            case 0:
                currentFragment = "featured";
                break;
            case 1:
                currentFragment = "popular";
                break;
            default:
        }
        return currentFragment;
    }

    /**
     * Loads the characters drawable into the background view at the full available screen width
     * and height. The focus point sits at 0.6 across and halfway down, so cropping keeps the area
     * just right of centre in view.
     */
    private void setBackgroundImage() {
        SimpleDraweeView background = findViewById(R.id.background_image);
        ImageDimensions dimensions = new ImageDimensions();
        dimensions.setWidth((int) (ComicFanUtil.getAvailableWidthInPx(getApplicationContext()) * 0.6));
        dimensions.setHeight((int) (ComicFanUtil.getAvailableHeightInPx(getApplicationContext()) * 0.3));
        background.getHierarchy().setActualImageFocusPoint(new PointF(0.6f, 0.5f));
        dimensions.setHeight(ComicFanUtil.getAvailableHeightInPx(this));
        dimensions.setWidth(ComicFanUtil.getAvailableWidthInPx(this));
        ImageUtil.setUrlDrawable(background, R.drawable.characters_background,  dimensions);
    }

    /**
     * Frees the background bitmap; setBackgroundImage has to run again before the view can show
     * the image.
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

    /**
     * Recycles the bitmap on pause as well as on stop and destroy, so it is freed as soon as the
     * activity leaves the foreground; onResume loads it back.
     */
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

    /**
     * onRestart is followed by onStart and onResume, so after a stop the background is requested
     * here and again in onResume.
     */
    @Override
    public void onRestart(){
        super.onRestart();
        setBackgroundImage();
    }
}
