/*
 * Holds one video game and moves it between components as a Parcelable. writeToParcel writes the
 * inherited BaseEntity fields and then this class's own, and CREATOR rebuilds the object through
 * the Parcel constructor. VideoOnClickListener looks a game up by rootId in GameCache and indexes
 * its videos list by gallery position to find a clip's url. Release timing is kept both as an
 * exact date and as expected month, quarter and year numbers.
 */
package com.jalmelio.comicfan.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;
import java.util.List;

/**
 * Game entity. The Parcel constructor reads the fields in the order writeToParcel writes them;
 * the lists of objects travel as lists of Serializable items.
 */
public class Game extends BaseEntity implements Parcelable {

    private String name;
    private long giantBombId;
    /**
     * The expected-release parts are separate ints. None is derived from releaseDate here, and
     * each holds 0 until set.
     */
    private int expectedReleaseMonth;
    private int expectedReleaseQuarter;
    private int expectedReleaseYear;
    private Image image;
    private float userRating;
    private int userRatingVotes;
    private String shortDescription;
    private String longDescription;
    private String originalRating;
    private Date releaseDate;
    private List<String> genres;
    private List<Inventory> inventoryItems;
    private List<Image> gallery;
    private List<Credit> credits;
    private List<GamePlatform> platforms;
    private List<Video> videos;

    public Game() {
        super();
    }

    /**
     * Reads the five BaseEntity values first, exactly as writeToParcel writes them, then this
     * class's fields in declaration order. A mismatch shifts every later read.
     */
    public Game(Parcel in) {
        super();

        setId(in.readString());
        setRootId(in.readLong());
        setVersion(in.readLong());
        //noinspection unchecked
        setLinks(in.readArrayList(Link.class.getClassLoader()));
        setFullObject(in.readByte() != 0);

        name = in.readString();
        giantBombId = in.readLong();
        expectedReleaseMonth = in.readInt();
        expectedReleaseQuarter = in.readInt();
        expectedReleaseYear = in.readInt();
        image = (Image) in.readSerializable();
        userRating = in.readFloat();
        userRatingVotes = in.readInt();
        shortDescription = in.readString();
        longDescription = in.readString();
        originalRating = in.readString();
        // 0 stands for no date
        long time = in.readLong();
        // Example: a release date at the epoch, time 0, reads back as null.
        releaseDate = time != 0 ? new Date(time) : null;
        // Genres use the string-list pair, so they need no class loader; a null list reads back as
        // null.
        genres = in.createStringArrayList();
        //noinspection unchecked
        inventoryItems = in.readArrayList(Inventory.class.getClassLoader());
        //noinspection unchecked
        gallery = in.readArrayList(Image.class.getClassLoader());
        //noinspection unchecked
        credits = in.readArrayList(Credit.class.getClassLoader());
        //noinspection unchecked
        platforms = in.readArrayList(GamePlatform.class.getClassLoader());
        //noinspection unchecked
        videos = in.readArrayList(Video.class.getClassLoader());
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
        dest.writeByte((byte) (isFullObject() ? 1 : 0));

        dest.writeString(name);
        dest.writeLong(giantBombId);
        dest.writeInt(expectedReleaseMonth);
        dest.writeInt(expectedReleaseQuarter);
        dest.writeInt(expectedReleaseYear);
        dest.writeSerializable(image);
        dest.writeFloat(userRating);
        dest.writeInt(userRatingVotes);
        dest.writeString(shortDescription);
        dest.writeString(longDescription);
        dest.writeString(originalRating);
        // A null date is written as 0L, the marker the constructor maps back to null.
        dest.writeLong(releaseDate != null ? releaseDate.getTime() : 0L);
        // Must stay paired with createStringArrayList in the constructor. Writing genres with
        // writeList would change the encoding and break that read.
        dest.writeStringList(genres);
        dest.writeList(inventoryItems);
        dest.writeList(gallery);
        dest.writeList(credits);
        dest.writeList(platforms);
        // Videos are written last, so they are also read last. VideoOnClickListener checks for
        // null and size before get(position), so a null or short list only yields no url.
        dest.writeList(videos);
    }

    /**
     * Android looks up this static field by name to rebuild a Game from a Parcel; newArray serves
     * typed array creation.
     */
    public static final Creator<Game> CREATOR = new Creator<Game>() {
        @Override
        public Game createFromParcel(Parcel in) {
            return new Game(in);
        }

        @Override
        public Game[] newArray(int size) {
            return new Game[size];
        }
    };

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getGiantBombId() {
        return giantBombId;
    }

    public void setGiantBombId(long giantBombId) {
        this.giantBombId = giantBombId;
    }

    public int getExpectedReleaseMonth() {
        return expectedReleaseMonth;
    }

    public void setExpectedReleaseMonth(int expectedReleaseMonth) {
        this.expectedReleaseMonth = expectedReleaseMonth;
    }

    public int getExpectedReleaseQuarter() {
        return expectedReleaseQuarter;
    }

    public void setExpectedReleaseQuarter(int expectedReleaseQuarter) {
        this.expectedReleaseQuarter = expectedReleaseQuarter;
    }

    public int getExpectedReleaseYear() {
        return expectedReleaseYear;
    }

    public void setExpectedReleaseYear(int expectedReleaseYear) {
        this.expectedReleaseYear = expectedReleaseYear;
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

    public String getOriginalRating() {
        return originalRating;
    }

    public void setOriginalRating(String originalRating) {
        this.originalRating = originalRating;
    }

    public Date getReleaseDate() {
        return releaseDate;
    }

    public void setReleaseDate(Date releaseDate) {
        this.releaseDate = releaseDate;
    }

    public List<String> getGenres() {
        return genres;
    }

    public void setGenres(List<String> genres) {
        this.genres = genres;
    }

    public List<Inventory> getInventoryItems() {
        return inventoryItems;
    }

    public void setInventoryItems(List<Inventory> inventoryItems) {
        this.inventoryItems = inventoryItems;
    }

    public List<Image> getGallery() {
        return gallery;
    }

    public void setGallery(List<Image> gallery) {
        this.gallery = gallery;
    }

    public List<Credit> getCredits() {
        return credits;
    }

    public void setCredits(List<Credit> credits) {
        this.credits = credits;
    }

    public List<GamePlatform> getPlatforms() {
        return platforms;
    }

    public void setPlatforms(List<GamePlatform> platforms) {
        this.platforms = platforms;
    }

    /**
     * Index i is the video the listener plays for gallery position i. A null list, or one shorter
     * than the position, leaves the player without a url.
     */
    public List<Video> getVideos() {
        return videos;
    }

    public void setVideos(List<Video> videos) {
        this.videos = videos;
    }

    @Override
    public String toString() {
        // Prints only the name, giantBombId and release date; a null date prints as null.
        return "Game{" +
                "name=" + name +
                ", giantBombId=" + giantBombId +
                ", releaseDate=" + releaseDate +
                '}';
    }
}
