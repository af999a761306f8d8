/*
 * Checks the Browse A-Z screen: each of the six tabs, picked with SectionUi.page, must list its
 * titles in order, with an ad row closing the page, and a tap must open the detail. A second test
 * serves 160 generated characters through a SectionUi.Api. It pages through them by scrolling,
 * counts the requests and drags the fast scroller to read its letter bubble. The cached character
 * pages are removed before and after, so the served list is the one shown and later tests do not
 * see it.
 */
package com.jalmelio.comicfan.jobs;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.jalmelio.comicfan.BrowseActivity;
import com.jalmelio.comicfan.CharacterActivity;
import com.jalmelio.comicfan.R;
import com.jalmelio.comicfan.cache.GenericCache;
import com.jalmelio.comicfan.factory.JsonFactory;
import com.jalmelio.comicfan.testing.Host;
import com.jalmelio.comicfan.testing.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J15 Browse A-Z: six alphabetical tabs with an ad row a page, paging while scrolling, the letter bubble, a tap to the detail. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {
    /**
     * The tab names in tab order; TABS holds the expected row titles of each tab at the same
     * index.
     */
    private static final String[] TYPES = {"Character", "Comic Series", "Game", "Movie", "Team", "TV Show"};
    private static final List<List<String>> TABS = Arrays.asList(
            Arrays.asList("Captain Comet", "Doctor Dusk", "Ember Fox", "Night Warden", "Quantum Quill"),
            Arrays.asList("Captain Comet", "Night Warden", "Tales of the Shadow Syndicate", "The Comet Corps"),
            Arrays.asList("Captain Comet: Star Runner", "Comet Corps Tactics", "Doctor Dusk's Gambit", "Night Warden: Rooftops"),
            Arrays.asList("Captain Comet: First Flight", "Doctor Dusk Returns", "Ember Fox", "Night Warden Rises", "The Comet Corps"),
            Arrays.asList("Shadow Syndicate", "The Comet Corps", "Warden Watch"),
            Arrays.asList("Comet Corps: Animated", "Night Warden Chronicles", "Quantum Quill", "Quasar Kids"));

    @Test
    public void sixTabsListTheirItemsAlphabeticallyAndATapOpensTheItem() {
        Activity browse = Screens.open(BrowseActivity.class);

        RecyclerView characters = null;
        for (int tab = 0; tab < TABS.size(); tab++) {
            RecyclerView list = SectionUi.list(SectionUi.page(browse, tab, TYPES[tab]));
            assertEquals(TABS.get(tab), titles(list));
            // View type 1 at the last adapter position marks the ad row that ends each page.
            assertEquals("an ad row after the page", 1, list.getAdapter().getItemViewType(list.getAdapter().getItemCount() - 1));
            if (tab == 0) {
                characters = list;
            }
        }

        // The loop left the last tab selected, so the first tab is selected again before its saved
        // list is tapped.
        SectionUi.page(browse, 0, TYPES[0]);
        // Row 1 is "Doctor Dusk"; the CharacterActivity it opens must carry 404 in its "id" extra.
        SectionUi.row(characters, 1).performClick();
        Host.settle(2000);
        Activity opened = Screens.openNext();
        assertEquals(CharacterActivity.class, opened.getClass());
        assertEquals(404, opened.getIntent().getLongExtra("id", 0));
    }

    @Test
    public void scrollingLoadsPagesUntilTheTotalAndTheBubbleShowsTheLetter() throws Exception {
        // 160 heroes, A to Z, in pages of the size the app asks for
        forgetCharacterPages();
        Pattern page = Pattern.compile(".*offset=(\\d+)&max=(\\d+)");
        try (SectionUi.Api api = new SectionUi.Api(uri -> {
            Matcher m = page.matcher(uri.toString());
            // Offset and max come from the request's query string; a URI without them gets offset
            // 0 and max 75.
            int offset = m.matches() ? Integer.parseInt(m.group(1)) : 0;
            int max = m.matches() ? Integer.parseInt(m.group(2)) : 75;
            StringBuilder body = new StringBuilder("{\"totalResults\":160,\"characters\":[");
            // Writes the rows from offset up to offset+max-1, capped at 159: the page at offset
            // 150 with max 75 holds only ten rows, 150 to 159.
            for (int i = offset; i < Math.min(160, offset + max); i++) {
                body.append(i > offset ? "," : "").append("{\"rootId\":").append(90000 + i)
                        .append(",\"name\":\"Person ").append(i).append("\",\"alterEgo\":\"").append(hero(i)).append("\"}");
            }
            return body.append("]}").toString();
        })) {
            Activity browse = Screens.open(BrowseActivity.class);
            RecyclerView list = SectionUi.list(SectionUi.page(browse, 0, TYPES[0]));
            // The first page holds 75 heroes plus one ad row.
            assertEquals(75 + 1, list.getAdapter().getItemCount());

            // Each round asks for the last row and waits up to 3 s for the list to grow; once all
            // 160 are loaded the wait times out, and the extra rounds show that no further page is
            // requested.
            for (int pages = 0; pages < 4; pages++) {
                int before = list.getAdapter().getItemCount();
                SectionUi.row(list, before - 1);
                Host.until(() -> list.getAdapter().getItemCount() > before, 3000);
            }
            List<String> heroes = new ArrayList<>();
            for (int i = 0; i < 160; i++) {
                heroes.add(hero(i));
            }
            assertEquals(heroes, titles(list));
            // Three character requests, for offsets 0, 75 and 150, cover all 160 heroes.
            assertEquals(3, api.requests.stream().filter(r -> r.contains("/comicfan/characters.json")).count());

            View scroller = SectionUi.page(browse, 0, TYPES[0]).findViewById(R.id.fast_scroller);
            View handle = scroller.findViewById(R.id.fast_scroller_handle);
            TextView bubble = scroller.findViewById(R.id.fast_scroller_bubble);
            float x = handle.getX() + 1;
            scroller.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x, handle.getY() + 1));
            // Dragging the handle to half the scroller's height shows the bubble, which must hold
            // the first letter of the top visible row once the list is laid out.
            scroller.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, x, scroller.getHeight() / 2f));
            assertEquals(View.VISIBLE, bubble.getVisibility());
            SectionUi.layout(list);
            TextView top = SectionUi.row(list, ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition()).findViewById(R.id.title);
            assertEquals(top.getText().subSequence(0, 1), bubble.getText().toString());
            scroller.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, x, scroller.getHeight() / 2f));
            // Lifting the finger hides the bubble as INVISIBLE, not GONE.
            assertEquals(View.INVISIBLE, bubble.getVisibility());
        } finally {
            forgetCharacterPages();
        }
    }

    /** Drops the cached character pages, so that the list comes from the API at hand. */
    private static void forgetCharacterPages() {
        // Offsets 0, 75 and 150 are the three pages of 75 rows that the scroll test requests.
        for (int offset : new int[]{0, 75, 150}) {
            String key = JsonFactory.getKey("http://api.vendor.example/comicfan/characters.json?offset=" + offset + "&max=75");
            GenericCache.getInstance().remove(key);
        }
    }

    private static String hero(int i) {
        // The letter rises with i in 26 steps over 160 ids, and the number is zero-padded, so the
        // names sort in id order: i = 7 gives 7*26/160 = 1 and "Bhero 007", while i = 159 gives 25
        // and "Zhero 159".
        return (char) ('A' + i * 26 / 160) + "hero " + String.format("%03d", i);
    }

    private static MotionEvent touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both the current uptime, and the meta state is 0.
        return MotionEvent.obtain(now, now, action, x, y, 0);
    }

    /** The titles of the list's item rows, in order; ad rows have none. */
    private static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Rows without a title view, such as ad rows, are skipped.
            TextView title = SectionUi.row(list, i).findViewById(R.id.title);
            if (title != null) {
                titles.add(title.getText().toString());
            }
        }
        return titles;
    }
}
