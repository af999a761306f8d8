/*
 * Holds an online video provider's ids, name and image as a plain Jackson-read, Serializable bean
 * with no checks. Unlike Movie, where tmsId is a String, this class stores tmsId as a long, so a
 * response without it leaves 0.
 */
package com.jalmelio.comicfan.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * A provider of online video.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OvdProvider implements Serializable {

    private String id;
    private long rootId;
    private long tmsId;
    private Image image;
    private String name;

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

    public long getTmsId() {
        return tmsId;
    }

    public void setTmsId(long tmsId) {
        this.tmsId = tmsId;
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
}
