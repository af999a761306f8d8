/*
 * Drives the app's start flow under Robolectric. A click on the splash screen's explore button
 * must open MainActivity with every home tile visible. The drawer's characters entry must open
 * CharactersSectionActivity, whose tab lists fill with items. Screens.openNext picks up the
 * activity that the previous action started, and the Host waits let queued work run before the
 * checks.
 */
package com.jalmelio.comicfan;

import android.app.Activity;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.jalmelio.comicfan.testing.Host;
import com.jalmelio.comicfan.testing.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    /**
     * Eleven ids, one for each home tile that the first test expects to be VISIBLE.
     */
    private static final int[] TILES = {R.id.buy_now, R.id.watch_now, R.id.wallpaper, R.id.browse, R.id.news,
            R.id.characters, R.id.comics, R.id.games, R.id.movies, R.id.teams, R.id.tvshows};

    @Test
    public void exploreOpensTheHomeGridWithItsElevenTiles() {
        Activity splash = Screens.open(SplashScreenActivity.class);
        splash.findViewById(R.id.explore).performClick();
        Activity home = Screens.openNext();

        assertEquals(MainActivity.class, home.getClass());
        for (int tile : TILES) {
            assertEquals(View.VISIBLE, home.findViewById(tile).getVisibility());
        }
    }

    @Test
    public void drawerOpensASectionWithItsTabsFilledFromTheApi() {
        Activity home = Screens.open(MainActivity.class);
        NavigationView drawer = home.findViewById(R.id.nav_view);
        // Runs the menu item's action as a tap in the drawer would, with no flags.
        drawer.getMenu().performIdentifierAction(R.id.menu_characters, 0);
        Host.settle(1000);
        Activity section = Screens.openNext();

        assertEquals(CharactersSectionActivity.class, section.getClass());
        // Polls until at least one list in the window holds items, giving up after the 10000
        // passed to Host.until.
        assertTrue(Host.until(() -> filledLists(section.getWindow().getDecorView()) > 0, 10000));
    }

    /**
     * Walks the whole view tree depth first and counts each RecyclerView whose adapter is set and
     * has at least one item. A RecyclerView is also a ViewGroup, so lists nested in its rows count
     * too, and an empty or adapterless list adds 0.
     */
    static int filledLists(View view) {
        int filled = view instanceof RecyclerView && ((RecyclerView) view).getAdapter() != null
                && ((RecyclerView) view).getAdapter().getItemCount() > 0 ? 1 : 0;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                filled += filledLists(((ViewGroup) view).getChildAt(i));
            }
        }
        return filled;
    }
}
