/*
 * Caches Game objects by long id in a TwoLevelLruCache named "game"; call init once before
 * getInstance, which otherwise returns null.
 */
package com.jalmelio.comicfan.cache;

import android.content.Context;

import com.jalmelio.comicfan.model.Game;

public class GameCache extends TwoLevelLruCache<Long, Game> {
    private static GameCache singleton;

    private GameCache(Context context) {
        super(context, "game");
    }

    public static GameCache getInstance() {
        return singleton;
    }

    public static void init(Context context) {
        if (singleton == null)
            singleton = new GameCache(context);
    }
}
