/*
 * Checks the sections whose first tabs group items by date, plus their Featured and Popular tabs,
 * using Robolectric. The dated lists first show only day headers; openFirstOfFirstDay taps the
 * first header to expand it, then taps the item beneath it and expects the detail screen for that
 * id. The movies tests fix the device location and replace the platform Geocoder with
 * GeocoderHere. They then read the urls of the requests the screen started, to see which postal
 * code it asked for. Another test swaps each section's tab fragment through its pager adapter.
 */
package com.jalmelio.comicfan.jobs;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalmelio.comicfan.ComicActivity;
import com.jalmelio.comicfan.ComicsSectionActivity;
import com.jalmelio.comicfan.EpisodeActivity;
import com.jalmelio.comicfan.MovieActivity;
import com.jalmelio.comicfan.MoviesSectionActivity;
import com.jalmelio.comicfan.TvShowsSectionActivity;
import com.jalmelio.comicfan.adapter.ComicsTabsPagerAdapter;
import com.jalmelio.comicfan.adapter.MoviesTabsPagerAdapter;
import com.jalmelio.comicfan.adapter.TvShowsTabsPagerAdapter;
import com.jalmelio.comicfan.fragment.FeaturedFragment;
import com.jalmelio.comicfan.fragment.FutureReleasesFragment;
import com.jalmelio.comicfan.fragment.InTheatersFragment;
import com.jalmelio.comicfan.fragment.MostPopularFragment;
import com.jalmelio.comicfan.fragment.NewEpisodesFragment;
import com.jalmelio.comicfan.fragment.NewReleasesFragment;
import com.jalmelio.comicfan.testing.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J10 Comics, J12 Movies, J14 TV Shows: their dated tabs and their Featured and Popular tabs. */
@RunWith(RobolectricTestRunner.class)
public class SectionTabsTest {

    @Test
    public void comicsGroupNewReleasesByCoverDayAndListFeaturedAndPopularSeries() {
        // On this screen, tab 0 is New Releases, tab 1 Featured and tab 2 Popular.
        Activity comics = Screens.open(ComicsSectionActivity.class);

        // covers 5 and 3 days ago, 2 days ago, in 4 and in 10 days: Long Night 306 comes first
        View releases = SectionUi.tab(comics, 0, NewReleasesFragment.class).getView();
        RecyclerView list = SectionUi.list(releases);
        // The list's whole text must equal the headers: one per cover day, in ascending order,
        // formatted in UTC by SectionUi.days. This means items stay hidden until a header is
        // tapped, so five days give exactly five rows.
        assertEquals(SectionUi.days(-5, -3, -2, 4, 10), Screens.texts(list));
        // Long Night, id 306, is the first item under the earliest header, five days ago.
        openFirstOfFirstDay(list, ComicActivity.class, 306, "Long Night");

        // Three featured series and four popular ones.
        assertEquals(3, SectionUi.list(SectionUi.tab(comics, 1, FeaturedFragment.class).getView()).getAdapter().getItemCount());
        assertEquals(4, SectionUi.list(SectionUi.tab(comics, 2, MostPopularFragment.class).getView()).getAdapter().getItemCount());
    }

    @Test
    public void tvShowsGroupNewEpisodesByAirDayAndListFeaturedAndPopularShows() {
        Activity shows = Screens.open(TvShowsSectionActivity.class);

        // aired 3, 2 and 1 days ago, airs in 5 days: Plot Twist 808 comes first
        RecyclerView list = SectionUi.list(SectionUi.tab(shows, 0, NewEpisodesFragment.class).getView());
        // Four air days, three past and one five days ahead, give four headers.
        assertEquals(SectionUi.days(-3, -2, -1, 5), Screens.texts(list));
        openFirstOfFirstDay(list, EpisodeActivity.class, 808, "Plot Twist");

        // Two featured shows and four popular ones, on tabs 1 and 2.
        assertEquals(2, SectionUi.list(SectionUi.tab(shows, 1, FeaturedFragment.class).getView()).getAdapter().getItemCount());
        assertEquals(4, SectionUi.list(SectionUi.tab(shows, 2, MostPopularFragment.class).getView()).getAdapter().getItemCount());
    }

    @Test
    public void aSwitchedTabShowsItsNewFragmentInPlaceOfThatTabsOwn() {
        Activity comics = Screens.open(ComicsSectionActivity.class);
        // Each call names a tab of that screen: New Releases is 0 for comics, Featured is 2 for
        // movies and 1 for TV shows. Each call passes only if the new fragment replaces the one
        // the pager held there.
        assertTrue(SectionUi.switchShows(comics, 0, new NewReleasesFragment(), SectionUi.adapter(comics, ComicsTabsPagerAdapter.class)::switchFragment));
        Activity movies = Screens.open(MoviesSectionActivity.class);
        assertTrue(SectionUi.switchShows(movies, 2, new FeaturedFragment(), SectionUi.adapter(movies, MoviesTabsPagerAdapter.class)::switchFragment));
        Activity shows = Screens.open(TvShowsSectionActivity.class);
        assertTrue(SectionUi.switchShows(shows, 1, new FeaturedFragment(), SectionUi.adapter(shows, TvShowsTabsPagerAdapter.class)::switchFragment));
    }

    /** Opens the day's group, taps its first item, and checks the screen it opens. */
    private static void openFirstOfFirstDay(RecyclerView list, Class<? extends Activity> detail, long id, String name) {
        // Row 0 is the first day's header. Tapping it expands the group so that row 1 becomes its
        // first item, which the second tap opens.
        SectionUi.row(list, 0).performClick();
        SectionUi.row(list, 1).performClick();
        Activity opened = Screens.openNext();
        assertEquals(detail, opened.getClass());
        // The detail screen gets the id as the long extra "id"; the default 0 for a missing extra
        // matches none of the ids checked.
        assertEquals(id, opened.getIntent().getLongExtra("id", 0));
        assertTrue(SectionUi.shows(opened.getWindow().getDecorView(), name));
    }

    /** The platform's geocoder, answering the one place the tests stand at. */
    @Implements(Geocoder.class)
    public static class GeocoderHere {
        /**
         * Reporting the geocoder as present lets code that checks Geocoder.isPresent go on to use
         * it.
         */
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // Returns one address whose postal code is 10001 only for exactly 40.75, -73.99, the
            // point the test sets; any other position gets a null postal code. Exact double
            // comparison holds because the test stores those same literals.
            Address address = new Address(Locale.US);
            address.setPostalCode(latitude == 40.75 && longitude == -73.99 ? "10001" : null);
            return Collections.singletonList(address);
        }
    }

    @Test
    @Config(shadows = GeocoderHere.class)
    public void moviesPlayNowWhereTheFanIsAndListComingSoonFeaturedAndPopular() {
        Context context = RuntimeEnvironment.getApplication();
        // Fine-location permission, an enabled GPS provider and a last known position are all set
        // before the screen opens, so the location is available when the screen starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(40.75);
        here.setLongitude(-73.99);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        List<String> urls = new ArrayList<>();
        // openRecording collects the url extras of started services right after setup, before
        // Host.settle lets the requests run, so urls holds what the screen asked for at start.
        Activity movies = SectionUi.openRecording(MoviesSectionActivity.class, urls);
        // The now-showing request must end with the geocoded postal code; the collected urls serve
        // as the failure message.
        assertTrue(urls.toString(), urls.stream().anyMatch(url -> url.endsWith("/movies/now-showing/10001.json")));

        // released 20 and 5 days ago; coming in 30 and 90 days
        RecyclerView playing = SectionUi.list(SectionUi.tab(movies, 0, InTheatersFragment.class).getView());
        // Two movies playing and two coming soon, from the dates in the comment above; Featured
        // holds three and Popular five.
        assertEquals(2, playing.getAdapter().getItemCount());
        assertEquals(2, SectionUi.list(SectionUi.tab(movies, 1, FutureReleasesFragment.class).getView()).getAdapter().getItemCount());
        assertEquals(3, SectionUi.list(SectionUi.tab(movies, 2, FeaturedFragment.class).getView()).getAdapter().getItemCount());
        assertEquals(5, SectionUi.list(SectionUi.tab(movies, 3, MostPopularFragment.class).getView()).getAdapter().getItemCount());

        // Selects tab 0 again after visiting tabs 1 to 3, so the In Theaters page is the one on
        // screen when its row is tapped.
        SectionUi.tab(movies, 0, InTheatersFragment.class);
        SectionUi.row(playing, 0).performClick();
        Activity opened = Screens.openNext();
        assertEquals(MovieActivity.class, opened.getClass());
        // 605 is the first movie in theaters.
        assertEquals(605, opened.getIntent().getLongExtra("id", 0));
    }

    @Test
    public void moviesPlayNowForTheDefaultCodeWithoutALocation() {
        // No permission or location is set in this test, so the request must fall back to the
        // default postal code 90028.
        List<String> urls = new ArrayList<>();
        SectionUi.openRecording(MoviesSectionActivity.class, urls);
        assertTrue(urls.toString(), urls.stream().anyMatch(url -> url.endsWith("/movies/now-showing/90028.json")));
    }
}
