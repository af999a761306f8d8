/*
 * Shows the detail screen for one comic series, picked by the "id" long extra of the launching
 * intent. onCreate always asks ApiRequestService for the series as request type 6. The result
 * comes back through an ApiRequestReceiver to onReceiveResult, which reloads the series from
 * SeriesCache and calls populateViews. populateViews fills the labels and buttons, and when
 * ComicListCache holds too few issues it starts a type 3 request whose completion builds the
 * horizontal issue strip in populateScroll. The background image is recycled on pause, stop and
 * destroy and set again on resume and restart; onResume also records recent activity and analytics
 * once the series is loaded.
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
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalmelio.comicfan.adapter.ScrollItemAdapter;
import com.jalmelio.comicfan.cache.ComicListCache;
import com.jalmelio.comicfan.cache.SeriesCache;
import com.jalmelio.comicfan.listener.PublisherOnClickListener;
import com.jalmelio.comicfan.listener.ScrollItemListener;
import com.jalmelio.comicfan.model.Comic;
import com.jalmelio.comicfan.model.ImageDimensions;
import com.jalmelio.comicfan.model.RecentActivity;
import com.jalmelio.comicfan.model.ScrollItem;
import com.jalmelio.comicfan.model.Series;
import com.jalmelio.comicfan.receiver.ApiRequestReceiver;
import com.jalmelio.comicfan.service.ApiRequestService;
import com.jalmelio.comicfan.util.ComicFanUtil;
import com.jalmelio.comicfan.util.ImageUtil;
import com.jalmelio.comicfan.util.SocialMediaUtil;
import com.jalmelio.comicfan.util.UserUtil;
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
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class SeriesActivity extends ComicfanBaseActivity implements ApiRequestReceiver.Receiver {

    /**
     * Series key from the intent, 0 when the extra is absent; after the fetch it is used again to
     * look the series up in SeriesCache.
     */
    private long id;
    /**
     * Null until SeriesCache holds the series, so onResume and setBackgroundImage check it before
     * use.
     */
    private Series series;
    /**
     * Kept in the saved state bundle so a recreated activity can reuse it, and rebound to the
     * current instance with setReceiver.
     */
    private ApiRequestReceiver receiver;
    /**
     * Created on the first onResume that has a loaded series and then kept, so each activity
     * instance adds at most one recent activity entry.
     */
    private RecentActivity recentActivity;

    private Tracker tracker;
    private ComicfanApplication application;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The id and any cached series are read before super.onCreate. A cached series is still
        // fetched again below, and the views are only filled once that request finishes.
        id = getIntent().getLongExtra("id", 0);
        String url = "http://api.comics-service.example/comicfan/series/" + id + ".json";
        series = SeriesCache.getInstance().get(id);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_series);
        setMenuItem(R.id.menu_comics);

        application = (ComicfanApplication) getApplication();
        tracker = application.getTracker(0);

        //Use a ResultReceiver to receive the API call results back from the service
        if (savedInstanceState != null) {
            // Restoring can throw ClassCastException, and getParcelable gives null when the key is
            // missing. Both cases fall back to a fresh receiver whose Handler, made here on the
            // main thread, delivers results on that thread.
            try {
                receiver = savedInstanceState.getParcelable("receiver");
            } catch (ClassCastException ccex) {
                receiver = new ApiRequestReceiver(new Handler());
            }
        } else {
            receiver = new ApiRequestReceiver(new Handler());
        }

        if (receiver == null) {
            receiver = new ApiRequestReceiver(new Handler());
        }

        // Binds results to this activity instance, also when the receiver came from the saved
        // bundle.
        receiver.setReceiver(this);

        // Request type 6 is the value onReceiveResult matches to reload the series from
        // SeriesCache.
        Intent seriesIntent = new Intent(Intent.ACTION_SYNC, null, ComicfanApplication.getAppContext(), ApiRequestService.class);
        seriesIntent.putExtra("url",url);

        //Send result receiver to the service so we can call our receiver on the UI thread
        seriesIntent.putExtra("receiver", receiver);
        //Send API Request Type (Receiver can enable new features based on API call type)
        seriesIntent.putExtra("requestType", 6);
        // Started even when the series was already cached, so populateViews only runs after this
        // request reports STATUS_FINISHED.
        startService(seriesIntent);
    }

    /**
     * Requires a non-null series; it is only called from onReceiveResult after the cache lookup
     * returned one.
     */
    private void populateViews() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM d, yyyy", Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();

        TextView nameView = findViewById(R.id.name);
        TextView startYearView = findViewById(R.id.start_year);
        TextView issuesView = findViewById(R.id.issues);
        TextView genresView = findViewById(R.id.genres);
        Button publisherButton = findViewById(R.id.publisher);
        ExpandableTextView descriptionView = findViewById(R.id.description);

        AppCompatRatingBar ratingBar = findViewById(R.id.ratingbar);
        final ImageView favorite = findViewById(R.id.favorite);
        ImageView share = findViewById(R.id.share);
        ImageView comment = findViewById(R.id.comment);

        String full_description;

        // Written onto this activity's own intent, so later code that reads getIntent() sees the
        // content type, id and screen name.
        getIntent().putExtra("type", "Comic Series");
        getIntent().putExtra("id", id);
        getIntent().putExtra("screenview", "series_overview");

        ComicFanUtil.getBannerAd(this, findViewById(R.id.banner_ad));

        //Populate UI
        setTitle(series.getName());
        nameView.setText(series.getName());

        setBackgroundImage();

        // A null or empty genre list hides the whole genre section. Otherwise the names are
        // joined, so ["Horror", "Drama"] shows "Horror, Drama".
        if (series.getGenres() != null && !series.getGenres().isEmpty()) {
            String[] genreNames = new String[series.getGenres().size()];
            genresView.setText(ComicFanUtil.stringJoin(series.getGenres().toArray(genreNames), ", "));
        } else {
            findViewById(R.id.genres_section).setVisibility(View.GONE);
        }

        if (series.getPublisher() != null) {
            publisherButton.setText(series.getPublisher().getName());
            publisherButton.setOnClickListener(new PublisherOnClickListener(this, series.getPublisher().getRootId()));
        } else {
            publisherButton.setVisibility(View.GONE);
        }

        // INVISIBLE rather than GONE keeps the view's space in the layout when the year is 0 or
        // negative.
        if (series.getStartYear() > 0) {
            startYearView.setText(String.valueOf(series.getStartYear()));
        } else {
            startYearView.setVisibility(View.INVISIBLE);
        }

        // The suffix follows the count: 1 gives "1 Issue" and 12 gives "12 Issues"; a count of 0
        // hides the label but keeps its space.
        if (series.getComics() > 0) {
            issuesView.setText(String.valueOf(series.getComics()) + (series.getComics() > 1 ? " Issues" : " Issue"));
        } else {
            issuesView.setVisibility(View.INVISIBLE);
        }

        // The short and long descriptions are combined first; a null or empty result hides the
        // description section.
        full_description = ComicFanUtil.getDescription(getResources(), series.getShortDescription(), series.getLongDescription());
        if (full_description != null && !full_description.isEmpty()) {
            descriptionView.setText(full_description);
        } else {
            findViewById(R.id.description_section).setVisibility(View.GONE);
        }

        // Refetches when nothing is cached or the cache is short. For example, 20 cached issues
        // against a series count of 25 starts a request. The receiver field is replaced, so saved
        // state from here on holds this comic-list receiver.
        List<Comic> comics = ComicListCache.getInstance().getComics(series.getRootId());
        if (comics == null || comics.size() < series.getComics()) {
            String url = "http://api.comics-service.example/comicfan/series/" + series.getRootId() + "/comics.json";

            //Use a ResultReceiver to receive the API call results back from the service
            receiver = new ApiRequestReceiver(new Handler());
            receiver.setReceiver(this);

            Intent comicIntent = new Intent(Intent.ACTION_SYNC, null, this, ApiRequestService.class);
            comicIntent.putExtra("url",url);

            //Send result receiver to the service so we can call our receiver on the UI thread
            comicIntent.putExtra("receiver", receiver);

            //Send API Request Type (Receiver can enable new features based on API call type)
            comicIntent.putExtra("requestType", 3);

            // Reports the running state through the one-argument onReceiveResult before the
            // service starts, the same call used for STATUS_RUNNING results.
            onReceiveResult(ApiRequestService.STATUS_RUNNING);

            startService(comicIntent);
        } else {
            populateScroll();
        }

        showRatings(ratingBar, series, series.getUserRating(), series.getUserRatingVotes());

        // The direction of the toggle comes from UserUtil's current favorite state at click time.
        // mutate() lets the color filter change only this drawable instance.
        favorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserUtil.getInstance().isFavorite(SeriesActivity.this)) {
                    SocialMediaUtil.removeFromFavorites(SeriesActivity.this);
                    favorite.getDrawable().mutate().clearColorFilter();
                } else {
                    SocialMediaUtil.addToFavorites(SeriesActivity.this);

                    // getColor(int, Theme) exists only from API 23 (M), so older versions use the
                    // deprecated one-argument form.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        favorite.getDrawable().mutate().setColorFilter(getResources().getColor(R.color.md_red_A700), PorterDuff.Mode.MULTIPLY);
                    } else {
                        favorite.getDrawable().mutate().setColorFilter(getResources().getColor(R.color.md_red_A700, null), PorterDuff.Mode.MULTIPLY);
                    }
                }
            }
        });

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SocialMediaUtil.shareContent(SeriesActivity.this);
            }
        });

        comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SocialMediaUtil.comment(SeriesActivity.this);
            }
        });

        // Applies the same red tint at load time when the series is already a favorite.
        if (UserUtil.getInstance().isFavorite(this)) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                favorite.getDrawable().mutate().setColorFilter(getResources().getColor(R.color.md_red_A700), PorterDuff.Mode.MULTIPLY);
            } else {
                favorite.getDrawable().mutate().setColorFilter(getResources().getColor(R.color.md_red_A700, null), PorterDuff.Mode.MULTIPLY);
            }
        }

        // Signed-out users get no social actions; the listeners stay attached but the views are
        // gone.
        if (currentUser == null) {
            favorite.setVisibility(View.GONE);
            share.setVisibility(View.GONE);
            comment.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the strip from ComicListCache alone, so it works both for a cache hit and after the
     * type 3 request. A null or empty list hides the whole comics section.
     */
    private void populateScroll() {
        RecyclerView comics = findViewById(R.id.comics_scroll);
        List<Comic> seriesComics = ComicListCache.getInstance().getComics(series.getRootId());

        if (seriesComics == null || seriesComics.isEmpty()) {
            findViewById(R.id.comics).setVisibility(View.GONE);
            return;
        }

        // Sorts the list returned by the cache in place, in the descending series-number order of
        // Comic.OrderBy.
        Collections.sort(seriesComics, Comic.OrderBy.SeriesNumber.descending());
        List<ScrollItem> items = new ArrayList<>(seriesComics.size());
        for (Comic comic : seriesComics) {
            ScrollItem item = new ScrollItem();
            item.setRootId(comic.getRootId());
            item.setImage(comic.getImage());
            item.setTitle("Issue #" + comic.getNumber());
            item.setType(ScrollItem.COMIC_CREDIT);

            // Adding at items.size() appends, so the strip keeps the sorted order.
            items.add(items.size(), item);
        }

        comics.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        comics.setAdapter(new ScrollItemAdapter(items, this));

        comics.addOnScrollListener(new ScrollItemListener());
    }

    // Define how to handle the received results generated by the Service once the thread completes its task
    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        // Only STATUS_RUNNING and STATUS_FINISHED are handled and other codes are ignored;
        // resultData is read only for FINISHED.
        switch (resultCode) {
            case ApiRequestService.STATUS_RUNNING:
                onReceiveResult(resultCode);
                break;
            case ApiRequestService.STATUS_FINISHED:
                onReceiveResult(resultCode);

                int requestType = resultData.getInt("requestType");

                switch (requestType) {
                    case 6:
                        // The service fills SeriesCache, so a missing entry after the request is
                        // the error case.
                        series = SeriesCache.getInstance().get(id);

                        if (series == null) { //If series is null, an error was returned.
                            // The warning is skipped while the activity is finishing, and its OK
                            // button calls onBackPressed to leave the screen.
                            if (!isFinishing()) {
                                new AlertDialog.Builder(this, R.style.dialog)
                                        .setTitle("Warning")
                                        .setMessage("There is no additional information for the selected comic book series.")
                                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                SeriesActivity.this.onBackPressed();
                                            }
                                        })
                                        .show();
                            }
                        } else {
                            populateViews();
                        }
                        break;
                    // Builds the strip from whatever the comic-list request left in the cache; if
                    // it is still empty the section is hidden.
                    case 3:
                        populateScroll();
                        break;
                }
                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Saving the receiver lets the recreated activity reuse the object that a running service
        // request already holds.
        savedInstanceState.putParcelable("receiver", receiver);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // On the first resume after onCreate the series may still be null while the fetch runs, so
        // recent activity and analytics wait for a later resume.
        if (series != null) {
            setBackgroundImage();
            if (recentActivity == null) {
                recentActivity = new RecentActivity();
                recentActivity.setSeries(series);
                // Stamped with the current UTC time and worth 1 point; the description reads
                // "Viewed " plus the series name.
                recentActivity.setLastModifiedDate(Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTime());
                recentActivity.setPoints(1);
                recentActivity.setActivityDescription("Viewed " + series.getName());
                UserUtil.getInstance().addRecentActivity(recentActivity);
            }

            tracker.setScreenName("comic_series_overview");
            // Custom dimension 9 carries the series root id and dimension 8 its name.
            tracker.send(new HitBuilders.ScreenViewBuilder().setCustomDimension(9, String.valueOf(series.getRootId())).setCustomDimension(8, series.getName()).build());

            Bundle params = new Bundle();
            params.putString("item_name", series.getName());
            params.putLong("item_id", series.getRootId());
            params.putString("page_type", "detail");
            params.putString("item_category", "comics");
            application.getFirebaseAnalytics().logEvent("view_item", params);
            application.getFirebaseAnalytics().setCurrentScreen(this, "series_overview", null /* class override */);
        }

        // These two calls run on every resume, with or without a loaded series.
        ComicfanApplication.addScreenView();
        ComicfanApplication.showInterstitial();
    }

    /**
     * With no series or no image the toolbar is collapsed instead of loading a background.
     */
    private void setBackgroundImage() {
        final ImageDimensions dimensions = new ImageDimensions();
        final SimpleDraweeView background = findViewById(R.id.background_image);

        if (series == null || series.getImage() == null) {
            collapseToolbar();
        } else {
            // Waits for a layout pass, because the view's width and height are 0 before it is
            // measured and the image request is sized from them.
            final ViewTreeObserver observer = background.getViewTreeObserver();
            if (observer.isAlive()) {
                observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        dimensions.setWidth(background.getWidth());
                        dimensions.setHeight(background.getHeight());

                        GenericDraweeHierarchy hierarchy = background.getHierarchy();
                        // A focus point of (0.5, 0.15) keeps cropping centred horizontally and
                        // near the top, at 15% of the image height.
                        hierarchy.setActualImageFocusPoint(new PointF(0.5f, 0.15f));

                        ImageUtil.setUrlDrawable(background, series.getImage(), null, ImageUtil.IMAGE_TYPE_FULL, dimensions);

                        // The listener removes itself after its first run, so each call loads the
                        // image once. removeGlobalOnLayoutListener is the deprecated name for
                        // versions before Jelly Bean.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                            //noinspection deprecation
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
     * Called from onPause, onStop and onDestroy, so the background is cleared whenever the screen
     * leaves the foreground.
     */
    private void recycleImageBitmap() {
        SimpleDraweeView background = findViewById(R.id.background_image);
        ComicFanUtil.recycleBitmap(background);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        recycleImageBitmap();
    }

    @Override
    public void onPause() {
        // Because the background is recycled here, onResume sets it again when the series is
        // loaded.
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
        // Reloads the background that onStop recycled; it waits for the next layout pass like any
        // other call.
        super.onRestart();
        setBackgroundImage();
    }
}
