/*
 * Robolectric tests that open a character's detail screen from the Characters section and check
 * what is recorded as recent activity on the user's stored record and in UserUtil's points.
 * openFirstCharacter drives that navigation and uses firstFilledList to find a loaded grid inside
 * the pager. signOut runs before and after each test. Only the first test signs a new fan up, with
 * Fans.signUp, before navigating.
 */
package com.jalmelio.comicfan.jobs;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.jalmelio.comicfan.CharacterActivity;
import com.jalmelio.comicfan.CharactersSectionActivity;
import com.jalmelio.comicfan.R;
import com.jalmelio.comicfan.testing.Host;
import com.jalmelio.comicfan.testing.Screens;
import com.jalmelio.comicfan.util.UserUtil;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** J40: what a fan does is recorded as recent activity on the API stand-in, and its points add up. */
@RunWith(RobolectricTestRunner.class)
public class RecentActivityTest {

    /**
     * Runs around every test so each one starts and ends with no Firebase session.
     */
    @Before
    @After
    public void signOut() {
        FirebaseAuth.getInstance().signOut();
    }

    @Test
    public void viewingAndFavoritingArePostedAndAddUp() throws Exception {
        String uid = Fans.signUp();
        Activity detail = openFirstCharacter();
        detail.findViewById(R.id.favorite).performClick();
        // The 1000 ms settle gives the favorite time to be posted before the record is read.
        Host.settle(1000);

        JSONArray posted = Fans.onServer(uid).getJSONArray("recentActivityList");
        // The map collapses a repeated description, but the sum counts every entry. A duplicated
        // post therefore still fails, as a sum above 11.
        Map<String, Integer> points = new HashMap<>();
        int sum = 0;
        for (int i = 0; i < posted.length(); i++) {
            points.put(posted.getJSONObject(i).getString("activityDescription"), posted.getJSONObject(i).getInt("points"));
            sum += posted.getJSONObject(i).getInt("points");
        }
        assertEquals(Map.of("Viewed Captain Comet", 1, "Added Captain Comet to favorites", 10), points);
        // Viewing is worth 1 point and favoriting 10, so the total is 11 both in the saved list
        // and in UserUtil.
        assertEquals(11, sum);
        assertEquals(11, UserUtil.getInstance().getPoints());
    }

    @Test
    public void nothingIsRecordedWithoutASignedInFan() {
        Activity detail = openFirstCharacter();

        // With no signed-in fan, the favorite button is hidden, no activity list exists and the
        // points stay at 0.
        assertEquals(View.GONE, detail.findViewById(R.id.favorite).getVisibility());
        assertNull(UserUtil.getInstance().getRecentActivity());
        assertEquals(0, UserUtil.getInstance().getPoints());
    }

    /** Opens the Characters section and taps the first character of its featured grid. */
    private static Activity openFirstCharacter() {
        Activity section = Screens.open(CharactersSectionActivity.class);
        // Polls for up to 10 s until some page has a bound first row, then searches again to get
        // that grid.
        assertTrue(Host.until(() -> firstFilledList(section.findViewById(R.id.view_pager)) != null, 10000));
        RecyclerView grid = firstFilledList(section.findViewById(R.id.view_pager));
        // firstFilledList only returns a grid whose position 0 has a view holder, so this lookup
        // is not null.
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        Host.settle(1000);
        Activity detail = Screens.openNext();
        assertEquals(CharacterActivity.class, detail.getClass());
        TextView name = detail.findViewById(R.id.alterego);
        // A non-empty alter-ego field shows that the detail screen has loaded its character.
        assertTrue(Host.until(() -> name.length() > 0, 10000));
        return detail;
    }

    /**
     * Depth-first search through children in index order. It returns the first RecyclerView that
     * has an adapter, at least one item and a view holder at position 0, or null when there is
     * none. A page that has not been bound yet is skipped.
     */
    private static RecyclerView firstFilledList(View view) {
        if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() != null
                && ((RecyclerView) view).getAdapter().getItemCount() > 0
                && ((RecyclerView) view).findViewHolderForAdapterPosition(0) != null) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = firstFilledList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
