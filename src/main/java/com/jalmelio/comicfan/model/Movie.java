/*
 * Carries one movie's details and moves it between Android components as a Parcelable.
 * writeToParcel writes the inherited BaseEntity values first (id, root id, version, links,
 * full-object flag) and then this class's fields. The Parcel constructor, which CREATOR calls,
 * reads them back in that same sequence. The nested OrderBy enum supplies comparators that sort
 * movies by release year and then title. Getters and setters hand back and keep the stored
 * references themselves, lists included.
 */
package com.jalmelio.comicfan.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Movie entity. The Parcel constructor reads the fields in the order writeToParcel writes them;
 * the trailer and the lists of objects travel as Serializable items.
 */
public class Movie extends BaseEntity implements Parcelable {

    private String title;
    private String tmsId;
    private long tmsRootId;
    private long comicVineId;
    private Image image;
    private float userRating;
    private int userRatingVotes;
    private String shortDescription;
    private String longDescription;
    private String rating;
    private Video trailer;
    private String runtime;
    private int releaseYear;
    private List<Cast> cast;
    private List<Image> gallery;
    private List<String> genres;
    private List<String> writers;
    private List<String> directors;
    private List<String> producers;
    private List<OnlineVideo> onlineVideos;

    public Movie() {
        super();
    }

    /**
     * Reads the exact sequence writeToParcel writes. Adding, removing or reordering a field in one
     * method but not the other shifts every later read onto the wrong value. A list or string
     * written as null comes back as null.
     */
    public Movie(Parcel in) {
        super();

        setId(in.readString());
        setRootId(in.readLong());
        setVersion(in.readLong());
        //noinspection unchecked
        setLinks(in.readArrayList(Link.class.getClassLoader()));
        // The flag was written as 1 or 0, so any non-zero byte reads as true.
        setFullObject(in.readByte() != 0);

        title = in.readString();
        tmsId = in.readString();
        tmsRootId = in.readLong();
        comicVineId = in.readLong();
        // readSerializable returns a plain Serializable, so the cast fails with ClassCastException
        // if anything else sits at this position.
        image = (Image) in.readSerializable();
        userRating = in.readFloat();
        userRatingVotes = in.readInt();
        shortDescription = in.readString();
        longDescription = in.readString();
        rating = in.readString();
        trailer = (Video) in.readSerializable();
        runtime = in.readString();
        releaseYear = in.readInt();
        //noinspection unchecked
        cast = in.readArrayList(Cast.class.getClassLoader());
        //noinspection unchecked
        gallery = in.readArrayList(Image.class.getClassLoader());
        // The four string lists pair with writeStringList on the writing side.
        genres = in.createStringArrayList();
        writers = in.createStringArrayList();
        directors = in.createStringArrayList();
        producers = in.createStringArrayList();
        //noinspection unchecked
        onlineVideos = in.readArrayList(OnlineVideo.class.getClassLoader());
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
        // writeList writes each element through writeValue, so every link, cast member, gallery
        // image and online video must be a type Parcel can write, such as Serializable or
        // Parcelable, or this call throws.
        dest.writeList(getLinks());
        dest.writeByte((byte) (isFullObject() ? 1 : 0));

        dest.writeString(title);
        dest.writeString(tmsId);
        dest.writeLong(tmsRootId);
        dest.writeLong(comicVineId);
        // image and trailer go through Java serialization, so each is written as a whole object
        // graph and read back as a new instance.
        dest.writeSerializable(image);
        dest.writeFloat(userRating);
        dest.writeInt(userRatingVotes);
        dest.writeString(shortDescription);
        dest.writeString(longDescription);
        dest.writeString(rating);
        dest.writeSerializable(trailer);
        dest.writeString(runtime);
        dest.writeInt(releaseYear);
        dest.writeList(cast);
        dest.writeList(gallery);
        dest.writeStringList(genres);
        dest.writeStringList(writers);
        dest.writeStringList(directors);
        dest.writeStringList(producers);
        dest.writeList(onlineVideos);
    }

    /**
     * Android looks up this public static CREATOR field by name to rebuild Movie objects and
     * arrays from a Parcel.
     */
    public static final Creator<Movie> CREATOR = new Creator<Movie>() {
        @Override
        public Movie createFromParcel(Parcel in) {
            return new Movie(in);
        }

        @Override
        public Movie[] newArray(int size) {
            return new Movie[size];
        }
    };

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTmsId() {
        return tmsId;
    }

    public void setTmsId(String tmsId) {
        this.tmsId = tmsId;
    }

    public long getTmsRootId() {
        return tmsRootId;
    }

    public void setTmsRootId(long tmsRootId) {
        this.tmsRootId = tmsRootId;
    }

    public long getComicVineId() {
        return comicVineId;
    }

    public void setComicVineId(long comicVineId) {
        this.comicVineId = comicVineId;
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

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public Video getTrailer() {
        return trailer;
    }

    public void setTrailer(Video trailer) {
        this.trailer = trailer;
    }

    public String getRuntime() {
        return runtime;
    }

    public void setRuntime(String runtime) {
        this.runtime = runtime;
    }

    public int getReleaseYear() {
        return releaseYear;
    }

    public void setReleaseYear(int releaseYear) {
        this.releaseYear = releaseYear;
    }

    public List<Cast> getCast() {
        return cast;
    }

    public void setCast(List<Cast> cast) {
        this.cast = cast;
    }

    public List<Image> getGallery() {
        return gallery;
    }

    public void setGallery(List<Image> gallery) {
        this.gallery = gallery;
    }

    public List<String> getGenres() {
        return genres;
    }

    public void setGenres(List<String> genres) {
        this.genres = genres;
    }

    public List<String> getWriters() {
        return writers;
    }

    public void setWriters(List<String> writers) {
        this.writers = writers;
    }

    public List<String> getDirectors() {
        return directors;
    }

    public void setDirectors(List<String> directors) {
        this.directors = directors;
    }

    public List<String> getProducers() {
        return producers;
    }

    public void setProducers(List<String> producers) {
        this.producers = producers;
    }

    public List<OnlineVideo> getOnlineVideos() {
        return onlineVideos;
    }

    public void setOnlineVideos(List<OnlineVideo> onlineVideos) {
        this.onlineVideos = onlineVideos;
    }

    /**
     * Each constant is itself a comparator, so OrderBy.ReleaseYear can be passed straight to a
     * sort or used through ascending() and descending().
     */
    public enum OrderBy implements Comparator<Movie> {
        ReleaseYear {
            @Override
            public int compare(Movie e1, Movie e2) {
                // Earlier release year first, null movies before all others; equal years fall
                // back to the title.
                if (e1 == null || e2 == null) {
                    // Traced: (null, m) gives -1, (m, null) gives 1 and (null, null) gives 0.
                    return e1 == null ? e2 == null ? 0 : -1 : 1;
                }
                // Example: 2008 against 2012 gives -1, so the 2008 movie sorts first; comparing
                // rather than subtracting cannot overflow.
                int result = e1.getReleaseYear() < e2.getReleaseYear() ? -1 :
                        e1.getReleaseYear() > e2.getReleaseYear() ? 1 : 0;
                if (result == 0) {
                    // A null title counts as empty text and sorts before any other title. "Iron
                    // Man" and "iron man" from the same year compare equal because case is
                    // ignored.
                    String t1 = e1.getTitle() != null ? e1.getTitle() : "";
                    String t2 = e2.getTitle() != null ? e2.getTitle() : "";
                    result = t1.compareToIgnoreCase(t2);
                }
                return result;
            }
        };

        /**
         * reverseOrder calls this comparator with its arguments swapped, so null movies move to
         * the end and, within one year, titles run from Z to A.
         */
        public Comparator<Movie> descending() {return Collections.reverseOrder(this);}

        /**
         * Returns the constant itself, with no wrapper.
         */
        public Comparator<Movie> ascending() {return this;}
    }
}
