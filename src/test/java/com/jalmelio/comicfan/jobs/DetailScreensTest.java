/*
 * Opens each kind of detail screen the way a user reaches it (a search result, an item listener
 * clicked on the home screen, a row in a series' issue list, a tab of the episode guide) and
 * checks the fields, row lists and counts it shows. Dates are written as day offsets from today in
 * UTC through day, so expectations stay fixed relative to the run date. Signed-in tests also read
 * the recorded "Viewed" entries through Ui.activities, while signed-out tests check that the
 * action buttons are absent. day, page and episodes are static so DetailBranchesTest can use them
 * too.
 */
package com.jalmelio.comicfan.jobs;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.jalmelio.comicfan.CharacterActivity;
import com.jalmelio.comicfan.ComicActivity;
import com.jalmelio.comicfan.ComicfanBaseActivity;
import com.jalmelio.comicfan.EpisodeActivity;
import com.jalmelio.comicfan.EpisodeGuideActivity;
import com.jalmelio.comicfan.GameActivity;
import com.jalmelio.comicfan.MovieActivity;
import com.jalmelio.comicfan.PublisherActivity;
import com.jalmelio.comicfan.PublisherContentActivity;
import com.jalmelio.comicfan.R;
import com.jalmelio.comicfan.SearchResultsActivity;
import com.jalmelio.comicfan.SeriesActivity;
import com.jalmelio.comicfan.TeamActivity;
import com.jalmelio.comicfan.TvShowActivity;
import com.jalmelio.comicfan.adapter.EpisodeGuideTabsAdapter;
import com.jalmelio.comicfan.fragment.CharacterSearchResultsFragment;
import com.jalmelio.comicfan.fragment.EpisodesFragment;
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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;

import static com.jalmelio.comicfan.jobs.Ui.count;
import static com.jalmelio.comicfan.jobs.Ui.rows;
import static com.jalmelio.comicfan.jobs.Ui.shown;
import static com.jalmelio.comicfan.jobs.Ui.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J20-J30: each detail screen opened as a user opens it, against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DetailScreensTest {

    /**
     * Runs before and after each test, so the tests that sign in never leave a user signed in for
     * the next.
     */
    @Before
    @After
    public void signedOut() {
        Ui.signOut();
    }

    // xlarge: a tablet shows the long description, long enough here to be cut short.
    @Test
    @Config(qualifiers = "xlarge")
    public void characterFromASearchResultShowsItsDetailsAndRows() {
        String uid = Ui.signIn();
        Activity results = Screens.open(new Intent(RuntimeEnvironment.getApplication(), SearchResultsActivity.class)
                .putExtra("query", "comet").putExtra("type", "search"));
        // Waits for the powers view before checking, so all fields below are filled.
        Activity character = Ui.loaded(Ui.tap(Ui.fragment(results, CharacterSearchResultsFragment.class), "Captain Comet"), R.id.powers);

        assertEquals(CharacterActivity.class, character.getClass());
        assertEquals("Captain Comet", text(character, R.id.alterego));
        assertEquals("Captain Comet", Ui.appBarTitle(character));
        assertEquals("Dana Reyes", text(character, R.id.name));
        assertEquals("Starlight Comics", text(character, R.id.publisher));
        // The stats line joins its parts with a middle dot (U+00B7), with spaces on both sides.
        assertEquals("Hero \u00b7 Cosmic \u00b7 5'9\" \u00b7 140 lbs", text(character, R.id.stats));
        assertEquals("The Star Runner, Comet", text(character, R.id.aliases));
        assertEquals("Flight, Super strength, Energy blasts", text(character, R.id.powers));
        assertEquals(3, count(character, R.id.gallery_scroll));
        // rows flattens each row into its texts, so the list alternates a name with its relation.
        assertEquals(Arrays.asList("Shadow Syndicate", "Enemy", "The Comet Corps", "Ally"), rows(character, R.id.teams_scroll));
        assertEquals(Arrays.asList("Doctor Dusk", "Enemy", "Ember Fox", "Friend", "Quantum Quill", "Friend"),
                rows(character, R.id.friends_enemies_scroll));
        // The same name can appear more than once when it exists in several media, here as a Movie
        // and in the next row as a Comic Series.
        assertEquals(Arrays.asList("Captain Comet: First Flight", "Movie", "Comet Corps: Animated", "TV Show", "The Comet Corps", "Movie"),
                rows(character, R.id.movies_tv_scroll));
        assertEquals(Arrays.asList("Captain Comet", "Comic Series", "Captain Comet: Star Runner", "Game",
                "Comet Corps Tactics", "Game", "The Comet Corps", "Comic Series"), rows(character, R.id.comics_games_scroll));
        Ui.assertActions(character, true);
        // Exactly one record is expected: opening the screen once adds one view.
        assertEquals(Collections.singletonList("Viewed Captain Comet/1"), Ui.activities(uid));

        TextView description = character.findViewById(R.id.description);
        // On the xlarge screen the long description is cut and ends with "... More".
        assertTrue(description.getText().toString().endsWith("... More"));
        description.performClick();
        Host.settle(500);
        // The click shows a DialogFragment tagged "full_text"; the short settle before this lets
        // the fragment transaction complete so the lookup finds it.
        DialogFragment full = (DialogFragment) character.getFragmentManager().findFragmentByTag("full_text");
        String fullText = ((TextView) full.getView().findViewById(R.id.full_text)).getText().toString();
        // Checking both the start and the end of the text shows the dialog holds the whole
        // description, not the cut version.
        assertTrue(fullText.startsWith("Dana Reyes was a test pilot") && fullText.endsWith("never lost a member of her team."));
    }

    @Test
    public void comicIssueFromItsSeriesShowsDatePriceSeriesAndBuyNow() {
        String uid = Ui.signIn();
        ComicfanBaseActivity home = Ui.home();
        Activity series = Ui.loaded(Ui.click(new SeriesOnClickListener(home, 201), home.getWindow().getDecorView()), R.id.name);
        // The series screen fetches its issues separately after filling its own fields, so the
        // test waits until three issue rows exist.
        assertTrue(Host.until(() -> count(series, R.id.comics_scroll) == 3, 10000));
        // Row 1 is the second issue in newest-first order, which is Issue #2.
        Activity comic = Ui.loaded(Ui.tap(Ui.row(series, R.id.comics_scroll, 1), "Issue #2"), R.id.title);

        assertEquals(ComicActivity.class, comic.getClass());
        assertEquals("Tailwind", text(comic, R.id.title));
        assertEquals("Tailwind", Ui.appBarTitle(comic));
        assertEquals("Issue #2", text(comic, R.id.subtitle));
        assertEquals(day(-3), text(comic, R.id.date));
        assertEquals("$3.99", text(comic, R.id.price));
        assertEquals("Captain Comet meets Ember Fox.", text(comic, R.id.description));
        assertEquals(1, count(comic, R.id.buy_now_grid));
        // Checks only that this issue's entry is among the recorded ones.
        assertTrue(Ui.activities(uid).contains("Viewed Captain Comet Issue #2/1"));
        assertEquals(SeriesActivity.class, Ui.tap(comic, R.id.series).getClass());
    }

    @Test
    public void comicSeriesFetchesItsIssuesAndListsThemNewestFirst() {
        ComicfanBaseActivity home = Ui.home();
        Activity series = Ui.loaded(Ui.click(new SeriesOnClickListener(home, 201), home.getWindow().getDecorView()), R.id.name);
        assertTrue(Host.until(() -> count(series, R.id.comics_scroll) == 3, 10000));

        assertEquals(SeriesActivity.class, series.getClass());
        assertEquals("Captain Comet", text(series, R.id.name));
        assertEquals("Captain Comet", Ui.appBarTitle(series));
        assertEquals("2015", text(series, R.id.start_year));
        assertEquals("3 Issues", text(series, R.id.issues));
        assertEquals("Superhero, Science fiction", text(series, R.id.genres));
        assertEquals("Starlight Comics", text(series, R.id.publisher));
        assertEquals("The adventures of Dana Reyes, the Captain Comet.", text(series, R.id.description));
        // With three issues, newest first means #3, #2, #1.
        assertEquals(Arrays.asList("Issue #3", "Issue #2", "Issue #1"), rows(series, R.id.comics_scroll));
        // Signed out, so the action buttons must not be offered.
        Ui.assertActions(series, false);
    }

    @Test
    public void movieShowsCreditsWatchOnlineTrailerFirstAndCastByBilling() {
        ComicfanBaseActivity home = Ui.home();
        Activity movie = Ui.loaded(Ui.click(new MovieOnClickListener(home, 601), home.getWindow().getDecorView()), R.id.title);

        assertEquals(MovieActivity.class, movie.getClass());
        assertEquals("Captain Comet: First Flight", text(movie, R.id.title));
        assertEquals("Captain Comet: First Flight", Ui.appBarTitle(movie));
        // The release year is the year of the day 20 days ago in UTC.
        assertEquals(String.valueOf(LocalDate.now(ZoneOffset.UTC).minusDays(20).getYear()), text(movie, R.id.release_year));
        assertEquals("PG-13 \u00b7 124 minutes", text(movie, R.id.rating_runtime));
        assertEquals("Action, Science fiction", text(movie, R.id.genres));
        assertEquals("Harper Lane, Omar Reid", text(movie, R.id.producers));
        assertEquals("Sam Okafor, Jules Park", text(movie, R.id.writers));
        assertEquals(1, count(movie, R.id.watch_online_grid));
        RecyclerView gallery = movie.findViewById(R.id.gallery_scroll);
        // Four gallery items, where item 0 has view type 1 and item 1 has view type 0, so the
        // first item is laid out differently from the rest.
        assertEquals(4, gallery.getAdapter().getItemCount());
        assertEquals(1, gallery.getAdapter().getItemViewType(0));
        assertEquals(0, gallery.getAdapter().getItemViewType(1));
        // Cast rows alternate actor and role in billing order.
        assertEquals(Arrays.asList("Ava Brooks", "Captain Comet", "Marcus Lee", "Doctor Dusk", "Nina Alvarez", "Ember Fox",
                "Theo Grant", "Mission Control"), rows(movie, R.id.cast_scroll));
        Ui.assertActions(movie, false);
    }

    @Test
    public void tvShowShowsAirDateNetworkEpisodesAndCast() {
        ComicfanBaseActivity home = Ui.home();
        Activity show = Ui.loaded(Ui.click(new TvShowOnClickListener(home, 701), home.getWindow().getDecorView()), R.id.title);

        assertEquals(TvShowActivity.class, show.getClass());
        assertEquals("Comet Corps: Animated", text(show, R.id.title));
        assertEquals("Comet Corps: Animated", Ui.appBarTitle(show));
        assertEquals(day(-400), text(show, R.id.date));
        assertEquals("TV-Y7", text(show, R.id.rating_network));
        assertTrue(shown(show, R.id.network));
        assertEquals("4 Episodes", text(show, R.id.episodes));
        assertEquals("Animation, Action", text(show, R.id.genres));
        assertEquals(1, count(show, R.id.watch_online_grid));
        // The show's gallery holds two items.
        assertEquals(2, count(show, R.id.gallery_scroll));
        // Rows alternate actor and voiced role.
        assertEquals(Arrays.asList("Jo Winters", "Captain Comet (voice)", "Ray Osei", "Quantum Quill (voice)",
                "Lia Novak", "Ember Fox (voice)"), rows(show, R.id.cast_scroll));
        Ui.assertActions(show, false);
    }

    @Test
    public void episodeGuideHasASeasonTabEachListingItsEpisodes() {
        ComicfanBaseActivity home = Ui.home();
        Activity show = Ui.loaded(Ui.click(new TvShowOnClickListener(home, 701), home.getWindow().getDecorView()), R.id.title);
        Activity guide = Ui.tap(show, R.id.guide);

        assertEquals(EpisodeGuideActivity.class, guide.getClass());
        ViewPager pager = guide.findViewById(R.id.view_pager);
        // One tab per season: two seasons give two tabs, titled "Season 1" and "Season 2".
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("Season 1", pager.getAdapter().getPageTitle(0));
        assertEquals("Season 2", pager.getAdapter().getPageTitle(1));
        // Each tab lists title and "S<season> E<episode>" alternately.
        assertEquals(Arrays.asList("Liftoff", "S1 E1", "Gravity Well", "S1 E2"), episodes(guide, 0));
        assertEquals(Arrays.asList("Return Orbit", "S2 E1", "Solar Flare", "S2 E2"), episodes(guide, 1));
        // An episode of season 2 has one watch-online entry, unlike Liftoff below, which hides
        // that section.
        Activity episode = Ui.loaded(Ui.tap(page(guide, 1), "Return Orbit"), R.id.title);
        assertEquals(EpisodeActivity.class, episode.getClass());
        assertEquals(1, count(episode, R.id.watch_online_grid));
    }

    @Test
    public void episodeGuideShowsASwitchedSeasonTabsNewFragment() {
        ComicfanBaseActivity home = Ui.home();
        Activity show = Ui.loaded(Ui.click(new TvShowOnClickListener(home, 701), home.getWindow().getDecorView()), R.id.title);
        Activity guide = Ui.tap(show, R.id.guide);
        // Builds a new season fragment whose "season" argument is "Season 2", to be put in place
        // of tab 1.
        EpisodesFragment season = new EpisodesFragment();
        season.setArguments(new Bundle());
        season.getArguments().putString("season", "Season 2");

        // Hands the guide, the tab position, the new fragment and the adapter's switchFragment to
        // switchShows, which must report success.
        assertTrue(SectionUi.switchShows(guide, 1, season, SectionUi.adapter(guide, EpisodeGuideTabsAdapter.class)::switchFragment));
        // After the switch, tab 1 still lists season 2's episodes, now from the new fragment.
        assertEquals(Arrays.asList("Return Orbit", "S2 E1", "Solar Flare", "S2 E2"), episodes(guide, 1));
    }

    @Test
    public void episodeFromTheGuideShowsSeasonAirDateShowAndGallery() {
        String uid = Ui.signIn();
        ComicfanBaseActivity home = Ui.home();
        Activity show = Ui.loaded(Ui.click(new TvShowOnClickListener(home, 701), home.getWindow().getDecorView()), R.id.title);
        // Opens the guide, takes tab 0 and taps its first episode.
        Activity episode = Ui.loaded(Ui.tap(page(Ui.tap(show, R.id.guide), 0), "Liftoff"), R.id.title);

        assertEquals(EpisodeActivity.class, episode.getClass());
        assertEquals("Liftoff", text(episode, R.id.title));
        assertEquals("Liftoff", Ui.appBarTitle(episode));
        assertEquals("S1 E1", text(episode, R.id.season_episode));
        assertEquals(day(-400), text(episode, R.id.date));
        assertEquals("Comet Corps: Animated", text(episode, R.id.tvshow));
        assertEquals(2, count(episode, R.id.gallery_scroll));
        // This episode has no watch-online entries, so the section is hidden, not just left empty.
        assertFalse(shown(episode, R.id.watch_online));
        assertTrue(Ui.activities(uid).contains("Viewed Comet Corps: Animated S1 E1/1"));
        assertEquals(TvShowActivity.class, Ui.tap(episode, R.id.tvshow).getClass());
    }

    @Test
    public void gameShowsPlatformsBuyNowAndVideosFirst() {
        ComicfanBaseActivity home = Ui.home();
        Activity game = Ui.loaded(Ui.click(new GameOnClickListener(home, 901), home.getWindow().getDecorView()), R.id.name);

        assertEquals(GameActivity.class, game.getClass());
        assertEquals("Captain Comet: Star Runner", text(game, R.id.name));
        assertEquals("Captain Comet: Star Runner", Ui.appBarTitle(game));
        assertEquals("E10+", text(game, R.id.rating));
        assertEquals("Action, Platformer", text(game, R.id.genres));
        assertEquals("Switchback Console, PC", text(game, R.id.platforms));
        assertEquals(day(-100), text(game, R.id.date));
        // containsAll allows the buy grid to hold other texts too, as long as both platform names
        // appear.
        assertTrue(rows(game, R.id.buy_now_grid).containsAll(Arrays.asList("Switchback Console", "PC")));
        RecyclerView gallery = game.findViewById(R.id.gallery_scroll);
        // As with the movie, four gallery items where the first has a different view type from the
        // second.
        assertEquals(4, gallery.getAdapter().getItemCount());
        assertEquals(1, gallery.getAdapter().getItemViewType(0));
        assertEquals(0, gallery.getAdapter().getItemViewType(1));
        Ui.assertActions(game, false);
    }

    @Test
    public void teamShowsItsMembersAliasesAndPublisher() {
        ComicfanBaseActivity home = Ui.home();
        Activity team = Ui.loaded(Ui.click(new TeamOnClickListener(home, 501), home.getWindow().getDecorView()), R.id.title);

        assertEquals(TeamActivity.class, team.getClass());
        assertEquals("The Comet Corps", text(team, R.id.title));
        assertEquals("The Comet Corps", Ui.appBarTitle(team));
        assertEquals("3 members", text(team, R.id.subtitle));
        // Member rows alternate name and short description.
        assertEquals(Arrays.asList("Captain Comet", "A test pilot with the power of a comet.", "Ember Fox",
                "A firefighter who commands flame.", "Quantum Quill", "What she writes becomes real."), rows(team, R.id.members_scroll));
        assertEquals("The Corps", text(team, R.id.aliases));
        assertEquals("Starlight Comics", text(team, R.id.publisher));
        assertEquals("Starlight's premier hero team.", text(team, R.id.description));
        Ui.assertActions(team, false);
    }

    @Test
    public void publisherShowsItsFactsAndItsButtonsOpenThePagedLists() {
        ComicfanBaseActivity home = Ui.home();
        Activity publisher = Ui.loaded(Ui.click(new PublisherOnClickListener(home, 101), home.getWindow().getDecorView()), R.id.name);

        assertEquals(PublisherActivity.class, publisher.getClass());
        assertEquals("Starlight Comics", text(publisher, R.id.name));
        assertEquals("Starlight Comics", Ui.appBarTitle(publisher));
        // The years are joined by an em dash (U+2014) with a space on each side.
        assertEquals("1962 \u2014 Present", text(publisher, R.id.years));
        assertEquals("USA", text(publisher, R.id.country));
        assertEquals("Starlight, SLC", text(publisher, R.id.aliases));
        assertEquals("Home of Captain Comet and the Comet Corps.", text(publisher, R.id.description));
        Ui.assertActions(publisher, false);

        Activity comics = Ui.tap(publisher, R.id.comics);
        assertEquals(PublisherContentActivity.class, comics.getClass());
        // The "total" extra the publisher screen sends matches the three series it lists.
        assertEquals(3, comics.getIntent().getIntExtra("total", 0));
        // The paged list fills asynchronously, so the test waits until all three titles are
        // present.
        assertTrue(Host.until(() -> rows(comics, R.id.fast_scroll_list).containsAll(
                Arrays.asList("Captain Comet", "The Comet Corps", "Tales of the Shadow Syndicate")), 5000));
        // Teams and characters pass totals of 2 and 4 the same way.
        assertEquals(2, Ui.tap(publisher, R.id.teams).getIntent().getIntExtra("total", 0));
        Activity characters = Ui.tap(publisher, R.id.characters);
        assertEquals(4, characters.getIntent().getIntExtra("total", 0));
        assertTrue(Host.until(() -> rows(characters, R.id.fast_scroll_list).containsAll(
                Arrays.asList("Captain Comet", "Doctor Dusk", "Ember Fox", "Quantum Quill")), 5000));
    }

    static String day(int days) {
        // Formats today plus the offset in UTC as the full US English month name, the day without
        // a leading zero and a four-digit year, so day(-3) is the date three days ago written that
        // way.
        return LocalDate.now(ZoneOffset.UTC).plusDays(days).format(DateTimeFormatter.ofPattern("MMMM d, yyyy", Locale.US));
    }

    /** The view of the guide's tab at that position. */
    static android.view.View page(Activity guide, int position) {
        ViewPager pager = guide.findViewById(R.id.view_pager);
        // Moving the pager to the tab and settling lets the pager create that tab's fragment
        // before it is asked for.
        pager.setCurrentItem(position);
        Host.settle(300);
        // instantiateItem is asked for the item at this position after the pager has moved there,
        // and the result is cast to a support Fragment to get its view.
        Object fragment = pager.getAdapter().instantiateItem(pager, position);
        return ((android.support.v4.app.Fragment) fragment).getView();
    }

    /** Title and season line of each episode in the guide's tab. */
    static java.util.List<String> episodes(Activity guide, int position) {
        RecyclerView list = page(guide, position).findViewById(R.id.list);
        java.util.List<String> texts = new java.util.ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Each position gets a freshly created and bound holder instead of a child already on
            // screen, so every item is read whatever the list has laid out.
            RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(i));
            list.getAdapter().onBindViewHolder(holder, i);
            texts.add(((TextView) holder.itemView.findViewById(R.id.title)).getText().toString());
            texts.add(((TextView) holder.itemView.findViewById(R.id.subtitle)).getText().toString());
        }
        return texts;
    }
}
