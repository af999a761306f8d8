/*
 * Carries one publisher's details as a Parcelable, writing its BaseEntity values before its own.
 * writeToParcel and the Parcel constructor must keep one shared order, and CREATOR hands each
 * Parcel to that constructor. equals and hashCode agree on the same subset of fields. toString
 * prints only the name and start year.
 */
package com.jalmelio.comicfan.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Publisher entity. The Parcel constructor reads the fields in the order writeToParcel writes
 * them.
 */
public class Publisher extends BaseEntity implements Parcelable {

    /**
     * Nothing checks these values; the int fields such as startYear, endYear and the totals stay 0
     * until set.
     */
    private long comicVineId;
    private String name;
    private int startYear;
    private int endYear;
    private int totalSeries;
    private int totalIssues;
    private String url;
    private String address;
    private String city;
    private String state;
    private String country;
    private String shortDescription;
    private String longDescription;
    private Image image;
    private float userRating;
    private int userRatingVotes;
    private List<String> aliases;

    public Publisher() {
        super();
    }

    /**
     * Reads back exactly what writeToParcel wrote, inherited values first. Any change to the order
     * in one method must be made in the other, or later reads take the wrong values.
     */
    public Publisher(Parcel in) {
        super();

        setId(in.readString());
        setRootId(in.readLong());
        setVersion(in.readLong());
        //noinspection unchecked
        setLinks(in.readArrayList(Link.class.getClassLoader()));
        // The flag was written as 1 or 0, so any non-zero byte reads as true.
        setFullObject(in.readByte() != 0);

        comicVineId = in.readLong();
        name = in.readString();
        // startYear, endYear, totalSeries and totalIssues are four ints in a row, so swapping two
        // reads raises no error and silently exchanges their values.
        startYear = in.readInt();
        endYear = in.readInt();
        totalSeries = in.readInt();
        totalIssues = in.readInt();
        // url through longDescription are seven strings in a row, so reordering them also raises
        // no error and swaps their contents.
        url = in.readString();
        address = in.readString();
        city = in.readString();
        state = in.readString();
        country = in.readString();
        shortDescription = in.readString();
        longDescription = in.readString();
        // Read by Java serialization and cast to Image; a null image comes back as null.
        image = (Image) in.readSerializable();
        userRating = in.readFloat();
        userRatingVotes = in.readInt();
        // aliases pairs with writeStringList and is the last value on both sides.
        aliases = in.createStringArrayList();
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getId());
        dest.writeLong(getRootId());
        dest.writeLong(getVersion());
        // writeList writes each link through writeValue, so every element must be a type Parcel
        // can write, such as Serializable, or this call throws.
        dest.writeList(getLinks());
        dest.writeByte((byte) (isFullObject() ? 1 : 0));

        dest.writeLong(comicVineId);
        dest.writeString(name);
        dest.writeInt(startYear);
        dest.writeInt(endYear);
        dest.writeInt(totalSeries);
        dest.writeInt(totalIssues);
        dest.writeString(url);
        dest.writeString(address);
        dest.writeString(city);
        dest.writeString(state);
        dest.writeString(country);
        dest.writeString(shortDescription);
        dest.writeString(longDescription);
        dest.writeSerializable(image);
        dest.writeFloat(userRating);
        dest.writeInt(userRatingVotes);
        dest.writeStringList(aliases);
    }

    /**
     * Android finds this public static field by name when it rebuilds Publisher objects or arrays
     * from a Parcel.
     */
    public static final Creator<Publisher> CREATOR = new Creator<Publisher>() {
        @Override
        public Publisher createFromParcel(Parcel in) {
            return new Publisher(in);
        }

        @Override
        public Publisher[] newArray(int size) {
            return new Publisher[size];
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

    public int getStartYear() {
        return startYear;
    }

    public void setStartYear(int startYear) {
        this.startYear = startYear;
    }

    public int getEndYear() {
        return endYear;
    }

    public void setEndYear(int endYear) {
        this.endYear = endYear;
    }

    public int getTotalSeries() {
        return totalSeries;
    }

    public void setTotalSeries(int totalSeries) {
        this.totalSeries = totalSeries;
    }

    public int getTotalIssues() {
        return totalIssues;
    }

    public void setTotalIssues(int totalIssues) {
        this.totalIssues = totalIssues;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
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

    public List<String> getAliases() {
        return aliases;
    }

    public void setAliases(List<String> aliases) {
        this.aliases = aliases;
    }

    /**
     * Compares this class's own text and number fields; the inherited fields, image, rating and
     * aliases take no part.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Publisher publisher = (Publisher) o;

        if (comicVineId != publisher.comicVineId) return false;
        if (startYear != publisher.startYear) return false;
        if (endYear != publisher.endYear) return false;
        if (name != null ? !name.equals(publisher.name) : publisher.name != null) return false;
        if (country != null ? !country.equals(publisher.country) : publisher.country != null) return false;
        if (shortDescription != null ? !shortDescription.equals(publisher.shortDescription) : publisher.shortDescription != null)
            return false;
        return longDescription != null ? longDescription.equals(publisher.longDescription) : publisher.longDescription == null;
    }

    @Override
    public int hashCode() {
        // Uses the same seven fields that equals compares (comicVineId, startYear, endYear, name,
        // country, shortDescription, longDescription), so equal publishers share a hash. The long
        // comicVineId is folded into 32 bits by xoring its high and low halves; for an id of 5 the
        // high half is 0 and the start value is 5.
        int result = (int) (comicVineId ^ (comicVineId >>> 32));
        result = 31 * result + startYear;
        result = 31 * result + endYear;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (country != null ? country.hashCode() : 0);
        result = 31 * result + (shortDescription != null ? shortDescription.hashCode() : 0);
        result = 31 * result + (longDescription != null ? longDescription.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Prints only name and startYear, so a new object gives Publisher{name=null, startYear=0}.
        return "Publisher{" +
                "name=" + name +
                ", startYear=" + startYear +
                '}';
    }
}
