/*
 * Shows the details of one movie, chosen by the long "id" extra of the launching intent. onCreate
 * takes any movie already in MovieCache and starts ApiRequestService with a result receiver. When
 * onReceiveResult gets STATUS_FINISHED, it reads the cache again and either fills the screen
 * through populateViews or shows a dialog that sends the user back. The movie field is shared by
 * all of these and is null until the cache has an entry, so onResume and setBackgroundImage check
 * it before use. The background image view goes to ComicFanUtil.recycleBitmap on pause, stop and
 * destroy, and setBackgroundImage sets it again on resume and restart.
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
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.AppCompatRatingBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalmelio.comicfan.adapter.GalleryScrollAdapter;
import com.jalmelio.comicfan.adapter.OnlineVideoGridAdapter;
import com.jalmelio.comicfan.adapter.ScrollItemAdapter;
import com.jalmelio.comicfan.cache.MovieCache;
import com.jalmelio.comicfan.listener.ScrollItemListener;
import com.jalmelio.comicfan.model.Cast;
import com.jalmelio.comicfan.model.GalleryItem;
import com.jalmelio.comicfan.model.Image;
import com.jalmelio.comicfan.model.ImageDimensions;
import com.jalmelio.comicfan.model.Movie;
import com.jalmelio.comicfan.model.RecentActivity;
import com.jalmelio.comicfan.model.ScrollItem;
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
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Implements the receiver callback, so request results from ApiRequestService reach
 * onReceiveResult through the receiver built in onCreate.
 */
public class MovieActivity extends ComicfanBaseActivity implements ApiRequestReceiver.Receiver {
    /**
     * Put in the saved state by onSaveInstanceState and read back in onCreate, with a new receiver
     * made whenever that read fails or gives null.
     */
    private ApiRequestReceiver receiver;
    /**
     * Movie id from the intent, or 0 when the extra is absent; it is used both to build the
     * request URL and as the MovieCache key.
     */
    private long id;
    /**
     * Null until MovieCache has an entry for id; it is read in onCreate and read again when the
     * request finishes.
     */
    private Movie movie;
    /**
     * Created at most once per activity instance, on the first resume that has a movie, so the
     * view is added to the user's recent activity only once.
     */
    private RecentActivity recentActivity;
    private Tracker tracker;
    private ComicfanApplication application;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // id and movie are set before super.onCreate; movie may still be null here when nothing
        // was cached for this id.
        id = getIntent().getLongExtra("id", 0L);
        // The numeric id is put straight into the path, so id 42 gives a URL ending in 42.json.
        final String url = "http://api.moviedata.example/comicfan/movie/" + id + ".json";
        movie = MovieCache.getInstance().get(id);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movie);

        setMenuItem(R.id.menu_movies);
        application = (ComicfanApplication) getApplication();
        tracker = application.getTracker(0);

        // The saved value may be missing or of another type. A ClassCastException here, or a null
        // result checked just below, falls back to a fresh receiver on a new Handler.
        if (savedInstanceState != null) {
            try {
                this.receiver = savedInstanceState.getParcelable("receiver");
            } catch (ClassCastException ex) {
                this.receiver = new ApiRequestReceiver(new Handler());
            }
        } else {
            this.receiver = new ApiRequestReceiver(new Handler());
        }

        if (this.receiver == null) {
            this.receiver = new ApiRequestReceiver(new Handler());
        }

        // The activity is bound only after the receiver is chosen and before the service is
        // started, so results from this request are routed to onReceiveResult.
        this.receiver.setReceiver(this);

        // The service gets the URL, the receiver and request type 5. The request is sent on every
        // onCreate, including after recreation, even when the cache already had the movie.
        Intent intent = new Intent(Intent.ACTION_SYNC, null, ComicfanApplication.getAppContext(), ApiRequestService.class);
        intent.putExtra("url", url);
        intent.putExtra("receiver", receiver);
        intent.putExtra("requestType", 5);
        startService(intent);
    }

    /**
     * Runs only after a finished request has found a non-null movie, so movie is used without null
     * checks; each optional field either fills its view or hides it with GONE.
     */
    private void populateViews() {
        SimpleDateFormat formatter = new SimpleDateFormat("MMMM d, yyyy", Locale.US);
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        final FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        TextView title = findViewById(R.id.title);
        TextView ratingRuntimeTextView = findViewById(R.id.rating_runtime);
        TextView releaseYearTextView = findViewById(R.id.release_year);
        TextView genreTextView = findViewById(R.id.genres);
        TextView producersTextView = findViewById(R.id.producers);
        TextView writersTextView = findViewById(R.id.writers);
        ExpandableTextView descriptionTextView = findViewById(R.id.description);
        AutofitGridRecyclerView onlineVideoGrid = findViewById(R.id.watch_online_grid);
        RecyclerView galleryScrollview = findViewById(R.id.gallery_scroll);
        RecyclerView castScrollView = findViewById(R.id.cast_scroll);
        AppCompatRatingBar ratingBar = findViewById(R.id.ratingbar);
        final ImageView favoriteImageView = findViewById(R.id.favorite);
        ImageView shareImageView = findViewById(R.id.share);
        ImageView commentImageView = findViewById(R.id.comment);

        // Writes the type and id onto this activity's own intent, so later code that reads the
        // intent finds them.
        getIntent().putExtra("type", "Movie");
        getIntent().putExtra("id", this.id);
        ComicFanUtil.getBannerAd(MovieActivity.this, findViewById(R.id.banner_ad));

        setTitle(movie.getTitle());
        title.setText(movie.getTitle());
        setBackgroundImage();

        if (movie.getReleaseYear() > 0) {
            releaseYearTextView.setText(String.valueOf(movie.getReleaseYear()));
        } else {
            releaseYearTextView.setVisibility(View.GONE);
        }

        // Builds text such as "PG-13 · 120 minutes" from rating PG-13 and runtime 120. With only
        // one of the two there is no dot separator, and with neither the view is hidden.
        String ratingRuntime = "";
        if (movie.getRating() != null && !movie.getRating().isEmpty()) {
            ratingRuntime = movie.getRating();
        }
        if (movie.getRuntime() != null && !movie.getRuntime().isEmpty()) {
            if (!ratingRuntime.isEmpty()) {
                ratingRuntime = ratingRuntime + " " + Html.fromHtml("&#183;") + " ";
            }
            ratingRuntime = ratingRuntime + movie.getRuntime() + " minutes";
        }

        if (!ratingRuntime.isEmpty()) {
            ratingRuntimeTextView.setText(ratingRuntime);
        } else {
            ratingRuntimeTextView.setVisibility(View.GONE);
        }

        // Each list is copied into an array of its own size and passed to stringJoin with ", ", so
        // [Action, Drama] is shown as "Action, Drama".
        if (movie.getGenres() != null && !movie.getGenres().isEmpty()) {
            String[] genres = new String[movie.getGenres().size()];
            genreTextView.setText(ComicFanUtil.stringJoin(movie.getGenres().toArray(genres), ", "));
        } else {
            genreTextView.setVisibility(View.GONE);
        }

        if (movie.getProducers() != null && !movie.getProducers().isEmpty()) {
            String[] producers = new String[movie.getProducers().size()];
            producersTextView.setText(ComicFanUtil.stringJoin(movie.getProducers().toArray(producers), ", "));
        } else {
            producersTextView.setVisibility(View.GONE);
        }

        if (movie.getWriters() != null && !movie.getWriters().isEmpty()) {
            String[] writers = new String[movie.getWriters().size()];
            writersTextView.setText(ComicFanUtil.stringJoin(movie.getWriters().toArray(writers), ", "));
        } else {
            writersTextView.setVisibility(View.GONE);
        }

        if (movie.getGenres() != null && !movie.getGenres().isEmpty()) {
            String[] genres = new String[movie.getGenres().size()];
            genreTextView.setText(ComicFanUtil.stringJoin(movie.getGenres().toArray(genres), ", "));
        } else {
            genreTextView.setVisibility(View.GONE);
        }

        if (movie.getOnlineVideos() != null && !movie.getOnlineVideos().isEmpty()) {
            OnlineVideoGridAdapter gridAdapter = new OnlineVideoGridAdapter(movie.getOnlineVideos(), this);
            onlineVideoGrid.setAdapter(gridAdapter);
        } else {
            findViewById(R.id.watch_online).setVisibility(View.GONE);
        }

        // Keys are taken from size() before each put, so they run 0, 1, 2 in insertion order. The
        // trailer comes first, then the main image, then the gallery images. The main image is
        // added only when the gallery list is non-empty; a trailer, a main image and two gallery
        // images give keys 0 to 3.
        SparseArray<GalleryItem> gallery = null;
        if (movie.getTrailer() != null) {
            GalleryItem item;
            gallery = new SparseArray<>();
            item = new GalleryItem();
            item.setVideo(movie.getTrailer());
            gallery.put(gallery.size(), item);
        }
        if (movie.getGallery() != null && !movie.getGallery().isEmpty()) {
            GalleryItem item;
            if (gallery == null) {
                gallery = new SparseArray<>();
            }
            if (movie.getImage() != null) {
                item = new GalleryItem();
                item.setImage(movie.getImage());
                gallery.put(gallery.size(), item);
            }
            for (Image image : movie.getGallery()) {
                item = new GalleryItem();
                item.setImage(image);
                gallery.put(gallery.size(), item);
            }
        }
        // The row is hidden when there is neither a trailer nor any gallery image.
        if (gallery == null || gallery.size() == 0) {
            findViewById(R.id.gallery_scroll).setVisibility(View.GONE);
        } else {
            galleryScrollview.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            galleryScrollview.setAdapter(new GalleryScrollAdapter(gallery, this));
        }

        // When the cast is null or empty, the cast row is left as it is, with no adapter set.
        if (movie.getCast() != null && !movie.getCast().isEmpty()) {
            ArrayList<ScrollItem> items = new ArrayList<>();
            castScrollView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            // Sorts the movie's own cast list in place with the BillingOrder comparator, so the
            // items below are built, and shown, in that order.
            Collections.sort(movie.getCast(), Cast.OrderBy.BillingOrder.ascending());
            for (Cast cast : movie.getCast()) {
                ScrollItem item = new ScrollItem();
                item.setImage(cast.getImage());
                item.setTitle(cast.getActor());
                item.setSubtitle(cast.getCharacter());
                item.setOrder(cast.getOrder());
                item.setType(ScrollItem.CAST);
                items.add(item);
            }
            castScrollView.setAdapter(new ScrollItemAdapter(items, this));
            castScrollView.addOnScrollListener(new ScrollItemListener());
        }

        // getDescription works from the short and long texts; a null or empty result hides the
        // whole description section, not just the text view.
        String description = ComicFanUtil.getDescription(this.getResources(), movie.getShortDescription(), movie.getLongDescription());

        if (description != null && !description.isEmpty()) {
            descriptionTextView.setText(description);
        } else {
            findViewById(R.id.description_section).setVisibility(View.GONE);
        }

        showRatings(ratingBar, movie, movie.getUserRating(), movie.getUserRatingVotes());

        // Toggles the favourite state. Removing it clears the tint, and adding it multiplies the
        // icon by red. mutate() keeps that tint on this drawable instead of on state shared with
        // other uses of the same resource.
        favoriteImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserUtil.getInstance().isFavorite(MovieActivity.this)) {
                    SocialMediaUtil.removeFromFavorites(MovieActivity.this);
                    favoriteImageView.getDrawable().mutate().clearColorFilter();
                } else {
                    SocialMediaUtil.addToFavorites(MovieActivity.this);
                    // getColor with a theme argument exists only from API 23, so older versions
                    // use the single-argument form.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        favoriteImageView.getDrawable().mutate().setColorFilter(MovieActivity.this.getResources().getColor(R.color.md_red_A700), PorterDuff.Mode.MULTIPLY);
                    } else {
                        favoriteImageView.getDrawable().mutate().setColorFilter(MovieActivity.this.getResources().getColor(R.color.md_red_A700, null), PorterDuff.Mode.MULTIPLY);
                    }
                }
            }
        });
        shareImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SocialMediaUtil.shareContent(MovieActivity.this);
            }
        });
        commentImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SocialMediaUtil.comment(MovieActivity.this);
            }
        });

        // Sets the first tint from the stored favourite state, so the icon matches it before any
        // click.
        if (UserUtil.getInstance().isFavorite(this)) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                favoriteImageView.getDrawable().mutate().setColorFilter(getResources().getColor(R.color.md_red_A700), PorterDuff.Mode.MULTIPLY);
            } else {
                favoriteImageView.getDrawable().mutate().setColorFilter(getResources().getColor(R.color.md_red_A700, null), PorterDuff.Mode.MULTIPLY);
            }
        }

        // Signed-out users get no favourite, share or comment buttons; the listeners above stay
        // attached to the hidden views.
        if (user == null) {
            favoriteImageView.setVisibility(View.GONE);
            shareImageView.setVisibility(View.GONE);
            commentImageView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the receiver so that onCreate can reuse it when the activity is recreated.
        outState.putParcelable("receiver", this.receiver);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // movie is still null on a resume that comes before the request finishes. Such a resume
        // sets no background, records no recent activity and sends no analytics; that work happens
        // only on a later resume that has a movie.
        if (movie != null) {
            this.setBackgroundImage();
            if (this.recentActivity == null) {
                this.recentActivity = new RecentActivity();
                this.recentActivity.setMovie(movie);
                // The entry is stamped with the current time in UTC, is worth 1 point and is
                // described as "Viewed" followed by the title.
                this.recentActivity.setLastModifiedDate(Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTime());
                this.recentActivity.setPoints(1);
                this.recentActivity.setActivityDescription("Viewed " + this.movie.getTitle());
                UserUtil.getInstance().addRecentActivity(recentActivity);
            }

            // Unlike the recent-activity entry, the screen view is sent on every resume that has a
            // movie, using the root id and the title as custom dimensions.
            tracker.setScreenName("movie_overview");
            tracker.send(new HitBuilders.ScreenViewBuilder()
                            .setCustomDimension(9, String.valueOf(movie.getRootId()))
                            .setCustomDimension(8, movie.getTitle())
                            .build()
            );

            // Also logs a Firebase view_item event for the same movie and sets the current screen
            // name to match the tracker.
            Bundle item = new Bundle();
            item.putString("item_name", this.movie.getTitle());
            item.putLong("item_id", this.movie.getRootId());
            item.putString("page_type", "detail");
            item.putString("item_category", "movies");
            application.getFirebaseAnalytics().logEvent("view_item", item);
            application.getFirebaseAnalytics().setCurrentScreen(this, "movie_overview", null);
        }
        // The screen-view count and the interstitial run on every resume, whether or not the movie
        // has loaded.
        ComicfanApplication.addScreenView();
        ComicfanApplication.showInterstitial();

        // A "scrollTo" extra equal to watch_now, in any letter case, scrolls to the online-video
        // section. The section's grandparent is cast to NestedScrollView, so the layout must keep
        // that nesting.
        if (this.getIntent().getStringExtra("scrollTo") != null) {
            if ("watch_now".equalsIgnoreCase(this.getIntent().getStringExtra("scrollTo"))) {
                this.scrollToView(((NestedScrollView) findViewById(R.id.watch_online).getParent().getParent()), findViewById(R.id.watch_online));
            }
        }
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        // super runs first. The status-only overload is then called for RUNNING and FINISHED, and
        // any other code does nothing more here.
        super.onReceiveResult(resultCode, resultData);

        switch (resultCode) {
            case ApiRequestService.STATUS_RUNNING:
                onReceiveResult(ApiRequestService.STATUS_RUNNING);
                break;
            case ApiRequestService.STATUS_FINISHED:
                onReceiveResult(ApiRequestService.STATUS_FINISHED);

                // The movie is read from MovieCache again instead of from resultData; a null here
                // means the finished request gave nothing for this id.
                movie = MovieCache.getInstance().get(this.id);
                if (movie == null) {
                    // The dialog is skipped while the activity is finishing, because a dialog
                    // cannot be shown on a window that is going away. Its OK button leaves through
                    // onBackPressed.
                    if (!isFinishing()) {
                        new AlertDialog.Builder(this, R.style.dialog)
                                .setTitle("Warning")
                                .setMessage("There is no additional information for the selected movie.")
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        onBackPressed();
                                    }
                                })
                                .show();
                    }
                    break;
                }
                populateViews();
                break;
        }
    }

    /**
     * Waits for a global layout so the view has its real width and height, then loads the image at
     * that size. With no movie or no image, the toolbar is collapsed instead.
     */
    private void setBackgroundImage() {
        final SimpleDraweeView background = findViewById(R.id.background_image);
        // A new dimensions object is made on each call and filled only inside the layout callback.
        final ImageDimensions dimensions = new ImageDimensions();

        if (movie != null && movie.getImage() != null) {
            ViewTreeObserver vto = background.getViewTreeObserver();
            // The listener is added only when the observer is alive.
            if (vto.isAlive()) {
                vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        dimensions.setWidth(background.getWidth());
                        dimensions.setHeight(background.getHeight());
                        GenericDraweeHierarchy hierarchy = background.getHierarchy();
                        // The focus point lies at the horizontal centre and 15% down from the top;
                        // it picks the part of the image that stays in view when the image is
                        // cropped to the view.
                        hierarchy.setActualImageFocusPoint(new PointF(.5f, .15f));
                        ImageUtil.setUrlDrawable(background, movie.getImage(), null, ImageUtil.IMAGE_TYPE_FULL, dimensions);

                        // Remove the listener once the size is known; the newer method exists only from API 16
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                            //noinspection deprecation
                            background.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        } else {
                            background.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    }
                });
            }
        } else {
            collapseToolbar();
        }
    }

    /**
     * Called from onPause, onStop and onDestroy, so it can run several times as the activity shuts
     * down.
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

    /**
     * Sets the background again after the activity was stopped. onResume follows and also calls
     * setBackgroundImage whenever movie is set.
     */
    @Override
    public void onRestart() {
        super.onRestart();
        setBackgroundImage();
    }
}
