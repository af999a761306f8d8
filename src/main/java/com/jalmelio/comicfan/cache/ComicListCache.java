/*
 * Maps a long key to a list of comic ids in a TwoLevelLruCache named "comiclist"; init must have
 * run before getInstance returns anything but null.
 */
package com.jalmelio.comicfan.cache;

import android.content.Context;

import com.jalmelio.comicfan.model.Comic;

import java.util.ArrayList;
import java.util.List;

public class ComicListCache extends TwoLevelLruCache<Long, List<Long>> {
    private static ComicListCache singleton;

    private ComicListCache(Context context) {
        super(context, "comiclist");
    }

    public static ComicListCache getInstance() {
        return singleton;
    }

    public static void init(Context context) {
        if (singleton == null)
            singleton = new ComicListCache(context);
    }

    /**
     * Looks up each id in ComicCache and skips ids it lacks, so ids [3, 7] with only 3 cached give
     * a one-comic list. Returns null when nothing, or an empty list, is stored.
     */
    public List<Comic> getComics(long key) {
        List<Long> ids = singleton.get(key);
        List<Comic> comics = null;
        if (ids != null && !ids.isEmpty()) {
            comics = new ArrayList<>(ids.size());
            for (Long id : ids) {
                Comic c = ComicCache.getInstance().get(id);
                if (c != null)
                    comics.add(c);
            }

        }
        return comics;
    }
}
