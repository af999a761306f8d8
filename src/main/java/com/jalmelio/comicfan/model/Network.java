/*
 * Holds a network's name, root id and image as a Jackson-read, Serializable bean whose equality
 * rests on its name and root id.
 */
package com.jalmelio.comicfan.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * The network a show first aired on.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Network implements Serializable {

    private String name;
    private long rootId;
    private Image image;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getRootId() {
        return rootId;
    }

    public void setRootId(long rootId) {
        this.rootId = rootId;
    }

    public Image getImage() {
        return image;
    }

    public void setImage(Image image) {
        this.image = image;
    }

    /**
     * The image takes no part, so two networks with the same name and rootId are equal even when
     * their images differ. A null name matches only another null name.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Network network = (Network) o;

        if (rootId != network.rootId) return false;
        return name != null ? name.equals(network.name) : network.name == null;
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal networks always share a hash;
        // rootId ^ (rootId >>> 32) folds the 64-bit id into 32 bits.
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + (int) (rootId ^ (rootId >>> 32));
        return result;
    }
}
