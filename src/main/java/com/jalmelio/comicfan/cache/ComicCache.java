/*
 * Keeps Comic objects by long id in a TwoLevelLruCache named "comic"; getInstance returns null
 * until init has run, and init only builds the instance once.
 */
package com.jalmelio.comicfan.cache;

import android.content.Context;

import com.jalmelio.comicfan.model.Comic;

public class ComicCache extends TwoLevelLruCache<Long, Comic> {
    private static ComicCache singleton;

    private ComicCache(Context context) {
        super(context, "comic");
    }

    public static ComicCache getInstance() {
        return singleton;
    }

    public static void init(Context context) {
        if (singleton == null)
            singleton = new ComicCache(context);
    }
}
