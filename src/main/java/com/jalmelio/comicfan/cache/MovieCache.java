/*
 * Caches Movie objects by long id in a TwoLevelLruCache named "movie"; getInstance returns null
 * until init has created it.
 */
package com.jalmelio.comicfan.cache;

import android.content.Context;

import com.jalmelio.comicfan.model.Movie;

public class MovieCache extends TwoLevelLruCache<Long, Movie> {
    private static MovieCache singleton;

    private MovieCache(Context context) {
        super(context, "movie");
    }

    public static MovieCache getInstance() {
        return singleton;
    }

    public static void init(Context context) {
        if (singleton == null)
            singleton = new MovieCache(context);
    }
}
