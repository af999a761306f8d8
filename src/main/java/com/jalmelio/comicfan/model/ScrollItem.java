/*
 * Holds one generic row of a scrolling list, with a title, a subtitle, an image, an order value
 * and a type tag picked from the integer constants below, plus the id of the entity the row points
 * to. Objects are filled through setters and carry no other logic. The nested OrderBy enum
 * provides ready-made comparators for sorting lists of these items by title or by order value, in
 * either direction.
 */
package com.jalmelio.comicfan.model;

import java.util.Collections;
import java.util.Comparator;

public class ScrollItem {

    /**
     * Type tags stored in the type field; each is a distinct value from 0 to 9, so a caller can
     * switch on getType().
     */
    public static final int CAST = 0;
    public static final int CHARACTER_CREDIT = 1;
    public static final int TEAM_CREDIT = 2;
    public static final int SERIES_CREDIT = 3;
    public static final int MOVIE_CREDIT = 4;
    public static final int TV_CREDIT = 5;
    public static final int GAME_CREDIT = 6;
    public static final int COMIC_CREDIT = 7;
    public static final int EPISODE_CREDIT = 8;
    public static final int PUBLISHER_CREDIT = 9;
    private long rootId;
    private int order;
    private int type;
    private Image image;
    private String title, subtitle;


    public long getRootId() {
        return rootId;
    }

    public void setRootId(long rootId) {
        this.rootId = rootId;
    }

    public int getOrder() { return order; }

    public void setOrder(int billingOrder) {
        this.order = billingOrder;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Image getImage() {
        return image;
    }

    public void setImage(Image image) {
        this.image = image;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public enum OrderBy implements Comparator<ScrollItem> {
        /**
         * Compares upper-cased titles, so case is ignored: "batman" and "Batman" tie. A null item
         * is treated as an empty title and so sorts before any non-empty title.
         */
        Title {
            @Override
            public int compare(ScrollItem e1, ScrollItem e2) {
                String s1 = e1 == null ? "" : e1.getTitle().toUpperCase();
                String s2 = e2 == null ? "" : e2.getTitle().toUpperCase();
                return s1.compareTo(s2);
            }
        },
        BillingOrder {
            @Override
            public int compare(ScrollItem e1, ScrollItem e2) {
                // Null items sort first: two nulls tie, a null against a non-null gives -1.
                // Otherwise the order values decide, for example 2 against 5 gives -1 and 5
                // against 2 gives 1.
                return e1 == null || e2 == null ? e1 == null ? e2 == null ? 0 : -1 : 1 :
                        e1.getOrder() < e2.getOrder() ? -1 : e1.getOrder() > e2.getOrder() ?
                                1 : 0;
            }
        };

        /**
         * Reverses the whole comparator, so under descending() any nulls move to the end.
         */
        public Comparator<ScrollItem> descending() {return Collections.reverseOrder(this);}

        public Comparator<ScrollItem> ascending() {return this;}
    }

}
