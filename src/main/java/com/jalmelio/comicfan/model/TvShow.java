/*
 * Holds one TV show's metadata and passes it between Android components as a Parcelable.
 * writeToParcel and the Parcel constructor must handle the values in exactly the same order:
 * base-entity fields first, then the show's scalars and lists, then the six strings of the cover
 * image, then the two dates as epoch milliseconds. CREATOR hands each incoming parcel to that
 * constructor. Online videos, cast, episodes and the original network are not written, so a show
 * rebuilt from a parcel has them null. equals and hashCode use the same set of scalar, string,
 * date, image and network fields, leaving out genres, the other lists and the base-entity fields.
 */
package com.jalmelio.comicfan.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class TvShow extends BaseEntity implements Parcelable {

    private String title;
    private long comicVineId;
    private String tmsId;
    private String shortDescription;
    private String longDescription;
    private String rating;
    private List<String> genres;
    private int seasons;
    private int episodeNum;
    private Date originalAirDate;
    private long tmsRootId;
    /**
     * Carried through parcels as its six string fields rather than as a nested object.
     */
    private Image image;
    private List<OnlineVideo> onlineVideos;
    private List<Cast> cast;
    private List<Episode> episodes;
    private Date lastModifiedDate;
    private float userRating;
    private int userRatingVotes;
    private List<Image> gallery;
    private int startYear;
    private int endYear;
    /**
     * Compared in equals and hashCode but not written to parcels.
     */
    private Network originalNetwork;

    public TvShow() {
        // Standard Constructor
    }

    /**
     * Reads values in the order writeToParcel writes them. Any change to one must be mirrored in
     * the other, or every later value is read from the wrong position.
     */
    public TvShow(Parcel in) {
        super.setId(in.readString());
        super.setRootId(in.readLong());
        super.setVersion(in.readLong());
        // The Link class loader lets the parcel create the list's elements from what writeList
        // stored.
        super.setLinks(in.readArrayList(Link.class.getClassLoader()));
        // The flag travels as one byte, so any nonzero byte reads as true.
        super.setFullObject(in.readByte() != 0);
        title = in.readString();
        comicVineId = in.readLong();
        tmsId = in.readString();
        shortDescription = in.readString();
        longDescription = in.readString();
        rating = in.readString();
        // createStringArrayList gives null when a null genres list was written, so null survives
        // the round trip.
        genres = in.createStringArrayList();
        seasons = in.readInt();
        episodeNum = in.readInt();
        tmsRootId = in.readLong();
        userRating = in.readFloat();
        userRatingVotes = in.readInt();
        // Uses Image's class loader for the same reason as the links list.
        gallery = in.readArrayList(Image.class.getClassLoader());
        startYear = in.readInt();
        endYear = in.readInt();

        // An Image is always created here, even when the writer had none and sent six nulls. A
        // rebuilt show therefore has a non-null image whose fields are all null.
        image = new Image();
        image.setAlt(in.readString());
        image.setIconUri(in.readString());
        image.setSmallUri(in.readString());
        image.setMainUri(in.readString());
        image.setLargeUri(in.readString());
        image.setXlargeUri(in.readString());

        // The zone only affects calendar fields, not the instant, so the milliseconds come back
        // unchanged.
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // A null date was written as 0, so it returns as a Date at the epoch rather than null.
        cal.setTimeInMillis(in.readLong());
        originalAirDate = cal.getTime();

        // getTime returns a new Date on each call, so reusing the calendar does not make the two
        // dates share one object.
        cal.setTimeInMillis(in.readLong());
        lastModifiedDate = cal.getTime();
    }

    /**
     * Android looks up this static field by name to rebuild shows from parcels. newArray gives
     * correctly typed arrays for parcelled arrays of shows.
     */
    public static final Creator<TvShow> CREATOR = new Creator<TvShow>() {
        @Override
        public TvShow createFromParcel(Parcel in) {
            return new TvShow(in);
        }

        @Override
        public TvShow[] newArray(int size) {
            return new TvShow[size];
        }
    };

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getComicVineId() {
        return comicVineId;
    }

    public void setComicVineId(long comicVineId) {
        this.comicVineId = comicVineId;
    }

    public String getTmsId() {
        return tmsId;
    }

    public void setTmsId(String tmsId) {
        this.tmsId = tmsId;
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

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public List<String> getGenres() {
        return genres;
    }

    public void setGenres(List<String> genres) {
        this.genres = genres;
    }

    public int getSeasons() {
        return seasons;
    }

    public void setSeasons(int seasons) {
        this.seasons = seasons;
    }

    public int getEpisodeNum() {
        return episodeNum;
    }

    public void setEpisodeNum(int episodeNum) {
        this.episodeNum = episodeNum;
    }

    public Date getOriginalAirDate() {
        return originalAirDate;
    }

    public void setOriginalAirDate(Date originalAirDate) {
        this.originalAirDate = originalAirDate;
    }

    public long getTmsRootId() {
        return tmsRootId;
    }

    public void setTmsRootId(long tmsRootId) {
        this.tmsRootId = tmsRootId;
    }

    public Image getImage() {
        return image;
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

    public void setImage(Image image) {
        this.image = image;
    }

    public List<Image> getGallery() {
        return gallery;
    }

    public void setGallery(List<Image> gallery) {
        this.gallery = gallery;
    }

    public List<OnlineVideo> getOnlineVideos() {
        return onlineVideos;
    }

    public void setOnlineVideos(List<OnlineVideo> onlineVideos) {
        this.onlineVideos = onlineVideos;
    }

    public List<Cast> getCast() {
        return cast;
    }

    public void setCast(List<Cast> cast) {
        this.cast = cast;
    }

    public List<Episode> getEpisodes() {
        return episodes;
    }

    public void setEpisodes(List<Episode> episodes) {
        this.episodes = episodes;
    }

    public Date getLastModifiedDate() {
        return lastModifiedDate;
    }

    public void setLastModifiedDate(Date lastModifiedDate) {
        this.lastModifiedDate = lastModifiedDate;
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

    public Network getOriginalNetwork() {
        return originalNetwork;
    }

    public void setOriginalNetwork(Network originalNetwork) {
        this.originalNetwork = originalNetwork;
    }


    /**
     * Writes the exact sequence the Parcel constructor reads; the flags argument is not used.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.getId());
        parcel.writeLong(this.getRootId());
        parcel.writeLong(this.getVersion());
        // writeList stores each element along with its type, which the constructor reads back
        // through Link's class loader.
        parcel.writeList(this.getLinks());
        // Written as a byte, 1 for true and 0 for false, to match the constructor's nonzero check.
        parcel.writeByte((byte) (this.isFullObject() ? 1 : 0));
        parcel.writeString(title);
        parcel.writeLong(comicVineId);
        parcel.writeString(tmsId);
        parcel.writeString(shortDescription);
        parcel.writeString(longDescription);
        parcel.writeString(rating);
        // A null list is written as length -1, which createStringArrayList turns back into null.
        parcel.writeStringList(genres);
        parcel.writeInt(seasons);
        parcel.writeInt(episodeNum);
        parcel.writeLong(tmsRootId);
        parcel.writeFloat(userRating);
        parcel.writeInt(userRatingVotes);
        parcel.writeList(gallery);
        parcel.writeInt(startYear);
        parcel.writeInt(endYear);

        // The parcel constructor always reads these values, so placeholders keep the layout aligned
        if (image != null) {
            parcel.writeString(image.getAlt());
            parcel.writeString(image.getIconUri());
            parcel.writeString(image.getSmallUri());
            parcel.writeString(image.getMainUri());
            parcel.writeString(image.getLargeUri());
            parcel.writeString(image.getXlargeUri());
        } else {
            // Six nulls match the six readString calls for the alt, icon, small, main, large and
            // extra-large values.
            for (int field = 0; field < 6; field++) {
                parcel.writeString(null);
            }
        }

        if (originalAirDate != null) {
            parcel.writeLong(originalAirDate.getTime());
        } else {
            // 0 marks a missing date, and the reader cannot tell it apart from a real date at the
            // epoch.
            parcel.writeLong(0L);
        }

        if (lastModifiedDate != null) {
            parcel.writeLong(lastModifiedDate.getTime());
        } else {
            parcel.writeLong(0L);
        }
    }

    /**
     * No file descriptors are written, so there are no special content flags to report.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Requires the exact same runtime class, so a subclass instance never equals a TvShow.
     * userRating is compared with Float.compare, so two NaN ratings count as equal while 0.0 and
     * -0.0 do not.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TvShow tvShow = (TvShow) o;

        if (comicVineId != tvShow.comicVineId) return false;
        if (seasons != tvShow.seasons) return false;
        if (episodeNum != tvShow.episodeNum) return false;
        if (tmsRootId != tvShow.tmsRootId) return false;
        if (Float.compare(tvShow.userRating, userRating) != 0) return false;
        if (userRatingVotes != tvShow.userRatingVotes) return false;
        if (startYear != tvShow.startYear) return false;
        if (endYear != tvShow.endYear) return false;
        if (title != null ? !title.equals(tvShow.title) : tvShow.title != null) return false;
        if (tmsId != null ? !tmsId.equals(tvShow.tmsId) : tvShow.tmsId != null) return false;
        if (shortDescription != null ? !shortDescription.equals(tvShow.shortDescription) : tvShow.shortDescription != null)
            return false;
        if (longDescription != null ? !longDescription.equals(tvShow.longDescription) : tvShow.longDescription != null)
            return false;
        if (rating != null ? !rating.equals(tvShow.rating) : tvShow.rating != null) return false;
        if (originalAirDate != null ? !originalAirDate.equals(tvShow.originalAirDate) : tvShow.originalAirDate != null)
            return false;
        if (image != null ? !image.equals(tvShow.image) : tvShow.image != null) return false;
        if (lastModifiedDate != null ? !lastModifiedDate.equals(tvShow.lastModifiedDate) : tvShow.lastModifiedDate != null)
            return false;
        return originalNetwork != null ? originalNetwork.equals(tvShow.originalNetwork) : tvShow.originalNetwork == null;
    }

    /**
     * Combines the same fields equals compares, using the usual multiply-by-31 scheme, so equal
     * shows get equal hashes. Each long is folded by XOR of its two halves: comicVineId 4294967297
     * (2^32 + 1) gives 1 XOR 1 in the low word and contributes 0.
     */
    @Override
    public int hashCode() {
        int result = title != null ? title.hashCode() : 0;
        result = 31 * result + (int) (comicVineId ^ (comicVineId >>> 32));
        result = 31 * result + (tmsId != null ? tmsId.hashCode() : 0);
        result = 31 * result + (shortDescription != null ? shortDescription.hashCode() : 0);
        result = 31 * result + (longDescription != null ? longDescription.hashCode() : 0);
        result = 31 * result + (rating != null ? rating.hashCode() : 0);
        result = 31 * result + seasons;
        result = 31 * result + episodeNum;
        result = 31 * result + (originalAirDate != null ? originalAirDate.hashCode() : 0);
        result = 31 * result + (int) (tmsRootId ^ (tmsRootId >>> 32));
        result = 31 * result + (image != null ? image.hashCode() : 0);
        // Both zeros hash to 0 here, while other values use their canonical float bits. Equal
        // hashes for 0.0 and -0.0 are allowed even though equals treats them as different.
        result = 31 * result + (userRating != +0.0f ? Float.floatToIntBits(userRating) : 0);
        result = 31 * result + userRatingVotes;
        result = 31 * result + (lastModifiedDate != null ? lastModifiedDate.hashCode() : 0);
        result = 31 * result + startYear;
        result = 31 * result + endYear;
        result = 31 * result + (originalNetwork != null ? originalNetwork.hashCode() : 0);
        return result;
    }

    /**
     * Shows only the title and the two external ids; all other fields are left out.
     */
    @Override
    public String toString() {
        return "TvShow{" +
                "title=" + title +
                ", comicVineId=" + comicVineId +
                ", tmsId=" + tmsId +
                '}';
    }
}
