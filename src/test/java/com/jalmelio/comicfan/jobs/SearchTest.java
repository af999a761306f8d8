/*
 * Robolectric tests of searching from the home screen's toolbar SearchView and of choosing search
 * suggestions. search submits a query, expects SearchableActivity and then SearchResultsActivity
 * to start in that order, and waits until the sixth pager fragment has a view. page and tabs then
 * read each fragment's list through the pager adapter's fragment list. The suggestion tests go
 * through the SearchView's CursorAdapter, a hand-built ApiResultOnClickListener, or an ACTION_VIEW
 * Intent that carries the suggestion's data key.
 */
package com.jalmelio.comicfan.jobs;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.CursorAdapter;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jalmelio.comicfan.CharacterActivity;
import com.jalmelio.comicfan.ComicfanBaseActivity;
import com.jalmelio.comicfan.MainActivity;
import com.jalmelio.comicfan.MovieActivity;
import com.jalmelio.comicfan.R;
import com.jalmelio.comicfan.SearchResultsActivity;
import com.jalmelio.comicfan.SearchableActivity;
import com.jalmelio.comicfan.TeamActivity;
import com.jalmelio.comicfan.adapter.ComicFanFragmentPagerAdapter;
import com.jalmelio.comicfan.listener.ApiResultOnClickListener;
import com.jalmelio.comicfan.model.ApiResult;
import com.jalmelio.comicfan.testing.Host;
import com.jalmelio.comicfan.testing.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J45, J46: searching from the toolbar, and picking a search suggestion. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Test
    public void toolbarSearchFillsTheSixTabsAndATapOpensTheItem() {
        SearchResultsActivity results = search("comet");
        Map<String, List<String>> tabs = tabs(results);

        // tabs keeps its keys in insertion order, so comparing the key list also checks the order
        // of the tab titles.
        assertEquals(List.of("Characters", "Comics", "Games", "Movies", "Teams", "TV Shows"), new ArrayList<>(tabs.keySet()));
        assertEquals(List.of("Captain Comet"), tabs.get("Characters"));
        assertEquals(List.of("The Comet Corps", "Captain Comet"), tabs.get("Comics"));
        // Games and Movies are checked only by count; the other tabs are checked by exact title
        // lists.
        assertEquals(2, tabs.get("Games").size());
        assertEquals(2, tabs.get("Movies").size());
        assertEquals(List.of("The Comet Corps"), tabs.get("Teams"));
        assertEquals(List.of("Comet Corps: Animated"), tabs.get("TV Shows"));

        // Page 0 is the Characters tab; its first row must start CharacterActivity with id 401.
        RecyclerView characters = page(results, 0).findViewById(R.id.list);
        characters.findViewHolderForAdapterPosition(0).itemView.performClick();
        Activity detail = Screens.openNext();
        assertEquals(CharacterActivity.class, detail.getClass());
        assertEquals(401L, detail.getIntent().getLongExtra("id", 0));
    }

    @Test
    public void aQueryWithoutMatchShowsNoResultsInEveryTab() {
        SearchResultsActivity results = search("xyzzy");

        // All six result tabs must show the error section holding the no_results string.
        for (int i = 0; i < 6; i++) {
            View page = page(results, i);
            assertEquals(View.VISIBLE, page.findViewById(R.id.error_section).getVisibility());
            assertEquals(results.getString(R.string.no_results), ((TextView) page.findViewById(R.id.error)).getText().toString());
        }
    }

    @Test
    public void anExactMatchGivesTheHeaderItsImage() {
        SearchResultsActivity results = search("shadow syndicate");
        SimpleDraweeView header = results.findViewById(R.id.background_image);
        // The header's controller string is polled for up to 3000 ms while the screen redraws,
        // until it names the exact match's large image.
        assertTrue(SectionUi.drawUntil(results, () -> String.valueOf(header.getController()).contains("/shadow-syndicate-xlarge."), 3000));
    }

    @Test
    public void aPickedSuggestionOpensItsItem() {
        Activity home = Screens.open(MainActivity.class);
        CursorAdapter suggestions = searchView(home).getSuggestionsAdapter();
        // The filter runs asynchronously, so the count is polled for up to 10 s before the rows
        // are read.
        suggestions.getFilter().filter("warden");
        assertTrue(Host.until(() -> suggestions.getCount() > 0, 10000));
        // The FrameLayout only serves as the parent that getView needs to inflate suggestion rows.
        FrameLayout parent = new FrameLayout(home);
        View team = null;
        // The loop stops at the first row whose metadata reads "Team". If no row matches, team
        // stays null and the next line throws.
        for (int i = 0; i < suggestions.getCount() && team == null; i++) {
            View row = suggestions.getView(i, null, parent);
            if (((TextView) row.findViewById(R.id.metadata)).getText().toString().equals("Team")) {
                team = row;
            }
        }
        assertEquals("Warden Watch", ((TextView) team.findViewById(R.id.title)).getText().toString());
        team.performClick();
        // peekNextStartedActivity leaves the Intent queued, so Screens.openNext can still consume
        // it.
        assertTrue(Host.until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 10000));
        Activity detail = Screens.openNext();

        assertEquals(TeamActivity.class, detail.getClass());
        assertEquals(503L, detail.getIntent().getLongExtra("id", 0));
    }

    @Test
    public void aPickedIssueThatIsNotCachedIsReportedInsteadOfOpened() {
        ComicfanBaseActivity home = (ComicfanBaseActivity) Screens.open(MainActivity.class);
        // A comic issue result with root id 307 has no cached details, so the listener must raise
        // an alert instead of starting a screen.
        ApiResult issue = new ApiResult();
        issue.setType("Comic Issue");
        issue.setRootId(307L);
        new ApiResultOnClickListener(home, issue).onClick(null);
        Host.settle(500);

        assertEquals("There is no additional information for the selected comic book issue.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // A null peek means the click started no activity.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }

    @Test
    public void aSuggestionChosenFromTheKeyboardOpensItsItemThroughTheSearchScreen() {
        // The extra data key joins the type and the id with a colon. SearchableActivity must
        // forward it to MovieActivity with id 602.
        Intent pick = new Intent(Intent.ACTION_VIEW, null, RuntimeEnvironment.getApplication(), SearchableActivity.class)
                .putExtra(SearchManager.EXTRA_DATA_KEY, "Movie:602");
        Screens.open(pick);
        Activity detail = Screens.openNext();

        assertEquals(MovieActivity.class, detail.getClass());
        assertEquals(602L, detail.getIntent().getLongExtra("id", 0));
    }

    /** Types the query into the toolbar's search box of the home screen and submits it. */
    private static SearchResultsActivity search(String query) {
        Activity home = Screens.open(MainActivity.class);
        // Passing true submits the query, which fires the search Intent to SearchableActivity.
        searchView(home).setQuery(query, true);
        Activity searchable = Screens.openNext();
        assertEquals(SearchableActivity.class, searchable.getClass());
        // SearchableActivity hands the query on to the results screen, which is the next one
        // started.
        SearchResultsActivity results = (SearchResultsActivity) Screens.openNext();
        ViewPager pager = results.findViewById(R.id.view_pager);
        // Page 5 having a view means the last of the six fragments is ready, so page and tabs can
        // read any tab.
        assertTrue(Host.until(() -> pager.getAdapter() != null && page(results, 5) != null, 10000));
        return results;
    }

    private static SearchView searchView(Activity screen) {
        Toolbar toolbar = screen.findViewById(R.id.toolbar);
        // The toolbar menu may be inflated later, so the search item is polled for up to 5 s.
        assertTrue(Host.until(() -> toolbar.getMenu().findItem(R.id.action_search) != null, 5000));
        return (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
    }

    private static View page(SearchResultsActivity results, int position) {
        ViewPager pager = results.findViewById(R.id.view_pager);
        Fragment fragment = ((ComicFanFragmentPagerAdapter) pager.getAdapter()).getFragments().get(position);
        // A fragment that has not been created yet gives null, which the polling in search waits
        // past.
        return fragment == null ? null : fragment.getView();
    }

    /** Each tab's title with the titles of the results it lists. */
    private static Map<String, List<String>> tabs(SearchResultsActivity results) {
        TabLayout tabLayout = results.findViewById(R.id.tab_layout);
        Map<String, List<String>> tabs = new LinkedHashMap<>();
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            RecyclerView list = page(results, i).findViewById(R.id.list);
            List<String> names = new ArrayList<>();
            // A list with no adapter yields an empty name list. Reading each row needs its view
            // holder, so every row must be laid out.
            for (int j = 0; list.getAdapter() != null && j < list.getAdapter().getItemCount(); j++) {
                names.add(((TextView) list.findViewHolderForAdapterPosition(j).itemView.findViewById(R.id.title)).getText().toString());
            }
            tabs.put(tabLayout.getTabAt(i).getText().toString(), names);
        }
        return tabs;
    }
}
