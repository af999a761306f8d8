/*
 * Checks the Buy Now and Watch Now screens. Most tests open a screen with Screens.open, take one
 * tab's list through SectionUi.page and SectionUi.list, compare its row texts or item count, and
 * tap a row. opensScrolledTo then checks that the tap started the expected detail screen with the
 * right "id" extra, and that the screen scrolled down to its buy or watch part. The other two
 * tests check that each pager adapter's switchFragment shows a new fragment on tab 1, and that the
 * episodes adapter lists nothing after being given null data.
 */
package com.jalmelio.comicfan.jobs;

import android.app.Activity;
import android.support.v4.util.LongSparseArray;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalmelio.comicfan.BuyNowActivity;
import com.jalmelio.comicfan.ComicfanApplication;
import com.jalmelio.comicfan.ComicActivity;
import com.jalmelio.comicfan.EpisodeActivity;
import com.jalmelio.comicfan.GameActivity;
import com.jalmelio.comicfan.MovieActivity;
import com.jalmelio.comicfan.R;
import com.jalmelio.comicfan.WatchNowActivity;
import com.jalmelio.comicfan.adapter.BuyNowTabsPagerAdapter;
import com.jalmelio.comicfan.adapter.WatchNowEpisodesAdapter;
import com.jalmelio.comicfan.adapter.WatchNowTabsPagerAdapter;
import com.jalmelio.comicfan.fragment.BuyNowFragment;
import com.jalmelio.comicfan.fragment.WatchNowFragment;
import com.jalmelio.comicfan.testing.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J17 Buy Now and J18 Watch Now: what can be bought or watched, and a tap to the item's buy or watch part. */
@RunWith(RobolectricTestRunner.class)
public class StoresTest {

    @Test
    public void buyNowGroupsComicsByCoverDayWithRetailersAndListsGamesInStock() {
        Activity buy = Screens.open(BuyNowActivity.class);

        // issues on sale: 1500, 5, 3 and 2 days old, one out in 4 days
        RecyclerView comics = SectionUi.list(SectionUi.page(buy, 0, "Comic Issue"));
        assertEquals(SectionUi.days(-1500, -5, -3, -2, 4), Screens.texts(comics));
        // Row 1 is read only after row 0 is tapped, and it is expected to show an issue's title
        // and number, so this tap must bring the first day's issues into the list.
        SectionUi.row(comics, 0).performClick();
        View firstWatch = SectionUi.row(comics, 1);
        assertEquals(Arrays.asList("Night Warden", "Issue #1"), Screens.texts(firstWatch));
        // Exactly one retailer is expected in that issue's provider strip.
        assertEquals(1, ((RecyclerView) firstWatch.findViewById(R.id.provider_scroll)).getAdapter().getItemCount());
        firstWatch.performClick();
        // The issue's screen must open for item 305, scrolled to its buy_now part.
        opensScrolledTo(ComicActivity.class, 305, R.id.buy_now);

        RecyclerView games = SectionUi.list(SectionUi.page(buy, 1, "Game"));
        // Four games in stock are expected on tab 1.
        assertEquals(4, games.getAdapter().getItemCount());
        SectionUi.row(games, 0).performClick();
        opensScrolledTo(GameActivity.class, 903, R.id.buy_now);
    }

    @Test
    public void watchNowListsMoviesNewestFirstAndEpisodesByAirDay() {
        Activity watch = Screens.open(WatchNowActivity.class);

        RecyclerView movies = SectionUi.list(SectionUi.page(watch, 0, "Movie"));
        assertEquals("Captain Comet: First Flight", Screens.texts(SectionUi.row(movies, 0)).get(0));
        assertEquals("Night Warden Rises", Screens.texts(SectionUi.row(movies, 1)).get(0));
        SectionUi.row(movies, 0).performClick();
        opensScrolledTo(MovieActivity.class, 601, R.id.watch_online);

        // episodes with videos aired 30, 3, 2 and 1 days ago
        RecyclerView episodes = SectionUi.list(SectionUi.page(watch, 1, "TV Show"));
        // The tracker's sent hits are read only after the TV Show page has been selected, so the
        // last hit's "&cd" value should name that tab.
        List<Map<String, String>> hits = ((ComicfanApplication) watch.getApplication()).getTracker(0).getSentHits();
        assertEquals("watch_now_tvshows", hits.get(hits.size() - 1).get("&cd"));
        assertEquals(SectionUi.days(-30, -3, -2, -1), Screens.texts(episodes));
        // Same pattern as the comics list: the first day's row is tapped, and then row 1 is tapped
        // as that day's first episode.
        SectionUi.row(episodes, 0).performClick();
        SectionUi.row(episodes, 1).performClick();
        opensScrolledTo(EpisodeActivity.class, 805, R.id.watch_online);
    }

    @Test
    public void aSwitchedTabShowsItsNewFragment() {
        Activity buy = Screens.open(BuyNowActivity.class);
        // The page-1 fragment is replaced through the adapter's own switchFragment, passed as a
        // method reference.
        assertTrue(SectionUi.switchShows(buy, 1, BuyNowFragment.newInstance("Game"), SectionUi.adapter(buy, BuyNowTabsPagerAdapter.class)::switchFragment));
        Activity watch = Screens.open(WatchNowActivity.class);
        assertTrue(SectionUi.switchShows(watch, 1, WatchNowFragment.newInstance("TV Show"), SectionUi.adapter(watch, WatchNowTabsPagerAdapter.class)::switchFragment));
    }

    @Test
    public void watchNowEpisodesAdapterGivenNoEpisodesBeforeAnyListsNone() {
        // The adapter starts from an empty LongSparseArray, and setData(null) must still leave it
        // with zero items.
        WatchNowEpisodesAdapter episodes = new WatchNowEpisodesAdapter(new LongSparseArray<>(),
                (WatchNowActivity) Screens.open(WatchNowActivity.class));
        episodes.setData(null);

        assertEquals(0, episodes.getItemCount());
    }

    /** The tapped item opens, and its screen scrolls down to the part named. */
    private static void opensScrolledTo(Class<? extends Activity> detail, long id, int part) {
        Activity opened = Screens.openNext();
        assertEquals(detail, opened.getClass());
        assertEquals(id, opened.getIntent().getLongExtra("id", 0));
        // The cast assumes the NestedScrollView is the part's grandparent in the detail layout.
        NestedScrollView scroll = (NestedScrollView) opened.findViewById(part).getParent().getParent();
        // Worked case: with the part's top at 1200, content 2000 tall and the scroll view 1000
        // tall, the furthest possible scroll is 1000, so the check expects scrollY to equal 1000.
        // The scrollY > 0 clause requires that the screen has actually moved.
        View target = opened.findViewById(part);
        SectionUi.list(target); // the part's grid has come in with the item
        // as far down as the part's top, or the end of the screen's content when that comes first
        assertTrue(SectionUi.drawUntil(opened, () -> scroll.getScrollY() > 0
                && scroll.getScrollY() == Math.min(target.getTop(), scroll.getChildAt(0).getHeight() - scroll.getHeight()), 5000));
    }
}
