/*
 * Acts as Volley's ImageLoader image cache, storing bitmaps in a TwoLevelLruCache singleton named
 * "images" under short keys derived from each URL.
 */
package com.jalmelio.comicfan.cache;

import android.content.Context;
import android.graphics.Bitmap;

import com.android.volley.toolbox.ImageLoader;
import com.jalmelio.comicfan.util.ComicFanUtil;

import java.util.Arrays;

public class BitmapCache extends TwoLevelLruCache<String, Bitmap> implements ImageLoader.ImageCache {
    private static BitmapCache singleton;

    private BitmapCache(Context context) {
        super(context, "images");
    }

    public static BitmapCache getInstance(Context context) {
        if (singleton == null)
            singleton = new BitmapCache(context);
        return singleton;
    }

    @Override
    public Bitmap getBitmap(String url) {
        return singleton.get(getKey(url));
    }

    @Override
    public void putBitmap(String url, final Bitmap bitmap) {
        singleton.put(getKey(url), bitmap);
    }

    private String getKey(String url) {
        url = url.replace(".png", "").replace(".jpg", "");
        String[] data = url.split("/");
        int begin = url.contains("series") ? 4 : 2;
        String s = ComicFanUtil.stringJoin(Arrays.copyOfRange(data, begin, data.length), "_");
        s = s.replaceAll("\\.", "_")
                .replaceAll("/", "_")
                .replaceAll("-", "_")
                .toLowerCase()
                .replaceAll("[^a-z0-9_-]", "");
        if (s.length() > 50) {
            s = s.substring(s.length() - 50, s.length());
        }
        return s;
    }
}
