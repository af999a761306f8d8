/*
 * Acts as a plain value bean whose equals and hashCode both work from the single array built by
 * texts(), which keeps the two consistent.
 */
package com.jalmelio.comicfan.model;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Holder of image URIs in several sizes plus alt text. Two images are equal when all six texts
 * are.
 */
public class Image implements Serializable {
    /**
     * Fixed so that images serialized under this class definition can still be read back.
     */
    private static final long serialVersionUID = 5605330755332195620L;
    private String iconUri;
    private String smallUri;
    private String mainUri;
    private String largeUri;
    private String xlargeUri;
    private String alt;

    public String getIconUri() {
        return iconUri;
    }

    public void setIconUri(String iconUri) {
        this.iconUri = iconUri;
    }

    public String getSmallUri() {
        return smallUri;
    }

    public void setSmallUri(String smallUri) {
        this.smallUri = smallUri;
    }

    public String getMainUri() {
        return mainUri;
    }

    public void setMainUri(String mainUri) {
        this.mainUri = mainUri;
    }

    public String getLargeUri() {
        return largeUri;
    }

    public void setLargeUri(String largeUri) {
        this.largeUri = largeUri;
    }

    public String getXlargeUri() {
        return xlargeUri;
    }

    public void setXlargeUri(String xlargeUri) {
        this.xlargeUri = xlargeUri;
    }

    public String getAlt() {
        return alt;
    }

    public void setAlt(String alt) {
        this.alt = alt;
    }

    @Override
    public String toString() {
        return "Image{iconUri=" + iconUri + ", smallUri=" + smallUri
                + ", mainUri=" + mainUri + ", largeUri=" + largeUri + ", alt="
                + alt + "}";
    }

    @Override
    public boolean equals(Object o) {
        // A null argument fails the instanceof test and gives false. Arrays.equals pairs the texts
        // by position and treats two nulls in the same slot as equal.
        return o instanceof Image && Arrays.equals(texts(), ((Image) o).texts());
    }

    @Override
    public int hashCode() {
        // A null text adds 0 to the hash, mirroring how equals accepts nulls.
        return Arrays.hashCode(texts());
    }

    /**
     * The single source of fields for equals and hashCode; a field added to the class counts
     * toward equality only once it is listed here.
     */
    private String[] texts() {
        return new String[]{iconUri, smallUri, mainUri, largeUri, xlargeUri, alt};
    }

}
