/*
 * Shows the details of one episode. onCreate reads the episode id from the intent, looks it up in
 * EpisodeCache, and starts ApiRequestService with a URL built from the show and episode ids plus a
 * result receiver that reports back to this activity. When the service reports it has finished,
 * onReceiveResult reads the cache again. It then either fills the screen through populateViews or
 * shows a warning whose OK button goes back. onResume logs a recent-activity entry and analytics
 * hits whenever an episode is present. The background image is loaded after layout, released on
 * pause, stop and destroy, and loaded again on restart.
 */
package com.jalmelio.comicfan;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PointF;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.TextView;

import com.jalmelio.comicfan.adapter.GalleryScrollAdapter;
import com.jalmelio.comicfan.adapter.OnlineVideoGridAdapter;
import com.jalmelio.comicfan.cache.EpisodeCache;
import com.jalmelio.comicfan.listener.TvShowOnClickListener;
import com.jalmelio.comicfan.model.Episode;
import com.jalmelio.comicfan.model.GalleryItem;
import com.jalmelio.comicfan.model.Image;
import com.jalmelio.comicfan.model.ImageDimensions;
import com.jalmelio.comicfan.model.RecentActivity;
import com.jalmelio.comicfan.receiver.ApiRequestReceiver;
import com.jalmelio.comicfan.service.ApiRequestService;
import com.jalmelio.comicfan.util.ComicFanUtil;
import com.jalmelio.comicfan.util.ImageUtil;
import com.jalmelio.comicfan.util.UserUtil;
import com.jalmelio.comicfan.widget.AutofitGridRecyclerView;
import com.jalmelio.comicfan.widget.ExpandableTextView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class EpisodeActivity extends ComicfanBaseActivity implements ApiRequestReceiver.Receiver {

    /**
     * Rebuilt on every onResume that has an episode, so each return to the screen adds a new
     * entry.
     */
    private RecentActivity recentActivity;
    /**
     * May be null until the service has finished; onReceiveResult replaces it with whatever the
     * cache then holds.
     */
    private Episode episode;
    private Tracker tracker;
    /**
     * Used twice: in the request URL, and again as the cache key once the request finishes.
     */
    private long id;
    private ComicfanApplication application;
    /**
     * Kept in the saved instance state so that a recreated activity can reuse the same receiver
     * for a request that is still running.
     */
    private ApiRequestReceiver receiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // A missing extra gives id 0. An episode not in the cache (as after a restart) is asked for
        // under show 0, and the empty answer brings the "no additional information" warning.
        id = getIntent().getLongExtra("id", 0);
        episode = EpisodeCache.getInstance().get(id);

        // Built before super.onCreate from the cached episode, if there is one. For example, show
        // root id 7 and episode id 42 give ".../comicfan/tvshow/7/episode/42.json".
        final String url = "http://api.comicfan-host.example"
                + "/comicfan"
                + "/tvshow/" + (episode == null ? 0 : episode.getTvshow().getRootId())
                + "/episode/" + id
                + ".json";

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_episode);

        this.setMenuItem(R.id.menu_tvshows);
        application = (ComicfanApplication) getApplication();
        tracker = application.getTracker(0);

        // Three fallbacks cover a saved value of the wrong type (ClassCastException), a missing
        // key (null), and a first launch. Each creates a fresh receiver on a Handler for the main
        // thread.
        if (savedInstanceState != null) {
            try {
                receiver = savedInstanceState.getParcelable("receiver");
            } catch (ClassCastException e) {
                receiver = new ApiRequestReceiver(new Handler());
            }
        } else {
            receiver = new ApiRequestReceiver(new Handler());
        }

        if (receiver == null) {
            receiver = new ApiRequestReceiver(new Handler());
        }

        // Points the receiver's callback at this instance, so results delivered through it reach
        // the activity that exists now.
        receiver.setReceiver(this);

        // The service gets the URL, the receiver to report through, and request type 12; status
        // changes come back through onReceiveResult.
        Intent intent = new Intent(Intent.ACTION_SYNC, null, ComicfanApplication.getAppContext(), ApiRequestService.class);
        intent.putExtra("url", url);
        intent.putExtra("receiver", receiver);
        intent.putExtra("requestType", 12);
        startService(intent);
    }

    /**
     * Requires a non-null episode, and is only called after onReceiveResult has checked that. Each
     * section is filled from the episode or hidden when its data is missing.
     */
    private void populateViews() {

        // Gives US English dates in UTC, for example "March 4, 2015"; the UTC calendar below is
        // used only to pull out the air-date year.
        final SimpleDateFormat sdf = new SimpleDateFormat("MMMM d, yyyy", Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        final Calendar now = Calendar.getInstance(TimeZone.getTimeZone("UTC"));

        final TextView episodeTitle = findViewById(R.id.title);
        final TextView seasonEpisode = findViewById(R.id.season_episode);
        final TextView date = findViewById(R.id.date);

        final RecyclerView gallery = findViewById(R.id.gallery_scroll);

        final Button tvshow = findViewById(R.id.tvshow);
        final ExpandableTextView description = findViewById(R.id.description);

        final AutofitGridRecyclerView watchOnline = findViewById(R.id.watch_online_grid);

        // Writes the type and id back onto this activity's own intent before the banner ad is
        // requested.
        getIntent().putExtra("type", "Episode");
        getIntent().putExtra("id", id);
        ComicFanUtil.getBannerAd(this, findViewById(R.id.banner_ad));
        // The background is first set here, once the episode is known. onCreate does not do this,
        // because the episode may still be missing then.
        this.setBackgroundImage();

        // With no title, the toolbar shows the show's title, while the header shows placeholder
        // text.
        if (episode.getTitle() != null && !episode.getTitle().isEmpty()) {
            setTitle(episode.getTitle());
            episodeTitle.setText(episode.getTitle());
        } else {
            setTitle(episode.getTvshow().getTitle());
            episodeTitle.setText("No Episode Title");
        }

        // Season 2, episode 5 gives "S2 E5". If either number is 0 the air-date year is shown
        // instead, such as "2015". With no air date either, the field is hidden.
        if (episode.getSeasonNumber() != 0 && episode.getEpisodeNumber() != 0) {
            seasonEpisode.setText("S" + episode.getSeasonNumber() + " E" + episode.getEpisodeNumber());
        } else if (episode.getOriginalAirDate() != null) {
            now.setTime(episode.getOriginalAirDate());
            seasonEpisode.setText(String.valueOf(now.get(Calendar.YEAR)));
        } else {
            seasonEpisode.setVisibility(View.GONE);
        }

        if (episode.getOriginalAirDate() != null) {
            date.setText(sdf.format(episode.getOriginalAirDate()));
        } else {
            date.setVisibility(View.GONE);
        }

        if (episode.getTvshow() != null) {
            tvshow.setText(episode.getTvshow().getTitle());
            tvshow.setOnClickListener(new TvShowOnClickListener(this, episode.getTvshow().getRootId()));
        }

        // Stays null unless the episode has a non-empty gallery, so a main image on its own never
        // produces a gallery strip.
        SparseArray<GalleryItem> galleryItems = null;

        if (episode.getGallery() != null && !episode.getGallery().isEmpty()) {

            galleryItems = new SparseArray<>();

            // Using the current size as the key gives consecutive keys. A main image plus three
            // gallery images end up at keys 0 to 3, with the main image first.
            if (episode.getImage() != null) {
                GalleryItem galleryItem = new GalleryItem();
                galleryItem.setImage(episode.getImage());
                galleryItems.put(galleryItems.size(), galleryItem);
            }

            for (Image img : episode.getGallery()) {
                GalleryItem galleryItem = new GalleryItem();
                galleryItem.setImage(img);
                galleryItems.put(galleryItems.size(), galleryItem);
            }
        }

        if (galleryItems != null && galleryItems.size() != 0) {
            gallery.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            gallery.setAdapter(new GalleryScrollAdapter(galleryItems, this));
        } else {
            this.findViewById(R.id.gallery_scroll).setVisibility(View.GONE);
        }

        // With no videos, the whole watch_online section is hidden, not just the grid.
        if (episode.getVideos() != null && !episode.getVideos().isEmpty()) {
            watchOnline.setAdapter(new OnlineVideoGridAdapter(episode.getVideos(), this));
        } else {
            this.findViewById(R.id.watch_online).setVisibility(View.GONE);
        }

        // The text comes from ComicFanUtil, built from the short and long descriptions; if that
        // gives null or an empty string, the whole description section is hidden.
        final String desc = ComicFanUtil.getDescription(this.getResources(),
                episode.getShortDescription(), episode.getLongDescription());
        if (desc != null && !desc.isEmpty()) {
            description.setText(desc);
        } else {
            this.findViewById(R.id.description_section).setVisibility(View.GONE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Saves the receiver so onCreate can restore it after the activity is recreated.
        savedInstanceState.putParcelable("receiver", receiver);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {

        super.onResume();

        // If the cache had no episode, nothing is logged on the first resume. Only the screen-view
        // count and the interstitial below run.
        if (episode != null) {

            setBackgroundImage();

            recentActivity = new RecentActivity();
            recentActivity.setEpisode(episode);
            recentActivity.setLastModifiedDate(Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTime());
            recentActivity.setPoints(1);
            // The text uses season and episode numbers when both are non-zero ("Viewed Show S1
            // E3"), then the title, and otherwise a generic phrase.
            if (episode.getSeasonNumber() != 0 && episode.getEpisodeNumber() != 0) {
                recentActivity.setActivityDescription("Viewed " + episode.getTvshow().getTitle() + " S" + episode.getSeasonNumber() + " E" + episode.getEpisodeNumber());
            } else if (episode.getTitle() != null) {
                recentActivity.setActivityDescription("Viewed " + episode.getTvshow().getTitle() + ": " + episode.getTitle());
            } else {
                recentActivity.setActivityDescription("Viewed an episode of " + episode.getTvshow().getTitle());
            }
            UserUtil.getInstance().addRecentActivity(recentActivity);
            // [START screen_view_hit]
            tracker.setScreenName("episode_overview");
            // Custom dimension 9 carries the episode root id as a string and dimension 8 carries
            // its title.
            tracker.send(new HitBuilders.ScreenViewBuilder()
                    .setCustomDimension(9, String.valueOf(episode.getRootId()))
                    .setCustomDimension(8, episode.getTitle())
                    .build()
            );
            // [END screen_view_hit]

            //Firebase Analytics
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, episode.getTitle());
            bundle.putLong(FirebaseAnalytics.Param.ITEM_ID, episode.getRootId());
            bundle.putString("page_type", "detail");
            bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "tvshows");
            application.getFirebaseAnalytics().logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);
            application.getFirebaseAnalytics().setCurrentScreen(this, "episode_overview", null);
        }
        // Runs on every resume, whether or not an episode is loaded.
        ComicfanApplication.addScreenView();
        ComicfanApplication.showInterstitial();

        // A "scrollTo" extra equal to "watch_now", in any case, scrolls to the video section. The
        // scroll container is taken as the grandparent of that section, so this depends on the
        // layout's nesting.
        if (getIntent().getStringExtra("scrollTo") != null
                && "watch_now".equalsIgnoreCase(getIntent().getStringExtra("scrollTo"))) {

            this.scrollToView((NestedScrollView) findViewById(R.id.watch_online).getParent().getParent(),
                    findViewById(R.id.watch_online));
        }
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        // The base class handles the result first; the switch then passes the status to the
        // one-argument overload.
        super.onReceiveResult(resultCode, resultData);
        switch (resultCode) {
            case ApiRequestService.STATUS_RUNNING:
                this.onReceiveResult(ApiRequestService.STATUS_RUNNING);
                break;
            case ApiRequestService.STATUS_FINISHED:

                this.onReceiveResult(ApiRequestService.STATUS_FINISHED);
                // Relies on the finished request having stored the episode in EpisodeCache under
                // the same id.
                episode = EpisodeCache.getInstance().get(id);
                if (episode == null) {
                    // Skips the dialog when the activity is already finishing, because a dialog
                    // cannot be shown on a window that is being torn down.
                    if (!this.isFinishing()) {
                        new AlertDialog.Builder(this, R.style.dialog)
                                .setTitle("Warning")
                                .setMessage("There is no additional information for the selected episode.")
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        onBackPressed();
                                    }
                                })
                                .show();
                    }
                } else {
                    populateViews();
                }
                break;
            // Any other result code is ignored.
            default:

                break;
        }
    }

    /**
     * Waits for a global layout pass, so the view has its real width and height before an image of
     * that size is requested. The listener removes itself after the first pass, so each call loads
     * the image once.
     */
    private void setBackgroundImage() {
        final ImageDimensions dimensions = new ImageDimensions();
        final SimpleDraweeView background = findViewById(R.id.background_image);
        if (episode != null && episode.getImage() != null) {
            final ViewTreeObserver vto = background.getViewTreeObserver();
            if (vto.isAlive()) {
                vto.addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                dimensions.setWidth(background.getWidth());
                                dimensions.setHeight(background.getHeight());
                                // A focus point of (0.5, 0.15) keeps the horizontal centre and
                                // favours the upper part of the image when it is cropped.
                                background.getHierarchy().setActualImageFocusPoint(new PointF(0.5f, 0.15f));
                                ImageUtil.setUrlDrawable(background, episode.getImage(), null, ImageUtil.IMAGE_TYPE_FULL, dimensions);
                                // Before Jelly Bean, only the deprecated
                                // removeGlobalOnLayoutListener exists.
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                    //noinspection deprecation
                                    background.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                } else {
                                    background.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                }
                            }
                        }

                );
            }
        } else {
            // With no episode or no image, the toolbar collapses instead.
            collapseToolbar();
        }
    }

    /**
     * Called on pause, stop and destroy to release the background bitmap; onRestart and onResume
     * load it again.
     */
    private void recycleImageBitmap() {
        ComicFanUtil.recycleBitmap(findViewById(R.id.background_image));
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
    public void onRestart() {
        super.onRestart();
        setBackgroundImage();
    }
}
