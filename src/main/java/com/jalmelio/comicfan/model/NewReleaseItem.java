/*
 * Wraps a comic with a type code and a display text for an expandable list, and sends it through a
 * Parcel. The type and text, held by the ExpandableListItem base, are written first and the comic
 * is nested after them, so the Parcel constructor must read in that same order. Equality and
 * hashing depend on the comic alone.
 */
package com.jalmelio.comicfan.model;

import android.os.Parcel;
import android.os.Parcelable;

public class NewReleaseItem extends ExpandableListItem implements Parcelable{
    private Comic comic;

    public NewReleaseItem(int type, String text, Comic comic) {
        super.setType(type);
        super.setText(text);
        this.comic = comic;
    }

    public NewReleaseItem(Parcel p) {
        super.setType(p.readInt());
        super.setText(p.readString());
        // Comic must be Parcelable for this nested read; a comic written as null comes back as
        // null.
        this.comic = p.readParcelable(Comic.class.getClassLoader());
    }

    public void writeToParcel(Parcel p, int flags) {
        p.writeInt(this.getType());
        p.writeString(this.getText());
        // Flags 0 ask for no special handling of the nested comic.
        p.writeParcelable(this.comic, 0);
    }

    public int describeContents() {
        return 0;
    }

    public static final Creator<NewReleaseItem> CREATOR = new Creator<NewReleaseItem>() {

        public NewReleaseItem createFromParcel(Parcel p) {
            return new NewReleaseItem(p);
        }

        public NewReleaseItem[] newArray(int size) {
            return new NewReleaseItem[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        NewReleaseItem that = (NewReleaseItem) o;

        // Type and text are ignored, so items carrying equal comics are equal whatever their
        // labels.
        return comic != null ? comic.equals(that.comic) : that.comic == null;

    }

    @Override
    public int hashCode() {
        return comic != null ? comic.hashCode() : 0;
    }

    public Comic getComic() {
        return comic;
    }

    public void setComic(Comic comic) {
        this.comic = comic;
    }

    /**
     * Includes the base class's own text ahead of the comic.
     */
    @Override
    public String toString() {
        return "NewReleaseItem{" +
                super.toString() +
                ", comic=" + comic +
                '}';
    }
}
