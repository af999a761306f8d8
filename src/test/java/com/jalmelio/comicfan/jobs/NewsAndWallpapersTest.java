/*
 * Robolectric tests that open the news and wallpaper screens, read their RecyclerView rows through
 * SectionUi helpers, and check row order, item counts, the header image and the Intent each tap
 * starts. A tap on a news row is caught from the application shadow's queue of started activities.
 * A tap on a wallpaper is opened as the next screen with Screens.openNext. One test drops the
 * cached news entry and swaps in SectionUi.EmptyApi to reach the empty-state text. No state is
 * shared between tests, and each one opens its own activity.
 */
package com.jalmelio.comicfan.jobs;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jalmelio.comicfan.GalleryActivity;
import com.jalmelio.comicfan.NewsActivity;
import com.jalmelio.comicfan.R;
import com.jalmelio.comicfan.WallpaperActivity;
import com.jalmelio.comicfan.adapter.WallpaperGridAdapter;
import com.jalmelio.comicfan.cache.GenericCache;
import com.jalmelio.comicfan.factory.JsonFactory;
import com.jalmelio.comicfan.testing.Host;
import com.jalmelio.comicfan.testing.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J16 News and J19 Wallpapers. */
@RunWith(RobolectricTestRunner.class)
public class NewsAndWallpapersTest {

    @Test
    public void newsListsNewestFirstUnderTheNewestImageAndATapOpensTheArticle() {
        Activity news = Screens.open(NewsActivity.class);

        // SectionUi.list gets the RecyclerView inside the news grid view. Each row is then judged
        // by the first string Screens.texts finds in it, which is the headline.
        RecyclerView list = SectionUi.list(news.findViewById(R.id.news_grid));
        String[] newestFirst = {"Captain Comet: First Flight soars at the box office", "Night Warden Chronicles renewed",
                "Comet Corps Tactics gets a release window", "Starlight announces Tales of the Shadow Syndicate"};
        // Positions 0 to 3 are checked in order, so a reordered or missing headline fails at the
        // first index that differs.
        for (int i = 0; i < newestFirst.length; i++) {
            assertEquals(newestFirst[i], Screens.texts(SectionUi.row(list, i)).get(0));
        }
        SimpleDraweeView header = news.findViewById(R.id.background_image);
        // The header's controller string is polled while the screen redraws, for up to 3000 ms,
        // until it names the newest item's image. A timeout returns false and fails the assert.
        assertTrue(SectionUi.drawUntil(news, () -> String.valueOf(header.getController()).contains("news-first-flight"), 3000));

        // Row 1 is the second-newest headline, so its article address is the one expected below.
        SectionUi.row(list, 1).performClick();
        // A one-element array lets the lambda store the Intent it polls for, because a lambda can
        // only capture effectively final locals.
        Intent[] browser = new Intent[1];
        // getNextStartedActivity consumes the queued Intent. Polling for up to 5000 ms covers a
        // tap that is handled asynchronously.
        assertTrue(Host.until(() -> (browser[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 5000));
        assertEquals(Intent.ACTION_VIEW, browser[0].getAction());
        assertEquals("http://comicfandaily.example/news/1002", browser[0].getDataString());
    }

    @Test
    public void anArticleNoAppOpensLeavesTheAppRunning() {
        Activity news = Screens.open(NewsActivity.class);
        // With checkActivities(true), Robolectric throws when no activity resolves a started
        // Intent, just as on a device that has no browser.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        List<Throwable> uncaught = new ArrayList<>();
        // The previous default handler is saved so the finally block can put it back even if the
        // click throws on this thread.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // An exception that escapes any thread is collected instead of ending the run, so the
        // assert below can report it.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
        try {
            SectionUi.row(SectionUi.list(news.findViewById(R.id.news_grid)), 1).performClick();
            Host.settle(1000);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        // Comparing against an empty list makes a failure print every throwable that was caught.
        assertEquals(List.of(), uncaught);
    }

    @Test
    public void noNewsSaysSo() throws Exception {
        // The key is computed before the removal because, as the inline note says, getKey sets the
        // caches up. Only then can the entry be removed so the screen has no cached news.
        String key = JsonFactory.getKey("http://api.backend.example/news.json"); // sets the caches up first
        GenericCache.getInstance().remove(key);
        // try-with-resources closes EmptyApi when the block ends, and later tests see the normal
        // answers again.
        try (SectionUi.EmptyApi api = new SectionUi.EmptyApi()) {
            Activity news = Screens.open(NewsActivity.class);
            assertTrue(SectionUi.shows(news.getWindow().getDecorView(), "No news right now."));
        }
    }

    @Test
    public void wallpapersListFeaturedItemsOfFourTypesAndATapOpensTheGallery() {
        Activity wallpapers = Screens.open(WallpaperActivity.class);

        // The two arrays are parallel: tab i must be titled types[i] and its grid must hold
        // featured[i] items. For example, tab 2 "Movie" must hold 3 items.
        String[] types = {"Character", "Game", "Movie", "TV Show"};
        int[] featured = {3, 2, 3, 2};
        RecyclerView characters = null;
        for (int tab = 0; tab < types.length; tab++) {
            RecyclerView grid = SectionUi.list(SectionUi.page(wallpapers, tab, types[tab]));
            // The tab's type is the assert message, so a failing count names its tab.
            assertEquals(types[tab], featured[tab], grid.getAdapter().getItemCount());
            // Only tab 0 sets the Character grid that is kept for the tap; later tabs leave it as
            // it was.
            characters = tab == 0 ? grid : characters;
        }

        // The test switches back to the Character page so that its grid is the one showing when
        // its row is tapped.
        SectionUi.page(wallpapers, 0, types[0]);
        SectionUi.row(characters, 0).performClick();
        Activity gallery = Screens.openNext();
        assertEquals(GalleryActivity.class, gallery.getClass());
        assertEquals("Character", gallery.getIntent().getStringExtra("type"));
        // The default of 0 makes a missing id extra fail rather than pass.
        assertEquals(401, gallery.getIntent().getLongExtra("id", 0));
    }

    @Test
    public void aWallpaperGridShowsTheItemsThatFollowARemovedOne() {
        Activity wallpapers = Screens.open(WallpaperActivity.class);
        RecyclerView characters = SectionUi.list(SectionUi.page(wallpapers, 0, "Character"));
        ((WallpaperGridAdapter) characters.getAdapter()).remove(0);
        characters.getAdapter().notifyItemRemoved(0);

        SectionUi.row(characters, 0).performClick();
        assertEquals(402, Screens.openNext().getIntent().getLongExtra("id", 0));
    }
}
