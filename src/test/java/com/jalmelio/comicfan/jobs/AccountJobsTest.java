/*
 * Drives the account screens end to end under Robolectric: each test opens an activity with
 * Screens, taps its views or answers the request the activity sent out with
 * shadowOf(...).receiveResult, then takes the activity it started with Screens.openNext. It then
 * checks the texts shown, the FirebaseAuth current user, the cached User and the server record
 * read back through record. UserSteps supplies the helpers for fresh e-mails, typing, menus and
 * records, and Host.settle and Host.until let queued work finish first. The FirebaseAuth sign-in
 * state is shared by all tests and is reset around each one.
 */
package com.jalmelio.comicfan.jobs;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.widget.EditText;

import com.jalmelio.comicfan.CreateAccountActivity;
import com.jalmelio.comicfan.LoginActivity;
import com.jalmelio.comicfan.MainActivity;
import com.jalmelio.comicfan.R;
import com.jalmelio.comicfan.SplashScreenActivity;
import com.jalmelio.comicfan.cache.UserCache;
import com.jalmelio.comicfan.model.User;
import com.jalmelio.comicfan.testing.Host;
import com.jalmelio.comicfan.testing.Screens;
import com.jalmelio.comicfan.util.UserUtil;
import com.facebook.CallbackManager;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.twitter.sdk.android.core.identity.TwitterLoginButton;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.jalmelio.comicfan.jobs.UserSteps.cached;
import static com.jalmelio.comicfan.jobs.UserSteps.dialogTexts;
import static com.jalmelio.comicfan.jobs.UserSteps.freshEmail;
import static com.jalmelio.comicfan.jobs.UserSteps.hostRequest;
import static com.jalmelio.comicfan.jobs.UserSteps.record;
import static com.jalmelio.comicfan.jobs.UserSteps.texts;
import static com.jalmelio.comicfan.jobs.UserSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J1-J5: the splash, the three social sign-ins, the user record, e-mail sign-in and account creation, sign-out. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * Runs both before and after each test, because FirebaseAuth.getInstance() holds one sign-in
     * state shared by all tests; a user left signed in would send the next splash straight on to
     * the home grid, as the later checks show the splash does.
     */
    @Before
    @After
    public void signedOut() {
        FirebaseAuth.getInstance().signOut();
    }

    @Test
    public void j1SignedInUserGoesStraightToTheHomeGridWithTheSnackbar() {
        // The account exists and is signed in before the splash opens, so the splash sees a
        // current user at start-up.
        FirebaseUser account = UserSteps.emailAccount(freshEmail(), "secret-1", "Sam Splash");
        FirebaseAuth.getInstance().signInWithEmailAndPassword(account.getEmail(), "secret-1");

        Screens.open(SplashScreenActivity.class);
        // Nothing is tapped here; the splash has to start the next activity on its own for
        // openNext to yield MainActivity.
        Activity home = Screens.openNext();

        assertEquals(MainActivity.class, home.getClass());
        assertTrue(texts(home).contains("Signed in with password"));
        // J3, first sign-in: the record the API stand-in made is cached, filled from Firebase.
        User user = cached(account);
        assertEquals("password", user.getProvider());
        assertEquals("Sam Splash", user.getDisplayName());
    }

    @Test
    public void j1SwipeWithoutAUserOpensTheHomeGridWithoutSnackbar() {
        Activity splash = Screens.open(SplashScreenActivity.class);
        // With no user signed in, this swipe on the splash view is the only thing that leaves the
        // splash.
        UserSteps.swipe(splash.findViewById(R.id.splash_view), 60, 300, 120);
        Activity home = Screens.openNext();

        assertEquals(MainActivity.class, home.getClass());
        // Any text that starts with "Signed in with" fails the test, so a snackbar for any
        // provider counts, not only the password one.
        assertFalse(texts(home).stream().anyMatch(t -> t.startsWith("Signed in with")));
    }

    @Test
    public void j2GoogleFacebookAndTwitterSignInOpenTheHomeGridSignedIn() throws Exception {
        Activity splash = Screens.open(SplashScreenActivity.class);
        splash.findViewById(R.id.google_button).performClick();
        // hostRequest yields the intent the Google button launched; its action proves that the
        // Google sign-in flow was requested before a result is faked.
        Intent asked = hostRequest();
        assertEquals(GoogleSignInApi.ACTION_SIGN_IN, asked.getAction());
        String email = freshEmail();
        // The Google result is RESULT_OK with only a display name and an e-mail; the same fresh
        // e-mail is reused below for the Facebook and Twitter sign-ins.
        shadowOf(splash).receiveResult(asked, Activity.RESULT_OK, new Intent()
                .putExtra(GoogleSignInApi.EXTRA_DISPLAY_NAME, "Gina Google").putExtra(GoogleSignInApi.EXTRA_EMAIL, email));
        assertSignedInHome("google.com");
        // J3: the first sign-in made the record at the API stand-in, and the cache holds it.
        User user = cached(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals("Gina Google", user.getDisplayName());
        // The cached user and the server record must carry the same rootId.
        assertEquals(record(user.getFirebaseUid()).getLong("rootId"), user.getRootId());
        // Signing out between providers makes each new splash start with no user, so each sign-in
        // below goes through its own button.
        FirebaseAuth.getInstance().signOut();

        splash = Screens.open(SplashScreenActivity.class);
        splash.findViewById(R.id.facebook_button).performClick();
        shadowOf(splash).receiveResult(hostRequest(), Activity.RESULT_OK, new Intent()
                .putExtra(CallbackManager.EXTRA_ACCESS_TOKEN, "fb-" + email).putExtra(CallbackManager.EXTRA_USER_ID, "42")
                .putExtra(CallbackManager.EXTRA_NAME, "Fay Book").putExtra(CallbackManager.EXTRA_EMAIL, email));
        assertSignedInHome("facebook.com");
        assertEquals("Fay Book", cached(FirebaseAuth.getInstance().getCurrentUser()).getDisplayName());
        FirebaseAuth.getInstance().signOut();

        splash = Screens.open(SplashScreenActivity.class);
        splash.findViewById(R.id.twitter_button).performClick();
        shadowOf(splash).receiveResult(hostRequest(), Activity.RESULT_OK, new Intent()
                .putExtra(TwitterLoginButton.EXTRA_TOKEN, "tw-" + email).putExtra(TwitterLoginButton.EXTRA_SECRET, "s")
                .putExtra(TwitterLoginButton.EXTRA_USER_NAME, "tweeter")
                .putExtra(TwitterLoginButton.EXTRA_NAME, "Tom Tweet").putExtra(TwitterLoginButton.EXTRA_EMAIL, email));
        assertSignedInHome("twitter.com");
        assertEquals("Tom Tweet", cached(FirebaseAuth.getInstance().getCurrentUser()).getDisplayName());
    }

    /**
     * Checks a social sign-in: it waits 500 ms, takes the activity the splash started and expects
     * MainActivity with the "login" extra set. It also expects the "Signed in with <provider>"
     * snackbar and a cached user with the same provider, e.g. "google.com" for the Google button.
     */
    private static void assertSignedInHome(String provider) {
        Host.settle(500);
        Activity home = Screens.openNext();
        assertEquals(MainActivity.class, home.getClass());
        assertTrue(home.getIntent().getBooleanExtra("login", false));
        assertTrue(texts(home).contains("Signed in with " + provider));
        assertEquals(provider, cached(FirebaseAuth.getInstance().getCurrentUser()).getProvider());
    }

    @Test
    public void j2FailedSignInsShowTheirMessagesAndStayOnTheSplash() {
        Activity splash = Screens.open(SplashScreenActivity.class);

        splash.findViewById(R.id.google_button).performClick();
        // A cancelled Google result carries no data intent; the splash has to answer with an error
        // dialog, and both its title and its message are checked.
        shadowOf(splash).receiveResult(hostRequest(), Activity.RESULT_CANCELED, null);
        Host.settle(300);
        assertTrue(dialogTexts().contains("Authentication Failed"));
        assertTrue(dialogTexts().contains("Sign-in was cancelled."));
        // Dismissed before the next button is tapped, so the Google dialog is not left over the
        // splash.
        ShadowDialog.getLatestDialog().dismiss();

        splash.findViewById(R.id.twitter_button).performClick();
        shadowOf(splash).receiveResult(hostRequest(), Activity.RESULT_CANCELED, null);
        // A cancelled Twitter sign-in is reported by a toast, not by a dialog, and is checked with
        // no settle.
        assertEquals("Authentication failed.", ShadowToast.getTextOfLatestToast());

        // Facebook answers with a token that Firebase refuses: SocialMediaUtil's failure snackbar.
        splash.findViewById(R.id.facebook_button).performClick();
        shadowOf(splash).receiveResult(hostRequest(), Activity.RESULT_OK, new Intent()
                .putExtra(CallbackManager.EXTRA_ACCESS_TOKEN, "").putExtra(CallbackManager.EXTRA_USER_ID, "42"));
        Host.settle(300);
        assertTrue(texts(splash).contains("Authentication failed."));

        // After the three failures nobody is signed in, and the splash started no activity, which
        // openNext reports as null.
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(Screens.openNext());
    }

    @Test
    public void j3EmailSignInLoadsTheExistingRecordByFirebaseUid() throws Exception {
        String email = freshEmail();
        FirebaseUser account = UserSteps.emailAccount(email, "secret-3", "Firebase Name");
        // The record is stored before any sign-in, with a display name that differs from the
        // Firebase one, so the checks show which source wins: "Rita Record" from the record over
        // "Firebase Name".
        UserSteps.storeRecord(new JSONObject().put("firebaseUid", account.getUid()).put("provider", "password")
                .put("displayName", "Rita Record").put("email", email).put("superHeroName", "Captain Cache")
                .put("favorites", new JSONObject().put("characters", new org.json.JSONArray().put(401))));

        Activity splash = Screens.open(SplashScreenActivity.class);
        splash.findViewById(R.id.email_sign_in_button).performClick();
        Activity login = Screens.openNext();
        assertEquals(LoginActivity.class, login.getClass());
        type(login, R.id.field_email, email);
        type(login, R.id.field_password, "secret-3");
        login.findViewById(R.id.login_button).performClick();
        // Valid credentials must lead straight from LoginActivity to MainActivity.
        Activity home = Screens.openNext();

        assertEquals(MainActivity.class, home.getClass());
        assertTrue(texts(home).contains("Signed in with password"));
        User user = cached(account);
        assertEquals(record(account.getUid()).getLong("rootId"), user.getRootId());
        assertEquals("Rita Record", user.getDisplayName());
        // The super-hero name and favorites are read from the UserUtil singleton, so this sign-in
        // also has to load the record's extra fields there, e.g. character 401 as the first
        // favorite.
        assertEquals("Captain Cache", UserUtil.getInstance().getSuperHeroName());
        assertEquals(401, UserUtil.getInstance().getFavorites().getCharacters().get(0).getRootId());
    }

    @Test
    public void j4CreateAccountFromTheSplashSavesNameHeroNameAndPhoto() throws Exception {
        Activity splash = Screens.open(SplashScreenActivity.class);
        splash.findViewById(R.id.create_account).performClick();
        Activity create = Screens.openNext();
        assertEquals(CreateAccountActivity.class, create.getClass());

        create.findViewById(R.id.upload_profile_image).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        shadowOf(create).receiveResult(hostRequest(), Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888)));
        String email = freshEmail();
        type(create, R.id.field_first, "Nova");
        type(create, R.id.field_last, "Reader");
        type(create, R.id.field_superhero, "Star Quill");
        type(create, R.id.field_email, email);
        type(create, R.id.field_password, "secret-4");
        // First and last name are typed separately and have to come back joined as "Nova Reader",
        // both on the Firebase user and in the record.
        create.findViewById(R.id.create_account_button).performClick();
        Activity home = Screens.openNext();

        assertEquals(MainActivity.class, home.getClass());
        assertTrue(texts(home).contains("Signed in with password"));
        FirebaseUser account = FirebaseAuth.getInstance().getCurrentUser();
        assertEquals("Nova Reader", account.getDisplayName());
        assertEquals("Star Quill", cached(account).getSuperHeroName());
        JSONObject saved = record(account.getUid());
        assertEquals("Nova Reader", saved.getString("displayName"));
        assertEquals(email, saved.getString("email"));
        assertEquals("Star Quill", saved.getString("superHeroName"));
        // The photo has to be saved under a .jpg path, and the cached user has to point at the
        // same mainUri as the server record.
        assertTrue(saved.getJSONObject("image").getString("mainUri").endsWith(".jpg"));
        assertEquals(saved.getJSONObject("image").getString("mainUri"), cached(account).getImage().getMainUri());
    }

    @Test
    public void j4EmailSignInRefusesAWrongPasswordAnEmptyFieldAndASecondSignIn() {
        String email = freshEmail();
        UserSteps.emailAccount(email, "secret-5", "Lee Login");
        // LoginActivity is opened directly, with the "activity" extra set to "splash", so the
        // splash screen is skipped.
        Activity login = Screens.open(new Intent(org.robolectric.RuntimeEnvironment.getApplication(), LoginActivity.class)
                .putExtra("activity", "splash"));

        type(login, R.id.field_email, email);
        type(login, R.id.field_password, "wrong-5");
        login.findViewById(R.id.login_button).performClick();
        // The wrong password fails only after the sign-in call runs, so the test settles before it
        // reads the snackbar; no user is left signed in.
        Host.settle(300);
        assertTrue(texts(login).contains("Authentication failed."));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());

        type(login, R.id.field_password, "");
        login.findViewById(R.id.login_button).performClick();
        // An empty password is refused before any sign-in attempt: the field shows "Required." and
        // no activity starts.
        assertEquals("Required.", String.valueOf(((EditText) login.findViewById(R.id.field_password)).getError()));
        assertNull(Screens.openNext());

        type(login, R.id.field_password, "secret-5");
        login.findViewById(R.id.login_button).performClick();
        assertEquals(MainActivity.class, Screens.openNext().getClass());

        // A second tap once signed in does not sign in again; it shows the "Already signed in."
        // dialog instead.
        login.findViewById(R.id.login_button).performClick();
        Host.settle(300);
        assertTrue(dialogTexts().contains("Already signed in."));
        ShadowDialog.getLatestDialog().dismiss();

        // The splash forwards a signed-in user to MainActivity at once, yet its e-mail button
        // still responds and gives the same dialog.
        Activity splash = Screens.open(SplashScreenActivity.class);
        assertEquals(MainActivity.class, Screens.openNext().getClass());
        splash.findViewById(R.id.email_sign_in_button).performClick();
        Host.settle(300);
        assertTrue(dialogTexts().contains("Already signed in."));
    }

    @Test
    public void j5SignOutFromTheMenuSavesTheUserDropsItAndOffersSignIn() throws Exception {
        String email = freshEmail();
        // Signs in through FirebaseAuth directly, with no splash, then has UserUtil run the app's
        // own sign-in, so the first-sign-in record exists.
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential(
                new GoogleSignInAccount("Otto Out", email).getIdToken(), null));
        FirebaseUser account = FirebaseAuth.getInstance().getCurrentUser();
        UserUtil.getInstance().signIn();
        // The record made on the first sign-in is bare: the provider and e-mail are only in the app's copy.
        assertFalse(record(account.getUid()).has("provider"));

        Activity home = Screens.open(MainActivity.class);
        Menu menu = UserSteps.menu(home);
        assertTrue(menu.findItem(R.id.action_sign_out).isVisible());
        // Sign-out has to write the app's copy of the user to the server before dropping it:
        // afterwards the record holds the provider and e-mail it lacked, and the cache holds
        // nothing for the account.
        menu.performIdentifierAction(R.id.action_sign_out, 0);
        // The menu is fetched again because its item visibility only shows the signed-out state
        // after the sign-out.
        menu = UserSteps.menu(home);

        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(cached(account));
        JSONObject saved = record(account.getUid());
        assertEquals("google.com", saved.getString("provider"));
        assertEquals(email, saved.getString("email"));
        assertTrue(menu.findItem(R.id.action_sign_in).isVisible());
        assertFalse(menu.findItem(R.id.action_sign_out).isVisible());
        // The profile entry is hidden along with sign-out; only sign-in stays visible.
        assertFalse(menu.findItem(R.id.action_profile).isVisible());
    }

    @Test
    public void j5SignOutWithoutACachedUserStillSignsOut() {
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential(
                new GoogleSignInAccount("Nadia None", freshEmail()).getIdToken(), null));
        Activity home = Screens.open(MainActivity.class);
        // Removes the cached user under the lower-cased Firebase uid, so sign-out has no user to
        // save; it still has to end the Firebase session and swap the menu.
        UserCache.getInstance().remove(FirebaseAuth.getInstance().getCurrentUser().getUid().toLowerCase());

        UserSteps.menu(home).performIdentifierAction(R.id.action_sign_out, 0);

        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertTrue(UserSteps.menu(home).findItem(R.id.action_sign_in).isVisible());
    }
}
