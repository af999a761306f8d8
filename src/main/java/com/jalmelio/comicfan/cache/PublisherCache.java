/*
 * Keeps Publisher objects by long id in a TwoLevelLruCache named "publisher"; init must be called
 * first, since getInstance returns null until it is.
 */
package com.jalmelio.comicfan.cache;

import android.content.Context;

import com.jalmelio.comicfan.model.Publisher;

public class PublisherCache extends TwoLevelLruCache<Long, Publisher> {
    private static PublisherCache singleton;

    private PublisherCache(Context context) {
        super(context, "publisher");
    }

    public static PublisherCache getInstance() {
        return singleton;
    }

    public static void init(Context context) {
        if (singleton == null)
            singleton = new PublisherCache(context);
    }
}
