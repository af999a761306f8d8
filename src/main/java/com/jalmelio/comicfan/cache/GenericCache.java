/*
 * Caches lists of ApiResult by string key in a TwoLevelLruCache named "generic". Unlike the other
 * caches, it passes 3 * 60 * 60 * 1000 = 10,800,000, three hours in milliseconds, to the parent
 * constructor.
 */
package com.jalmelio.comicfan.cache;

import android.content.Context;

import com.jalmelio.comicfan.model.ApiResult;

import java.util.List;

public class GenericCache extends TwoLevelLruCache<String, List<ApiResult>> {
    private static GenericCache singleton;

    private GenericCache(Context context) {
        super(context, "generic", 3 * 60 * 60 * 1000L);
    }

    public static GenericCache getInstance() {
        return singleton;
    }

    public static void init(Context context) {
        if (singleton == null)
            singleton = new GenericCache(context);
    }
}
