/*
 * Holds one news article with its base-entity fields and passes it between Android components as a
 * Parcel. The Parcel constructor reads values back in exactly the sequence writeToParcel writes
 * them, so the two must be changed together, and CREATOR hands that constructor to the platform.
 * OrderBy.Date sorts lists of items by article date, and equals and hashCode compare the article's
 * own fields.
 */
package com.jalmelio.comicfan.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.TimeZone;

public class NewsItem extends BaseEntity implements Parcelable {

    public static final int LEFT = 0;
    public static final int RIGHT = 1;

    public NewsItem() {
    }

    /**
     * Rebuilds an item written by writeToParcel. Each read must match the write at the same
     * position, because a Parcel carries no field names and one misplaced read shifts every later
     * value. The base-entity fields come first, then the article strings, source, the two ids and
     * the item type, then the six image strings and last the date in milliseconds.
     */
    public NewsItem(Parcel in) {

        super.setId(in.readString());
        super.setRootId(in.readLong());
        super.setVersion(in.readLong());
        super.setLinks(in.readArrayList(Link.class.getClassLoader()));
        super.setFullObject(in.readByte() != 0);
        this.title = in.readString();
        this.summary = in.readString();
        this.url = in.readString();
        this.type = in.readString();
        this.source = in.readParcelable(NewsSource.class.getClassLoader());
        this.comicVineId = in.readLong();
        this.giantBombId = in.readLong();
        this.itemType = in.readString();

        // An Image is always created here, even when the writer had none and wrote six nulls, so
        // an item sent with a null image arrives with an Image whose fields are all null.
        image = new Image();
        image.setAlt(in.readString());
        image.setIconUri(in.readString());
        image.setSmallUri(in.readString());
        image.setMainUri(in.readString());
        image.setLargeUri(in.readString());
        image.setXlargeUri(in.readString());

        // A Date holds only an instant, so the UTC calendar does not shift the value. A date the
        // writer lacked arrives as 0, which becomes the epoch rather than null.
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c.setTimeInMillis(in.readLong());

        this.articleDate = c.getTime();
    }

    private String title;
    private String summary;
    private String url;
    private Image image;
    private String type;
    private NewsSource source;
    private long comicVineId;
    private long giantBombId;
    private Date articleDate;
    private String itemType;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Image getImage() {
        return image;
    }

    public void setImage(Image image) {
        this.image = image;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public NewsSource getSource() {
        return source;
    }

    public void setSource(NewsSource source) {
        this.source = source;
    }

    public long getComicVineId() {
        return comicVineId;
    }

    public void setComicVineId(long comicVineId) {
        this.comicVineId = comicVineId;
    }

    public long getGiantBombId() {
        return giantBombId;
    }

    public void setGiantBombId(long giantBombId) {
        this.giantBombId = giantBombId;
    }

    public Date getArticleDate() {
        return articleDate;
    }

    public void setArticleDate(Date articleDate) {
        this.articleDate = articleDate;
    }

    public String getItemType() {
        return itemType;
    }

    public void setItemType(String itemType) {
        this.itemType = itemType;
    }

    @Override
    public int describeContents() {
        // Zero says the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.getId());
        parcel.writeLong(this.getRootId());
        parcel.writeLong(this.getVersion());
        parcel.writeList(this.getLinks());
        parcel.writeByte((byte) (this.isFullObject() ? 1 : 0));
        parcel.writeString(this.title);
        parcel.writeString(this.summary);
        parcel.writeString(this.url);
        parcel.writeString(this.type);
        // Written with flags 0 and read back in the constructor through NewsSource's class loader.
        parcel.writeParcelable(this.source, 0);
        parcel.writeLong(this.comicVineId);
        parcel.writeLong(this.giantBombId);
        parcel.writeString(this.itemType);

        if (this.image != null) {
            parcel.writeString(this.image.getAlt());
            parcel.writeString(this.image.getIconUri());
            parcel.writeString(this.image.getSmallUri());
            parcel.writeString(this.image.getMainUri());
            parcel.writeString(this.image.getLargeUri());
            parcel.writeString(this.image.getXlargeUri());
        } else {
            // the reader always expects the six image fields
            for (int n = 0; n < 6; n++) {
                parcel.writeString(null);
            }
        }
        // A long slot cannot hold null, so a missing date is written as 0 and the reader turns it
        // into the epoch.
        if (this.articleDate != null) {
            parcel.writeLong(this.articleDate.getTime());
        } else {
            parcel.writeLong(0L);
        }
    }

    public static final Parcelable.Creator<NewsItem> CREATOR = new Parcelable.Creator<NewsItem>() {
        public NewsItem createFromParcel(Parcel in) {
            return new NewsItem(in);
        }

        public NewsItem[] newArray(int size) {
            return new NewsItem[size];
        }
    };

    /**
     * Comparators for sorting news lists. ascending returns the constant itself, and descending
     * wraps it with Collections.reverseOrder, which also moves undated items from the front to the
     * end.
     */
    public enum OrderBy implements Comparator<NewsItem> {

        Date {
            public int compare(NewsItem i1, NewsItem i2) {
                // Items without a date order before dated ones, and two without dates tie. Two
                // dated items compare chronologically.
                if (i1 != null && i2 != null && i1.getArticleDate() != null && i2.getArticleDate() != null)
                    return i1.getArticleDate().compareTo(i2.getArticleDate());
                else if (i1 != null && i1.getArticleDate() != null)
                    return 1; // null first
                else
                    return i2 != null && i2.getArticleDate() != null ? -1 : 0;
            }
        };

        public Comparator<NewsItem> descending() {
            return Collections.reverseOrder(this);
        }

        public Comparator<NewsItem> ascending() {
            return this;
        }

        public abstract int compare(NewsItem i1, NewsItem i2);

    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        NewsItem newsItem = (NewsItem) o;

        if (comicVineId != newsItem.comicVineId)
            return false;
        if (giantBombId != newsItem.giantBombId)
            return false;
        if (title != null ? !title.equals(newsItem.title) : newsItem.title != null)
            return false;
        if (summary != null ? !summary.equals(newsItem.summary) : newsItem.summary != null)
            return false;
        if (url != null ? !url.equals(newsItem.url) : newsItem.url != null)
            return false;
        if (image != null ? !image.equals(newsItem.image) : newsItem.image != null)
            return false;
        if (type != null ? !type.equals(newsItem.type) : newsItem.type != null)
            return false;
        if (source != null ? !source.equals(newsItem.source) : newsItem.source != null)
            return false;
        if (articleDate != null ? !articleDate.equals(newsItem.articleDate) : newsItem.articleDate != null)
            return false;

        return itemType != null ? itemType.equals(newsItem.itemType) : newsItem.itemType == null;
    }

    @Override
    public int hashCode() {
        int result = title != null ? title.hashCode() : 0;
        result = 31 * result + (summary != null ? summary.hashCode() : 0);
        result = 31 * result + (url != null ? url.hashCode() : 0);
        result = 31 * result + (image != null ? image.hashCode() : 0);
        result = 31 * result + (type != null ? type.hashCode() : 0);
        result = 31 * result + (source != null ? source.hashCode() : 0);
        result = 31 * result + (int) (comicVineId ^ (comicVineId >>> 32));
        result = 31 * result + (int) (giantBombId ^ (giantBombId >>> 32));
        result = 31 * result + (articleDate != null ? articleDate.hashCode() : 0);
        result = 31 * result + (itemType != null ? itemType.hashCode() : 0);
        return result;
    }
}
