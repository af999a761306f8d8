package com.jalmelio.comicfan;

import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.util.SparseArray;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.jalmelio.comicfan.cache.BitmapCache;
import com.jalmelio.comicfan.factory.JsonFactory;
import com.jalmelio.comicfan.util.ComicFanUtil;
import com.jalmelio.comicfan.volley.JacksonRequest;
import com.facebook.FacebookSdk;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImageTranscoderType;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.facebook.imagepipeline.image.EncodedImage;
import com.facebook.imagepipeline.producers.Consumer;
import com.facebook.imagepipeline.producers.FetchState;
import com.facebook.imagepipeline.producers.HttpUrlConnectionNetworkFetcher;
import com.facebook.imagepipeline.producers.ProducerContext;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;
import java.util.Map;

/**
 * The manifest's application. Holds the app context, the Volley request queue and image loader,
 * the analytics trackers, the interstitial ad and its screen-view counter, and the share image
 * URIs. Fresco is set up here.
 */
public class ComicfanApplication extends Application {
    /**
     * An interstitial is shown once every this many screen views.
     */
    private static final int SCREEN_VIEWS_PER_INTERSTITIAL = 5;
    private static final String INTERSTITIAL_AD_UNIT_ID = "YOUR_INTERSTITIAL_AD_UNIT_ID";
    private static final String TRACKING_ID = "YOUR_TRACKING_ID";

    private static Context context;
    private static RequestQueue requestQueue;
    private static ImageLoader imageLoader;
    private static InterstitialAd interstitialAd;
    private static int screenViews = 0;
    private static final Map<String, Uri> shareUris = new HashMap<>();

    private final SparseArray<Tracker> trackers = new SparseArray<>();
    private FirebaseAnalytics firebaseAnalytics;
    private long lastTouched;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first: JsonFactory's static initializer reads it.
        context = getApplicationContext();
        // The caches are read (UserUtil, the detail screens) before any request has run.
        JsonFactory.getInstance();

        ImagePipelineConfig config = ImagePipelineConfig.newBuilder(this)
                .setNetworkFetcher(new ApiNetworkFetcher())
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER)
                .experiment().setNativeCodeDisabled(true)
                .build();
        Fresco.initialize(this, config);

        FacebookSdk.sdkInitialize(context);
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);

        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(INTERSTITIAL_AD_UNIT_ID);
        interstitialAd.loadAd(ComicFanUtil.newAdRequest());
    }

    public static Context getAppContext() {
        return context;
    }

    public static void addScreenView() {
        screenViews++;
    }

    /**
     * Shows the interstitial once enough screen views have been counted and an ad is loaded, then
     * starts the count again and loads the next ad.
     */
    public static void showInterstitial() {
        if (screenViews >= SCREEN_VIEWS_PER_INTERSTITIAL && interstitialAd != null && interstitialAd.isLoaded()) {
            screenViews = 0;
            interstitialAd.show();
            interstitialAd.loadAd(ComicFanUtil.newAdRequest());
        }
    }

    private static synchronized RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            // Every Volley request, JacksonRequest and image alike, goes through the API setting.
            requestQueue = Volley.newRequestQueue(context, new HurlStack(new HurlStack.UrlRewriter() {
                @Override
                public String rewriteUrl(String originalUrl) {
                    return ComicFanUtil.toApiUrl(originalUrl);
                }
            }));
        }
        return requestQueue;
    }

    public static synchronized ImageLoader getImageLoader() {
        if (imageLoader == null) {
            imageLoader = new ImageLoader(getRequestQueue(), BitmapCache.getInstance(context));
        }
        return imageLoader;
    }

    public static void addToJacksonRequestQueue(JacksonRequest<?> request, String tag) {
        request.setTag(tag);
        getRequestQueue().add(request);
    }

    public static Uri getShareUri(String socialId) {
        synchronized (shareUris) {
            return shareUris.get(socialId);
        }
    }

    public static void addShareUri(String socialId, Uri uri) {
        synchronized (shareUris) {
            shareUris.put(socialId, uri);
        }
    }

    /**
     * One tracker per id (0 for the app's screens and events, 2 for e-commerce), made on first use.
     */
    public synchronized Tracker getTracker(int which) {
        Tracker tracker = trackers.get(which);
        if (tracker == null) {
            tracker = GoogleAnalytics.getInstance(this).newTracker(TRACKING_ID);
            trackers.put(which, tracker);
        }
        return tracker;
    }

    public FirebaseAnalytics getFirebaseAnalytics() {
        return firebaseAnalytics;
    }

    /**
     * Records the time of the latest user interaction.
     */
    public void touch() {
        lastTouched = System.currentTimeMillis();
    }

    /**
     * Fresco's HttpURLConnection fetcher, with each image URI passed through the API setting.
     */
    private static class ApiNetworkFetcher extends HttpUrlConnectionNetworkFetcher {
        @Override
        public FetchState createFetchState(Consumer<EncodedImage> consumer, ProducerContext producerContext) {
            return new FetchState(consumer, producerContext) {
                @Override
                public Uri getUri() {
                    return Uri.parse(ComicFanUtil.toApiUrl(super.getUri().toString()));
                }
            };
        }
    }
}
