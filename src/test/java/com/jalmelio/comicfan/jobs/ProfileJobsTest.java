/*
 * Robolectric tests of the profile screen, its favorites and recent-activity lists, and its
 * editor. Each test starts from a fresh e-mail account signed in through FirebaseAuth, with a
 * matching user record stored through UserSteps. signedInFan builds that state and must run before
 * openProfile, which reaches the profile through the home screen's menu. tap and tapItem then
 * follow the screen or Intent each view starts. The email and account fields hold the current
 * test's user for the later checks, and signedOut runs around every test so no session carries
 * over.
 */
package com.jalmelio.comicfan.jobs;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jalmelio.comicfan.CharacterActivity;
import com.jalmelio.comicfan.ComicActivity;
import com.jalmelio.comicfan.EpisodeActivity;
import com.jalmelio.comicfan.GameActivity;
import com.jalmelio.comicfan.MainActivity;
import com.jalmelio.comicfan.MovieActivity;
import com.jalmelio.comicfan.ProfileActivity;
import com.jalmelio.comicfan.ProfileEditActivity;
import com.jalmelio.comicfan.ProfileFavoritesActivity;
import com.jalmelio.comicfan.ProfileRecentActivity;
import com.jalmelio.comicfan.PublisherActivity;
import com.jalmelio.comicfan.R;
import com.jalmelio.comicfan.SeriesActivity;
import com.jalmelio.comicfan.TeamActivity;
import com.jalmelio.comicfan.TvShowActivity;
import com.jalmelio.comicfan.testing.Host;
import com.jalmelio.comicfan.testing.Screens;
import com.jalmelio.comicfan.util.UserUtil;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserProfileChangeRequest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static com.jalmelio.comicfan.jobs.UserSteps.dialogTexts;
import static com.jalmelio.comicfan.jobs.UserSteps.freshEmail;
import static com.jalmelio.comicfan.jobs.UserSteps.hostRequest;
import static com.jalmelio.comicfan.jobs.UserSteps.record;
import static com.jalmelio.comicfan.jobs.UserSteps.texts;
import static com.jalmelio.comicfan.jobs.UserSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J41-J44: the profile, its favorites rows, its recent activity list and the profile editor. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {
    /**
     * The address of the account signedInFan created in this test; the screens and the saved
     * record are checked against it.
     */
    private String email;
    /**
     * The Firebase user from signedInFan. Its uid is the key record() uses to read the saved user
     * back.
     */
    private FirebaseUser account;

    /**
     * Runs both before and after every test, so each test starts and ends signed out whatever the
     * previous one left behind.
     */
    @Before
    @After
    public void signedOut() {
        FirebaseAuth.getInstance().signOut();
    }

    /** A signed-in e-mail user whose record at the API stand-in holds the given fields, cached by UserUtil. */
    private void signedInFan(JSONObject fields) throws Exception {
        // A new address on each call keeps this account from clashing with earlier tests or with
        // the "taken" address made in the last test.
        email = freshEmail();
        account = UserSteps.emailAccount(email, "secret-p", "Pat Pages");
        // The caller's JSONObject is extended in place with the uid, provider, name and address,
        // so the stored record matches the account just created.
        UserSteps.storeRecord(fields.put("firebaseUid", account.getUid()).put("provider", "password")
                .put("displayName", "Pat Pages").put("email", email));
        // Signs in with the same password the account was created with.
        FirebaseAuth.getInstance().signInWithEmailAndPassword(email, "secret-p");
        // This comes after the Firebase sign-in, so the user that UserUtil caches is the account
        // that was just created.
        UserUtil.getInstance().signIn();
    }

    /**
     * Builds one recent-activity entry worth 1 point. kind names the field that holds the item id,
     * for example "movie" with 602. _ageHours is the entry's age, and the order test relies on it.
     */
    private static JSONObject activity(String description, String kind, long id, int ageHours) throws Exception {
        return new JSONObject().put("activityDescription", description).put("points", 1).put(kind, id)
                .put("_ageHours", ageHours);
    }

    /** Home, then Profile from the menu. */
    private static Activity openProfile() {
        Activity home = Screens.open(MainActivity.class);
        UserSteps.menu(home).performIdentifierAction(R.id.action_profile, 0);
        // openNext returns the activity the menu action started. Checking its class fails early if
        // the menu item opened something else.
        Activity profile = Screens.openNext();
        assertEquals(ProfileActivity.class, profile.getClass());
        return profile;
    }

    /**
     * Clicks the view, lets pending work run for 300 ms, and returns the next started screen. It
     * returns null when the click only showed a dialog, which the empty-tiles test relies on.
     */
    private static Activity tap(Activity screen, int view) {
        screen.findViewById(view).performClick();
        Host.settle(300);
        return Screens.openNext();
    }

    /** Taps the row's item; returns the screen it starts, without opening it. */
    private static Intent tapItem(RecyclerView list, int position) {
        // findViewByPosition only returns rows that are laid out, so the position must be on
        // screen. This is why the recent-activity test asks for a taller screen.
        list.getLayoutManager().findViewByPosition(position).performClick();
        // Taking the Intent from the shadow queue does not create the activity, so several rows of
        // one list can be tapped in turn.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void j41ProfileShowsTheCachedUserAndOpensItsTiles() throws Exception {
        // One favorite movie and one activity entry are enough to give both profile tiles an
        // image.
        signedInFan(new JSONObject().put("superHeroName", "Captain Pages")
                .put("favorites", new JSONObject().put("movies", new JSONArray().put(602)))
                .put("recentActivityList", new JSONArray().put(activity("Viewed Dana Reyes", "character", 401, 2))));

        Activity profile = openProfile();

        // The name, address and hero name shown on the profile come from the record that
        // signedInFan stored.
        List<String> shown = texts(profile);
        assertTrue(shown.contains("Pat Pages"));
        assertTrue(shown.contains(email));
        assertTrue(shown.contains("Captain Pages"));
        // hasController is true once an image request has been set on the tile.
        assertTrue(((SimpleDraweeView) profile.findViewById(R.id.favorites_image)).hasController());
        assertTrue(((SimpleDraweeView) profile.findViewById(R.id.activity_image)).hasController());
        assertEquals(ProfileFavoritesActivity.class, tap(profile, R.id.favorites).getClass());
        assertEquals(ProfileRecentActivity.class, tap(profile, R.id.activity).getClass());
    }

    @Test
    public void j41EmptyTilesSayThereIsNothingSaved() throws Exception {
        // An empty record has neither favorites nor recent activity, so both tiles should refuse
        // to open their lists.
        signedInFan(new JSONObject());
        Activity profile = openProfile();

        // A null result means no screen started; the tile showed a dialog instead.
        assertNull(tap(profile, R.id.favorites));
        assertTrue(dialogTexts().contains("You have no favorites saved."));
        // The first dialog is dismissed so that the next dialogTexts call reads only the second
        // tile's message.
        ShadowDialog.getLatestDialog().dismiss();
        assertNull(tap(profile, R.id.activity));
        assertTrue(dialogTexts().contains("You have no recent activity saved."));
    }

    @Test
    public void j42FavoritesRowsOpenTheirDetailScreens() throws Exception {
        // Each favorites key gets one id, for example "teams" with 501. The id is parsed to a long
        // so the stored value is a number.
        JSONObject favorites = new JSONObject();
        for (String[] kind : new String[][]{{"characters", "401"}, {"series", "201"}, {"games", "901"},
                {"movies", "602"}, {"teams", "501"}, {"tvshows", "701"}, {"publishers", "101"}}) {
            favorites.put(kind[0], new JSONArray().put(Long.parseLong(kind[1])));
        }
        signedInFan(new JSONObject().put("favorites", favorites));
        Activity rows = tap(openProfile(), R.id.favorites);

        // Each row holds the list view id, the title of its first item, the detail activity class
        // and the id extra that tap must carry.
        Object[][] expected = {
                {R.id.characters_scroll, "Captain Comet", CharacterActivity.class, 401L},
                {R.id.comics_scroll, "Captain Comet", SeriesActivity.class, 201L},
                {R.id.games_scroll, "Captain Comet: Star Runner", GameActivity.class, 901L},
                {R.id.movies_scroll, "Night Warden Rises", MovieActivity.class, 602L},
                {R.id.teams_scroll, "The Comet Corps", TeamActivity.class, 501L},
                {R.id.tvshows_scroll, "Comet Corps: Animated", TvShowActivity.class, 701L},
                {R.id.publishers_scroll, "Starlight Comics", PublisherActivity.class, 101L}};
        for (Object[] row : expected) {
            RecyclerView list = rows.findViewById((Integer) row[0]);
            // The list's parent must be shown, meaning a section that holds a favorite is not
            // hidden.
            assertTrue(((View) list.getParent()).isShown());
            assertEquals(row[1], ((TextView) list.getLayoutManager().findViewByPosition(0).findViewById(R.id.title)).getText().toString());
            Intent detail = tapItem(list, 0);
            // The class is compared by name because tapItem returns the Intent, not an opened
            // activity.
            assertEquals(((Class<?>) row[2]).getName(), detail.getComponent().getClassName());
            assertEquals(row[3], detail.getLongExtra("id", 0));
        }
        // A tapped favorite opens its detail screen filled with the item.
        ((RecyclerView) rows.findViewById(R.id.characters_scroll)).getLayoutManager().findViewByPosition(0).performClick();
        Activity character = Screens.openNext();
        assertEquals(CharacterActivity.class, character.getClass());
        // Polls for up to 10 s for the character's details to load into the screen.
        assertTrue(Host.until(() -> texts(character).contains("Dana Reyes"), 10000));
    }

    // Tall enough for all five rows.
    @Test
    @Config(qualifiers = "h900dp")
    public void j43RecentActivityListsNewestFirstAndOpensEachItem() throws Exception {
        signedInFan(new JSONObject().put("recentActivityList", new JSONArray()
                .put(activity("Viewed Night Warden Rises", "movie", 602, 30))
                .put(activity("Viewed Captain Comet", "character", 401, 1))
                .put(activity("Viewed Comet Corps Tactics", "game", 903, 5))
                .put(activity("Viewed Captain Comet Issue #2", "comic", 302, 40))
                .put(activity("Viewed Comet Corps: Animated S1 E1", "episode", 801, 50))));
        Activity recent = tap(openProfile(), R.id.activity);
        RecyclerView list = recent.findViewById(R.id.list);

        List<String> order = new ArrayList<>();
        // Every position needs a laid-out row view here, which is why the screen height is raised
        // with h900dp.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            order.add(((TextView) list.getLayoutManager().findViewByPosition(i).findViewById(R.id.description)).getText().toString());
        }
        assertEquals(List.of("Viewed Captain Comet", "Viewed Comet Corps Tactics", "Viewed Night Warden Rises",
                "Viewed Captain Comet Issue #2", "Viewed Comet Corps: Animated S1 E1"), order);
        // targets follows the sorted order: position i must start targets[i][0] with id
        // targets[i][1].
        Object[][] targets = {{CharacterActivity.class, 401L}, {GameActivity.class, 903L}, {MovieActivity.class, 602L},
                {ComicActivity.class, 302L}, {EpisodeActivity.class, 801L}};
        for (int i = 0; i < targets.length; i++) {
            Intent item = tapItem(list, i);
            assertEquals(((Class<?>) targets[i][0]).getName(), item.getComponent().getClassName());
            assertEquals(targets[i][1], item.getLongExtra("id", 0));
        }
        // On a fresh start only the user's answer holds the comic and the episode: their screens open on them.
        Activity comic = Screens.open(tapItem(list, 3));
        assertTrue(Host.until(() -> "Tailwind".equals(Ui.text(comic, R.id.title)), 10000));
        Activity episode = Screens.open(tapItem(list, 4));
        assertTrue(Host.until(() -> "Liftoff".equals(Ui.text(episode, R.id.title)), 10000));
    }

    /**
     * Under Robolectric's plain BitmapFactory, Fresco could not decode the uploaded photo.
     * ReusingBitmapFactory lets the decoded photo appear in the editor's image view.
     */
    @Test
    @Config(shadows = ReusingBitmapFactory.class)
    public void j44EditProfileSavesToFirebaseAndTheApiThenShowsTheNewValues() throws Exception {
        signedInFan(new JSONObject().put("superHeroName", "Captain Pages"));
        Activity edit = tap(openProfile(), R.id.edit_profile);
        assertEquals(ProfileEditActivity.class, edit.getClass());
        // The display name is split at the space across the first-name and last-name fields.
        assertEquals("Pat", ((TextView) edit.findViewById(R.id.field_first)).getText().toString());
        assertEquals("Pages", ((TextView) edit.findViewById(R.id.field_last)).getText().toString());
        assertEquals(email, ((TextView) edit.findViewById(R.id.field_email)).getText().toString());
        assertEquals("Captain Pages", ((TextView) edit.findViewById(R.id.field_superhero)).getText().toString());

        // Choosing item 0 in the picture chooser is followed by a result whose "data" extra
        // carries a Bitmap.
        edit.findViewById(R.id.upload_profile_image).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        // A solid 16×16 colour means the centre pixel (8, 8) checked later holds that colour
        // whatever scaling happens.
        Bitmap photo = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(200, 40, 160));
        // hostRequest gives the request code the editor started its activity with, so the result
        // reaches the editor's handler.
        shadowOf(edit).receiveResult(hostRequest(), Activity.RESULT_OK, new Intent().putExtra("data", photo));
        String newEmail = freshEmail();
        type(edit, R.id.field_first, "Patricia");
        type(edit, R.id.field_last, "Quill");
        type(edit, R.id.field_superhero, "Ink Storm");
        type(edit, R.id.field_email, newEmail);
        type(edit, R.id.field_password, "new-secret");
        edit.findViewById(R.id.create_account_button).performClick();
        Host.settle(300);
        // After the 300 ms settle, the editor itself shows the confirmation before the profile
        // screen opens.
        assertTrue(texts(edit).contains("Account has been updated."));
        Activity profile = Screens.openNext();

        assertEquals(ProfileActivity.class, profile.getClass());
        List<String> shown = texts(profile);
        assertTrue(shown.contains("Patricia Quill"));
        assertTrue(shown.contains(newEmail));
        assertTrue(shown.contains("Ink Storm"));
        // The values are read back from the saved record, not just from the screen, so the save to
        // the API is checked too.
        JSONObject saved = record(account.getUid());
        assertEquals("Patricia Quill", saved.getString("displayName"));
        assertEquals(newEmail, saved.getString("email"));
        assertEquals("Ink Storm", saved.getString("superHeroName"));
        // Reopened, the editor shows the photo that was sent, as the API stand-in answers it.
        ImageView shownPhoto = tap(profile, R.id.edit_profile).findViewById(R.id.upload_profile_image);
        // Polls for up to 10 s until the image view holds a real bitmap whose centre pixel matches
        // the sent colour within near's tolerance.
        assertTrue(Host.until(() -> shownPhoto.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) shownPhoto.getDrawable()).getBitmap() != null
                && near(Color.rgb(200, 40, 160), ((BitmapDrawable) shownPhoto.getDrawable()).getBitmap().getPixel(8, 8)), 10000));
        FirebaseAuth.getInstance().signOut();
        // Signing out and back in with the new address and password proves that both changes
        // reached Firebase.
        assertTrue(FirebaseAuth.getInstance().signInWithEmailAndPassword(newEmail, "new-secret").isSuccessful());
    }

    /** Each channel within the few steps a JPEG round trip may move it. */
    private static boolean near(int expected, int actual) {
        // Every channel must differ by less than 12. For example, red 200 against 190 passes with
        // a gap of 10, but against 212 it fails with a gap of 12.
        return Math.abs(Color.red(expected) - Color.red(actual)) < 12 && Math.abs(Color.green(expected) - Color.green(actual)) < 12
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 12;
    }

    @Test
    public void j44UpdateWithBlankEmailAndPasswordAndNoNewPhotoKeepsThem() throws Exception {
        signedInFan(new JSONObject());
        // A one-word display name puts the whole name in the first field and leaves the last field
        // empty.
        FirebaseAuth.getInstance().getCurrentUser().updateProfile(new UserProfileChangeRequest.Builder().setDisplayName("Quill").build());
        Activity edit = tap(openProfile(), R.id.edit_profile);
        assertEquals("Quill", ((TextView) edit.findViewById(R.id.field_first)).getText().toString());
        assertEquals("", ((TextView) edit.findViewById(R.id.field_last)).getText().toString());
        type(edit, R.id.field_superhero, "Quiet Quill");
        // The address is blanked and no password is typed. Both should then stay unchanged while
        // the hero name is saved.
        type(edit, R.id.field_email, "");
        edit.findViewById(R.id.create_account_button).performClick();
        Host.settle(300);

        assertEquals(ProfileActivity.class, Screens.openNext().getClass());
        assertEquals("Quiet Quill", record(account.getUid()).getString("superHeroName"));
        assertEquals(email, FirebaseAuth.getInstance().getCurrentUser().getEmail());
        FirebaseAuth.getInstance().signOut();
        // The original address and password still sign in, so neither was overwritten.
        assertTrue(FirebaseAuth.getInstance().signInWithEmailAndPassword(email, "secret-p").isSuccessful());
    }

    @Test
    public void j44ABlankFirstNameIsRefusedAndAPickedPhotoNotHandedBackOrATakenEmailIsNoCrashNorSilent() throws Exception {
        // A second account takes an address before the fan signs in, so the fan remains the
        // current user.
        String taken = freshEmail();
        UserSteps.emailAccount(taken, "secret-t", "Tia Taken");
        signedInFan(new JSONObject());
        Activity edit = tap(openProfile(), R.id.edit_profile);
        type(edit, R.id.field_first, "");
        edit.findViewById(R.id.create_account_button).performClick();
        // A blank first name sets the "Required." error on the field, and no screen is started.
        assertEquals("Required.", String.valueOf(((TextView) edit.findViewById(R.id.field_first)).getError()));
        assertNull(Screens.openNext());

        edit.findViewById(R.id.upload_profile_image).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        shadowOf(edit).receiveResult(hostRequest(), Activity.RESULT_OK, null); // a picker that hands back no photo
        type(edit, R.id.field_first, "Pat");
        type(edit, R.id.field_email, taken);
        edit.findViewById(R.id.create_account_button).performClick();
        Host.settle(300);
        // Firebase's refusal of the taken address is shown as a toast, and the current user keeps
        // the old address.
        assertEquals("The email address is already in use by another account.", ShadowToast.getTextOfLatestToast());
        assertEquals(email, FirebaseAuth.getInstance().getCurrentUser().getEmail());
    }
}
