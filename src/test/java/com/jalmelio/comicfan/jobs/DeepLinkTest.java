/*
 * Checks that http links on the comicfan.example host reach DeepLinkActivity through the manifest
 * and that it then starts the screen the path names. link builds a browsable VIEW intent, asserts
 * the package manager resolves it to DeepLinkActivity and makes it explicit. follow opens that
 * intent with Screens, waits until the application's shadow has recorded a started intent, and
 * consumes it. Section paths are checked for their target class and FLAG_ACTIVITY_CLEAR_TOP, item
 * paths for their class and the "id" long extra, and malformed or unknown paths for starting
 * nothing at all.
 */
package com.jalmelio.comicfan.jobs;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.jalmelio.comicfan.BuyNowActivity;
import com.jalmelio.comicfan.CharacterActivity;
import com.jalmelio.comicfan.CharactersSectionActivity;
import com.jalmelio.comicfan.ComicActivity;
import com.jalmelio.comicfan.ComicsSectionActivity;
import com.jalmelio.comicfan.DeepLinkActivity;
import com.jalmelio.comicfan.EpisodeActivity;
import com.jalmelio.comicfan.GameActivity;
import com.jalmelio.comicfan.GamesSectionActivity;
import com.jalmelio.comicfan.MovieActivity;
import com.jalmelio.comicfan.MoviesSectionActivity;
import com.jalmelio.comicfan.NewsActivity;
import com.jalmelio.comicfan.SeriesActivity;
import com.jalmelio.comicfan.TeamActivity;
import com.jalmelio.comicfan.TeamsSectionActivity;
import com.jalmelio.comicfan.TvShowActivity;
import com.jalmelio.comicfan.TvShowsSectionActivity;
import com.jalmelio.comicfan.WallpaperActivity;
import com.jalmelio.comicfan.WatchNowActivity;
import com.jalmelio.comicfan.testing.Host;
import com.jalmelio.comicfan.testing.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J47: links to http://comicfan.example/... open the section or the item they name. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {

    @Test
    public void sectionLinksOpenTheirSection() {
        // A LinkedHashMap keeps insertion order, so the paths are checked in the order listed,
        // with /tvshows/new_episodes and /comics/new_releases tried before the shorter paths they
        // extend; both of the longer paths lead to the same activity as their shorter form.
        Map<String, Class<?>> sections = new LinkedHashMap<>();
        sections.put("/tvshows/new_episodes", TvShowsSectionActivity.class);
        sections.put("/comics/new_releases", ComicsSectionActivity.class);
        sections.put("/tvshows", TvShowsSectionActivity.class);
        sections.put("/teams", TeamsSectionActivity.class);
        sections.put("/movies", MoviesSectionActivity.class);
        sections.put("/games", GamesSectionActivity.class);
        sections.put("/comics", ComicsSectionActivity.class);
        sections.put("/characters", CharactersSectionActivity.class);
        sections.put("/news", NewsActivity.class);
        sections.put("/wallpaper", WallpaperActivity.class);
        sections.put("/watch_now", WatchNowActivity.class);
        sections.put("/buy_now", BuyNowActivity.class);

        // Each path is passed as the assertion message, so a failure names the link that broke.
        for (Map.Entry<String, Class<?>> section : sections.entrySet()) {
            Intent opened = follow(section.getKey());
            assertEquals(section.getKey(), section.getValue().getName(), opened.getComponent().getClassName());
            // Masking with the flag and testing for nonzero passes whatever other flags are set,
            // as long as CLEAR_TOP is among them.
            assertTrue(section.getKey(), (opened.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        }
    }

    @Test
    public void itemLinksOpenTheItemTheyName() {
        // Index 0 holds the expected activity class and index 1 the expected id. The ids are long
        // literals, so they box to Long and compare equal to the boxed result of getLongExtra; an
        // int literal would box to Integer and never match. The id is the last path segment, so
        // for /tvshow/episode/night-warden-chronicles/702/806 the expected id is 806, not 702.
        Map<String, Object[]> items = new LinkedHashMap<>();
        items.put("/tvshow/episode/night-warden-chronicles/702/806", new Object[]{EpisodeActivity.class, 806L});
        items.put("/series/comic_issue/captain-comet/201/302", new Object[]{ComicActivity.class, 302L});
        items.put("/tvshow/quantum-quill/703", new Object[]{TvShowActivity.class, 703L});
        items.put("/team/shadow-syndicate/502", new Object[]{TeamActivity.class, 502L});
        items.put("/movie/ember-fox/605", new Object[]{MovieActivity.class, 605L});
        items.put("/game/doctor-dusks-gambit/904", new Object[]{GameActivity.class, 904L});
        items.put("/series/night-warden/203", new Object[]{SeriesActivity.class, 203L});
        items.put("/character/quantum-quill/403", new Object[]{CharacterActivity.class, 403L});

        for (Map.Entry<String, Object[]> item : items.entrySet()) {
            Intent opened = follow(item.getKey());
            assertEquals(item.getKey(), ((Class<?>) item.getValue()[0]).getName(), opened.getComponent().getClassName());
            // getLongExtra defaults to 0 here, so a missing "id" extra fails against every nonzero
            // id above.
            assertEquals(item.getKey(), item.getValue()[1], opened.getLongExtra("id", 0));
        }
        // Goes one step past the loop by actually opening the intent the link produced, so the
        // TvShowActivity screen must be buildable from it and not merely named in it.
        assertEquals(TvShowActivity.class, Screens.open(follow("/tvshow/quantum-quill/703")).getClass());
    }

    /**
     * Three bad links: an id the API does not know, a movie path with no id segment, and an
     * episode path with one segment fewer than the /702/806 form used above.
     */
    @Test
    public void aLinkToAnUnknownItemOrWithoutItsIdOpensNothing() {
        Application application = RuntimeEnvironment.getApplication();
        Screens.open(link("/character/nobody/999999"));
        Screens.open(link("/movie/ember-fox"));
        Screens.open(link("/tvshow/episode/night-warden-chronicles/806"));
        // Gives any asynchronous lookup time to finish, so a late start would still be recorded
        // before the check below.
        Host.settle(2000);

        // getNextStartedActivity returns null only if none of the three links started a screen.
        assertNull(shadowOf(application).getNextStartedActivity());
    }

    /** Opens the link as the host does and returns the screen it leads to. */
    private static Intent follow(String path) {
        Application application = RuntimeEnvironment.getApplication();
        Screens.open(link(path));
        // peekNextStartedActivity only looks without consuming, so polling does not lose the
        // intent; the path is the failure message if the wait runs out.
        assertTrue(path, Host.until(() -> shadowOf(application).peekNextStartedActivity() != null, 10000));
        // Consuming the intent here leaves the queue empty for the next call, so each follow sees
        // only the screen its own link led to.
        return shadowOf(application).getNextStartedActivity();
    }

    /** The link as a browser hands it on: resolved through the manifest's filter. */
    private static Intent link(String path) {
        // ACTION_VIEW on the full URL plus CATEGORY_BROWSABLE is what an intent filter must accept
        // for a link handed over from a browser; without the category a filter requiring it would
        // not match.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("http://comicfan.example" + path))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        // Resolution with flags 0 goes through the manifest's intent filters; target is used below
        // without a null check, so a link no filter accepts fails here with an exception.
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0);
        assertEquals(DeepLinkActivity.class.getName(), target.activityInfo.name);
        // setClassName makes the intent explicit and returns it, so Screens.open starts exactly
        // the resolved activity.
        return view.setClassName(target.activityInfo.packageName, target.activityInfo.name);
    }
}
