/*
 * Wraps an episode with a type code and a display text for an expandable list, and sends it
 * through a Parcel. The type and text live in the ExpandableListItem base and are written before
 * the episode, which is nested using its own Parcelable code. Equality and hashing look only at
 * the episode.
 */
package com.jalmelio.comicfan.model;

import android.os.Parcel;
import android.os.Parcelable;

public class EpisodeGuideItem extends ExpandableListItem implements Parcelable {

    private Episode episode;


    public EpisodeGuideItem(int type, String text, Episode episode) {
        super.setType(type);
        super.setText(text);
        this.episode = episode;
    }

    public EpisodeGuideItem(Parcel p) {
        super.setType(p.readInt());
        super.setText(p.readString());
        // Must come after the type and text to match the order of writeToParcel. A null episode
        // round-trips as null.
        this.episode = p.readParcelable(Episode.class.getClassLoader());

    }

    public void writeToParcel(Parcel p, int flags) {
        p.writeInt(this.getType());
        p.writeString(this.getText());
        // Flags 0 ask for no special handling of the nested episode.
        p.writeParcelable(this.episode, 0);
    }

    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<EpisodeGuideItem> CREATOR = new Parcelable.Creator<EpisodeGuideItem>() {
        public EpisodeGuideItem createFromParcel(Parcel p) {
            return new EpisodeGuideItem(p);
        }


        public EpisodeGuideItem[] newArray(int size) {
            return new EpisodeGuideItem[size];
        }
    };


    public Episode getEpisode() {
        return episode;
    }

    public void setEpisode(Episode episode) {
        this.episode = episode;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        EpisodeGuideItem that = (EpisodeGuideItem) o;

        // Type and text play no part, so two items with equal episodes but different labels are
        // equal.
        return episode != null ? episode.equals(that.episode) : that.episode == null;

    }

    @Override
    public int hashCode() {
        return episode != null ? episode.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "EpisodeGuideItem{" +
                super.toString() +
                ", episode=" + episode +
                '}';
    }
}
