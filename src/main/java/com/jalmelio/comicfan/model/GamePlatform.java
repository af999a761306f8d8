/*
 * Holds one game platform as a plain bean that Jackson fills through its setters and Java
 * serialization can write whole, and JSON keys with no matching property are skipped instead of
 * failing the read. No field is checked or derived, so each getter returns exactly what was last
 * set, or null or 0 if nothing was set.
 */
package com.jalmelio.comicfan.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * A platform a game runs on.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GamePlatform implements Serializable {

    /**
     * The string id and the numeric rootId are separate values; neither is computed from the
     * other.
     */
    private String id;
    private long rootId;
    private long giantBombId;
    private Image image;
    private String name;
    private String description;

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

    public long getGiantBombId() {
        return giantBombId;
    }

    public void setGiantBombId(long giantBombId) {
        this.giantBombId = giantBombId;
    }

    public Image getImage() {
        return image;
    }

    public void setImage(Image image) {
        this.image = image;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
