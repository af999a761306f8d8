/*
 * Holds one TV episode's data, moves it between Android components as a Parcel or through Java
 * serialization, and supplies orderings for episode lists. The Parcel constructor reads back the
 * exact sequence that writeToParcel writes: the BaseEntity fields, then the episode's numbers and
 * texts, the show, the gallery, six image strings and the air date in milliseconds. Any change to
 * one side must be mirrored on the other. equals and hashCode draw on the same fields. OrderBy
 * provides comparators by air date, or by season and then episode number, each usable ascending or
 * reversed.
 */
package com.jalmelio.comicfan.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class Episode extends BaseEntity implements Serializable, Parcelable {


    /**
     * Fixed so that Java serialization accepts streams written earlier; changing it makes older
     * serialized episodes fail to load with an InvalidClassException.
     */
    private static final long serialVersionUID = -7295114793590363939L;

    private int seasonNumber;
    private int episodeNumber;
    private String tmsId;
    private long tmsRootId;
    private String shortDescription;
    private String longDescription;
    private String title;
    private Date originalAirDate;
    private Image image;
    private List<OnlineVideo> videos;
    private List<Image> gallery;
    private TvShow tvshow;

    @Override
    public int describeContents() {
        // Zero tells Android the parcel carries no special objects such as file descriptors.
        return 0;
    }

    /**
     * Leaves every field at its Java default: numbers 0 and references null.
     */
    public Episode() {

    }

    /**
     * Reads must match writeToParcel in both order and type. Reading one value out of step shifts
     * every later field onto the wrong data.
     */
    public Episode(Parcel p) {
        super.setId(p.readString());
        super.setRootId(p.readLong());
        super.setVersion(p.readLong());
        super.setLinks(p.readArrayList(Link.class.getClassLoader()));
        // Any byte other than 0 reads as true, which matches the 1 or 0 written by writeToParcel.
        super.setFullObject(p.readByte() == 0 ? false : true);

        this.seasonNumber = p.readInt();
        this.episodeNumber = p.readInt();
        this.tmsId = p.readString();
        this.tmsRootId = p.readLong();
        this.shortDescription = p.readString();
        this.longDescription = p.readString();
        this.title = p.readString();
        // The TvShow class loader lets Android build the nested object. A show written as null
        // comes back as null.
        this.tvshow = p.readParcelable(TvShow.class.getClassLoader());
        // The list is rebuilt as a new ArrayList. A list written as null reads back as null.
        this.gallery = p.readArrayList(Image.class.getClassLoader());

        // After this block the image is never null, even when the writer sent six nulls for a
        // missing image; its six texts are then simply null.
        if (this.image == null) {
            this.image = new Image();
        }
        // The order alt, icon, small, main, large, xlarge must match the six writes in
        // writeToParcel.
        this.image.setAlt(p.readString());
        this.image.setIconUri(p.readString());
        this.image.setSmallUri(p.readString());
        this.image.setMainUri(p.readString());
        this.image.setLargeUri(p.readString());
        this.image.setXlargeUri(p.readString());

        // The time zone does not change the instant held by the Date. A 0 written for a missing
        // date reads back as a Date at the epoch instant, not as null.
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c.setTimeInMillis(p.readLong());
        this.originalAirDate = c.getTime();

    }

    @Override
    public void writeToParcel(Parcel p, int flags) {
        // The BaseEntity fields go first, in the same order the Parcel constructor reads them.
        p.writeString(this.getId());
        p.writeLong(this.getRootId());
        p.writeLong(this.getVersion());
        p.writeList(this.getLinks());
        p.writeByte(this.isFullObject() ? (byte) 1 : (byte) 0);
        p.writeInt(this.seasonNumber);
        p.writeInt(this.episodeNumber);
        p.writeString(this.tmsId);
        p.writeLong(this.tmsRootId);
        p.writeString(this.shortDescription);
        p.writeString(this.longDescription);
        p.writeString(this.title);

        // The show is written with its class name so the reader can rebuild it; flags 0 asks for
        // no special handling.
        p.writeParcelable(this.tvshow, 0);
        // Image elements are not Parcelable, so the list writes each one through Java
        // serialization.
        p.writeList(this.gallery);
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

        // A missing date goes as 0, so the reader always finds its long.
        if (this.originalAirDate != null) {
            p.writeLong(this.originalAirDate.getTime());
        } else {
            p.writeLong(0L);
        }
    }

    /**
     * Android looks up this public static field by name to rebuild episodes from a Parcel.
     */
    public static final Parcelable.Creator<Episode> CREATOR = new Parcelable.Creator<Episode>() {
        public Episode createFromParcel(Parcel p) {
            return new Episode(p);
        }

        // Used by Android when it reads arrays of episodes; the slots start out null.
        public Episode[] newArray(int size) {
            return new Episode[size];
        }
    };

    public TvShow getTvshow() {
        return tvshow;
    }

    public void setTvshow(TvShow tvshow) {
        this.tvshow = tvshow;
    }

    public int getSeasonNumber() {
        return seasonNumber;
    }

    public void setSeasonNumber(int seasonNumber) {
        this.seasonNumber = seasonNumber;
    }

    public int getEpisodeNumber() {
        return episodeNumber;
    }

    public void setEpisodeNumber(int episodeNumber) {
        this.episodeNumber = episodeNumber;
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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Date getOriginalAirDate() {
        return originalAirDate;
    }

    public void setOriginalAirDate(Date originalAirDate) {
        this.originalAirDate = originalAirDate;
    }

    public Image getImage() {
        return image;
    }

    public void setImage(Image image) {
        this.image = image;
    }

    public List<OnlineVideo> getVideos() {
        return videos;
    }

    public void setVideos(List<OnlineVideo> videos) {
        this.videos = videos;
    }

    public List<Image> getGallery() {
        return gallery;
    }

    public void setGallery(List<Image> gallery) {
        this.gallery = gallery;
    }


    /**
     * Compares season, episode, tmsId, tmsRootId, descriptions, title, air date, image and tvshow.
     * Videos, gallery and the BaseEntity fields take no part. Images compare by their texts.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Episode episode = (Episode) o;

        if (seasonNumber != episode.seasonNumber) return false;
        if (episodeNumber != episode.episodeNumber) return false;
        if (tmsRootId != episode.tmsRootId) return false;
        if (tmsId != null ? !tmsId.equals(episode.tmsId) : episode.tmsId != null)
            return false;
        if (shortDescription != null ? !shortDescription.equals(episode.shortDescription) : episode.shortDescription != null)
            return false;
        if (longDescription != null ? !longDescription.equals(episode.longDescription) : episode.longDescription != null)
            return false;
        if (title != null ? !title.equals(episode.title) : episode.title != null)
            return false;
        if (originalAirDate != null ? !originalAirDate.equals(episode.originalAirDate) : episode.originalAirDate != null)
            return false;
        if (image != null ? !image.equals(episode.image) : episode.image != null)
            return false;
        // The show is the last field checked; two null shows count as equal.
        return tvshow != null ? tvshow.equals(episode.tvshow) : episode.tvshow == null;

    }

    @Override
    public int hashCode() {
        // Folds each field in with factor 31, in the same order equals checks them. For example,
        // season 2 and episode 3 give 2*31+3 = 65 before the later fields are added; int overflow
        // wraps without error.
        int result = seasonNumber;
        result = 31 * result + episodeNumber;
        result = 31 * result + (tmsId != null ? tmsId.hashCode() : 0);
        // Folds the long into an int by XOR-ing its high 32 bits with its low 32 bits.
        result = 31 * result + (int) (tmsRootId ^ (tmsRootId >>> 32));
        result = 31 * result + (shortDescription != null ? shortDescription.hashCode() : 0);
        result = 31 * result + (longDescription != null ? longDescription.hashCode() : 0);
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (originalAirDate != null ? originalAirDate.hashCode() : 0);
        result = 31 * result + (image != null ? image.hashCode() : 0);
        result = 31 * result + (tvshow != null ? tvshow.hashCode() : 0);
        return result;
    }

    /**
     * Each constant is a Comparator<Episode> with its own compare body, so it can be passed
     * straight to a sort.
     */
    public enum OrderBy implements Comparator<Episode> {
        Date {
            @Override
            public int compare(Episode episode, Episode episode2) {
                // Earlier air dates come first. An episode with a date sorts after one that has
                // none or is null, and two without dates tie.
                if (episode != null && episode2 != null
                        && episode.getOriginalAirDate() != null && episode2.getOriginalAirDate() != null) {
                    // Dates compare by their millisecond instant.
                    return episode.getOriginalAirDate().compareTo(episode2.getOriginalAirDate());
                } else if (episode != null && episode.getOriginalAirDate() != null) {
                    return 1;
                } else {
                    return episode2 != null && episode2.getOriginalAirDate() != null ? -1 : 0;
                }
            }

        },

        /**
         * Orders by season number, then by episode number within a season; a null episode sorts
         * before a non-null one.
         */
        SeasonEpisode {
            @Override
            public int compare(Episode episode, Episode episode2) {
                // The starting -1 is replaced on every path below.
                int result = -1;

                if (episode != null && episode2 != null) {
                    // Numbers are compared explicitly rather than subtracted, so very large values
                    // cannot overflow. For example, S1E10 against S2E1 gives -1 here.
                    if (episode.getSeasonNumber() < episode2.getSeasonNumber()) {
                        result = -1;
                    } else if (episode.getSeasonNumber() > episode2.getSeasonNumber()) {
                        result = 1;
                    } else {
                        result = 0;
                    }
                } else {
                    // Only one side, or neither, is non-null here: a non-null episode sorts after
                    // a null one, and two nulls tie.
                    if (episode != null) {
                        result = 1;
                    } else {
                        if (episode2 != null) {
                            result = -1;
                        } else {
                            result = 0;
                        }
                    }
                }

                // Reached with 0 when the seasons match, or when both episodes are null. For
                // example, S2E3 against S2E10 goes on to compare 3 with 10 and gives -1.
                if (result == 0) {
                    if (episode != null && episode2 != null) {
                        if (episode.getEpisodeNumber() < episode2.getEpisodeNumber()) {
                            result = -1;
                        } else if (episode.getEpisodeNumber() > episode2.getEpisodeNumber()) {
                            result = 1;
                        } else {
                            result = 0;
                        }
                    } else {
                        // Reached only when both episodes are null, and gives 0 again.
                        if (episode != null) {
                            result = 1;
                        } else {
                            if (episode2 != null) {
                                result = -1;
                            } else {
                                result = 0;
                            }
                        }
                    }
                }
                return result;
            }

        };

        /**
         * Flips the sign of every comparison, so whatever sorted last now comes first. For Date
         * this puts the latest air date first and the undated or null episodes last.
         */
        public Comparator<Episode> descending() {
            return Collections.reverseOrder(this);
        }

        /**
         * Returns the constant itself, since its natural order is already ascending.
         */
        public Comparator<Episode> ascending() {
            return this;
        }

        /**
         * Makes every constant supply its own compare body.
         */
        public abstract int compare(Episode episode, Episode episode2);
    }
}
