/*
 * Describes a comic series together with its publisher, image, rating data, genres and
 * last-modified time, on top of the id, version, links and full-object flag inherited from
 * BaseEntity. The Parcel constructor and writeToParcel form a pair that must read and write the
 * same fields in exactly the same order, and CREATOR lets Android rebuild instances from a Parcel.
 * equals and hashCode compare the descriptive fields. The nested OrderBy enum sorts series by name
 * or by start year, each using the other field to break ties.
 */
package com.jalmelio.comicfan.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class Series  extends BaseEntity implements Parcelable {

    private String name, shortDescription, longDescription;
    private int startYear, comics;
    private float userRating;
    private int userRatingVotes;
    private Image image;
    private Date lastModifiedDate;
    private Publisher publisher;
    private long comicVineId;
    private List<String> genres;



    public Series() {
        super();
    }

    /**
     * Reads fields in the order writeToParcel writes them: inherited base fields first, then
     * series fields, then six image strings, then the timestamp. Adding or moving a field in one
     * method without the other shifts every later read.
     */
    public Series(Parcel in) {
        super();

        setId(in.readString());
        setRootId(in.readLong());
        setVersion(in.readLong());
        //noinspection unchecked
        setLinks(in.readArrayList(Link.class.getClassLoader()));
        // The flag travels as one byte, with 1 meaning true and 0 meaning false.
        setFullObject(in.readByte() != 0);

        setName(in.readString());
        setStartYear(in.readInt());
        setShortDescription(in.readString());
        setLongDescription(in.readString());
        setComicVineId(in.readLong());
        setUserRating(in.readFloat());
        setUserRatingVotes(in.readInt());
        setComics(in.readInt());
        setGenres(in.createStringArrayList());
        setPublisher(in.readParcelable(Publisher.class.getClassLoader()));
        // An Image is always built here, even when the writer had no image and wrote six null
        // strings, so a round trip turns a null image into an Image whose fields are all null.
        Image image = new Image();
        image.setAlt(in.readString());
        image.setIconUri(in.readString());
        image.setSmallUri(in.readString());
        image.setMainUri(in.readString());
        image.setLargeUri(in.readString());
        image.setXlargeUri(in.readString());
        setImage(image);
        // The time zone does not change the instant; a timestamp written as 0 for a null date
        // comes back as a Date at the epoch, not as null.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.setTimeInMillis(in.readLong());
        setLastModifiedDate(calendar.getTime());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getId());
        dest.writeLong(getRootId());
        dest.writeLong(getVersion());
        dest.writeList(getLinks());
        dest.writeByte((byte)(isFullObject() ? 1 : 0));

        dest.writeString(name);
        dest.writeInt(startYear);
        dest.writeString(shortDescription);
        dest.writeString(longDescription);
        dest.writeLong(comicVineId);
        dest.writeFloat(userRating);
        dest.writeInt(userRatingVotes);
        dest.writeInt(comics);
        dest.writeStringList(genres);
        // The publisher is written as a nested Parcelable and read back with Publisher's class
        // loader.
        dest.writeParcelable(publisher, 0);
        if(image != null) {
            dest.writeString(image.getAlt());
            dest.writeString(image.getIconUri());
            dest.writeString(image.getSmallUri());
            dest.writeString(image.getMainUri());
            dest.writeString(image.getLargeUri());
            dest.writeString(image.getXlargeUri());
        } else {
            // the reader always expects six image strings
            for (int i = 0; i < 6; i++) {
                dest.writeString(null);
            }
        }
        // A long is always written so the reader's final readLong has data; a missing date is
        // stored as 0.
        if(lastModifiedDate != null) {
            dest.writeLong(lastModifiedDate.getTime());
        } else {
            dest.writeLong(0L);
        }
    }

    /**
     * Android calls createFromParcel to rebuild a Series through the Parcel constructor and
     * newArray to allocate typed arrays.
     */
    public static final Creator<Series> CREATOR = new Creator<Series>() {
        @Override
        public Series createFromParcel(Parcel in) {
            return new Series(in);
        }

        @Override
        public Series[] newArray(int size) {
            return new Series[size];
        }
    };

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getStartYear() {
        return startYear;
    }

    public void setStartYear(int startYear) {
        this.startYear = startYear;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public void setShortDescription(String shortDescription) {
        this.shortDescription = shortDescription;
    }

    public String getLongDescription() {
        return longDescription;
    }

    public void setLongDescription(String longDescription) {
        this.longDescription = longDescription;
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

    public Date getLastModifiedDate() {
        return lastModifiedDate;
    }

    public void setLastModifiedDate(Date lastModifiedDate) {
        this.lastModifiedDate = lastModifiedDate;
    }

    public Publisher getPublisher() {
        return publisher;
    }

    public void setPublisher(Publisher publisher) {
        this.publisher = publisher;
    }

    public long getComicVineId() {
        return comicVineId;
    }

    public void setComicVineId(long comicVineId) {
        this.comicVineId = comicVineId;
    }

    public int getComics() {
        return comics;
    }

    public void setComics(int comics) {
        this.comics = comics;
    }

    public List<String> getGenres() {
        return genres;
    }

    public void setGenres(List<String> genres) {
        this.genres = genres;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Series series = (Series) o;

        if(startYear != series.startYear) return false;
        if(comicVineId != series.comicVineId) return false;
        if(Float.compare(series.userRating, userRating) != 0) return false;
        if(userRatingVotes != series.userRatingVotes) return false;
        if(comics != series.comics) return false;
        if(name != null ? !name.equals(series.name) : series.name != null) return false;
        if(shortDescription != null ? !shortDescription.equals(series.shortDescription) : series.shortDescription != null) return false;
        if(longDescription != null ? !longDescription.equals(series.longDescription) : series.longDescription != null)
            return false;
        if(lastModifiedDate != null ? !lastModifiedDate.equals(series.lastModifiedDate) : series.lastModifiedDate != null)
            return false;
        if(image != null ? !image.equals(series.image) : series.image != null) return false;
        return (publisher != null ? !publisher.equals(series.publisher) : series.publisher != null) ? false : true;
    }

    @Override
    public int hashCode() {
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + startYear;
        result = 31 * result + (shortDescription != null ? shortDescription.hashCode() : 0);
        result = 31 * result + (longDescription != null ? longDescription.hashCode() : 0);
        // Folds the 64-bit id into an int by XOR-ing its upper 32 bits into its lower ones.
        result = 31 * result + (int) (comicVineId ^ (comicVineId >>> 32));
        result = 31 * result + (lastModifiedDate != null ? lastModifiedDate.hashCode() : 0);
        result = 31 * result + (image != null ? image.hashCode() : 0);
        // A rating of zero contributes 0; -0.0f also compares equal to +0.0f here, so it
        // contributes 0 as well.
        result = 31 * result + (userRating != +0.0f ? Float.floatToIntBits(userRating) : 0);
        result = 31 * result + userRatingVotes;
        result = 31 * result + comics;
        result = 31 * result + (publisher != null ? publisher.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "Series{" +
                "publisher=" + (publisher != null ? publisher.getName() : null) +
                ", name=" + name +
                ", startYear=" + startYear +
                ", description=" + shortDescription +
                '}';
    }

    public enum OrderBy implements Comparator<Series> {
        /**
         * Orders by name, case-sensitively, then by start year when names tie. For example "Alpha"
         * 1990 against "Alpha" 2005 ties on name and gives -1 on the year. Null series sort first.
         */
        Name {
            @Override
            public int compare(Series e1, Series e2) {
                int result = e1 != null && e2 != null ? e1.getName().compareTo(e2.getName()) :
                        e1 != null ? 1 : e2 != null ? -1 : 0;
                return result == 0 ? e1 != null && e2 != null ?
                        e1.getStartYear() <= e2.getStartYear() ?
                                e1.getStartYear() < e2.getStartYear() ? -1 : 0 : 1 :
                        e1 != null ? 1 : e2 != null ? -1 :0 : result;
            }
        },
        /**
         * Orders by start year, then by name on a tie. For example two 2005 series, "Beta" and
         * "Alpha", tie on year, and "Beta".compareTo("Alpha") is positive, so "Beta" sorts after
         * "Alpha". Null series sort first.
         */
        StartYear {
            @Override
            public int compare(Series e1, Series e2) {
                int result = e1 != null && e2 != null ?
                        e1.getStartYear() <= e2.getStartYear() ?
                                e1.getStartYear() < e2.getStartYear() ? -1 : 0 : 1 :
                        e1 != null ? 1 : e2 != null ? -1 :0;
                return result == 0 ? e1 != null && e2 != null ?
                        e1.getName().compareTo(e2.getName()) :
                        e1 != null ? 1 : e2 != null ? -1 :0 : result;
            }
        };

        /**
         * Reverses the whole comparator, including the null handling, so nulls end up last.
         */
        public Comparator<Series> descending() {return Collections.reverseOrder(this);}

        public Comparator<Series> ascending() {return this;}
    }

}
