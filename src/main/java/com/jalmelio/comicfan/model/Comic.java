/*
 * Holds one comic issue and moves it between components in two ways. As a Parcelable,
 * writeToParcel writes the inherited BaseEntity fields first and then this class's own; the
 * Serializable base serves storage. equals and hashCode use the same subset of fields, so equal
 * comics hash alike. The nested OrderBy comparators group issues by series name, then order them
 * by cover date or by issue number.
 */
package com.jalmelio.comicfan.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Comic issue entity. The Parcel constructor reads the fields in the order writeToParcel writes
 * them; the lists travel as lists of Serializable items.
 */
public class Comic extends BaseEntity implements Parcelable {

    private long comicVineId;
    private String name;
    private String shortDescription;
    private String longDescription;
    /**
     * The issue number is text, so values such as "1.5" or "Annual 1" fit; SeriesNumber decides
     * how they compare.
     */
    private String number;
    private String coverPrice;
    private Date coverDate;
    private int pages;
    private Image image;
    private Series series;
    private List<Credit> credits;
    private List<Story> stories;
    private List<Inventory> inventoryItems;

    public Comic() {
        super();
    }

    /**
     * Reads must mirror writeToParcel one for one: the five BaseEntity values come first, then
     * this class's fields in declaration order.
     */
    public Comic(Parcel in) {
        super();

        setId(in.readString());
        setRootId(in.readLong());
        setVersion(in.readLong());
        //noinspection unchecked
        setLinks(in.readArrayList(Link.class.getClassLoader()));
        // The full-object flag travels as one byte; any nonzero value reads back as true.
        setFullObject(in.readByte() != 0);

        comicVineId = in.readLong();
        name = in.readString();
        shortDescription = in.readString();
        longDescription = in.readString();
        number = in.readString();
        coverPrice = in.readString();
        // 0 stands for no date
        long time = in.readLong();
        // Example: a cover date at the epoch itself, time 0, comes back as null, because 0 is the
        // no-date marker.
        coverDate = time != 0 ? new Date(time) : null;
        pages = in.readInt();
        image = (Image) in.readSerializable();
        // Series is nested as a Parcelable and read with its own class loader so that its CREATOR
        // can be found.
        series = in.readParcelable(Series.class.getClassLoader());
        //noinspection unchecked
        credits = in.readArrayList(Credit.class.getClassLoader());
        //noinspection unchecked
        stories = in.readArrayList(Story.class.getClassLoader());
        //noinspection unchecked
        inventoryItems = in.readArrayList(Inventory.class.getClassLoader());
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
        // A null list is written as a null marker and reads back as null, not as an empty list.
        dest.writeList(getLinks());
        dest.writeByte((byte) (isFullObject() ? 1 : 0));

        dest.writeLong(comicVineId);
        dest.writeString(name);
        dest.writeString(shortDescription);
        dest.writeString(longDescription);
        dest.writeString(number);
        dest.writeString(coverPrice);
        // A missing date is written as 0L, the same marker the constructor turns back into null.
        dest.writeLong(coverDate != null ? coverDate.getTime() : 0L);
        dest.writeInt(pages);
        dest.writeSerializable(image);
        dest.writeParcelable(series, 0);
        dest.writeList(credits);
        dest.writeList(stories);
        dest.writeList(inventoryItems);
    }

    /**
     * Android looks up this static field by name to rebuild a Comic from a Parcel; newArray serves
     * typed array creation.
     */
    public static final Creator<Comic> CREATOR = new Creator<Comic>() {
        @Override
        public Comic createFromParcel(Parcel in) {
            return new Comic(in);
        }

        @Override
        public Comic[] newArray(int size) {
            return new Comic[size];
        }
    };

    public long getComicVineId() {
        return comicVineId;
    }

    public void setComicVineId(long comicVineId) {
        this.comicVineId = comicVineId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getCoverPrice() {
        return coverPrice;
    }

    public void setCoverPrice(String coverPrice) {
        this.coverPrice = coverPrice;
    }

    public Date getCoverDate() {
        return coverDate;
    }

    public void setCoverDate(Date coverDate) {
        this.coverDate = coverDate;
    }

    public int getPages() {
        return pages;
    }

    public void setPages(int pages) {
        this.pages = pages;
    }

    public Image getImage() {
        return image;
    }

    public void setImage(Image image) {
        this.image = image;
    }

    public Series getSeries() {
        return series;
    }

    public void setSeries(Series series) {
        this.series = series;
    }

    public List<Credit> getCredits() {
        return credits;
    }

    public void setCredits(List<Credit> credits) {
        this.credits = credits;
    }

    public List<Story> getStories() {
        return stories;
    }

    public void setStories(List<Story> stories) {
        this.stories = stories;
    }

    public List<Inventory> getInventoryItems() {
        return inventoryItems;
    }

    public void setInventoryItems(List<Inventory> inventoryItems) {
        this.inventoryItems = inventoryItems;
    }

    /**
     * Compares this class's own text, number and date fields; the inherited fields, image, series
     * and the lists take no part.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass is used rather than instanceof, so an instance of a subclass never equals a
        // plain Comic.
        if (o == null || getClass() != o.getClass()) return false;

        Comic comic = (Comic) o;

        if (comicVineId != comic.comicVineId) return false;
        if (pages != comic.pages) return false;
        if (name != null ? !name.equals(comic.name) : comic.name != null) return false;
        if (number != null ? !number.equals(comic.number) : comic.number != null) return false;
        if (coverPrice != null ? !coverPrice.equals(comic.coverPrice) : comic.coverPrice != null) return false;
        if (coverDate != null ? !coverDate.equals(comic.coverDate) : comic.coverDate != null) return false;
        if (shortDescription != null ? !shortDescription.equals(comic.shortDescription) : comic.shortDescription != null)
            return false;
        return longDescription != null ? longDescription.equals(comic.longDescription) : comic.longDescription == null;
    }

    @Override
    public int hashCode() {
        // XORs the high and low halves of the 64-bit id into 32 bits, then mixes in each field
        // with the multiplier 31. The fields are the same ones equals checks, so equal comics get
        // equal hashes.
        int result = (int) (comicVineId ^ (comicVineId >>> 32));
        result = 31 * result + pages;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (number != null ? number.hashCode() : 0);
        result = 31 * result + (coverPrice != null ? coverPrice.hashCode() : 0);
        result = 31 * result + (coverDate != null ? coverDate.hashCode() : 0);
        result = 31 * result + (shortDescription != null ? shortDescription.hashCode() : 0);
        result = 31 * result + (longDescription != null ? longDescription.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Shows only the series name, number and cover date; a missing series prints as null.
        return "Comic{" +
                "series=" + (series != null ? series.getName() : null) +
                ", number=" + number +
                ", coverDate=" + coverDate +
                '}';
    }

    public enum OrderBy implements Comparator<Comic> {
        SeriesCoverDate {
            @Override
            public int compare(Comic e1, Comic e2) {
                // Series name first, then the earlier cover date; null comics and missing dates
                // sort first.
                int result = compareSeries(e1, e2);
                if (result == 0 && e1 != null && e2 != null) {
                    // Long.MIN_VALUE places an undated issue before every dated one in the same
                    // series, including dates before the epoch.
                    long d1 = e1.getCoverDate() != null ? e1.getCoverDate().getTime() : Long.MIN_VALUE;
                    long d2 = e2.getCoverDate() != null ? e2.getCoverDate().getTime() : Long.MIN_VALUE;
                    // Branches are used rather than d1 - d2, which would overflow when one side is
                    // Long.MIN_VALUE.
                    result = d1 < d2 ? -1 : d1 > d2 ? 1 : 0;
                }
                return result;
            }
        },
        SeriesNumber {
            @Override
            public int compare(Comic e1, Comic e2) {
                // Series name first, then the issue number: numerically when both numbers are
                // numeric, else as text. Missing numbers sort first.
                int result = compareSeries(e1, e2);
                if (result == 0 && e1 != null && e2 != null) {
                    String n1 = e1.getNumber();
                    String n2 = e2.getNumber();
                    if (n1 == null || n2 == null) {
                        result = n1 == null ? n2 == null ? 0 : -1 : 1;
                    } else {
                        try {
                            // Example: "2" and "10" compare as 2.0 and 10.0, so 2 comes first,
                            // where text order would put "10" first; "1.5" falls between 1 and 2.
                            result = Double.compare(Double.parseDouble(n1), Double.parseDouble(n2));
                        } catch (NumberFormatException e) {
                            // If either number fails to parse, as "Annual 1" does, that pair falls
                            // back to case-sensitive text order, where "10" comes before "2".
                            result = n1.compareTo(n2);
                        }
                    }
                }
                return result;
            }
        };

        /**
         * A missing series or series name counts as empty text, so it sorts before any named
         * series; names compare ignoring case.
         */
        private static int compareSeries(Comic e1, Comic e2) {
            if (e1 == null || e2 == null) {
                return e1 == null ? e2 == null ? 0 : -1 : 1;
            }
            String s1 = e1.getSeries() != null && e1.getSeries().getName() != null ? e1.getSeries().getName() : "";
            String s2 = e2.getSeries() != null && e2.getSeries().getName() != null ? e2.getSeries().getName() : "";
            return s1.compareToIgnoreCase(s2);
        }

        /**
         * Reversal also moves null comics, and undated or unnumbered issues within a series, to
         * the end.
         */
        public Comparator<Comic> descending() {return Collections.reverseOrder(this);}

        public Comparator<Comic> ascending() {return this;}
    }
}
