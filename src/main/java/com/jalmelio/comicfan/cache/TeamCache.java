/*
 * Caches Team objects by long id in a TwoLevelLruCache named "team"; init must run once before
 * getInstance returns non-null.
 */
package com.jalmelio.comicfan.cache;

import android.content.Context;

import com.jalmelio.comicfan.model.Team;

public class TeamCache extends TwoLevelLruCache<Long, Team> {
    private static TeamCache singleton;

    private TeamCache(Context context) {
        super(context, "team");
    }

    public static TeamCache getInstance() {
        return singleton;
    }

    public static void init(Context context) {
        if (singleton == null)
            singleton = new TeamCache(context);
    }
}
