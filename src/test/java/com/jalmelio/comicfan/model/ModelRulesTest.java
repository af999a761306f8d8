/*
 * Checks contracts the model classes must keep. Parcel writers and readers must stay in step even
 * when optional fields are missing. describeContents must report 0. A parcelled NewsItem must
 * equal the original and share its hash code. Comparators must tie on values that are missing,
 * change sign when their arguments swap, and compare prices by amount. The helpers option and
 * video build viewing options and single-option videos for the ordering tests.
 */
package com.jalmelio.comicfan.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The rules the model classes keep when they travel in a parcel, compare and sort. */
@RunWith(RobolectricTestRunner.class)
public class ModelRulesTest {

    @Test
    public void anEpisodeAndAGridItemWithoutImageOrAirDateLeaveTheParcelInStep() {
        Episode episode = new Episode();
        episode.setTitle("Return Orbit");
        GridItem item = new GridItem();
        item.setName("Captain Comet");
        Parcel parcel = Parcel.obtain();
        episode.writeToParcel(parcel, 0);
        item.writeToParcel(parcel, 0);
        // A trailing string after both objects. Reading it back as "end" proves each reader
        // consumed exactly what its writer wrote, with no image or air date set.
        parcel.writeString("end");
        // Rewinds the parcel so the reads start at the first written byte.
        parcel.setDataPosition(0);

        assertEquals("Return Orbit", new Episode(parcel).getTitle());
        assertEquals("Captain Comet", new GridItem(parcel).getName());
        assertEquals("end", parcel.readString());
        parcel.recycle();
    }

    @Test
    public void noParcelableReportsFileDescriptors() {
        Episode episode = new Episode();
        episode.setTitle("Return Orbit");
        Series series = new Series();
        series.setName("Captain Comet");
        TvShow show = new TvShow();
        show.setTitle("Comet Corps: Animated");
        NewsItem news = new NewsItem();
        news.setTitle("Night Warden returns");
        for (Parcelable p : Arrays.<Parcelable>asList(episode, new GridItem(), series, show, news,
                new EpisodeGuideItem(1, "S2", episode), new NewReleaseItem(1, "Today", new Comic()))) {
            // The class name is the failure message, so a failing entry names the model class that
            // broke the rule.
            assertEquals(p.getClass().getSimpleName(), 0, p.describeContents());
        }
    }

    @Test
    public void aNewsItemEqualsItsParcelledCopy() {
        NewsItem news = new NewsItem();
        news.setTitle("Night Warden returns");
        // A fixed date, so the copy must carry the same millisecond value for equals to hold.
        news.setArticleDate(new Date(1500000000000L));
        Image image = new Image();
        image.setMainUri("http://assets.service.example/news/warden.jpg");
        news.setImage(image);
        Parcel parcel = Parcel.obtain();
        news.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        NewsItem copy = NewsItem.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        assertEquals(news, copy);
        // Equal objects must also give equal hash codes, or they behave wrongly as keys in hash
        // maps and sets.
        assertEquals(news.hashCode(), copy.hashCode());
    }

    @Test
    public void itemsThatBothLackTheSortValueTieAndKeepTheirOrder() {
        Episode e1 = new Episode();
        Episode e2 = new Episode();
        List<Episode> episodes = new ArrayList<>(Arrays.asList(e1, e2));
        // Collections.sort is stable, so a comparator that ties on two episodes without dates
        // keeps e1 before e2.
        Collections.sort(episodes, Episode.OrderBy.Date.ascending());
        assertEquals(Arrays.asList(e1, e2), episodes);

        assertTies(Episode.OrderBy.Date, e1, e2);
        assertTies(NewsItem.OrderBy.Date, new NewsItem(), new NewsItem());
        assertTies(Inventory.OrderBy.Condition, new Inventory(), new Inventory());
        assertTies(Inventory.OrderBy.ConditionPrice, new Inventory(), new Inventory());
        assertTies(OvdViewingOption.OrderBy.LicenseQualityPrice, new OvdViewingOption(), new OvdViewingOption());
        // Each video gets a named provider and one option, so the comparison falls through to
        // options that lack license, quality and price.
        assertTies(OnlineVideo.OrderBy.ProviderLicenseQualityPrice, video(new OvdViewingOption()), video(new OvdViewingOption()));
        OnlineVideo v1 = new OnlineVideo();
        v1.setProvider(new OvdProvider());
        OnlineVideo v2 = new OnlineVideo();
        v2.setProvider(new OvdProvider());
        assertTies(OnlineVideo.OrderBy.Provider, v1, v2);
    }

    @Test
    public void viewingOptionsWithoutARankedLicenseOrQualitySortWithoutFailing() {
        OvdViewingOption uhd = option("purchase", "UHD", "$19.99");
        OvdViewingOption hd = option("purchase", "HD", "$14.99");
        // Comparator requires the sign to flip when the arguments swap. Java's sort may throw
        // "Comparison method violates its general contract" when it does not.
        assertEquals(-OvdViewingOption.OrderBy.LicenseQuality.compare(uhd, hd),
                OvdViewingOption.OrderBy.LicenseQuality.compare(hd, uhd));
        OnlineVideo free = video(option("free", "HD", "$0.00"));
        OnlineVideo adSupported = video(option("ad-supported", "HD", "$0.00"));
        assertEquals(-OnlineVideo.OrderBy.ProviderLicenseQualityPrice.compare(free, adSupported),
                OnlineVideo.OrderBy.ProviderLicenseQualityPrice.compare(adSupported, free));
    }

    @Test
    public void pricesSortByAmount() {
        Inventory dear = new Inventory();
        dear.setCondition("New");
        dear.setPrice("$24.99");
        Inventory cheap = new Inventory();
        cheap.setCondition("New");
        cheap.setPrice("$3.99");
        List<Inventory> offers = new ArrayList<>(Arrays.asList(dear, cheap));
        // As strings, "$24.99" would sort before "$3.99" because '2' is less than '3'. Ascending
        // by amount must put the cheap offer first.
        Collections.sort(offers, Inventory.OrderBy.ConditionPrice.ascending());
        assertEquals(Arrays.asList(cheap, dear), offers);

        OvdViewingOption dearOption = option("purchase", "HD", "$14.99");
        OvdViewingOption cheapOption = option("purchase", "HD", "$3.99");
        List<OvdViewingOption> options = new ArrayList<>(Arrays.asList(dearOption, cheapOption));
        Collections.sort(options, OvdViewingOption.OrderBy.LicenseQualityPrice.ascending());
        assertEquals(Arrays.asList(cheapOption, dearOption), options);
        // The dearer single option must make its video compare as exactly 1 against the cheaper
        // one.
        assertEquals(1, OnlineVideo.OrderBy.ProviderLicenseQualityPrice.compare(video(dearOption), video(cheapOption)));
    }

    private static <T> void assertTies(Comparator<T> order, T a, T b) {
        // Checks both argument orders, because a comparator can return 0 one way and not the
        // other.
        assertEquals(0, order.compare(a, b));
        assertEquals(0, order.compare(b, a));
    }

    private static OvdViewingOption option(String license, String quality, String price) {
        OvdViewingOption option = new OvdViewingOption();
        option.setLicense(license);
        option.setQuality(quality);
        option.setPrice(price);
        return option;
    }

    private static OnlineVideo video(OvdViewingOption option) {
        OnlineVideo video = new OnlineVideo();
        video.setProvider(new OvdProvider());
        video.getProvider().setName("Vault Stream");
        // The list is copied into an ArrayList so the video holds a mutable list rather than the
        // fixed singleton.
        video.setViewingOptions(new ArrayList<>(Collections.singletonList(option)));
        return video;
    }
}
