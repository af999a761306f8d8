/*
 * Holds Series objects by long id in a TwoLevelLruCache named "series"; getInstance returns null
 * until init has created the single instance.
 */
package com.jalmelio.comicfan.cache;

import android.content.Context;

import com.jalmelio.comicfan.model.Series;

public class SeriesCache extends TwoLevelLruCache<Long, Series> {
    private static SeriesCache singleton;

    private SeriesCache(Context context) {
        super(context, "series");
    }

    public static SeriesCache getInstance() {
        return singleton;
    }

    public static void init(Context context) {
        if (singleton == null)
            singleton = new SeriesCache(context);
    }
}
