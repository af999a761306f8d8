/*
 * Describes a news source that can travel as a Parcelable between Android components and through
 * Java serialization, and that Jackson reads while skipping unknown JSON keys. writeToParcel and
 * the Parcel constructor share one order: id, rootId, name, url, then image. That is not the order
 * the fields are declared in. equals and hashCode are built from id, rootId, name and url, so the
 * image never affects equality.
 */
package com.jalmelio.comicfan.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * The site a news item comes from. The Parcel constructor reads the fields in the order
 * writeToParcel writes them.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class NewsSource implements Parcelable, Serializable {

    private String id;
    private long rootId;
    private Image image;
    private String name;
    private String url;

    public NewsSource() {
    }

    /**
     * Must mirror writeToParcel step by step. Reading image before name, as the declaration order
     * might suggest, would misalign every later value.
     */
    public NewsSource(Parcel in) {
        id = in.readString();
        rootId = in.readLong();
        name = in.readString();
        url = in.readString();
        image = (Image) in.readSerializable();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeLong(rootId);
        dest.writeString(name);
        dest.writeString(url);
        // The image goes last and by Java serialization, so a null image reads back as null.
        dest.writeSerializable(image);
    }

    public static final Creator<NewsSource> CREATOR = new Creator<NewsSource>() {
        @Override
        public NewsSource createFromParcel(Parcel in) {
            return new NewsSource(in);
        }

        @Override
        public NewsSource[] newArray(int size) {
            return new NewsSource[size];
        }
    };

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

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        NewsSource that = (NewsSource) o;

        if (rootId != that.rootId) return false;
        if (id != null ? !id.equals(that.id) : that.id != null) return false;
        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        return url != null ? url.equals(that.url) : that.url == null;
    }

    @Override
    public int hashCode() {
        // Combines the four fields that equals compares, each null counted as 0, so equal sources
        // share a hash.
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (int) (rootId ^ (rootId >>> 32));
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (url != null ? url.hashCode() : 0);
        return result;
    }
}
