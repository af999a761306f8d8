/*
 * Covers the less common paths of the detail screens: ids the API does not know, what a signed-in
 * user gets (action buttons and one recorded view per screen), related rows that launch other
 * screens, and episode guides grouped by year or with no episodes. Screens are reached by clicking
 * item listeners on the home screen's decor view or by tapping search results, and started intents
 * are read and consumed from the application's shadow, mostly through assertOpens. day, episodes
 * and page come from DetailScreensTest, so the expected dates and tab contents are computed the
 * same way in both files.
 */
package com.jalmelio.comicfan.jobs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.jalmelio.comicfan.CharacterActivity;
import com.jalmelio.comicfan.ComicActivity;
import com.jalmelio.comicfan.ComicfanBaseActivity;
import com.jalmelio.comicfan.EpisodeActivity;
import com.jalmelio.comicfan.GalleryActivity;
import com.jalmelio.comicfan.GameActivity;
import com.jalmelio.comicfan.MovieActivity;
import com.jalmelio.comicfan.PublisherActivity;
import com.jalmelio.comicfan.R;
import com.jalmelio.comicfan.SearchResultsActivity;
import com.jalmelio.comicfan.SeriesActivity;
import com.jalmelio.comicfan.TeamActivity;
import com.jalmelio.comicfan.TvShowActivity;
import com.jalmelio.comicfan.VideoPlayerActivity;
import com.jalmelio.comicfan.fragment.GameSearchResultsFragment;
import com.jalmelio.comicfan.fragment.MovieSearchResultsFragment;
import com.jalmelio.comicfan.fragment.SeriesSearchResultsFragment;
import com.jalmelio.comicfan.fragment.TeamSearchResultsFragment;
import com.jalmelio.comicfan.fragment.TvShowSearchResultsFragment;
import com.jalmelio.comicfan.listener.CharacterOnClickListener;
import com.jalmelio.comicfan.listener.GameOnClickListener;
import com.jalmelio.comicfan.listener.MovieOnClickListener;
import com.jalmelio.comicfan.listener.PublisherOnClickListener;
import com.jalmelio.comicfan.listener.SeriesOnClickListener;
import com.jalmelio.comicfan.listener.TeamOnClickListener;
import com.jalmelio.comicfan.listener.TvShowOnClickListener;
import com.jalmelio.comicfan.testing.Host;
import com.jalmelio.comicfan.testing.Screens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.jalmelio.comicfan.jobs.DetailScreensTest.day;
import static com.jalmelio.comicfan.jobs.DetailScreensTest.episodes;
import static com.jalmelio.comicfan.jobs.DetailScreensTest.page;
import static com.jalmelio.comicfan.jobs.Ui.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The branches the detail screens rest on: unknown ids, signed-in extras, related rows (J31), guide edge cases. */
@RunWith(RobolectricTestRunner.class)
public class DetailBranchesTest {

    /**
     * Runs both before and after each test, so a sign-in made by one test never carries into the
     * next.
     */
    @Before
    @After
    public void signedOut() {
        Ui.signOut();
    }

    @Test
    public void anIdTheApiDoesNotKnowWarnsAndOkGoesBack() {
        // Each listener is built with the home activity and an item id, then clicked against its
        // decor view; 9999 is used as an id with no matching item.
        ComicfanBaseActivity home = Ui.home();
        View view = home.getWindow().getDecorView();
        Ui.assertNoInformation(Ui.click(new CharacterOnClickListener(home, 9999), view), "character");
        Ui.assertNoInformation(Ui.click(new SeriesOnClickListener(home, 9999), view), "comic book series");
        Ui.assertNoInformation(Ui.click(new MovieOnClickListener(home, 9999), view), "movie");
        Ui.assertNoInformation(Ui.click(new TvShowOnClickListener(home, 9999), view), "TV show");
        Ui.assertNoInformation(Ui.click(new GameOnClickListener(home, 9999), view), "game");
        Ui.assertNoInformation(Ui.click(new TeamOnClickListener(home, 9999), view), "team");
        Ui.assertNoInformation(Ui.click(new PublisherOnClickListener(home, 9999), view), "publisher");
        // An issue or episode opened with empty caches, as after a restart, is asked for and warned of alike.
        Ui.assertNoInformation(Screens.open(new Intent(home, ComicActivity.class).putExtra("id", 301L)), "comic");
        // The kind word passed to assertNoInformation differs for each screen ("comic", "episode",
        // "TV show" and so on), so each screen's own warning is checked.
        Ui.assertNoInformation(Screens.open(new Intent(home, EpisodeActivity.class).putExtra("id", 801L)), "episode");
    }

    @Test
    public void aSignedInUserGetsTheActionsAndEachFirstViewIsRecorded() {
        // The returned uid is the key used later to read back the activities recorded for this
        // user.
        String uid = Ui.signIn();
        Activity results = Screens.open(new Intent(RuntimeEnvironment.getApplication(), SearchResultsActivity.class)
                .putExtra("query", "comet").putExtra("type", "search"));
        // Each row is: the results tab's fragment class, the text of the row to tap, the screen
        // that must open, and the view id Ui.loaded waits for before the screen is checked.
        Object[][] picks = {
                {SeriesSearchResultsFragment.class, "Captain Comet", SeriesActivity.class, R.id.name},
                {MovieSearchResultsFragment.class, "Captain Comet: First Flight", MovieActivity.class, R.id.title},
                {TvShowSearchResultsFragment.class, "Comet Corps: Animated", TvShowActivity.class, R.id.title},
                {GameSearchResultsFragment.class, "Captain Comet: Star Runner", GameActivity.class, R.id.name},
                {TeamSearchResultsFragment.class, "The Comet Corps", TeamActivity.class, R.id.title}};
        List<String> viewed = new ArrayList<>();
        Activity team = null;
        for (Object[] pick : picks) {
            // Chains the steps: find the tab fragment, tap the row with that text, then wait until
            // the given view is filled.
            Activity detail = Ui.loaded(Ui.tap(Ui.fragment(results, (Class<?>) pick[0]), (String) pick[1]), (Integer) pick[3]);
            assertEquals(pick[2], detail.getClass());
            Ui.assertActions(detail, true);
            // Expected records read "Viewed <title>/1", one per screen opened once.
            viewed.add("Viewed " + pick[1] + "/1");
            // Because the team row is last in picks, team ends up holding the TeamActivity, whose
            // publisher link is used below.
            team = detail;
        }
        // Both lists are sorted before comparing, so only which records exist is checked, not the
        // order they were written in.
        assertEquals(sorted(viewed), sorted(Ui.activities(uid)));

        // The publisher is never cached before its screen fills, so its view counts on the next resume.
        team.findViewById(R.id.publisher).performClick();
        // Building the activity through a controller from the started intent, instead of opening
        // it with Screens, lets the test drive its lifecycle step by step below.
        ActivityController<PublisherActivity> publisher = Robolectric.buildActivity(PublisherActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        Ui.loaded(publisher.get(), R.id.name);
        Ui.assertActions(publisher.get(), true);
        // Leaving for the comics list makes the publisher screen go through pause and stop, which
        // the next line simulates before it resumes.
        publisher.get().findViewById(R.id.comics).performClick();
        // The full stop-restart-resume cycle is what brings the publisher screen back to the
        // foreground, where its view is recorded.
        publisher.pause().stop().restart().start().resume();
        viewed.add("Viewed Starlight Comics/1");
        assertEquals(sorted(viewed), sorted(Ui.activities(uid)));
    }

    @Test
    public void relatedRowsOpenTheScreenOfTheirKind() {
        ComicfanBaseActivity home = Ui.home();
        View view = home.getWindow().getDecorView();
        // Character 401 is opened and the powers view awaited; each related row is then clicked by
        // its index within its horizontal list.
        Activity character = Ui.loaded(Ui.click(new CharacterOnClickListener(home, 401), view), R.id.powers);
        assertOpens(Ui.row(character, R.id.teams_scroll, 0), TeamActivity.class, 502);
        assertOpens(Ui.row(character, R.id.friends_enemies_scroll, 0), CharacterActivity.class, 404);
        assertOpens(Ui.row(character, R.id.movies_tv_scroll, 0), MovieActivity.class, 601);
        // Index 1 of the same mixed row opens a different screen kind than index 0, so the target
        // comes from each row's own item kind.
        assertOpens(Ui.row(character, R.id.movies_tv_scroll, 1), TvShowActivity.class, 701);
        assertOpens(Ui.row(character, R.id.comics_games_scroll, 0), SeriesActivity.class, 201);
        assertOpens(Ui.row(character, R.id.comics_games_scroll, 1), GameActivity.class, 901);
        // A gallery row opens GalleryActivity with the character's own id 401, not an id of the
        // image.
        assertOpens(Ui.row(character, R.id.gallery_scroll, 1), GalleryActivity.class, 401);
        assertOpens(character.findViewById(R.id.publisher), PublisherActivity.class, 101);

        Activity team = Ui.loaded(Ui.click(new TeamOnClickListener(home, 503), view), R.id.title);
        assertOpens(Ui.row(team, R.id.members_scroll, 0), CharacterActivity.class, 402);
        assertOpens(team.findViewById(R.id.publisher), PublisherActivity.class, 102);

        Activity movie = Ui.loaded(Ui.click(new MovieOnClickListener(home, 602), view), R.id.title);
        // The cast row at index 1 opens the movie's gallery (id 602) with "position" set to that
        // row index and "cast" set to true, so the gallery starts on the cast member's picture.
        Intent cast = assertOpens(Ui.row(movie, R.id.cast_scroll, 1), GalleryActivity.class, 602);
        assertEquals(1, cast.getIntExtra("position", -1));
        assertTrue(cast.getBooleanExtra("cast", false));
        // The first gallery row of movie 602 opens the video player rather than the image gallery.
        assertOpens(Ui.row(movie, R.id.gallery_scroll, 0), VideoPlayerActivity.class, 602);
    }

    @Test
    public void aGuideByYearHasYearTabsAndAShowWithoutEpisodesSaysSo() {
        ComicfanBaseActivity home = Ui.home();
        View view = home.getWindow().getDecorView();
        Activity show = Ui.loaded(Ui.click(new TvShowOnClickListener(home, 703), view), R.id.title);
        Activity guide = Ui.tap(show, R.id.guide);

        // Tabs span the calendar years of the episodes aired 200 and 3 days ago, computed in UTC.
        // If both days fall in the same year there is one tab; if 200 days ago falls in the
        // previous year there are two.
        int first = year(-200);
        int last = year(-3);
        ViewPager pager = guide.findViewById(R.id.view_pager);
        assertEquals(last - first + 1, pager.getAdapter().getCount());
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            // Tab titles run "Year first", "Year first+1" and so on in order.
            assertEquals("Year " + (first + i), pager.getAdapter().getPageTitle(i));
            List<String> rows = episodes(guide, i);
            // episodes returns title and subtitle alternately, so stepping by two keeps only the
            // titles.
            for (int r = 0; r < rows.size(); r += 2) {
                titles.add(rows.get(r));
            }
        }
        // The titles are gathered across all tabs in tab order, so this also pins which tab each
        // episode lands in.
        assertEquals(Arrays.asList("Ink and Stars", "No Episode Title", "Plot Twist"), titles);

        // The tab index is the episode's year minus the first year, for the episode aired 100 days
        // ago.
        Activity episode = Ui.loaded(Ui.tap(page(guide, year(-100) - first), "No Episode Title"), R.id.title);
        assertEquals(EpisodeActivity.class, episode.getClass());
        assertEquals("No Episode Title", text(episode, R.id.title));
        // In a guide by year the season line shows the year instead of the S1 E1 form.
        assertEquals(String.valueOf(year(-100)), text(episode, R.id.season_episode));
        assertEquals(day(-100), text(episode, R.id.date));

        Activity announced = Ui.loaded(Ui.click(new TvShowOnClickListener(home, 704), view), R.id.title);
        announced.findViewById(R.id.guide).performClick();
        // String.valueOf turns the dialog's CharSequence message into a String so equals compares
        // text; the wait passes only once the latest dialog carries this exact message.
        assertTrue(Host.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && "There are no episodes for the selected TV show."
                .equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())), 10000));
        // No screen was started, so the guide was not opened for a show without episodes.
        assertNull(Screens.openNext());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Unlike the unknown-id warning, dismissing this dialog with OK leaves the show screen
        // open.
        assertFalse(announced.isFinishing());
    }

    /**
     * Clicks the view, consumes the next started intent and checks its class and "id" extra, where
     * a missing id reads as 0. It returns the intent so callers can check further extras; a click
     * that starts nothing makes next null and fails with an exception.
     */
    private static Intent assertOpens(View view, Class<?> screen, long id) {
        view.performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        assertEquals(id, next.getLongExtra("id", 0));
        return next;
    }

    private static List<String> sorted(List<String> list) {
        // Sorting a copy keeps the caller's list in insertion order, which matters because viewed
        // is appended to after the first comparison.
        List<String> copy = new ArrayList<>(list);
        java.util.Collections.sort(copy);
        return copy;
    }

    private static int year(int days) {
        // Uses UTC, the same zone as day in DetailScreensTest, so a year and a date computed for
        // the same offset agree.
        return LocalDate.now(ZoneOffset.UTC).plusDays(days).getYear();
    }
}
