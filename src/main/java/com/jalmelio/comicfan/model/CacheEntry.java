package com.jalmelio.comicfan.model;

import java.io.Serializable;

/**
 * A cached value with its absolute expiry time in milliseconds; 0 means it never expires.
 */
public class CacheEntry<V> implements Serializable {

    private V value;
    private long expiration;

    public CacheEntry(V value, long expiration) {
        this.value = value;
        this.expiration = expiration;
    }

    public V getValue() {
        return value;
    }

    public long getExpiration() {
        return expiration;
    }
}
