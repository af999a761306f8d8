/*
 * Stores Episode objects by long id in a TwoLevelLruCache named "episode"; init creates the single
 * instance, and getInstance returns null before init.
 */
package com.jalmelio.comicfan.cache;

import android.content.Context;

import com.jalmelio.comicfan.model.Episode;

public class EpisodeCache extends TwoLevelLruCache<Long, Episode> {
    private static EpisodeCache singleton;

    private EpisodeCache(Context context) {
        super(context, "episode");
    }

    public static EpisodeCache getInstance() {
        return singleton;
    }

    public static void init(Context context) {
        if (singleton == null)
            singleton = new EpisodeCache(context);
    }
}
