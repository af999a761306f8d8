/*
 * Keeps TvShow objects by long id in a TwoLevelLruCache named "tvshow"; init creates it once, and
 * getInstance returns null until then.
 */
package com.jalmelio.comicfan.cache;

import android.content.Context;

import com.jalmelio.comicfan.model.TvShow;

public class TvShowCache extends TwoLevelLruCache<Long, TvShow> {
    private static TvShowCache singleton;

    private TvShowCache(Context context) {
        super(context, "tvshow");
    }

    public static TvShowCache getInstance() {
        return singleton;
    }

    public static void init(Context context) {
        if (singleton == null)
            singleton = new TvShowCache(context);
    }
}
