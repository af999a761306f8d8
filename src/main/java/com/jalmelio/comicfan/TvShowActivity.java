/*
 * Shows the detail screen for one TV show, fetched by the id passed in the starting intent.
 * onCreate binds this activity to a result receiver and starts ApiRequestService. When the service
 * reports it has finished, onReceiveResult reloads the show from TvShowCache and either fills
 * every widget through populateViews or shows a dialog that leaves the screen. onResume records a
 * "Viewed" recent activity and sends analytics only once a show is loaded. The background image is
 * loaded after layout so its size is known, released on pause, stop and destroy, and loaded again
 * on resume and restart.
 */
package com.jalmelio.comicfan;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.AppCompatRatingBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalmelio.comicfan.adapter.GalleryScrollAdapter;
import com.jalmelio.comicfan.adapter.OnlineVideoGridAdapter;
import com.jalmelio.comicfan.adapter.ScrollItemAdapter;
import com.jalmelio.comicfan.cache.TvShowCache;
import com.jalmelio.comicfan.listener.EpisodeGuideOnClickListener;
import com.jalmelio.comicfan.listener.ScrollItemListener;
import com.jalmelio.comicfan.model.Cast;
import com.jalmelio.comicfan.model.GalleryItem;
import com.jalmelio.comicfan.model.Image;
import com.jalmelio.comicfan.model.ImageDimensions;
import com.jalmelio.comicfan.model.RecentActivity;
import com.jalmelio.comicfan.model.ScrollItem;
import com.jalmelio.comicfan.model.TvShow;
import com.jalmelio.comicfan.receiver.ApiRequestReceiver;
import com.jalmelio.comicfan.service.ApiRequestService;
import com.jalmelio.comicfan.util.ComicFanUtil;
import com.jalmelio.comicfan.util.ImageUtil;
import com.jalmelio.comicfan.util.SocialMediaUtil;
import com.jalmelio.comicfan.util.UserUtil;
import com.jalmelio.comicfan.widget.AutofitGridRecyclerView;
import com.jalmelio.comicfan.widget.ExpandableTextView;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;
import java.util.TimeZone;

public class TvShowActivity extends ComicfanBaseActivity {
    /**
     * Show id from the intent extra "id", or 0 when absent; it builds the request URL and is the
     * cache key on every lookup.
     */
    private long id;
    /**
     * Carries service results back to this activity; it is parcelled in onSaveInstanceState so a
     * recreated activity reuses it.
     */
    private ApiRequestReceiver receiver;
    private Tracker tracker;
    private TvShow tvshow;
    private ComicfanApplication application;
    /**
     * Stays null until the first resume with a loaded show, so the "Viewed" entry is added once
     * per activity instance.
     */
    private RecentActivity recentActivity;

    @Override
    public void onCreate(Bundle savedInstanceState){
        id = getIntent().getLongExtra("id", 0);
        final String url = "http://" + "api.appvendor.example" + "/comicfan/tvshow/" + id + ".json";
        // May be null here when the show is not cached yet; onResume checks for that, and the real
        // value arrives in onReceiveResult.
        tvshow = TvShowCache.getInstance().get(id);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tvshow);
        setMenuItem(R.id.menu_tvshows);

        application = (ComicfanApplication) getApplication();
        tracker = application.getTracker(0);

        if(savedInstanceState != null){
            try {
                // A saved receiver of another type throws ClassCastException, and a missing key
                // yields null; both cases end with a fresh receiver.
                receiver = savedInstanceState.getParcelable("receiver");
            } catch (ClassCastException e) {
                receiver = new ApiRequestReceiver(new Handler());
            }
        }
        else
            receiver = new ApiRequestReceiver(new Handler());

        if(receiver == null)
            receiver = new ApiRequestReceiver(new Handler());

        // Points the receiver, restored or new, at this instance so results reach onReceiveResult
        // and not a destroyed activity.
        receiver.setReceiver(this);

        // The request is sent on every onCreate, including after rotation, so the show is fetched
        // again even when it was cached.
        final Intent intent = new Intent(Intent.ACTION_SYNC, null, ComicfanApplication.getAppContext(), ApiRequestService.class);
        intent.putExtra("url", url);
        intent.putExtra("receiver", receiver);
        intent.putExtra("requestType", 8);
        startService(intent);
    }

    /**
     * Requires a non-null tvshow; it is only called from the finished branch of onReceiveResult
     * after a null check.
     */
    private void populateViews(){
        // Prints the full month name, the day without a leading zero and a four-digit year, read
        // in UTC so the air date does not shift by a day with the device time zone.
        SimpleDateFormat formatter = new SimpleDateFormat("MMMM d, yyyy", Locale.US);
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));

        FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
        FirebaseUser authenticatedUser = firebaseAuth.getCurrentUser();

        TextView title = findViewById(R.id.title);
        TextView ratingNetwork = findViewById(R.id.rating_network);
        TextView date = findViewById(R.id.date);
        TextView episodes = findViewById(R.id.episodes);
        Button episodeGuide = findViewById(R.id.guide);
        TextView genres = findViewById(R.id.genres);
        ImageView network = findViewById(R.id.network);
        ExpandableTextView description = findViewById(R.id.description);
        AutofitGridRecyclerView watch_online_grid = findViewById(R.id.watch_online_grid);
        RecyclerView gallery_scroll = findViewById(R.id.gallery_scroll);
        RecyclerView cast_scroll = findViewById(R.id.cast_scroll);
        AppCompatRatingBar ratingBar = findViewById(R.id.ratingbar);
        final ImageView favorite = findViewById(R.id.favorite);
        ImageView share = findViewById(R.id.share);
        ImageView comment = findViewById(R.id.comment);

        // Writes the type and id onto the intent that started this activity, not onto a new one.
        getIntent().putExtra("type", "TV Show");
        getIntent().putExtra("id", id);

        ComicFanUtil.getBannerAd(this, findViewById(R.id.banner_ad));

        setTitle(tvshow.getTitle());
        title.setText(tvshow.getTitle());
        setBackgroundImage();

        episodeGuide.setOnClickListener(new EpisodeGuideOnClickListener(this, tvshow));

        if (tvshow.getOriginalAirDate() != null){
            date.setText(formatter.format(tvshow.getOriginalAirDate()));
        }
        else
            date.setVisibility(View.GONE);

        // Builds one line from the rating and the network name. With rating "TV-14" and a network
        // without a logo it reads "TV-14 · name". With a logo, only the rating is text and the
        // logo is shown. With no network, the logo view is hidden.
        String txtNetworkRating = "";
        if(tvshow.getRating() != null && !tvshow.getRating().isEmpty())
            txtNetworkRating = tvshow.getRating();

        if(tvshow.getOriginalNetwork() != null && tvshow.getOriginalNetwork().getImage() == null){
            if(!txtNetworkRating.isEmpty())
                txtNetworkRating += " " + Html.fromHtml("&#183;") + " ";
            txtNetworkRating += tvshow.getOriginalNetwork().getName();
        }
        else if (tvshow.getOriginalNetwork() != null && tvshow.getOriginalNetwork().getImage() != null){
            ImageUtil.setUrlDrawable(getResources(), tvshow.getOriginalNetwork().getImage(), null, network, ImageUtil.IMAGE_TYPE_MAIN);
        }
        else
            network.setVisibility(View.GONE);

        // INVISIBLE rather than GONE, so the empty line keeps its space in the layout.
        if(!txtNetworkRating.isEmpty())
            ratingNetwork.setText(txtNetworkRating);
        else
            ratingNetwork.setVisibility(View.INVISIBLE);

        if(tvshow.getEpisodeNum() > 0)
            episodes.setText(String.valueOf(tvshow.getEpisodeNum()) + " Episodes");
        else
            episodes.setVisibility(View.INVISIBLE);

        if(tvshow.getGenres() != null && !tvshow.getGenres().isEmpty()){
            // The array is sized to the genre count, so toArray fills it in place before the
            // values are joined with commas.
            String genres_array[] = new String[tvshow.getGenres().size()];
            genres.setText(ComicFanUtil.stringJoin(tvshow.getGenres().toArray(genres_array), ", "));
        }
        else
            findViewById(R.id.genres_section).setVisibility(View.GONE);


        if(tvshow.getOnlineVideos() != null && !tvshow.getOnlineVideos().isEmpty()){
            watch_online_grid.setAdapter(new OnlineVideoGridAdapter(tvshow.getOnlineVideos(), this));
        }
        else
            findViewById(R.id.watch_online).setVisibility(View.GONE);

        SparseArray<GalleryItem> galleryItems = null;

        // Keys are taken from size(), so they run 0, 1, 2 without gaps. The main image, if any,
        // takes key 0. For example, a main image plus three gallery images gives keys 0 to 3. An
        // empty gallery leaves galleryItems null even when a main image exists.
        if(tvshow.getGallery() != null && !tvshow.getGallery().isEmpty()){
            galleryItems = new SparseArray<>();
            if(tvshow.getImage() != null){
                GalleryItem item = new GalleryItem();
                item.setImage(tvshow.getImage());
                galleryItems.put(galleryItems.size(), item);
            }

            for (Image image : tvshow.getGallery()){
                GalleryItem item = new GalleryItem();
                item.setImage(image);
                galleryItems.put(galleryItems.size(), item);
            }
        }

        // The scroller is hidden when no gallery list was built.
        if(galleryItems != null && galleryItems.size() != 0){
            LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
            gallery_scroll.setLayoutManager(layoutManager);
            GalleryScrollAdapter scrollAdapter = new GalleryScrollAdapter(galleryItems, this);
            gallery_scroll.setAdapter(scrollAdapter);
        }
        else
            findViewById(R.id.gallery_scroll).setVisibility(View.GONE);

        if(tvshow.getCast() != null && !tvshow.getCast().isEmpty()){
            ArrayList<ScrollItem> castArray = new ArrayList<>();
            LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
            cast_scroll.setLayoutManager(layoutManager);
            // Sorts the show's own cast list in place by billing order before the scroll items are
            // built, so the strip follows that order.
            Collections.sort(tvshow.getCast(), Cast.OrderBy.BillingOrder.ascending());

            for(Cast cast : tvshow.getCast()){
                ScrollItem scrollItem = new ScrollItem();
                scrollItem.setImage(cast.getImage());
                scrollItem.setTitle(cast.getActor());
                scrollItem.setSubtitle(cast.getCharacter());
                scrollItem.setOrder(cast.getOrder());
                scrollItem.setType(ScrollItem.CAST);
                castArray.add(scrollItem);
            }

            ScrollItemAdapter scrollItemAdapter = new ScrollItemAdapter(castArray, this);
            cast_scroll.setAdapter(scrollItemAdapter);
            cast_scroll.addOnScrollListener(new ScrollItemListener());
        }

        // Picks the description text from the short and long versions; null or empty hides the
        // view.
        String txtDescription = ComicFanUtil.getDescription(getResources(), tvshow.getShortDescription(), tvshow.getLongDescription());

        if(txtDescription != null && !txtDescription.isEmpty())
            description.setText(txtDescription);
        else
            description.setVisibility(View.GONE);

        // Uses the inherited rating display with the show's average user rating and vote count.
        showRatings(ratingBar, tvshow, tvshow.getUserRating(), tvshow.getUserRatingVotes());

        favorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The favorite state is read again at click time, so each tap flips between adding
                // and removing. mutate() keeps the red tint or its removal on this view's drawable
                // only. Before API 23, getColor takes no theme argument.
                if(UserUtil.getInstance().isFavorite(TvShowActivity.this)) {
                    SocialMediaUtil.removeFromFavorites(TvShowActivity.this);
                    favorite.getDrawable().mutate().clearColorFilter();
                } else {
                    SocialMediaUtil.addToFavorites(TvShowActivity.this);
                    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
                        favorite.getDrawable().mutate().setColorFilter(getResources().getColor(R.color.md_red_A700), PorterDuff.Mode.MULTIPLY);
                    else
                        favorite.getDrawable().mutate().setColorFilter(getResources().getColor(R.color.md_red_A700, null), PorterDuff.Mode.MULTIPLY);
                }
            }
        });

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SocialMediaUtil.shareContent(TvShowActivity.this);
            }
        });

        comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SocialMediaUtil.comment(TvShowActivity.this);
            }
        });

        // Sets the initial red tint for shows already in the favorites.
        if(UserUtil.getInstance().isFavorite(this)){
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
                favorite.getDrawable().mutate().setColorFilter(getResources().getColor(R.color.md_red_A700), PorterDuff.Mode.MULTIPLY);
            else
                favorite.getDrawable().mutate().setColorFilter(getResources().getColor(R.color.md_red_A700, null), PorterDuff.Mode.MULTIPLY);
        }

        // With no signed-in user, the favorite, share and comment buttons are hidden, though their
        // listeners stay attached.
        if(authenticatedUser == null) {
            favorite.setVisibility(View.GONE);
            share.setVisibility(View.GONE);
            comment.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle){
        // Saved before super so the receiver is in the bundle that onCreate reads back.
        bundle.putParcelable("receiver", receiver);
        super.onSaveInstanceState(bundle);
    }

    @Override
    public void onResume(){
        super.onResume();
        // On the first resume of a show that is not cached, tvshow is still null, so the
        // background, recent activity and analytics wait until a later resume.
        if(tvshow != null){
            setBackgroundImage();
            if(recentActivity == null) {
                recentActivity = new RecentActivity();
                recentActivity.setTvshow(tvshow);
                // Timestamp taken from a UTC calendar.
                recentActivity.setLastModifiedDate(Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTime());
                recentActivity.setPoints(1);
                recentActivity.setActivityDescription("Viewed " + tvshow.getTitle());
                UserUtil.getInstance().addRecentActivity(recentActivity);
            }

            tracker.setScreenName("tvshow_overview");
            // Sends the show's root id and title as custom dimensions 9 and 8 with the screen
            // view.
            tracker.send(new HitBuilders.ScreenViewBuilder()
                    .setCustomDimension(9, String.valueOf(tvshow.getRootId()))
                    .setCustomDimension(8, tvshow.getTitle())
                    .build());

            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.ITEM_NAME, tvshow.getTitle());
            params.putLong(FirebaseAnalytics.Param.ITEM_ID, tvshow.getRootId());
            params.putString("page_type", "detail");
            params.putString("item_category", "tvshows");

            application.getFirebaseAnalytics().logEvent(FirebaseAnalytics.Event.VIEW_ITEM, params);
            application.getFirebaseAnalytics().setCurrentScreen(this, "tvshow_overview", null);

         }
        // Screen-view counting and the interstitial check run on every resume, whether or not a
        // show is loaded.
        ComicfanApplication.addScreenView();
        ComicfanApplication.showInterstitial();
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        super.onReceiveResult(resultCode, resultData);
        // Only running and finished are handled here; other codes go only to the base class call
        // above.
        switch (resultCode) {
            case ApiRequestService.STATUS_RUNNING:
                onReceiveResult(ApiRequestService.STATUS_RUNNING);
                break;
            case ApiRequestService.STATUS_FINISHED:
                onReceiveResult(ApiRequestService.STATUS_FINISHED);
                // The show is read back from the cache rather than from resultData; null means the
                // fetch produced no show for this id.
                tvshow = TvShowCache.getInstance().get(id);

                if(tvshow == null) {
                    // Skipping the dialog while finishing avoids showing a window for an activity
                    // that is closing.
                    if(!this.isFinishing()) {
                        new AlertDialog.Builder(this, R.style.dialog)
                                .setTitle("Warning")
                                .setMessage("There is no additional information for the selected TV show.")
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Pressing OK leaves the screen as if back was pressed.
                                        TvShowActivity.this.onBackPressed();
                                    }
                                })
                                .show();
                    }
                }
                else
                    populateViews();

                break;
        }
    }

    /**
     * Loads the show's main image at the background view's measured size. The view has no size
     * until layout, so the work waits for the next global layout pass. The listener removes itself
     * after one run. Without an image, the toolbar is collapsed instead.
     */
    private void setBackgroundImage(){
        final ImageDimensions dimensions = new ImageDimensions();
        final SimpleDraweeView background = findViewById(R.id.background_image);

        if(tvshow != null && tvshow.getImage() != null) {
            final ViewTreeObserver observer = background.getViewTreeObserver();

            // A dead observer cannot take listeners, so no image is loaded on this call.
            if (!observer.isAlive())
                return;

            observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    dimensions.setWidth(background.getWidth());
                    dimensions.setHeight(background.getHeight());
                    GenericDraweeHierarchy hierarchy = background.getHierarchy();
                    // Keeps the image centered horizontally and anchored near its top when it is
                    // cropped to the view.
                    hierarchy.setActualImageFocusPoint(new PointF(0.5f, 0.15f));
                    ImageUtil.setUrlDrawable(background, tvshow.getImage(), null, ImageUtil.IMAGE_TYPE_FULL, dimensions);

                    // Below Jelly Bean, the removal method has its older name.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                        background.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    else
                        background.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        }
        else{
            super.collapseToolbar();
        }
    }

    /**
     * Releases the background bitmap. The resume and restart paths load it again through
     * setBackgroundImage.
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
    public void onRestart(){
        super.onRestart();
        setBackgroundImage();
    }
}
