/*
 * Builds the home screen: a grid of eleven section tiles, six of which get background images
 * scaled to the available screen size, and five whose title icons are tinted black. A click on a
 * tile checks the network, then logs the choice to Firebase Analytics and to the analytics tracker
 * before opening that section's activity. When offline, it shows an alert and stays on this
 * screen. Background images are loaded in onCreate, onResume and onRestart and released in
 * onPause, so every return to the screen reloads them. onCreate also fetches the tracker, reports
 * the launch to AppRater and subscribes to two messaging topics.
 */
package com.jalmelio.comicfan;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalmelio.comicfan.model.ImageDimensions;
import com.jalmelio.comicfan.util.AppRater;
import com.jalmelio.comicfan.util.ComicFanUtil;
import com.jalmelio.comicfan.util.ImageUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;

/**
 * Home activity; setMenuItem and getScreenOrientation are inherited from ComicfanBaseActivity.
 */
public class MainActivity extends ComicfanBaseActivity {

    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    /**
     * Assigned once in onCreate and read by every click listener and by onResume; the lifecycle
     * runs onCreate before either, so it is set by the time they use it.
     */
    private Tracker tracker;
    private boolean waiting = false;
    /**
     * Set in onCreate; it supplies the tracker and the Firebase Analytics handle used by the click
     * listeners and onResume.
     */
    private ComicfanApplication application;

    /**
     * setContentView must inflate the layout before any findViewById call below. The tracker is
     * assigned before any listener can use it, because click listeners only fire after onCreate
     * has returned.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setTitle(getResources().getText(R.string.app_name));
        setMenuItem(R.id.menu_home);
        // One Bundle shared by all eleven listeners: each click overwrites its "value" key just
        // before logging, so at any moment it holds the name of the most recently clicked tile.
        final Bundle eventParams = new Bundle();
        // The cast succeeds only when the running Application is a ComicfanApplication; otherwise
        // it throws ClassCastException here.
        application = (ComicfanApplication)getApplication();
        // Eleven tiles are looked up once; each receives its own listener further down.
        RelativeLayout buyLayout = findViewById(R.id.buy_now);
        RelativeLayout watchLayout = findViewById(R.id.watch_now);
        RelativeLayout wallpaperLayout = findViewById(R.id.wallpaper);
        RelativeLayout browseLayout = findViewById(R.id.browse);
        RelativeLayout newsLayout = findViewById(R.id.news);
        RelativeLayout charactersLayout = findViewById(R.id.characters);
        RelativeLayout comicsLayout = findViewById(R.id.comics);
        RelativeLayout gamesLayout = findViewById(R.id.games);
        RelativeLayout moviesLayout = findViewById(R.id.movies);
        RelativeLayout teamsLayout = findViewById(R.id.teams);
        RelativeLayout tvShowsLayout = findViewById(R.id.tvshows);
        ((SimpleDraweeView)findViewById(R.id.characters_background)).getHierarchy()
                .setActualImageFocusPoint(new PointF(0.5f, 0.2f));

        // Focus point coordinates are fractions of the image size: (0.5, 0.2) keeps the horizontal
        // middle and the upper fifth in view when the image is cropped; in landscape x moves to
        // 0.8, so the crop favours the right side of the picture.
        if(getScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {

            ((SimpleDraweeView)findViewById(R.id.characters_background)).getHierarchy()
                    .setActualImageFocusPoint(new PointF(0.8f, 0.2f));
        }

        // Only a launch whose intent carries splash or login set to true shows the sign-in
        // snackbar; a missing extra reads as false.
        if (getIntent().getBooleanExtra("splash", false) ||
                getIntent().getBooleanExtra("login", false)) {

            // Names the first entry, index 0, of the current user's provider list, anchored to the
            // home grid view.
            Snackbar.make(
                    findViewById(R.id.home_grid),
                   "Signed in with "
                            + FirebaseAuth.getInstance().getCurrentUser().getProviders().get(0),
                    Snackbar.LENGTH_LONG
            ).show();
        }

        // Loads the six tile backgrounds; onResume calls setImages again right after onCreate, so
        // a fresh start requests each image twice.
        setImages();

        // getCompoundDrawables returns left, top, right, bottom, so portrait uses index 1, the
        // icon above each title. mutate gives each icon its own state so the tint does not spread
        // to other views sharing that drawable. MULTIPLY with opaque black yields colour 0 while
        // keeping the icon's alpha, so the shapes stay and turn black. Below API 23 getColor takes
        // only the id; from 23 the two-argument form is used with a null theme.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M && getScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {


            ((TextView) findViewById(R.id.news_title)).getCompoundDrawables()[1].mutate().setColorFilter(
                    getResources().getColor(R.color._black),
                    PorterDuff.Mode.MULTIPLY
            );
            ((TextView) findViewById(R.id.browse_title)).getCompoundDrawables()[1].mutate().setColorFilter(
                    getResources().getColor(R.color._black),
                    PorterDuff.Mode.MULTIPLY);

            ((TextView) findViewById(R.id.buy_now_title)).getCompoundDrawables()[1].mutate().setColorFilter(
                    getResources().getColor(R.color._black),
                    PorterDuff.Mode.MULTIPLY);

            ((TextView) findViewById(R.id.watch_now_title)).getCompoundDrawables()[1].mutate().setColorFilter(
                    getResources().getColor(R.color._black),
                    PorterDuff.Mode.MULTIPLY);

            ((TextView) findViewById(R.id.wallpaper_title)).getCompoundDrawables()[1].mutate().setColorFilter(
                    getResources().getColor(R.color._black),
                    PorterDuff.Mode.MULTIPLY);
        }
        else if(Build.VERSION.SDK_INT  >= Build.VERSION_CODES.M && getScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {


            ((TextView) findViewById(R.id.news_title)).getCompoundDrawables()[1].mutate().setColorFilter(
                    getResources().getColor(R.color._black, null),
                    PorterDuff.Mode.MULTIPLY
            );
            ((TextView) findViewById(R.id.browse_title)).getCompoundDrawables()[1].mutate().setColorFilter(
                    getResources().getColor(R.color._black, null),
                    PorterDuff.Mode.MULTIPLY);

            ((TextView) findViewById(R.id.buy_now_title)).getCompoundDrawables()[1].mutate().setColorFilter(
                    getResources().getColor(R.color._black, null),
                    PorterDuff.Mode.MULTIPLY);

            ((TextView) findViewById(R.id.watch_now_title)).getCompoundDrawables()[1].mutate().setColorFilter(
                    getResources().getColor(R.color._black, null),
                    PorterDuff.Mode.MULTIPLY);

            ((TextView) findViewById(R.id.wallpaper_title)).getCompoundDrawables()[1].mutate().setColorFilter(
                    getResources().getColor(R.color._black, null),
                    PorterDuff.Mode.MULTIPLY);
        }

        // Landscape tints index 0, the icon to the left of each title, with the same API split as
        // portrait. An orientation value other than portrait or landscape matches none of the four
        // branches and leaves the icons untinted.
        if(Build.VERSION.SDK_INT  < Build.VERSION_CODES.M && getScreenOrientation()
                == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {


            ((TextView)findViewById(R.id.news_title)).getCompoundDrawables()[0].mutate().setColorFilter(
                    getResources().getColor(R.color._black),
                    PorterDuff.Mode.MULTIPLY
            );
            ((TextView)findViewById(R.id.browse_title)).getCompoundDrawables()[0].mutate().setColorFilter(
                    getResources().getColor(R.color._black),
                    PorterDuff.Mode.MULTIPLY);

            ((TextView)findViewById(R.id.buy_now_title)).getCompoundDrawables()[0].mutate().setColorFilter(
                    getResources().getColor(R.color._black),
                    PorterDuff.Mode.MULTIPLY);

            ((TextView)findViewById(R.id.watch_now_title)).getCompoundDrawables()[0].mutate().setColorFilter(
                    getResources().getColor(R.color._black),
                    PorterDuff.Mode.MULTIPLY);

            ((TextView)findViewById(R.id.wallpaper_title)).getCompoundDrawables()[0].mutate().setColorFilter(
                    getResources().getColor(R.color._black),
                    PorterDuff.Mode.MULTIPLY);
        }
        else if(Build.VERSION.SDK_INT  >= Build.VERSION_CODES.M && getScreenOrientation()
                == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {

            ((TextView)findViewById(R.id.news_title)).getCompoundDrawables()[0].mutate().setColorFilter(
                    getResources().getColor(R.color._black, null),
                    PorterDuff.Mode.MULTIPLY
            );
            ((TextView)findViewById(R.id.browse_title)).getCompoundDrawables()[0].mutate().setColorFilter(
                    getResources().getColor(R.color._black, null),
                    PorterDuff.Mode.MULTIPLY);

            ((TextView)findViewById(R.id.buy_now_title)).getCompoundDrawables()[0].mutate().setColorFilter(
                    getResources().getColor(R.color._black, null),
                    PorterDuff.Mode.MULTIPLY);

            ((TextView)findViewById(R.id.watch_now_title)).getCompoundDrawables()[0].mutate().setColorFilter(
                    getResources().getColor(R.color._black, null),
                    PorterDuff.Mode.MULTIPLY);

            ((TextView)findViewById(R.id.wallpaper_title)).getCompoundDrawables()[0].mutate().setColorFilter(
                    getResources().getColor(R.color._black, null),
                    PorterDuff.Mode.MULTIPLY);
        }

        // Runs on every onCreate, so each creation of this activity counts as a launch for
        // AppRater.
        AppRater.appLaunched(this);
        // Fetched once here so all listeners and onResume share the same tracker instance.
        tracker = application.getTracker(0);

        // Every tile follows this flow. The network check happens at click time; offline shows an
        // alert and sends nothing. Online puts the tile name into eventParams, logs
        // SELECT_CONTENT, sends a click hit and starts the section. FLAG_ACTIVITY_CLEAR_TOP closes
        // any activities above an existing instance of the target in the task instead of stacking
        // another copy on top.
        buyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(!ComicFanUtil.isNetworkConnected(getApplicationContext())) {
                    ComicFanUtil.showNetworkAlert(MainActivity.this);
                }
                else {
                    eventParams.putString("value", "buy_now");
                    application.getFirebaseAnalytics()
                            .logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, eventParams);
                    // The four tiles buy_now, watch_now, wallpaper and browse send click hits
                    // without a category; the other seven set the category equal to their label.
                    tracker.send(new HitBuilders.EventBuilder()
                            .setAction("click")
                            .setLabel("buy_now")
                            .build());
                    Intent intent = new Intent(MainActivity.this, BuyNowActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            }
        });

        // Same flow; the Firebase value and the tracker label are both watch_now, so the two
        // reports line up.
        watchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(!ComicFanUtil.isNetworkConnected(getApplicationContext())) {
                    ComicFanUtil.showNetworkAlert(MainActivity.this);
                }
                else {
                    eventParams.putString("value", "watch_now");
                    application.getFirebaseAnalytics()
                            .logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, eventParams);
                    tracker.send(new HitBuilders.EventBuilder()
                            .setAction("click")
                            .setLabel("watch_now")
                            .build());
                    Intent intent = new Intent(MainActivity.this, WatchNowActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            }
        });

        // Same flow; this tile's title icon is among the five tinted in onCreate, and setImages
        // gives it no background image.
        wallpaperLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(!ComicFanUtil.isNetworkConnected(getApplicationContext())) {
                    ComicFanUtil.showNetworkAlert(MainActivity.this);
                }
                else {
                    eventParams.putString("value", "wallpaper");
                    application.getFirebaseAnalytics()
                            .logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, eventParams);
                    tracker.send(new HitBuilders.EventBuilder()
                            .setAction("click")
                            .setLabel("wallpaper")
                            .build());
                    Intent intent = new Intent(MainActivity.this, WallpaperActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            }
        });

        // Same flow for browse, the last of the four tiles whose hit carries no category.
        browseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(!ComicFanUtil.isNetworkConnected(getApplicationContext())) {
                    ComicFanUtil.showNetworkAlert(MainActivity.this);
                }
                else {
                    eventParams.putString("value", "browse");
                    application.getFirebaseAnalytics()
                            .logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, eventParams);
                    tracker.send(new HitBuilders.EventBuilder()
                            .setAction("click")
                            .setLabel("browse")
                            .build());
                    Intent intent = new Intent(MainActivity.this, BrowseActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            }
        });

        // First of the seven tiles whose hit also carries a category equal to its label, so
        // reports can group clicks by section.
        newsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(!ComicFanUtil.isNetworkConnected(getApplicationContext())) {
                    ComicFanUtil.showNetworkAlert(MainActivity.this);
                }
                else {
                    eventParams.putString("value", "news");
                    application.getFirebaseAnalytics()
                            .logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, eventParams);
                    // The category is set before the action and label; the builder collects all
                    // three into one hit at build().
                    tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("news")
                            .setAction("click")
                            .setLabel("news")
                            .build());
                    Intent intent = new Intent(MainActivity.this, NewsActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            }
        });

        // Same flow; this tile's background is the one whose focus point onCreate sets, and
        // setImages loads its image.
        charactersLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(!ComicFanUtil.isNetworkConnected(getApplicationContext())) {
                    ComicFanUtil.showNetworkAlert(MainActivity.this);
                }
                else {
                    eventParams.putString("value", "characters");
                    application.getFirebaseAnalytics()
                            .logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, eventParams);
                    tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("characters")
                            .setAction("click")
                            .setLabel("characters")
                            .build());
                    Intent intent = new Intent(MainActivity.this, CharactersSectionActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            }
        });

        // Same flow for comics, whose background image comes from setImages.
        comicsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(!ComicFanUtil.isNetworkConnected(getApplicationContext())) {
                    ComicFanUtil.showNetworkAlert(MainActivity.this);
                }
                else {
                    eventParams.putString("value", "comics");
                    application.getFirebaseAnalytics()
                            .logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, eventParams);
                    tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("comics")
                            .setAction("click")
                            .setLabel("comics")
                            .build());
                    Intent intent = new Intent(MainActivity.this, ComicsSectionActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            }
        });

        // Same flow; its background is loaded from R.drawable.games2 in setImages.
        gamesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(!ComicFanUtil.isNetworkConnected(getApplicationContext())) {
                    ComicFanUtil.showNetworkAlert(MainActivity.this);
                }
                else {
                    eventParams.putString("value", "games");
                    application.getFirebaseAnalytics()
                            .logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, eventParams);
                    tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("games")
                            .setAction("click")
                            .setLabel("games")
                            .build());
                    Intent intent = new Intent(MainActivity.this, GamesSectionActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            }
        });

        // Same flow for movies; value, category and label all use the string movies.
        moviesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(!ComicFanUtil.isNetworkConnected(getApplicationContext())) {
                    ComicFanUtil.showNetworkAlert(MainActivity.this);
                }
                else {
                    eventParams.putString("value", "movies");
                    application.getFirebaseAnalytics()
                            .logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, eventParams);
                    tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("movies")
                            .setAction("click")
                            .setLabel("movies")
                            .build());
                    Intent intent = new Intent(MainActivity.this, MoviesSectionActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            }
        });

        // Same flow for teams, whose background bitmap is recycled in onPause and reloaded in
        // onResume.
        teamsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(!ComicFanUtil.isNetworkConnected(getApplicationContext())) {
                    ComicFanUtil.showNetworkAlert(MainActivity.this);
                }
                else {
                    eventParams.putString("value", "teams");
                    application.getFirebaseAnalytics()
                            .logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, eventParams);
                    tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("teams")
                            .setAction("click")
                            .setLabel("teams")
                            .build());
                    Intent intent = new Intent(MainActivity.this, TeamsSectionActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            }
        });

        // Same flow; value, category and label use tvshows, matching the tvshows view ids.
        tvShowsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(!ComicFanUtil.isNetworkConnected(getApplicationContext())) {
                    ComicFanUtil.showNetworkAlert(MainActivity.this);
                }
                else {
                    eventParams.putString("value", "tvshows");
                    application.getFirebaseAnalytics()
                            .logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, eventParams);
                    tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("tvshows")
                            .setAction("click")
                            .setLabel("tvshows")
                            .build());
                    Intent intent = new Intent(MainActivity.this, TvShowsSectionActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            }
        });

        // Only whether a token exists is logged, never the token itself.
        Log.d("MainActivity", "InstanceID token: "
                + (FirebaseInstanceId.getInstance().getToken() != null ? "available" : "null"));
        // Both subscriptions run on every onCreate, so each creation of this activity requests the
        // two topics again.
        FirebaseMessaging.getInstance().subscribeToTopic("global");
        FirebaseMessaging.getInstance().subscribeToTopic("updates");
    }

    /**
     * One size serves all six tiles: 60% of the available width by 30% of the available height,
     * each truncated by the int cast. For 1080 by 1794 px available, that is 648 by 538 (538.2
     * truncated). It is called from onCreate, onResume and onRestart.
     */
    private void setImages() {

        ImageDimensions imageDimensions = new ImageDimensions();
        imageDimensions.setWidth((int)(ComicFanUtil.getAvailableWidthInPx(getApplicationContext()) * .6));
        imageDimensions.setHeight((int)(ComicFanUtil.getAvailableHeightInPx(getApplicationContext()) * .3));

        ImageUtil.setUrlDrawable(
                (SimpleDraweeView) findViewById(R.id.characters_background),
                R.drawable.characters_background,
                imageDimensions
        );

        ImageUtil.setUrlDrawable(
                (SimpleDraweeView) findViewById(R.id.comics_background),
                R.drawable.comics_background,
                imageDimensions
        );

        ImageUtil.setUrlDrawable(
                (SimpleDraweeView) findViewById(R.id.games_background),
                R.drawable.games2,
                imageDimensions
        );

        ImageUtil.setUrlDrawable(
                (SimpleDraweeView) findViewById(R.id.movies_background),
                R.drawable.movies_background,
                imageDimensions
        );

        ImageUtil.setUrlDrawable(
                (SimpleDraweeView) findViewById(R.id.teams_background),
                R.drawable.teams_background,
                imageDimensions
        );

        ImageUtil.setUrlDrawable(
                (SimpleDraweeView) findViewById(R.id.tvshows_background),
                R.drawable.tvshows_background,
                imageDimensions
        );
    }

    /**
     * Called from onPause. After it runs, the six views need setImages before they show their
     * images again, which onResume does.
     */
    private void recycleImageBitmaps() {
        ImageDimensions imageDimensions = new ImageDimensions();
        imageDimensions.setWidth((int)(ComicFanUtil.getAvailableWidthInPx(getApplicationContext()) * .6));
        imageDimensions.setHeight((int)(ComicFanUtil.getAvailableHeightInPx(getApplicationContext()) * .3));

        // The six ids here match those in setImages one for one; a tile loaded there but not
        // listed here keeps its bitmap while paused.
        ComicFanUtil.recycleBitmap(
                findViewById(R.id.characters_background)
        );

        ComicFanUtil.recycleBitmap(
                findViewById(R.id.comics_background)
        );

        ComicFanUtil.recycleBitmap(
                findViewById(R.id.games_background)
        );

        ComicFanUtil.recycleBitmap(
                findViewById(R.id.movies_background)
        );

        ComicFanUtil.recycleBitmap(
                findViewById(R.id.teams_background)
        );

        ComicFanUtil.recycleBitmap(
                findViewById(R.id.tvshows_background)
        );
    }

    /**
     * Reloads the images recycled in onPause, then reports a screen view. setScreenName comes
     * first because the tracker attaches the current screen name to hits sent after it.
     * addScreenView runs before showInterstitial on every resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        setImages();
        tracker.setScreenName("main");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        application.getFirebaseAnalytics().setCurrentScreen(this, "main", null);
        ComicfanApplication.addScreenView();
        ComicfanApplication.showInterstitial();
    }

    /**
     * Pairs with onResume: the images recycled here are reloaded there, including after returning
     * from another activity.
     */
    @Override
    public void onPause() {
        super.onPause();
        recycleImageBitmaps();
    }

    /**
     * Reloads the images when the activity comes back from the stopped state; onResume follows and
     * loads them again.
     */
    @Override
    public void onRestart() {
        super.onRestart();
        setImages();
    }

}
