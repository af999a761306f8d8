/*
 * Fetches the latest news by starting ApiRequestService with a request type of 16 and a result
 * receiver, then builds a grid from the returned root ids. When results arrive, each root id is
 * looked up in NewsItemCache, repeated ids are dropped, and the items are sorted by date, newest
 * first. The list is stored in the activity's own intent as "newsItems". That extra is the state
 * shared by loadData, which fills an empty adapter; by onPause, which empties it; and by
 * setBackgroundImage, which uses the first item's image after layout. The receiver is saved in the
 * instance state so a recreated activity can reuse it.
 */
package com.jalmelio.comicfan;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PointF;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.jalmelio.comicfan.adapter.NewsAdapter;
import com.jalmelio.comicfan.cache.NewsItemCache;
import com.jalmelio.comicfan.model.ApiResult;
import com.jalmelio.comicfan.model.ImageDimensions;
import com.jalmelio.comicfan.model.NewsItem;
import com.jalmelio.comicfan.receiver.ApiRequestReceiver;
import com.jalmelio.comicfan.service.ApiRequestService;
import com.jalmelio.comicfan.util.ComicFanUtil;
import com.jalmelio.comicfan.util.ImageUtil;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Generates news activity
 */
public class NewsActivity extends ComicfanBaseActivity implements
        ApiRequestReceiver.Receiver {

    private RecyclerView gridView;
    private ApiRequestReceiver receiver;
    private ComicfanApplication application;
    private Tracker tracker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);
        setMenuItem(R.id.menu_news);
        setTitle(R.string.latest_news);
        // The activity's intent also serves as storage for the news list, written by
        // displayNewsItems and read in loadData, setBackgroundImage and onPause.
        getIntent().putExtra("type", "News");
        application = ((ComicfanApplication) getApplication());
        tracker = application.getTracker(0);

        // After recreation the receiver saved by onSaveInstanceState is restored. If the stored
        // value has another type, a fresh receiver with a new Handler is created instead.
        if (savedInstanceState != null) {
            try {
                receiver = savedInstanceState.getParcelable("receiver");
            } catch (ClassCastException cce) {
                receiver = new ApiRequestReceiver(new Handler());
            }
        } else {
            receiver = new ApiRequestReceiver(new Handler());
        }

        // Routes service callbacks to this instance, including after recreation, when the restored
        // receiver would otherwise still point at the old activity.
        receiver.setReceiver(this);

        // Starting Api request service by passing URL
        Intent intent = new Intent(Intent.ACTION_SYNC, null, this, ApiRequestService.class);
        intent.putExtra("url", "http://api.backend.example/news.json");
        intent.putExtra("receiver", receiver);
        // The service returns requestType in its result bundle, and onReceiveResult only displays
        // results tagged 16.
        intent.putExtra("requestType", 16);
        startService(intent);

        // The error section stays hidden until results arrive and displayNewsItems decides whether
        // to show it.
        findViewById(R.id.error_section).setVisibility(View.GONE);
    }

    /**
     * When intent service finished executing, the callback
     * receiver executed then result passed into this method
     */
    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        // Only the running and finished statuses are handled; any other result code is ignored.
        switch (resultCode) {
            case ApiRequestService.STATUS_RUNNING:
                // Let the base class handle the started status
                onReceiveResult(resultCode);
                break;
            case ApiRequestService.STATUS_FINISHED:
                setProgressBarIndeterminateVisibility(false);
                ArrayList<ApiResult> results = resultData.getParcelableArrayList("results");

                // A finished result with any requestType other than 16 only hides the progress
                // indicator and displays nothing.
                switch (resultData.getInt("requestType")) {
                    case 16:
                        onReceiveResult(resultCode);
                        displayNewsItems(results);
                        break;
                }
                break;
        }
    }

    /**
     * Save Api receiver
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Storing the receiver lets onCreate pick up the same instance the running service still
        // holds.
        savedInstanceState.putParcelable("receiver", receiver);
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Generates news items to be displayed in the news activity
     * from the local cached news items
     *
     * @param results
     */
    private void displayNewsItems(List<ApiResult> results) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        final ImageDimensions imageDimensions = new ImageDimensions();
        // Root ids already added; they keep only the first cached item for each id.
        final List<Long> rootIds = new ArrayList<>();

        if (results != null && !results.isEmpty()) {
            findViewById(R.id.error_section).setVisibility(View.GONE);
            final ArrayList<NewsItem> finalResults = new ArrayList<>(results.size());
            gridView = findViewById(R.id.news_grid);
            gridView.setVisibility(View.VISIBLE);

            NewsItem newsItem;
            // Each result only supplies a root id, and the item shown is the cached NewsItem for
            // that id. For example, results with root ids 5, 7, 5 give two items, 5 then 7, before
            // sorting.
            for (int i = 0; i < results.size(); i++) {
                newsItem = NewsItemCache.getInstance().get(results.get(i).getRootId());

                if (!rootIds.contains(newsItem.getRootId())) {
                    finalResults.add(newsItem);
                    rootIds.add(newsItem.getRootId());
                }
            }

            findViewById(R.id.error_section).setVisibility(View.GONE);
            // One column by default; two when ComicFanUtil.getDevice returns nonzero and the
            // screen is not in portrait.
            int numColumsPerRow = 1;
            if (ComicFanUtil.getDevice(getResources()) != 0
                    && getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
                numColumsPerRow = 2;
            }

            // Sort the items by date in descending order
            Collections.sort(finalResults, NewsItem.OrderBy.Date.descending());
            // Saved in the intent so loadData can refill the adapter after onPause has emptied it.
            getIntent().putExtra("newsItems", finalResults);
            gridView.setLayoutManager(new GridLayoutManager(this, numColumsPerRow));
            // The adapter starts empty, which satisfies loadData's item-count-zero check and lets
            // it fill the grid at once.
            gridView.setAdapter(new NewsAdapter(this));

            loadData();
            // Must follow the putExtra above, because setBackgroundImage reads the first item from
            // that extra.
            setBackgroundImage();
        } else {
            // Null or empty results show the no-news message and hide the progress bar in place of
            // the grid.
            findViewById(R.id.error_section).setVisibility(View.VISIBLE);
            findViewById(R.id.progress_bar).setVisibility(View.GONE);
            TextView error = findViewById(R.id.error);
            error.setText(R.string.no_news);
        }
    }

    /**
     * Does nothing until "newsItems" is set, so the call in onResume before results arrive has no
     * effect.
     */
    private void setBackgroundImage() {
        final ImageDimensions imageDimensions = new ImageDimensions();
        final SimpleDraweeView backgroundImage = findViewById(R.id.background_image);
        final ArrayList<NewsItem> newsItems = getIntent().getParcelableArrayListExtra("newsItems");

        if (newsItems != null && !newsItems.isEmpty()) {
            // The listener waits for a layout pass so the view's real width and height are known
            // before the image is requested at that size.
            ViewTreeObserver vto = backgroundImage.getViewTreeObserver();
            if (vto.isAlive()) {
                vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        imageDimensions.setWidth(backgroundImage.getWidth());
                        imageDimensions.setHeight(backgroundImage.getHeight());

                        GenericDraweeHierarchy hierarchy = backgroundImage.getHierarchy();
                        // A focus point of (0.5, 0.15) keeps the top part of the image, centered
                        // across, visible when cropped.
                        hierarchy.setActualImageFocusPoint(new PointF(0.5f, 0.15f));

                        ImageUtil.setUrlDrawable(backgroundImage, newsItems.get(0).getImage(), null,
                                ImageUtil.IMAGE_TYPE_FULL, imageDimensions);

                        // removeGlobalOnLayoutListener is the pre-API-16 name; removing the
                        // listener makes the image load once per setBackgroundImage call instead
                        // of on every layout.
                        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                            backgroundImage.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        } else {
                            backgroundImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    }
                });
            }
        }
    }

    /**
     * Recycles the background image bitmap
     */
    private void recycleImageBitmap() {
        SimpleDraweeView backgroundImage = findViewById(R.id.background_image);
        ComicFanUtil.recycleBitmap(backgroundImage);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refills the grid that onPause emptied, using the list kept in the intent.
        loadData();
        setBackgroundImage();
        tracker.setScreenName("latest_news");
        // The screen view carries "Latest News" as custom dimension 8.
        tracker.send(new HitBuilders.ScreenViewBuilder().setCustomDimension(8, "Latest News").build());
        final Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Latest News");

        application.getFirebaseAnalytics().logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);
        application.getFirebaseAnalytics().setCurrentScreen(this, "latest_news", null);

        ComicfanApplication.addScreenView();
        ComicfanApplication.showInterstitial();
    }

    @Override
    public void onDestroy() {
        // The tracker is cleared before the background is recycled and super.onDestroy runs.
        tracker = null;
        recycleImageBitmap();
        super.onDestroy();
    }

    /**
     * Fills the adapter only when it exists and is empty, so repeated resumes do not add the same
     * items twice.
     */
    public void loadData() {
        ArrayList<NewsItem> newsItems = getIntent().getParcelableArrayListExtra("newsItems");

        if (newsItems != null && gridView != null && gridView.getAdapter() != null
                && gridView.getAdapter().getItemCount() == 0) {
            ((NewsAdapter) gridView.getAdapter()).setData(newsItems);
            // Reports the inserted range and then a full data change for the same list.
            gridView.getAdapter().notifyItemRangeInserted(0, newsItems.size());
            gridView.getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Empties the adapter on pause so the next onResume's loadData sees zero items and reloads
        // from the intent.
        ArrayList<NewsItem> newsItems = getIntent().getParcelableArrayListExtra("newsItems");

        if (newsItems != null) {
            if (gridView != null && gridView.getAdapter() != null) {
                ((NewsAdapter) gridView.getAdapter()).removeAll();
                gridView.getAdapter().notifyItemRangeRemoved(0, newsItems.size());
                gridView.getAdapter().notifyDataSetChanged();
            }
        }
        recycleImageBitmap();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Recycles the background again on stop, after onPause has already done so.
        recycleImageBitmap();
    }
}
