/*
 * Maps a long key to a list of episode ids in a TwoLevelLruCache named "episodelist"; getInstance
 * returns null until init has run.
 */
package com.jalmelio.comicfan.cache;

import android.content.Context;

import com.jalmelio.comicfan.model.Episode;

import java.util.ArrayList;
import java.util.List;

public class EpisodeListCache extends TwoLevelLruCache<Long, List<Long>> {
    private static EpisodeListCache singleton;

    private EpisodeListCache(Context context) {
        super(context, "episodelist");
    }

    public static EpisodeListCache getInstance() {
        return singleton;
    }

    public static void init(Context context) {
        if (singleton == null)
            singleton = new EpisodeListCache(context);
    }

    /**
     * Each id is looked up in EpisodeCache and added as returned, so an uncached id leaves a null
     * in its slot and the size matches the id list. Returns null when nothing, or an empty list,
     * is stored.
     */
    public List<Episode> getEpisodes(long key) {
        List<Long> ids = singleton.get(key);
        List<Episode> episodes = null;
        if (ids != null && !ids.isEmpty()) {
            episodes = new ArrayList<>(ids.size());
            for (Long id : ids) {
                Episode e = EpisodeCache.getInstance().get(id);
                episodes.add(e);
            }
        }
        return episodes;
    }
}
