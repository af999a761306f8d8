/*
 * Holds NewsItem objects by long id in a TwoLevelLruCache named "newsitem"; init builds it once,
 * and getInstance returns null before that.
 */
package com.jalmelio.comicfan.cache;

import android.content.Context;

import com.jalmelio.comicfan.model.NewsItem;

public class NewsItemCache extends TwoLevelLruCache<Long, NewsItem> {
    private static NewsItemCache singleton;

    private NewsItemCache(Context context) {
        super(context, "newsitem");
    }

    public static NewsItemCache getInstance() {
        return singleton;
    }

    public static void init(Context context) {
        if (singleton == null)
            singleton = new NewsItemCache(context);
    }
}
