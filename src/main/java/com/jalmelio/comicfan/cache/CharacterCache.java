/*
 * Holds Character objects by long id in a TwoLevelLruCache named "character"; init must run first,
 * because getInstance returns null until then, and later init calls change nothing.
 */
package com.jalmelio.comicfan.cache;

import android.content.Context;

import com.jalmelio.comicfan.model.Character;

public class CharacterCache extends TwoLevelLruCache<Long, Character> {
    private static CharacterCache singleton;

    private CharacterCache(Context context) {
        super(context, "character");
    }

    public static CharacterCache getInstance() {
        return singleton;
    }

    public static void init(Context context) {
        if (singleton == null)
            singleton = new CharacterCache(context);
    }
}
