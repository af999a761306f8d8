/*
 * Data holder for one video, filled by Jackson, which skips unknown JSON properties, or by the
 * setters.
 */
package com.jalmelio.comicfan.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * A trailer or game video; url is a path on the video host.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Video implements Serializable {

    /**
     * A long primitive, so it reads 0 when the source has no id.
     */
    private long giantBombId;
    private String type;
    private String url;
    private String quality;
    /**
     * When non-null, Java serialization of a Video succeeds only if this Image is Serializable
     * too.
     */
    private Image image;

    public long getGiantBombId() {
        return giantBombId;
    }

    public void setGiantBombId(long giantBombId) {
        this.giantBombId = giantBombId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getQuality() {
        return quality;
    }

    public void setQuality(String quality) {
        this.quality = quality;
    }

    public Image getImage() {
        return image;
    }

    public void setImage(Image image) {
        this.image = image;
    }
}
