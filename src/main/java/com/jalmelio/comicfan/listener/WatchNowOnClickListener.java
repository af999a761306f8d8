/*
 * Opens an online video from a movie, TV show or episode page and reports the click as a product
 * detail view. On click it sorts the viewing options, takes the first, and looks up the title in
 * the cache that matches the activity class. It then sends a Google Analytics detail hit and a
 * Firebase detail event and records a recent activity. Finally it shows a spinner and starts an
 * ACTION_VIEW intent for the video URL from a new thread.
 */
package com.jalmelio.comicfan.listener;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.jalmelio.comicfan.ComicfanApplication;
import com.jalmelio.comicfan.ComicfanBaseActivity;
import com.jalmelio.comicfan.EpisodeActivity;
import com.jalmelio.comicfan.MovieActivity;
import com.jalmelio.comicfan.TvShowActivity;
import com.jalmelio.comicfan.cache.EpisodeCache;
import com.jalmelio.comicfan.cache.MovieCache;
import com.jalmelio.comicfan.cache.TvShowCache;
import com.jalmelio.comicfan.model.OnlineVideo;
import com.jalmelio.comicfan.model.OvdViewingOption;
import com.jalmelio.comicfan.model.RecentActivity;
import com.jalmelio.comicfan.util.UserUtil;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

public class WatchNowOnClickListener implements View.OnClickListener {

    private ComicfanBaseActivity activity;
    private ProgressDialog progress;
    private OnlineVideo video;
    private ComicfanApplication application;
    private int position;
    /**
     * Tracker 2 is fetched once in the constructor and reused for every click.
     */
    private Tracker tracker;

    public WatchNowOnClickListener(ComicfanBaseActivity activity, OnlineVideo video, int position) {
        this.activity = activity;
        this.video = video;
        this.position = position;
        this.application = (ComicfanApplication) activity.getApplication();
        this.tracker = application.getTracker(2);
    }

    @Override
    public void onClick(View v) {
        Bundle bundle = new Bundle();

        final RecentActivity recentActivity = new RecentActivity();
        // Item id from the hosting activity's intent, defaulting to 0; it keys every cache lookup
        // below.
        long id = activity.getIntent().getLongExtra("id", 0);

        // Find cheapest or lowest quality option
        List<OvdViewingOption> options = video.getViewingOptions();
        // Sorts the video's option list in place in ascending LicenseQualityPrice order and takes
        // the head; an empty list makes get(0) throw.
        Collections.sort(options, OvdViewingOption.OrderBy.LicenseQualityPrice.ascending());
        OvdViewingOption option = options.get(0);

        String name = null;

        // name stays null for any other activity class, and the product, Firebase bundle and
        // activity description then carry null.
        if (activity instanceof MovieActivity) {
            name = MovieCache.getInstance().get(id).getTitle();
        } else if (activity instanceof TvShowActivity) {
            name = TvShowCache.getInstance().get(id).getTitle();
        } else if (activity instanceof EpisodeActivity) {
            name = EpisodeCache.getInstance().get(id).getTitle();
        }

        // Only MovieActivity maps to movies; episodes and any other activity report tvshows.
        String category;
        if (activity instanceof MovieActivity) {
            category = "movies";
        } else {
            category = "tvshows";
        }
        // Joins the item id, provider root id and option quality: id 42, root 7 and quality HD
        // give 42-7-HD, sent as product id P42-7-HD.
        String productId = id + "-" + String.valueOf(video.getProvider().getRootId())
                + "-" + option.getQuality();

        Product product = new Product()
                .setId("P" + productId)
                .setCategory(category)
                .setBrand(video.getProvider().getName())
                .setVariant(option.getQuality())
                .setName(name)
                .setQuantity(1)
                .setPosition(position);
        // Price stays 0 unless the license is purchase and a price string exists. The first dollar
        // sign is removed before parsing, so $3.99 gives 3.99, and a non-numeric remainder throws
        // NumberFormatException.
        double price = 0;
        if (option.getLicense().equalsIgnoreCase("purchase") && option.getPrice() != null) {
            price = Double.parseDouble(option.getPrice().replaceFirst("\\$", ""));
        }
        product.setPrice(price);
        product.setCustomDimension(1, category);     // Category
        product.setCustomDimension(2, name);         // Item-Name
        product.setCustomDimension(4, String.valueOf(id));  // Item-Id
        product.setCustomDimension(3, String.valueOf(price));  // Price

        // A detail action under the list name Watch Now; unlike a purchase, no transaction id or
        // revenue is set.
        ProductAction productAction = new ProductAction(ProductAction.ACTION_DETAIL)
                .setProductActionList("Watch Now");

        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder()
                .addProduct(product)
                .setProductAction(productAction);

        // Send transaction
        tracker.send(builder.build());

        bundle.putString("product_type", "online_video");
        bundle.putDouble(FirebaseAnalytics.Param.PRICE, price);
        bundle.putString(FirebaseAnalytics.Param.ITEM_LIST, "Watch Now");
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, name);
        bundle.putString(FirebaseAnalytics.Param.ITEM_BRAND, video.getProvider().getName());
        bundle.putString(FirebaseAnalytics.Param.ITEM_VARIANT, option.getQuality());
        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, category);
        bundle.putString(FirebaseAnalytics.Param.CURRENCY, "USD");
        bundle.putLong(FirebaseAnalytics.Param.QUANTITY, 1);
        application.getFirebaseAnalytics().logEvent("detail", bundle);

        ComicfanApplication.addScreenView();

        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));

        // Watching earns 15 points, stamped with the current UTC time and linked to the cached
        // item for the activity type; other activity classes get no item link.
        recentActivity.setLastModifiedDate(calendar.getTime());
        recentActivity.setPoints(15);
        recentActivity.setActivityDescription("Watched " + name + " online with "
                + video.getProvider().getName());

        if (activity instanceof MovieActivity) {
            recentActivity.setMovie(MovieCache.getInstance().get(id));
        } else if (activity instanceof TvShowActivity) {
            recentActivity.setTvshow(TvShowCache.getInstance().get(id));
        } else if (activity instanceof EpisodeActivity) {
            recentActivity.setEpisode(EpisodeCache.getInstance().get(id));
        }
        UserUtil.getInstance().addRecentActivity(recentActivity);

        // The spinner stays up until the worker thread reaches the viewer launch; dismiss is
        // skipped if the dialog is no longer showing.
        progress = new ProgressDialog(activity);
        progress.setMessage("Loading");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.show();

        // Builds the ACTION_VIEW intent from the video URL on a new thread, dismisses the spinner,
        // then starts whichever app handles that URI.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(video.getVideoUrl()));
                if (progress.isShowing()) {
                    progress.dismiss();
                }
                activity.startActivity(i);
            }
        });
        thread.start();
    }

}
