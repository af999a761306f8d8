/*
 * Carries one search or list result between screens and into storage. Fields are set through the
 * setters, flattened into a Parcel by writeToParcel, and rebuilt by the Parcel constructor through
 * CREATOR. The nested OrderBy comparators sort lists of results: each puts null results first,
 * then compares its own keys, with text compared ignoring case. ascending and descending return
 * the same comparator or its reverse, so callers pick a direction without writing a new one.
 */
package com.jalmelio.comicfan.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;

/**
 * One item of a result list, whatever its kind: type holds one of JsonFactory's *_RESULT names.
 * Parcelable for result bundles and Serializable for the generic cache. The Parcel constructor
 * reads the fields in the order writeToParcel writes them.
 */
public class ApiResult implements Parcelable, Serializable {

    private String id;
    private long rootId;
    private String name;
    private String description;
    private String metaData;
    private String type;
    private Image image;
    private float userRating;
    private int userRatingVotes;
    private boolean fullObjectInCache;

    public ApiResult() {
    }

    /**
     * Each read takes the next value from the parcel. Adding or moving a field here needs the same
     * change at the same place in writeToParcel, or every later field is read from the wrong
     * bytes.
     */
    public ApiResult(Parcel in) {
        id = in.readString();
        rootId = in.readLong();
        name = in.readString();
        description = in.readString();
        metaData = in.readString();
        type = in.readString();
        // Image travels through Java serialization rather than as a Parcelable, so it must stay
        // Serializable; a null image comes back as null.
        image = (Image) in.readSerializable();
        userRating = in.readFloat();
        userRatingVotes = in.readInt();
        // The flag is stored as one byte, 1 for true and 0 for false; any nonzero byte reads back
        // as true.
        fullObjectInCache = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no content flags to report.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeLong(rootId);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeString(metaData);
        dest.writeString(type);
        dest.writeSerializable(image);
        dest.writeFloat(userRating);
        dest.writeInt(userRatingVotes);
        dest.writeByte((byte) (fullObjectInCache ? 1 : 0));
    }

    /**
     * Android looks up this static field by name to rebuild results from a Parcel; newArray serves
     * typed array creation.
     */
    public static final Creator<ApiResult> CREATOR = new Creator<ApiResult>() {
        @Override
        public ApiResult createFromParcel(Parcel in) {
            return new ApiResult(in);
        }

        @Override
        public ApiResult[] newArray(int size) {
            return new ApiResult[size];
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

    public String getMetaData() {
        return metaData;
    }

    public void setMetaData(String metaData) {
        this.metaData = metaData;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Image getImage() {
        return image;
    }

    public void setImage(Image image) {
        this.image = image;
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

    public boolean isFullObjectInCache() {
        return fullObjectInCache;
    }

    public void setFullObjectInCache(boolean fullObjectInCache) {
        this.fullObjectInCache = fullObjectInCache;
    }

    @Override
    public String toString() {
        return "ApiResult{" +
                "rootId=" + rootId +
                ", type=" + type +
                ", name=" + name +
                ", description=" + description +
                '}';
    }

    public enum OrderBy implements Comparator<ApiResult> {
        Name {
            @Override
            public int compare(ApiResult e1, ApiResult e2) {
                // Names compare ignoring case; null results and missing names sort first.
                if (e1 == null || e2 == null) {
                    // Example: (null, x) gives -1, (x, null) gives 1 and (null, null) gives 0; the
                    // same rule recurs in each constant.
                    return e1 == null ? e2 == null ? 0 : -1 : 1;
                }
                return compareText(e1.getName(), e2.getName());
            }
        },
        ReleaseYear {
            @Override
            public int compare(ApiResult e1, ApiResult e2) {
                // The release year is the four digits that end the description ("2016",
                // "May 4, 2016"); results without one count as year 0. Equal years fall back to
                // the name.
                if (e1 == null || e2 == null) {
                    return e1 == null ? e2 == null ? 0 : -1 : 1;
                }
                int y1 = year(e1.getDescription());
                int y2 = year(e2.getDescription());
                // Example: with descriptions "May 4, 2016" and "1999", y1 is 2016 and y2 is 1999,
                // so result is 1 and the 2016 item sorts after.
                int result = y1 < y2 ? -1 : y1 > y2 ? 1 : 0;
                return result == 0 ? compareText(e1.getName(), e2.getName()) : result;
            }
        },
        TypeName {
            @Override
            public int compare(ApiResult e1, ApiResult e2) {
                // By type, then by name.
                if (e1 == null || e2 == null) {
                    return e1 == null ? e2 == null ? 0 : -1 : 1;
                }
                // Types compare ignoring case, so "movie" and "Movie" tie and the name decides.
                int result = compareText(e1.getType(), e2.getType());
                return result == 0 ? compareText(e1.getName(), e2.getName()) : result;
            }
        };

        /**
         * A missing string sorts before any present one, including the empty string, since (null,
         * "") gives -1.
         */
        private static int compareText(String s1, String s2) {
            if (s1 == null || s2 == null) {
                return s1 == null ? s2 == null ? 0 : -1 : 1;
            }
            return s1.compareToIgnoreCase(s2);
        }

        /**
         * Only the last four characters count. "Spring 2016" gives 2016, "2016 remaster" gives 0
         * because its tail "ster" is not four digits, and a string shorter than four characters
         * gives 0.
         */
        private static int year(String description) {
            if (description != null && description.length() >= 4) {
                String tail = description.substring(description.length() - 4);
                // \d matches only ASCII digits by default, so parseInt below never meets a
                // non-number.
                if (tail.matches("\\d{4}")) {
                    return Integer.parseInt(tail);
                }
            }
            return 0;
        }

        /**
         * Collections.reverseOrder flips every result, so null results and missing names move to
         * the end.
         */
        public Comparator<ApiResult> descending() {return Collections.reverseOrder(this);}

        /**
         * Each constant already sorts ascending, so it returns itself.
         */
        public Comparator<ApiResult> ascending() {return this;}
    }
}
