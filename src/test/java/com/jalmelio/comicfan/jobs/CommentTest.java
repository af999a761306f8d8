/*
 * Calls Fans.signUp, opens the team with id 503, waits for its title and taps the comment icon. It
 * then checks the FacebookCommentsActivity that opens: its post URL and post id extras, a title
 * taken from the item's name, and a web view whose loaded URL has the URL-encoded post URL as
 * href.
 */
package com.jalmelio.comicfan.jobs;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.jalmelio.comicfan.FacebookCommentsActivity;
import com.jalmelio.comicfan.R;
import com.jalmelio.comicfan.TeamActivity;
import com.jalmelio.comicfan.testing.Host;
import com.jalmelio.comicfan.testing.Screens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J39: the comment icon of a detail screen opens the item's comment thread. */
@RunWith(RobolectricTestRunner.class)
public class CommentTest {

    /**
     * Runs before and after each test, so the shared FirebaseAuth state never carries over from
     * one test to the next.
     */
    @Before
    @After
    public void signOut() {
        FirebaseAuth.getInstance().signOut();
    }

    @Test
    public void commentIconOpensTheThreadOfTheItem() {
        Fans.signUp();
        Activity team = Screens.open(new Intent(RuntimeEnvironment.getApplication(), TeamActivity.class)
                .putExtra("id", 503L));
        TextView name = team.findViewById(R.id.title);
        // Waits up to 10 s for the team's name to load; the comments screen takes its title,
        // "Warden Watch", from that name.
        assertTrue(Host.until(() -> name.length() > 0, 10000));

        team.findViewById(R.id.comment).performClick();
        Activity comments = Screens.openNext();

        assertEquals(FacebookCommentsActivity.class, comments.getClass());
        String postUrl = "http://api.sample-studio.example/comicfan/team/503.json";
        assertEquals(postUrl, comments.getIntent().getStringExtra("postUrl"));
        // The post id joins the item type and the id with an underscore: "Team" and 503.
        assertEquals("Team_503", comments.getIntent().getStringExtra("postId"));
        assertEquals("Warden Watch", comments.getTitle().toString());
        WebView thread = comments.findViewById(R.id.facebook_comments);
        assertTrue(shadowOf(thread).getLastLoadedUrl().contains("href=" + Uri.encode(postUrl)));
    }
}
