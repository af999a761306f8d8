/*
 * Groups four string constants in a nested Param class so every caller uses the same parameter key
 * spellings.
 */
package com.jalmelio.comicfan.firebase;

public class ComicfanFirebaseAnalytics {


    public class Param {
        public final static String PRODUCT_TYPE = "product_type";
        public final static String PAGE_TYPE = "page_type";
        public final static String ITEM_POSITION = "item_position";
        public final static String NEWS_SOURCE = "news_source";
    }

}
