/*
 * Robolectric tests of the heart button on detail screens. The first signs up an account through
 * the create-account form, opens a character, and taps the heart twice, checking after each tap
 * the local favorites, the server's user record, the heart's tint and the fan's recent activity
 * with its points. The second repeats the tap pair on six other detail screens and checks only the
 * tint. Sign-out runs before and after every test so no session crosses tests.
 */
package com.jalmelio.comicfan.jobs;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.jalmelio.comicfan.CharacterActivity;
import com.jalmelio.comicfan.GameActivity;
import com.jalmelio.comicfan.MovieActivity;
import com.jalmelio.comicfan.PublisherActivity;
import com.jalmelio.comicfan.R;
import com.jalmelio.comicfan.SeriesActivity;
import com.jalmelio.comicfan.TeamActivity;
import com.jalmelio.comicfan.TvShowActivity;
import com.jalmelio.comicfan.testing.Host;
import com.jalmelio.comicfan.testing.Screens;
import com.jalmelio.comicfan.util.UserUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** J37: the heart on a detail screen adds the item to the fan's favorites and takes it out again. */
@RunWith(RobolectricTestRunner.class)
public class FavoriteTest {

    @Before
    @After
    public void signOut() {
        FirebaseAuth.getInstance().signOut();
    }

    @Test
    public void heartAddsThenRemovesAFavorite() throws Exception {
        String uid = Fans.signUp();
        // CharacterActivity reads the item id from a long "id" extra.
        Activity screen = Screens.open(new Intent(RuntimeEnvironment.getApplication(), CharacterActivity.class)
                .putExtra("id", 402L));
        TextView name = screen.findViewById(R.id.alterego);
        // The alter-ego text filling in within the 10000 limit shows the character has loaded
        // before the heart is used.
        assertTrue(Host.until(() -> name.length() > 0, 10000));
        ImageView heart = screen.findViewById(R.id.favorite);
        // No color filter on the heart means not a favorite; a filter means favorite.
        assertNull(heart.getDrawable().getColorFilter());

        heart.performClick();
        // Settling lets the favorite request and the UI update finish before the checks.
        Host.settle(1000);
        assertTrue(UserUtil.getInstance().isFavorite("character", 402));
        // The server record holds favorites.characters, whose first entry's rootId must be 402.
        assertEquals(402, Fans.onServer(uid).getJSONObject("favorites").getJSONArray("characters")
                .getJSONObject(0).getLong("rootId"));
        assertNotNull(heart.getDrawable().getColorFilter());
        // Adding a favorite earns 10 points under an "Added ... to favorites" description.
        assertEquals(Integer.valueOf(10), Fans.pointsOf("Added Night Warden to favorites"));

        heart.performClick();
        Host.settle(1000);
        assertFalse(UserUtil.getInstance().isFavorite("character", 402));
        JSONObject favorites = Fans.onServer(uid).optJSONObject("favorites");
        // Either no favorites object or an empty characters array counts as removed.
        assertTrue(favorites == null || favorites.getJSONArray("characters").length() == 0);
        assertNull(heart.getDrawable().getColorFilter());
        // Removing is a separate activity, also worth 10, with its own description.
        assertEquals(Integer.valueOf(10), Fans.pointsOf("Removed Night Warden from favorites"));
    }

    @Test
    public void theHeartOfEachOtherDetailScreenLosesItsTintWhenTheFavoriteIsRemoved() {
        Fans.signUp();
        // Each row is a screen class, an item id as a Long, and the view id Ui.loaded waits on
        // before the heart is tapped; the casts in the loop depend on this order and these types.
        Object[][] screens = {{GameActivity.class, 901L, R.id.name}, {MovieActivity.class, 601L, R.id.title},
                {PublisherActivity.class, 101L, R.id.name}, {SeriesActivity.class, 201L, R.id.name},
                {TeamActivity.class, 501L, R.id.title}, {TvShowActivity.class, 701L, R.id.title}};
        for (Object[] kind : screens) {
            Activity screen = Ui.loaded(Screens.open(new Intent(RuntimeEnvironment.getApplication(), (Class<?>) kind[0])
                    .putExtra("id", (Long) kind[1])), (Integer) kind[2]);
            ImageView heart = screen.findViewById(R.id.favorite);
            heart.performClick();
            Host.settle(1000);
            // The class name as the assertion message shows which screen failed.
            assertNotNull(kind[0].toString(), heart.getDrawable().getColorFilter());
            heart.performClick();
            Host.settle(1000);
            assertNull(kind[0].toString(), heart.getDrawable().getColorFilter());
        }
    }
}
