/*
 * Drives the grid sections (characters, games, teams) through Robolectric. Each test opens a
 * section screen, selects tabs through the tab strip, waits for the grids to fill, and then checks
 * row counts, the favorite heart and the detail screen a tap opens. The shared helper section
 * signs a fan in with favorites before the screen opens, so that record is loaded when rows bind.
 * The other tests swap a tab's fragment, edit a grid's adapter directly, and point the app at a
 * local server that returns no items.
 */
package com.jalmelio.comicfan.jobs;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

import com.google.firebase.auth.FirebaseAuth;
import com.jalmelio.comicfan.CharacterActivity;
import com.jalmelio.comicfan.CharactersSectionActivity;
import com.jalmelio.comicfan.GameActivity;
import com.jalmelio.comicfan.GamesSectionActivity;
import com.jalmelio.comicfan.R;
import com.jalmelio.comicfan.TeamActivity;
import com.jalmelio.comicfan.TeamsSectionActivity;
import com.jalmelio.comicfan.adapter.CharactersTabsPagerAdapter;
import com.jalmelio.comicfan.adapter.GamesTabsPagerAdapter;
import com.jalmelio.comicfan.adapter.GridAdapter;
import com.jalmelio.comicfan.adapter.TeamsTabsPagerAdapter;
import com.jalmelio.comicfan.fragment.FeaturedFragment;
import com.jalmelio.comicfan.fragment.MostPopularFragment;
import com.jalmelio.comicfan.model.GridItem;
import com.jalmelio.comicfan.testing.Screens;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J9 Characters, J11 Games, J13 Teams: the Featured and Popular tabs, a favorite's heart, a tap to the detail. */
@RunWith(RobolectricTestRunner.class)
public class SectionGridsTest {

    /**
     * Runs after every test because the FirebaseAuth instance is shared across tests. Without it,
     * a fan signed in by section would still be signed in when the next test opens its screen.
     */
    @After
    public void signOut() {
        FirebaseAuth.getInstance().signOut();
    }

    /**
     * Favorite 402 sits second in the featured order 401, 402, 404, so row 1 shows the heart. 401
     * is what the tap on row 0 must open, and Popular holds all five.
     */
    @Test
    public void charactersListFeaturedAndPopularAndOpenTheTappedOne() {
        // featured by votes: Captain Comet 401, Night Warden 402, Doctor Dusk 404; five in all
        section(CharactersSectionActivity.class, "{\"characters\":[402]}", 3, 5, 401, CharacterActivity.class, "Captain Comet");
    }

    @Test
    public void gamesListFeaturedAndPopularAndOpenTheTappedOne() {
        // Games has two featured, with the favorite 901 second, so 902 is first and opens under
        // its name; Popular holds four.
        section(GamesSectionActivity.class, "{\"games\":[901]}", 2, 4, 902, GameActivity.class, "Night Warden: Rooftops");
    }

    @Test
    public void teamsListFeaturedAndPopularAndOpenTheTappedOne() {
        // Teams has two featured, with the favorite 502 second and 501 first; Popular holds three.
        section(TeamsSectionActivity.class, "{\"teams\":[502]}", 2, 3, 501, TeamActivity.class, "The Comet Corps");
    }

    /** Featured lists the featured items, the favorite (second) shows its heart, a tap on the first opens it; Popular lists all. */
    private static void section(Class<? extends Activity> type, String favorites, int featured, int popular,
                                long first, Class<? extends Activity> detail, String firstName) {
        // Must run before Screens.open, because the favorites have to be in the signed-in record
        // by the time the Featured rows bind.
        SectionUi.signInWithFavorites(favorites);
        Activity section = Screens.open(type);

        // tab selects through the TabLayout and returns the page fragment; list then waits up to
        // ten seconds for a grid with at least one row.
        RecyclerView grid = SectionUi.list(SectionUi.tab(section, 0, FeaturedFragment.class).getView());
        assertEquals(featured, grid.getAdapter().getItemCount());
        // Row 0 is not a favorite and row 1 is, so GONE then VISIBLE shows the heart follows the
        // favorites rather than being on or off for every row.
        assertEquals(View.GONE, SectionUi.row(grid, 0).findViewById(R.id.favorite).getVisibility());
        assertEquals(View.VISIBLE, SectionUi.row(grid, 1).findViewById(R.id.favorite).getVisibility());
        // Rebinding the holder that currently shows the heart checks that binding resets the heart
        // to GONE, instead of keeping the state left by the previous item.
        RecyclerView.ViewHolder reused = grid.getChildViewHolder(SectionUi.row(grid, 1));
        grid.getAdapter().onBindViewHolder(reused, 0); // the favorite's row reused for the first item
        assertEquals(View.GONE, reused.itemView.findViewById(R.id.favorite).getVisibility());

        // The tap must start the detail screen with the tapped item's id as the long extra "id".
        // openNext takes that started activity, and the name check waits until the detail has
        // loaded.
        SectionUi.row(grid, 0).performClick();
        Activity opened = Screens.openNext();
        assertEquals(detail, opened.getClass());
        assertEquals(first, opened.getIntent().getLongExtra("id", 0));
        assertTrue(SectionUi.shows(opened.getWindow().getDecorView(), firstName));

        // Popular is checked last, after the detail has opened, by selecting tab 1 on the section
        // screen still held.
        RecyclerView popularGrid = SectionUi.list(SectionUi.tab(section, 1, MostPopularFragment.class).getView());
        assertEquals(popular, popularGrid.getAdapter().getItemCount());
    }

    @Test
    public void aSwitchedTabShowsItsNewFragment() {
        Activity characters = Screens.open(CharactersSectionActivity.class);
        // switchShows selects the tab, takes the fragment the pager already holds there and hands
        // the replacement to that screen's own adapter. It passes only if the replacement is added
        // and the old fragment is no longer added.
        assertTrue(SectionUi.switchShows(characters, 1, new MostPopularFragment(), SectionUi.adapter(characters, CharactersTabsPagerAdapter.class)::switchFragment));
        Activity games = Screens.open(GamesSectionActivity.class);
        assertTrue(SectionUi.switchShows(games, 0, new FeaturedFragment(), SectionUi.adapter(games, GamesTabsPagerAdapter.class)::switchFragment));
        Activity teams = Screens.open(TeamsSectionActivity.class);
        assertTrue(SectionUi.switchShows(teams, 0, new FeaturedFragment(), SectionUi.adapter(teams, TeamsTabsPagerAdapter.class)::switchFragment));
    }

    @Test
    public void aGridKeepsItsItemsWhenOneIsRemovedAndMoreAddedAndShowsANullEntryAsAnAd() {
        Activity characters = Screens.open(CharactersSectionActivity.class);
        // Tab 1 is Popular; the count is taken only once the grid has rows.
        RecyclerView grid = SectionUi.list(SectionUi.tab(characters, 1, MostPopularFragment.class).getView());
        GridAdapter adapter = (GridAdapter) grid.getAdapter();
        int count = adapter.getItemCount();
        // Key 0 with a null value is the entry the test name calls an ad.
        SparseArray<GridItem> ad = new SparseArray<>();
        ad.put(0, null);

        // Removing one item and adding one entry must leave the count unchanged. For example, five
        // popular characters become four and then five again.
        adapter.remove(1);
        adapter.add(ad);
        assertEquals(count, adapter.getItemCount());
        // Creates a holder of the view type reported for the last position and binds it there. No
        // assertion follows, so the test passes as long as this throws nothing.
        adapter.onBindViewHolder(adapter.createViewHolder(grid, adapter.getItemViewType(count - 1)), count - 1);
    }

    /**
     * The xlarge qualifier gives the screen the large-size configuration, under which the featured
     * request must ask for 35 items, as the last assertion checks.
     */
    @Test
    @Config(qualifiers = "xlarge")
    public void anEmptyAnswerSaysSoAndAnXlargeScreenAsksForMore() throws Exception {
        // EmptyApi points the comicfan.api property at a local server until the try block closes
        // it and restores the previous value, so the screen has to be opened inside the block.
        try (SectionUi.EmptyApi api = new SectionUi.EmptyApi()) {
            Activity section = Screens.open(TeamsSectionActivity.class);

            // With totalResults 0, each tab must show its own empty message; shows waits up to ten
            // seconds for the text.
            assertTrue(SectionUi.shows(SectionUi.tab(section, 0, FeaturedFragment.class).getView(), "No featured teams."));
            assertTrue(SectionUi.shows(SectionUi.tab(section, 1, MostPopularFragment.class).getView(), "No popular teams."));
            // The recorded requests serve as the failure message, so a mismatch lists every path
            // the screen asked for.
            assertTrue(api.requests.toString(), api.requests.contains("/comicfan/featured.json?items=35&type=teams"));
        }
    }
}
