/*
 * Holds one cast member as read by Jackson, which skips keys the class does not declare, and is
 * Serializable like the entity types. The nested OrderBy sorts members by billing position, and
 * descending gives the reversed order.
 */
package com.jalmelio.comicfan.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;

/**
 * One cast member of a movie or show. character is the role's name, not a Character entity.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Cast implements Serializable {

    private String id;
    private long rootId;
    private long tmsPersonId;
    private String actor;
    private String character;
    private int order;
    private Image image;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getRootId() {
        return rootId;
    }

    public void setRootId(long rootId) {
        this.rootId = rootId;
    }

    public long getTmsPersonId() {
        return tmsPersonId;
    }

    public void setTmsPersonId(long tmsPersonId) {
        this.tmsPersonId = tmsPersonId;
    }

    public String getActor() {
        return actor;
    }

    public void setActor(String actor) {
        this.actor = actor;
    }

    public String getCharacter() {
        return character;
    }

    public void setCharacter(String character) {
        this.character = character;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public Image getImage() {
        return image;
    }

    public void setImage(Image image) {
        this.image = image;
    }

    public enum OrderBy implements Comparator<Cast> {
        /**
         * Example: members with orders 3 and 1 compare as 1, so the one with order 1 is placed
         * first. Equal orders tie and keep their relative order under a stable sort such as
         * Collections.sort.
         */
        BillingOrder {
            @Override
            public int compare(Cast e1, Cast e2) {
                // Null members sort first and two nulls tie; otherwise the lower billing order
                // comes first.
                return e1 == null || e2 == null ? e1 == null ? e2 == null ? 0 : -1 : 1 :
                        e1.getOrder() < e2.getOrder() ? -1 : e1.getOrder() > e2.getOrder() ?
                                1 : 0;
            }
        };

        /**
         * Reversal also moves null members from first to last; for example, orders 1, 2, 3 come
         * out as 3, 2, 1.
         */
        public Comparator<Cast> descending() {return Collections.reverseOrder(this);}

        public Comparator<Cast> ascending() {return this;}
    }
}
