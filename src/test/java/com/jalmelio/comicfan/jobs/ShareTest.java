/*
 * Checks the share flow on a character's detail screen and from the home screen's drawer. present
 * registers fake packages that answer ACTION_SEND, so the app's query for share targets finds
 * them. openShareDialog runs a share action, expects a dialog titled "Share with" and returns its
 * grid, and pick taps one cell of that grid. After each pick, the test reads what the share
 * libraries or the started intent received, and the points recorded for the signed-in fan under a
 * label naming the item and target. Each test signs a fan up anew, with sign-out both before and
 * after.
 */
package com.jalmelio.comicfan.jobs;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.facebook.share.model.SharePhoto;
import com.facebook.share.widget.ShareDialog;
import com.google.firebase.auth.FirebaseAuth;
import com.jalmelio.comicfan.CharacterActivity;
import com.jalmelio.comicfan.MainActivity;
import com.jalmelio.comicfan.R;
import com.jalmelio.comicfan.adapter.DialogShareAdapter;
import com.jalmelio.comicfan.testing.Host;
import com.jalmelio.comicfan.testing.Screens;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J38: sharing an item, or the app from the drawer, with the social apps present on the device. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ReusingBitmapFactory.class)
public class ShareTest {
    /**
     * The text every target must receive when item 402 is shared; its name, Night Warden, also
     * appears in the points labels.
     */
    private static final String MESSAGE = "Learn all about Night Warden with the ComicFan! Android app."
            + " #comicfan #nightwarden #googleplaystore";
    /**
     * Labels given to the fake packages. present falls back to the package name for any other
     * package, such as the notes one.
     */
    private static final Map<String, String> LABELS = Map.of("com.facebook.katana", "Facebook",
            "com.twitter.android", "Twitter", "com.google.android.apps.plus", "Google+", "com.instagram.android", "Instagram");

    /**
     * Runs both before and after each test, because a session left by an earlier test would
     * otherwise be the fan who earns or misses the points.
     */
    @Before
    @After
    public void signOut() {
        FirebaseAuth.getInstance().signOut();
    }

    @Test
    public void detailShareHandsEachNetworkTheMessageAndImage() {
        present("com.facebook.katana", "text/plain");
        present("com.twitter.android", "text/plain");
        present("com.google.android.apps.plus", "text/plain");
        present("com.instagram.android", "image/*");
        present("com.example.notes", "text/plain");
        // Signs up a fan, so shares can award points.
        Fans.signUp();
        Activity screen = Screens.open(new Intent(RuntimeEnvironment.getApplication(), CharacterActivity.class)
                .putExtra("id", 402L));
        TextView name = screen.findViewById(R.id.alterego);
        // Waits for the character to load, so the shared text carries its name.
        assertTrue(Host.until(() -> name.length() > 0, 10000));

        // The dialog lists the targets in this order, which the pick positions 0 to 3 below rely
        // on.
        assertEquals(List.of("Facebook", "Twitter", "Google+", "Instagram"), shareWith(screen.findViewById(R.id.share)::performClick));

        pick(screen.findViewById(R.id.share)::performClick, 0);
        // Position 0 goes through the share dialog. The shared photo must carry the message as its
        // caption and hold a bitmap, and the fan earns 10 points under a label naming the item and
        // target.
        SharePhoto photo = ShareDialog.getLastSharedContent().getMedia().get(0);
        assertEquals(MESSAGE, photo.getCaption());
        assertNotNull(photo.getBitmap());
        assertEquals(Integer.valueOf(10), Fans.pointsOf("Shared Night Warden on Facebook"));

        pick(screen.findViewById(R.id.share)::performClick, 1);
        // Position 1 hands the text and an image to the tweet composer.
        assertEquals(MESSAGE, TweetComposer.getLastText());
        assertNotNull(TweetComposer.getLastImage());
        assertEquals(Integer.valueOf(10), Fans.pointsOf("Shared Night Warden on Twitter"));

        pick(screen.findViewById(R.id.share)::performClick, 2);
        // Position 2 starts an activity in that package instead. Its stream must be the same Uri
        // the tweet composer got, so one saved image serves both targets.
        Intent plus = shadowOf(screen).getNextStartedActivity();
        assertEquals("com.google.android.apps.plus", plus.getPackage());
        assertEquals(MESSAGE, plus.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(TweetComposer.getLastImage(), plus.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class));
        assertEquals(Integer.valueOf(10), Fans.pointsOf("Shared Night Warden on Google+"));

        pick(screen.findViewById(R.id.share)::performClick, 3);
        // Position 3 sends only the image, as ACTION_SEND with that same stream.
        Intent instagram = shadowOf(screen).getNextStartedActivity();
        assertEquals("com.instagram.android", instagram.getPackage());
        assertEquals(Intent.ACTION_SEND, instagram.getAction());
        assertEquals(TweetComposer.getLastImage(), instagram.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class));
        assertEquals(Integer.valueOf(10), Fans.pointsOf("Shared Night Warden on Instagram"));
    }

    @Test
    public void drawerShareSendsTheAppMessageWithTheLogo() {
        present("com.facebook.katana", "text/plain");
        present("com.twitter.android", "text/plain");
        Fans.signUp();
        Activity home = Screens.open(MainActivity.class);
        NavigationView drawer = home.findViewById(R.id.nav_view);

        pick(() -> drawer.getMenu().performIdentifierAction(R.id.menu_share, 0), 0);
        SharePhoto photo = ShareDialog.getLastSharedContent().getMedia().get(0);
        assertEquals("Everything a ComicFan needs, all in one place! #comicfan #googleplaystore", photo.getCaption());
        assertNotNull(photo.getBitmap());
        pick(() -> drawer.getMenu().performIdentifierAction(R.id.menu_share, 0), 1);
        assertEquals("Everything a ComicFan needs, all in one place! #comicfan #googleplaystore",
                TweetComposer.getLastText());
        assertNotNull(TweetComposer.getLastImage());
        assertEquals(Integer.valueOf(10), Fans.pointsOf("Shared ComicFan! on Twitter"));
    }

    @Test
    public void withoutASocialAppTheUserIsToldNoneIsAvailable() {
        present("com.example.notes", "text/plain");
        Fans.signUp();
        Activity screen = Screens.open(new Intent(RuntimeEnvironment.getApplication(), CharacterActivity.class)
                .putExtra("id", 402L));
        TextView name = screen.findViewById(R.id.alterego);
        assertTrue(Host.until(() -> name.length() > 0, 10000));

        screen.findViewById(R.id.share).performClick();
        Host.settle(500);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("No Available Apps", title(dialog));
    }

    @Test
    public void anAppWithAStyledLabelIsListedByIt() {
        SpannableString label = new SpannableString("Facebook");
        label.setSpan(new StyleSpan(Typeface.BOLD), 0, label.length(), 0);
        ResolveInfo facebook = new ResolveInfo();
        facebook.activityInfo = new ActivityInfo();
        facebook.activityInfo.packageName = "com.facebook.katana";
        facebook.activityInfo.applicationInfo = new ApplicationInfo();
        facebook.activityInfo.applicationInfo.nonLocalizedLabel = label;
        Application application = RuntimeEnvironment.getApplication();
        // getView with no view to reuse builds the cell for the single target.
        View cell = new DialogShareAdapter(application, List.of(facebook)).getView(0, null, new GridView(application));

        assertEquals("Facebook", ((TextView) cell.findViewById(R.id.title)).getText().toString());
    }

    /** Installs an app whose activity receives ACTION_SEND of the given type. */
    private static void present(String packageName, String type) {
        // installPackage makes the package known to the package manager, and
        // addResolveInfoForIntent makes its Share activity answer an ACTION_SEND of the given
        // type. Both use the same ApplicationInfo, which carries the label.
        Application application = RuntimeEnvironment.getApplication();
        ApplicationInfo app = new ApplicationInfo();
        app.packageName = packageName;
        app.name = packageName;
        app.nonLocalizedLabel = LABELS.getOrDefault(packageName, packageName);
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = app;
        shadowOf(application.getPackageManager()).installPackage(info);
        ResolveInfo resolve = new ResolveInfo();
        resolve.activityInfo = new ActivityInfo();
        resolve.activityInfo.packageName = packageName;
        resolve.activityInfo.name = packageName + ".Share";
        resolve.activityInfo.applicationInfo = app;
        shadowOf(application.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType(type), resolve);
    }

    /** Opens the share dialog and lists the labels of its targets. */
    private static List<String> shareWith(Runnable share) {
        // Builds each cell afresh with no view to reuse and reads its title, so the labels come
        // from the adapter rather than from cells the dialog has laid out.
        GridView grid = openShareDialog(share);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            TextView label = grid.getAdapter().getView(i, null, grid).findViewById(R.id.title);
            labels.add(label.getText().toString());
        }
        return labels;
    }

    private static void pick(Runnable share, int position) {
        GridView grid = openShareDialog(share);
        // Reports a tap on the cell at the position as the grid would, then lets the share run for
        // a second.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, 0);
        Host.settle(1000);
    }

    private static GridView openShareDialog(Runnable share) {
        // Each call runs the share action anew, so every pick opens its own dialog and
        // ShadowDialog.getLatestDialog returns that one.
        share.run();
        Host.settle(500);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Share with", title(dialog));
        // The grid is the first GridView found in the dialog's view tree.
        return grid(dialog.getWindow().getDecorView());
    }

    private static GridView grid(android.view.View view) {
        // Searches the view tree depth-first and returns null when no GridView lies under the
        // view.
        if (view instanceof GridView) {
            return (GridView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                GridView found = grid(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String title(AlertDialog dialog) {
        // Reads the title view that the appcompat AlertDialog layout uses.
        TextView title = dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle);
        return title.getText().toString();
    }
}
