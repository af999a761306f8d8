/*
 * Robolectric tests that tap cells in the buy-now grid of a game screen and the watch-online grid
 * of movie and TV-show screens. Each tap is checked for three results: a browser view intent for
 * the cell's URL, a recent activity logged for the signed-in fan, and the newest "detail"
 * analytics event. Each test gets a fresh signed-in user before it runs and is signed out after
 * it, so index 0 of SignedIn.activities() is the activity the tap produced. Private helpers find a
 * cell by a text it shows, wait for and take the started intent, and read the newest detail event.
 */
package com.jalmelio.comicfan.jobs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.View;

import com.jalmelio.comicfan.GameActivity;
import com.jalmelio.comicfan.MovieActivity;
import com.jalmelio.comicfan.R;
import com.jalmelio.comicfan.TvShowActivity;
import com.jalmelio.comicfan.cache.GameCache;
import com.jalmelio.comicfan.model.RecentActivity;
import com.jalmelio.comicfan.testing.Host;
import com.jalmelio.comicfan.testing.Screens;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import static com.jalmelio.comicfan.jobs.Views.detail;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J35 buy from a retailer (a buy-now grid cell) and J36 watch online (a provider cell). */
@RunWith(RobolectricTestRunner.class)
public class ExternalCommerceJobTest {

    /**
     * A new user for every test keeps activities from earlier tests out of the list the assertions
     * read at index 0.
     */
    @Before
    public void signIn() {
        SignedIn.freshUser();
    }

    /**
     * Signing out after each test stops the next test's fresh user from running inside this
     * session.
     */
    @After
    public void signOut() {
        SignedIn.signOut();
    }

    @Test
    public void retailerCellRecordsThePurchaseAndOpensItsUrlInTheBrowser() {
        Activity game = Screens.open(detail(GameActivity.class, 901, "game"));
        RecyclerView grid = game.findViewById(R.id.buy_now_grid);
        // The first cell shows price, condition and platform in that order; checking it before the
        // click ties the expected URL ending in 901-switchback to this cell.
        assertEquals(Arrays.asList("$39.99", "New", "Switchback Console"), Screens.texts(grid.getChildAt(0)));
        grid.getChildAt(0).performClick();

        assertBrowserOpened("http://pixelgames.example/buy/901-switchback");
        RecentActivity bought = SignedIn.activities().get(0);
        assertEquals("15 Purchased Captain Comet: Star Runner from Pixel Games Market",
                bought.getPoints() + " " + bought.getActivityDescription());
        assertEquals(901, bought.getGame().getRootId());
        // The shown text "$39.99" reaches analytics as the number 39.99; the 0.001 delta absorbs
        // floating-point error.
        assertEquals(39.99, lastDetailEvent().getDouble("price"), 0.001);
    }

    @Test
    public void aPriceThatIsNotANumberStillOpensTheRetailerAndRecordsThePurchase() {
        Activity game = Screens.open(detail(GameActivity.class, 901, "game"));
        // The cached inventory item behind the second cell is given a price with no number before
        // that cell is clicked, and the test expects the click to log that price as 0.
        GameCache.getInstance().get(901L).getInventoryItems().get(1).setPrice("Rental");
        ((RecyclerView) game.findViewById(R.id.buy_now_grid)).getChildAt(1).performClick();

        assertBrowserOpened("http://pixelgames.example/buy/901-pc");
        // Exactly one matching activity must exist, so an unparsable price neither blocks nor
        // doubles the purchase record.
        assertEquals(1, Views.activities("15 Purchased Captain Comet: Star Runner from Pixel Games Market"));
        // The unparsable "Rental" price is logged as 0 rather than making the click fail.
        assertEquals(0, lastDetailEvent().getDouble("price"), 0.001);
    }

    @Test
    public void providerCellPicksTheBestOptionRecordsTheWatchAndOpensTheVideo() {
        Activity movie = Screens.open(detail(MovieActivity.class, 602, "movie"));
        RecyclerView grid = movie.findViewById(R.id.watch_online_grid);
        // Cells are looked up by a text they show, so the test does not rely on the grid's order.
        View vault = cellShowing(grid, "$14.99");
        // FlickVault sells (HD+, $14.99) and rents (HD, $3.99): a purchase ranks before a rental.
        assertEquals(Arrays.asList("$14.99", "HD+"), Screens.texts(vault));
        // A subscription offer shows "Subscription" where a price would be, followed by its
        // quality.
        assertEquals(Arrays.asList("Subscription", "HD"), Screens.texts(cellShowing(grid, "Subscription")));
        vault.performClick();

        assertBrowserOpened("http://assets.service.example/videos/warden-rises-vault.mp4");
        RecentActivity watched = SignedIn.activities().get(0);
        assertEquals("15 Watched Night Warden Rises online with FlickVault",
                watched.getPoints() + " " + watched.getActivityDescription());
        assertEquals(602, watched.getMovie().getRootId());
        Bundle detail = lastDetailEvent();
        // Variant and price are those of the purchase option (HD+, 14.99), not of the rental (HD,
        // 3.99), so the option ranked first is the one sent to analytics.
        assertEquals("HD+", detail.getString(FirebaseAnalytics.Param.ITEM_VARIANT));
        assertEquals(14.99, detail.getDouble(FirebaseAnalytics.Param.PRICE), 0.001);
    }

    @Test
    public void aTvShowsProviderCellRecordsTheShow() {
        Activity show = Screens.open(detail(TvShowActivity.class, 701, "tvshow"));
        ((RecyclerView) show.findViewById(R.id.watch_online_grid)).getChildAt(0).performClick();

        assertBrowserOpened("http://assets.service.example/videos/comet-corps-animated.mp4");
        RecentActivity watched = SignedIn.activities().get(0);
        assertEquals("15 Watched Comet Corps: Animated online with StreamBox",
                watched.getPoints() + " " + watched.getActivityDescription());
        // For a TV show the activity is linked through getTvshow rather than getMovie.
        assertEquals(701, watched.getTvshow().getRootId());
        // The category is the plural "tvshows", although the detail route opened above uses
        // "tvshow".
        assertEquals("tvshows", lastDetailEvent().getString(FirebaseAnalytics.Param.ITEM_CATEGORY));
    }

    /**
     * Returns the first child whose texts include the string; getChildCount only counts views
     * currently attached to the RecyclerView, so cells outside the laid-out area are not searched.
     */
    private static View cellShowing(RecyclerView grid, String text) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (Screens.texts(grid.getChildAt(i)).contains(text)) {
                return grid.getChildAt(i);
            }
        }
        // Throwing here turns a missing cell into a plain test failure instead of a null view used
        // later.
        throw new AssertionError("no cell shows " + text);
    }

    private static void assertBrowserOpened(String url) {
        // The browser start may not be queued right after the click, so Host.until polls until an
        // activity start is waiting or the 5000 limit passes; peek leaves the intent in the queue
        // for the next line.
        assertTrue(Host.until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 5000));
        // getNextStartedActivity removes the intent from the queue, so a later check only sees
        // newer starts.
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(url, view.getDataString());
    }

    private static Bundle lastDetailEvent() {
        List<Pair<String, Bundle>> events = FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication()).getLoggedEvents();
        // Scans from the end so the newest "detail" event wins when the screen logged several.
        for (int i = events.size() - 1; i >= 0; i--) {
            if (events.get(i).first.equals("detail")) {
                return events.get(i).second;
            }
        }
        throw new AssertionError("no detail event");
    }
}
