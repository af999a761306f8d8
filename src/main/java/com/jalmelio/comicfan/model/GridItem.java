/*
 * Carries the data for one grid tile and sends it through a Parcel. writeToParcel and the Parcel
 * constructor agree on a single order: the id, name, type, metadata, rating and vote count, then
 * six image strings starting with alt. The image is flattened into those strings rather than
 * nested, and a missing image goes out as six nulls, so the reader always finds six strings.
 */
package com.jalmelio.comicfan.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class GridItem implements Parcelable, Serializable {

    /**
     * Values held in type; the default constructor uses PORTRAIT.
     */
    public static final int PORTRAIT = 0;
    public static final int LANDSCAPE = 1;
    public final static int AD_POSITION = 2;

    private long rootId;
    private int type;
    private Image image;
    private String name;
    private String metadata;

    private float userRating;
    private int userRatingVotes;

    private String itemType;

    /**
     * Starts every tile as PORTRAIT with no image, no texts and a zero rating.
     */
    public GridItem() {
        this.rootId = 0l;
        this.type = PORTRAIT;
        this.image = null;
        this.name = null;
        this.itemType = null;
        this.metadata = null;
        this.userRating = 0f;
        this.userRatingVotes = 0;
    }

    /**
     * Reads in exactly the order writeToParcel writes. Moving or dropping any read shifts every
     * later field onto the wrong data.
     */
    public GridItem(Parcel p) {
        rootId = p.readLong();
        name = p.readString();
        type = p.readInt();
        metadata = p.readString();
        userRating = p.readFloat();
        userRatingVotes = p.readInt();

        // The image is always created here, so after a round trip it is never null; it only holds
        // six null texts when none was sent.
        this.image = new Image();
        image.setAlt(p.readString());
        image.setIconUri(p.readString());
        image.setSmallUri(p.readString());
        image.setMainUri(p.readString());
        image.setLargeUri(p.readString());
        image.setXlargeUri(p.readString());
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

    public String getItemType() {
        return itemType;
    }

    public void setItemType(String itemType) {
        this.itemType = itemType;
    }

    public String getMetadata() {
        return metadata;
    }

    public void setMetadata(String metadata) {
        this.metadata = metadata;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public float getUserRating() {
        return userRating;
    }

    public void setUserRating(float userRating) {
        this.userRating = userRating;
    }

    public int getUserRatingVotes() {
        return userRatingVotes;
    }

    public void setUserRatingVotes(int userRatingVotes) {
        this.userRatingVotes = userRatingVotes;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel p, int flags) {
        p.writeLong(this.rootId);
        p.writeString(this.name);
        p.writeInt(this.type);
        p.writeString(this.metadata);
        p.writeFloat(this.userRating);
        p.writeInt(this.userRatingVotes);

        if (image != null) {
            p.writeString(this.image.getAlt());
            p.writeString(this.image.getIconUri());
            p.writeString(this.image.getSmallUri());
            p.writeString(this.image.getMainUri());
            p.writeString(this.image.getLargeUri());
            p.writeString(this.image.getXlargeUri());
        } else {
            // Six nulls, one for each image string the Parcel constructor reads.
            for (int n = 0; n < 6; n++) {
                p.writeString(null);
            }
        }

    }

    /**
     * Android finds this public static field by name to rebuild tiles from a Parcel.
     */
    public static final Parcelable.Creator<GridItem> CREATOR = new Parcelable.Creator<GridItem>() {

        public GridItem createFromParcel(Parcel p) {
            return new GridItem(p);
        }

        public GridItem[] newArray(int size) {
            return new GridItem[size];
        }
    };

    @Override
    public String toString() {
        return "GridItem{" +
                "rootId=" + rootId +
                ", type=" + type +
                ", image=" + image +
                ", name='" + name + '\'' +
                ", itemType='" + itemType + '\'' +
                ", metadata='" + metadata + '\'' +
                ", userRating=" + userRating +
                ", userRatingVotes=" + userRatingVotes +
                '}';
    }
}
