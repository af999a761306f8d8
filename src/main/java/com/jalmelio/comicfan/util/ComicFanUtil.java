package com.jalmelio.comicfan.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.jalmelio.comicfan.R;
import com.jalmelio.comicfan.ads.AmazonAd;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static helpers shared by the screens: network checks, banner ads, screen sizes, text and
 * placeholders, and the one setting that points the app's requests at another API base.
 */
public final class ComicFanUtil {
    private static final String TAG = ComicFanUtil.class.getSimpleName();
    /**
     * Java system property naming the base URL (scheme://host[:port]) that replaces the host of
     * every URL the app fetches. Unset, URLs stay as written.
     */
    public static final String API_PROPERTY = "comicfan.api";
    private static final String BANNER_AD_UNIT_ID = "YOUR_BANNER_AD_UNIT_ID";
    private static final Pattern URL_BASE = Pattern.compile("^https?://[^/?#]*", Pattern.CASE_INSENSITIVE);

    private ComicFanUtil() {
    }

    /**
     * Returns url with its scheme://host[:port] replaced by the comicfan.api base when that
     * property is set; otherwise, or for a url that is not http(s), url unchanged.
     */
    public static String toApiUrl(String url) {
        String base = System.getProperty(API_PROPERTY);
        if (url == null || base == null || base.isEmpty()) {
            return url;
        }
        Matcher matcher = URL_BASE.matcher(url);
        if (!matcher.find()) {
            return url;
        }
        if (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        return base + url.substring(matcher.end());
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;
        return networkInfo != null && networkInfo.isConnected();
    }

    public static void showNetworkAlert(Activity activity) {
        if (activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity, R.style.dialog)
                .setTitle("No Network Connection")
                .setMessage("ComicFan needs a network connection. Please check your connection and try again.")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Loads a banner ad. A null container gives a new ad view for the caller to place; an ad view
     * passed back in is reloaded; any other ViewGroup gets a new ad view as its only child.
     */
    public static View getBannerAd(Activity activity, View container) {
        AdView adView;
        if (container instanceof AdView) {
            adView = (AdView) container;
        } else {
            adView = new AdView(activity);
            adView.setAdSize(AdSize.SMART_BANNER);
            adView.setAdUnitId(BANNER_AD_UNIT_ID);
            if (container instanceof ViewGroup) {
                ((ViewGroup) container).removeAllViews();
                ((ViewGroup) container).addView(adView);
            }
        }
        adView.loadAd(newAdRequest());
        return adView;
    }

    /**
     * An ad request served through the app's Amazon mediation adapter.
     */
    public static AdRequest newAdRequest() {
        return new AdRequest.Builder().setCustomEvent(AmazonAd.class.getName(), null).build();
    }

    public static int getAvailableWidthInPx(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getAvailableHeightInPx(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int convertDpToPixels(int dp, Resources resources) {
        return Math.round(dp * resources.getDisplayMetrics().density);
    }

    public static int convertPixelsToDp(int px, Resources resources) {
        return Math.round(px / resources.getDisplayMetrics().density);
    }

    /**
     * 0 for small and normal screens (phones), 1 for large, 2 for xlarge.
     */
    public static int getDevice(Resources resources) {
        int size = resources.getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        if (size == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            return 2;
        } else if (size == Configuration.SCREENLAYOUT_SIZE_LARGE) {
            return 1;
        }
        return 0;
    }

    public static ActivityManager.MemoryInfo getAvailableMemory(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        return memoryInfo;
    }

    /**
     * Phones show the short description and tablets the long one; either falls back to the
     * other when empty.
     */
    public static String getDescription(Resources resources, String shortDescription, String longDescription) {
        boolean hasShort = shortDescription != null && !shortDescription.trim().isEmpty();
        boolean hasLong = longDescription != null && !longDescription.trim().isEmpty();
        if (hasLong && (getDevice(resources) > 0 || !hasShort)) {
            return longDescription.trim();
        }
        return hasShort ? shortDescription.trim() : null;
    }

    /**
     * Placeholder image path for a type, given either as an ApiResult type ("Character",
     * "Comic Series", "TV Show" ...) or as a grid type ("character", "series", "tvshow" ...).
     */
    public static String getPlaceholder(String type) {
        if (type == null) {
            return null;
        }
        String key = type.replace(" ", "").toLowerCase();
        switch (key) {
            case "character":
            case "characters":
                return ImageUtil.CHARACTER_PLACEHOLDER;
            case "comic":
            case "comicissue":
            case "comicseries":
            case "series":
                return ImageUtil.COMIC_PLACEHOLDER;
            case "movie":
            case "movies":
                return ImageUtil.MOVIE_POSTER_PLACEHOLDER;
            case "tvshow":
            case "tvshows":
                return ImageUtil.TV_BANNER_PLACEHOLDER;
            case "team":
            case "teams":
                return ImageUtil.TEAM_PLACEHOLDER;
            case "game":
            case "games":
                return ImageUtil.GAME_PLACEHOLDER;
            case "gallery":
            case "preview":
                return ImageUtil.MOVIE_GALLERY_PLACEHOLDER;
            case "cast":
                return ImageUtil.CHARACTER_PLACEHOLDER;
            default:
                return null;
        }
    }

    /**
     * Gallery-like grids use their own placeholder; other grids use the item's type, or the grid
     * type when the item has none.
     */
    public static String getPlaceholder(String type, String gridType) {
        if (gridType != null && (gridType.equals("gallery") || gridType.equals("preview") || gridType.equals("cast"))) {
            return getPlaceholder(gridType);
        }
        return getPlaceholder(type != null ? type : gridType);
    }

    public static String capitalize(String text) {
        if (text == null || text.isEmpty()) {
            return text;
        }
        StringBuilder builder = new StringBuilder(text.length());
        boolean startOfWord = true;
        for (char c : text.toCharArray()) {
            builder.append(startOfWord ? Character.toUpperCase(c) : c);
            startOfWord = Character.isWhitespace(c);
        }
        return builder.toString();
    }

    public static boolean isNumeric(String text) {
        return text != null && text.matches("-?\\d+(\\.\\d+)?");
    }

    public static String stringJoin(String[] parts, String separator) {
        return TextUtils.join(separator, parts);
    }

    public static String stringJoin(List<String> parts, String separator) {
        return TextUtils.join(separator, parts);
    }

    /**
     * Reads a text file from the app's assets; null when it cannot be read.
     */
    public static String readFromFile(Context context, String fileName) {
        StringBuilder builder = new StringBuilder();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(context.getAssets().open(fileName), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line).append('\n');
            }
        } catch (IOException e) {
            Log.w(TAG, "Error reading asset " + fileName, e);
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    Log.w(TAG, "Error closing asset " + fileName, e);
                }
            }
        }
        return builder.toString();
    }

    /**
     * Releases the image a drawee view holds; the next setUrlDrawable loads it again.
     */
    public static void recycleBitmap(SimpleDraweeView view) {
        if (view != null) {
            view.setController(null);
        }
    }
}
