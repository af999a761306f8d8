/*
 * Sells one wallpaper download through Google Play in-app billing and, once the purchase is
 * consumed, sets the chosen gallery image as the device wallpaper. A click logs a start event and
 * calls setup. Setup builds the billing listeners and, after billing setup if needed, shows a
 * price dialog whose OK button runs onProceed. A finished purchase is consumed, and a successful
 * consume updates the download counters in private preferences and runs a WallpaperTask with this
 * object as its listener. The task's Boolean result comes back to onComplete, which logs success
 * or error analytics, records a recent activity and shows a result dialog.
 */
package com.jalmelio.comicfan.listener;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;

import com.jalmelio.comicfan.ComicfanApplication;
import com.jalmelio.comicfan.ComicfanBaseActivity;
import com.jalmelio.comicfan.R;
import com.jalmelio.comicfan.billing.IabException;
import com.jalmelio.comicfan.billing.IabHelper;
import com.jalmelio.comicfan.billing.IabResult;
import com.jalmelio.comicfan.billing.Inventory;
import com.jalmelio.comicfan.billing.Purchase;
import com.jalmelio.comicfan.cache.CharacterCache;
import com.jalmelio.comicfan.cache.EpisodeCache;
import com.jalmelio.comicfan.cache.GameCache;
import com.jalmelio.comicfan.cache.MovieCache;
import com.jalmelio.comicfan.cache.TvShowCache;
import com.jalmelio.comicfan.model.Image;
import com.jalmelio.comicfan.model.RecentActivity;
import com.jalmelio.comicfan.task.WallpaperTask;
import com.jalmelio.comicfan.util.UserUtil;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;
import com.google.firebase.auth.FirebaseAuth;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONException;

/**
 * Holds one image and its index in the gallery. The same object is the click handler and the
 * WallpaperTask callback, so the constructor's fields are reused through the whole billing flow.
 */
public class WallpaperOnClickListener implements View.OnClickListener, AsyncTaskListener<Boolean> {

    private static final String TAG = WallpaperOnClickListener.class.getSimpleName();

    /**
     * Number of downloads one purchase allows. verifyPayload accepts an owned purchase only while
     * the stored download_count is below it, and startPurchaseFlow picks the dialog text from it.
     */
    private static final int DOWNLOADS = 1;

    /**
     * Read from the activity's intent in the constructor. type selects the analytics category and
     * the cache used for the recent activity, and type, id and position together form the
     * developer payload.
     */
    private String type;
    private String name;
    private long id;

    private ComicfanBaseActivity activity;
    private ViewPager imagePager;

    private Image image;
    private int position;

    static {
        FirebaseAuth.getInstance().getCurrentUser();
    }

    // In-App Purchases
    private IabHelper.OnIabPurchaseFinishedListener iabPurchaseFinishedListener;
    /**
     * Built in setup; onProceed, the setup callback and the purchase listener pass them on, so
     * setup must run before any purchase is launched.
     */
    private IabHelper.OnConsumeFinishedListener iabConsumeFinishedListener;
    private IabHelper.QueryInventoryFinishedListener iabQueryInventoryFinishedListener;
    private String itemSku;

    /**
     * Private preferences file holding download_count and first_download; the editor is created
     * once here and reused by the consume listener.
     */
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    /**
     * Reads type, name and id from the activity's current intent, with id defaulting to 0 when the
     * extra is absent. A null type makes the equals calls in onClick and onComplete throw
     * NullPointerException.
     */
    public WallpaperOnClickListener(ComicfanBaseActivity activity, Image image, int position) {
        this.activity = activity;
        this.type = activity.getIntent().getStringExtra("type");
        this.name = activity.getIntent().getStringExtra("name");
        this.id = activity.getIntent().getLongExtra("id", 0);
        prefs = activity.getSharedPreferences("comicfan_wallpaper", Context.MODE_PRIVATE);
        editor = prefs.edit();
        this.image = image;
        this.position = position;
    }

    /**
     * Logs the download start to Firebase and the tracker, then hands off to setup; no wallpaper
     * is set here.
     */
    @Override
    public void onClick(View v) {
        Bundle bundle = new Bundle();

        String category;
        ComicfanApplication application = (ComicfanApplication) activity.getApplication();
        Tracker tracker = application.getTracker(0);

        // Maps type to an analytics category: Episode shares tvshows with TV Show, and any
        // unmatched type falls to characters.
        if (type.equals("Movie")) {
            category = "movies";
        } else if (type.equals("TV Show")) {
            category = "tvshows";
        } else if (type.equals("Episode")) {
            category = "tvshows";
        } else if (type.equals("Game")) {
            category = "games";
        } else {
            category = "characters";
        }
        // Prefers the largest URI available, checking xlarge, then large, then main, each appended
        // to the asset host.
        String imageLocation = "";
        if (image != null && image.getXlargeUri() != null) {
            imageLocation = "http://assets.imagehost.example" + image.getXlargeUri();
        } else if (image != null && image.getLargeUri() != null) {
            imageLocation = "http://assets.imagehost.example" + image.getLargeUri();
        } else {
            imageLocation = "http://assets.imagehost.example" + image.getMainUri();
        }

        bundle.putString("item_name", name);
        bundle.putLong("item_id", id);
        bundle.putInt("index", position);
        bundle.putString("page_type", "wallpaper");
        bundle.putString("item_category", category);
        // The same five keys are sent again with the error and success events in onComplete.
        application.getFirebaseAnalytics().logEvent("wallpaper_download_start", bundle);

        tracker.send(
                new HitBuilders.EventBuilder(category, "wallpaper_download_start")
                        .setLabel("wallpaper")
                        .setCustomDimension(9, String.valueOf(id))       // Item-Id
                        .setCustomDimension(8, name)                     // Item-Name
                        .setCustomDimension(11, imageLocation)           // URL
                        .build()
        );

        // Starts the billing flow; everything after this runs in billing and dialog callbacks.
        setup();

    }

    /**
     * Receives the WallpaperTask result. false takes the error path, and true is treated as a
     * completed paid download.
     */
    @Override
    public void onComplete(Boolean isDone) {
        Bundle bundle = new Bundle();

        ComicfanApplication application = (ComicfanApplication) activity.getApplication();
        Tracker tracker = application.getTracker(0);

        // Product key reused for the transaction and product ids. For type Movie, id 42 and
        // position 3 it gives wallpaper_movie_42_3, so the transaction id is Twallpaper_movie_42_3
        // and the product id is Pwallpaper_movie_42_3.
        String productId = "wallpaper" + "_" + type + "_" + String.valueOf(id) + "_" + position;
        productId = productId.toLowerCase();

        String category;
        if (type.equals("Movie")) {
            category = "movies";
        } else if (type.equals("TV Show")) {
            category = "tvshows";
        } else if (type.equals("Game")) {
            category = "games";
        } else if (type.equals("Episode")) {
            category = "tvshows";
        } else {
            category = "characters";
        }
        String imageLocation = "";
        if (image != null && image.getXlargeUri() != null) {
            imageLocation = "http://assets.imagehost.example" + image.getXlargeUri();
        } else if (image != null && image.getLargeUri() != null) {
            imageLocation = "http://assets.imagehost.example" + image.getLargeUri();
        } else {
            imageLocation = "http://assets.imagehost.example" + image.getMainUri();
        }
        // The failure path only sends error events and shows an error dialog; no recent activity
        // is recorded.
        if (! isDone) {
            bundle.putString("item_name", name);
            bundle.putLong("item_id", id);
            bundle.putInt("index", position);
            bundle.putString("page_type", "wallpaper");
            bundle.putString("item_category", category);
            application.getFirebaseAnalytics().logEvent("wallpaper_download_error", bundle);

            tracker.send(
                    new HitBuilders.EventBuilder(category, "wallpaper_download_error")
                            .setLabel("wallpaper")
                            .setCustomDimension(9, String.valueOf(id))       // Item-Id
                            .setCustomDimension(8, name)                     // Item-Name
                            .setCustomDimension(11, imageLocation)           // URL
                            .build()
            );

            new AlertDialog.Builder(activity, R.style.dialog)
                    .setTitle("Error")
                    .setMessage("Error using the selected image as your wallpaper.")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .show();
        } else {
            // Records a 15-point recent activity stamped with the current UTC time and linked to
            // the cached item that matches type.
            RecentActivity recentActivity = new RecentActivity();

            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            recentActivity.setLastModifiedDate(calendar.getTime());
            recentActivity.setPoints(15);
            recentActivity.setActivityDescription("Downloaded wallpaper from the gallery of " + name + ".");
            if (type.equals("Game")) {
                recentActivity.setGame(GameCache.getInstance().get(id));
            } else if (type.equals("Movie")) {
                recentActivity.setMovie(MovieCache.getInstance().get(id));
            } else if (type.equals("TV Show")) {
                recentActivity.setTvshow(TvShowCache.getInstance().get(id));
            } else if (type.equals("Episode")) {
                recentActivity.setEpisode(EpisodeCache.getInstance().get(id));
            } else {
                recentActivity.setCharacter(CharacterCache.getInstance().get(id));
            }
            UserUtil.getInstance().addRecentActivity(recentActivity);

            bundle.putString("item_name", name);
            bundle.putLong("item_id", id);
            bundle.putInt("index", position);
            bundle.putString("page_type", "wallpaper");
            bundle.putString("item_category", category);
            application.getFirebaseAnalytics().logEvent("wallpaper_download_success", bundle);
            // Cleared so the purchase event below carries only ecommerce fields, not the item_id,
            // index and page_type of the success event.
            bundle.clear();

            // Reports the download to Firebase as a 0.99 USD sale, the same fixed price shown in
            // the purchase dialog.
            bundle.putString("product_type", "wallpaper");
            bundle.putDouble("price", 0.99);
            bundle.putString("item_list", "Wallpaper");
            bundle.putString("item_name", name);
            bundle.putString("item_brand", "Example Studios, LLC");
            bundle.putString("item_category", category);
            bundle.putString("currency", "USD");
            bundle.putLong("quantity", 1);
            bundle.putString("transaction_id", "T" + productId);
            application.getFirebaseAnalytics().logEvent("ecommerce_purchase", bundle);

            tracker.send(
                    new HitBuilders.EventBuilder(category, "wallpaper_download_success")
                            .setLabel("wallpaper")
                            .setCustomDimension(9, String.valueOf(id))       // Item-Id
                            .setCustomDimension(8, name)                     // Item-Name
                            .setCustomDimension(11, imageLocation)           // URL
                            .build()
            );

            // Enhanced ecommerce purchase hit for the tracker, mirroring the Firebase event with
            // the same P and T prefixed ids.
            Product product = new Product()
                    .setId("P" + productId)
                    .setCategory(category)
                    .setBrand("Example Studios, LLC")
                    .setName(name)
                    .setQuantity(1)
                    .setPosition(position)
                    .setPrice(0.99)
                    .setCustomDimension(9, String.valueOf(id))       // Item-Id
                    .setCustomDimension(8, name)                     // Item-Name
                    .setCustomDimension(11, imageLocation);          // URL

            ProductAction productAction = new ProductAction(ProductAction.ACTION_PURCHASE)
                    .setProductActionList("Wallpaper")
                    .setTransactionId("T" + productId)
                    .setTransactionAffiliation("Example Studios, LLC")
                    .setTransactionRevenue(0.99);

            tracker.send(
                    new HitBuilders.EventBuilder()
                            .addProduct(product)
                            .setProductAction(productAction)
                            .setCategory(category)
                            .setLabel("wallpaper")
                            .setAction("ecommerce_purchase")
                            .build()
            );

            new AlertDialog.Builder(activity, R.style.dialog)
                    .setTitle("Success")
                    .setMessage("New wallpaper has been set.")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .show();

        }
    }

    /**
     * Runs when the user accepts the price dialog. It queries the inventory synchronously for the
     * wallpaper SKU. An owned purchase that passes verifyPayload is consumed directly; otherwise a
     * new purchase is launched carrying the payload. Billing exceptions are only logged, so the
     * user sees no dialog in that case.
     */
    private void onProceed(String itemSku, IabHelper.OnConsumeFinishedListener consumeFinishedListener,
                           IabHelper.OnIabPurchaseFinishedListener purchaseFinishedListener) {
        // The payload ties a purchase to one image. Type TV Show, id 42 and position 3 give
        // wallpaper_tv show_42_3 after lowercasing, and verifyPayload rebuilds the same string to
        // compare.
        String payload = "wallpaper" + "_" + type + "_" + id + "_" + position;
        payload = payload.toLowerCase();
        Log.d(TAG, "Payload: " + payload);
        Log.d(TAG, "Item SKU: " + itemSku);

        List<String> additionalSkuList = new ArrayList<String>();
        additionalSkuList.add(itemSku);
        Inventory inventory = null;
        try {
            inventory = activity.getIabHelper().queryInventory(false, additionalSkuList, null);
            Purchase purchase = null;
            if (inventory != null) {
                purchase = inventory.getPurchase(itemSku);
            }
            if (purchase != null && verifyPayload(purchase)) {
                activity.getIabHelper().consumeAsync(purchase, consumeFinishedListener);
            } else {
                activity.launchInAppBillingPurchase(itemSku, payload, purchaseFinishedListener);
            }
        } catch (IabHelper.IabAsyncInProgressException e) {
            Log.e(TAG, "Error", e);
        } catch (IabException e) {
            Log.e(TAG, "Error", e);
        }
    }

    /**
     * Accepts a purchase only if its developer payload equals this image's payload and the stored
     * download_count is below DOWNLOADS. With DOWNLOADS at 1, that means a count of 0. A null
     * purchase gives false.
     */
    private boolean verifyPayload(Purchase purchase) {
        int downloadCount = prefs.getInt("download_count", 0);
        boolean validPayload = false;
        if (purchase != null) {
            String payload = "wallpaper" + "_" + type + "_" + id + "_" + position;
            payload = payload.toLowerCase();
            validPayload = (payload.equals(purchase.getDeveloperPayload()) && downloadCount < DOWNLOADS);
            Log.d(TAG, "Download count " + downloadCount);
        }
        return validPayload;
    }

    /**
     * Fixes the SKU and builds the three billing listeners before any billing call, because both
     * the setup callback and startPurchaseFlow hand them on.
     */
    private void setup() {
        String itemSku = "jalmelio.comicfan.wallpaper";

        this.itemSku = itemSku;

        iabConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
            @Override
            public void onConsumeFinished(Purchase purchase, IabResult result) {
                if (! result.isSuccess()) {
                    Log.d(TAG, "Consume Finished " + result);
                } else {
                    // Increments download_count after a successful consume. The reset branch runs
                    // only when the new count equals DOWNLOADS minus 1. With DOWNLOADS at 1, a
                    // stored 0 becomes 1 and first_download is written false.
                    int downloadCount = prefs.getInt("download_count", 0);
                    boolean isFirstDownload;
                    downloadCount = downloadCount + 1;
                    if (downloadCount == DOWNLOADS - 1) {
                        isFirstDownload = true;
                        downloadCount = 0;
                    } else {
                        isFirstDownload = false;
                    }
                    editor.putInt("download_count", downloadCount);
                    editor.putBoolean("first_download", isFirstDownload);
                    editor.apply();
                    editor.commit();
                    Log.d(TAG, "Success download wallpaper");

                    // Replace Wallpaper
                    activity.getIntent().putExtra("name", name);
                    activity.getIntent().putExtra("type", type);
                    activity.getIntent().putExtra("id", id);
                    // After writing name, type and id back onto the activity's intent, starts the
                    // wallpaper task with this object as listener, so its Boolean result reaches
                    // onComplete.
                    new WallpaperTask(activity, WallpaperOnClickListener.this).execute(image);
                }
            }
        };

        // On a successful query, consumes the stored wallpaper purchase if it passes
        // verifyPayload. Failures are only logged, and a missing purchase is ignored.
        iabQueryInventoryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {
            @Override
            public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                Purchase purchase = null;
                if (inventory != null) {
                    purchase = inventory.getPurchase(WallpaperOnClickListener.this.itemSku);
                }
                if (result.isFailure()) {
                    Log.d(TAG, "Query Inventory " + result);
                } else if (purchase != null) {
                    try {
                        if (verifyPayload(purchase)) {
                            activity.getIabHelper().consumeAsync(purchase, iabConsumeFinishedListener);
                        }
                    } catch (IabHelper.IabAsyncInProgressException e) {
                        Log.e(TAG, "Error", e);
                    }
                }
            }
        };

        // A failure shows an error dialog whose text depends on the response code. A success for
        // the wallpaper SKU is consumed, which leads to the consume listener, and successes for
        // other SKUs are ignored.
        iabPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
            @Override
            public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                if (result.isFailure()) {
                    Log.d(TAG, "Purchase Finished " + result);

                    String message = "Sorry, this purchase has failed.";
                    // 7: item already owned
                    if (result.getResponse() == 7) {
                        message = "Unable to download wallpaper because you already own it.";
                    }

                    new AlertDialog.Builder(activity, R.style.dialog)
                            .setTitle("Error")
                            .setMessage(message)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .show();
                } else if (purchase.getSku().equals(WallpaperOnClickListener.this.itemSku)) {
                    try {
                        Log.d(TAG, "Purchase Finished -- consume purchase " + purchase.getSku());
                        activity.getIabHelper().consumeAsync(purchase, iabConsumeFinishedListener);
                    } catch (IabHelper.IabAsyncInProgressException e) {
                        Log.e(TAG, "Error", e);
                    }
                }
            }
        };

        // Google Play Billing
        if (! activity.getIabHelper().isSetupDone()) {
            Log.d(TAG, "Starting in-app Billing setup");
            // Billing setup runs only while the helper reports it is not done. On failure the user
            // is told to sign in to Google Play and no price dialog appears.
            activity.getIabHelper().startSetup(new IabHelper.OnIabSetupFinishedListener() {
                public void onIabSetupFinished(IabResult result) {
                    if (! result.isSuccess()) {
                        Log.d(TAG, "In-app Billing setup failed: " + result);

                        new android.support.v7.app.AlertDialog.Builder(activity, R.style.dialog)
                                .setTitle("Error")
                                .setMessage("You must log into Google Play prior to downloading a wallpaper.")
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                })
                                .show();
                    } else {
                        Log.d(TAG, "In-app Billing is set up OK");
                        // Consumes leftover owned purchases before the price dialog. Each consume
                        // that succeeds goes through the shared consume listener, so it also bumps
                        // download_count and starts a wallpaper task.
                        consumePurchases();
                        startPurchaseFlow();
                    }
                }
            });
        } else {
            startPurchaseFlow();
        }
    }

    /**
     * Shows the price dialog, whose text depends only on DOWNLOADS. Only the OK button continues,
     * calling onProceed with the listeners built in setup.
     */
    private void startPurchaseFlow() {
        int downloadCount = prefs.getInt("download_count", 0);
        boolean isFirstDownload = prefs.getBoolean("first_download", true);

        String message;
        if (DOWNLOADS > 1) {
            message = "Download up to " + DOWNLOADS + " wallpapers for $0.99";
        } else {
            message = "Download wallpaper for $0.99";
        }

        new AlertDialog.Builder(activity, R.style.dialog)
                .setTitle("Wallpaper Downloads")
                .setMessage(message)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onProceed(itemSku, iabConsumeFinishedListener, iabPurchaseFinishedListener);
                    }
                })
                .show();
    }

    /**
     * Reads the in-app purchase data map through the helper into a fresh Inventory and rebuilds a
     * Purchase for each key, consuming each one with the shared consume listener. A null map skips
     * the loop, and JSON or remote errors end the method without any message.
     */
    private void consumePurchases() {
        Inventory inventory = new Inventory();

        try {
            Map<String, String> purchaseMap = activity.getIabHelper().getPurchaseDataMap(inventory, IabHelper.ITEM_TYPE_INAPP);
            if (purchaseMap != null) {
                Set<String> keys = purchaseMap.keySet();
                for (String key : keys) {
                    Purchase purchase = new Purchase(IabHelper.ITEM_TYPE_INAPP, key, purchaseMap.get(key));
                    try {
                        Log.d(TAG, "Purchase Finished -- consume purchase " + purchase.getSku());
                        activity.getIabHelper().consumeAsync(purchase, iabConsumeFinishedListener);
                    } catch (IabHelper.IabAsyncInProgressException e) {
                        Log.e(TAG, "Error", e);
                    }
                }
            }
        } catch (JSONException | RemoteException e) {
        }
    }

}
