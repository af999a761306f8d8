/*
 * Robolectric tests of the home screen's navigation: the grid tiles, the drawer items, sharing and
 * the invitation. A single table pairs each section's tile id and drawer menu id with the screen
 * both should open, and the first two tests walk it. The tile test toggles the active network
 * between a disconnected one and the original one for every tile, so each tile is tried once
 * offline and once online. Started intents are read from the home activity's shadow queue, which
 * each read consumes.
 */
package com.jalmelio.comicfan.jobs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.design.widget.NavigationView;

import com.google.android.gms.appinvite.AppInviteInvitation;
import com.jalmelio.comicfan.BrowseActivity;
import com.jalmelio.comicfan.BuyNowActivity;
import com.jalmelio.comicfan.CharactersSectionActivity;
import com.jalmelio.comicfan.ComicsSectionActivity;
import com.jalmelio.comicfan.GamesSectionActivity;
import com.jalmelio.comicfan.MainActivity;
import com.jalmelio.comicfan.MoviesSectionActivity;
import com.jalmelio.comicfan.NewsActivity;
import com.jalmelio.comicfan.R;
import com.jalmelio.comicfan.TeamsSectionActivity;
import com.jalmelio.comicfan.TvShowsSectionActivity;
import com.jalmelio.comicfan.WallpaperActivity;
import com.jalmelio.comicfan.WatchNowActivity;
import com.jalmelio.comicfan.testing.Host;
import com.jalmelio.comicfan.testing.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J6 the home grid's tiles, J7 the drawer's items, J8 the invitation. */
@RunWith(RobolectricTestRunner.class)
public class HomeAndDrawerTest {
    /**
     * Each row holds the home tile id, the drawer menu id and the screen class both should open;
     * the casts in both loops depend on this order.
     */
    private static final Object[][] SECTIONS = {
            {R.id.buy_now, R.id.menu_buy_now, BuyNowActivity.class},
            {R.id.watch_now, R.id.menu_watch_now, WatchNowActivity.class},
            {R.id.wallpaper, R.id.menu_wallpaper, WallpaperActivity.class},
            {R.id.browse, R.id.menu_browse, BrowseActivity.class},
            {R.id.news, R.id.menu_news, NewsActivity.class},
            {R.id.characters, R.id.menu_characters, CharactersSectionActivity.class},
            {R.id.comics, R.id.menu_comics, ComicsSectionActivity.class},
            {R.id.games, R.id.menu_games, GamesSectionActivity.class},
            {R.id.movies, R.id.menu_movies, MoviesSectionActivity.class},
            {R.id.teams, R.id.menu_teams, TeamsSectionActivity.class},
            {R.id.tvshows, R.id.menu_tvshows, TvShowsSectionActivity.class}};

    @Test
    public void eachTileOpensItsSectionAndOfflineShowsTheNetworkAlertInstead() {
        Activity home = Screens.open(MainActivity.class);
        ConnectivityManager connectivity = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The real network info is kept so it can be restored after each offline tap.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // A disconnected Wi-Fi network makes the app see no connection.
        NetworkInfo offline = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED);
        ShadowActivity shadow = shadowOf(home);

        for (Object[] section : SECTIONS) {
            shadowOf(connectivity).setActiveNetworkInfo(offline);
            home.findViewById((Integer) section[0]).performClick();
            Host.settle(100);
            // Offline, no screen is started and the "No Network Connection" alert appears instead.
            assertNull(shadow.getNextStartedActivity());
            Dialog alert = ShadowDialog.getLatestDialog();
            assertTrue(alert.isShowing());
            assertTrue(Screens.texts(alert.getWindow().getDecorView()).contains("No Network Connection"));
            // Dismissing lets the next iteration's isShowing check fail if no new alert appears,
            // since getLatestDialog would otherwise return this one.
            alert.dismiss();

            shadowOf(connectivity).setActiveNetworkInfo(online);
            home.findViewById((Integer) section[0]).performClick();
            // Taking the intent empties the queue, so the next tile's offline check starts from
            // nothing queued.
            Intent started = shadow.getNextStartedActivity();
            assertEquals(((Class<?>) section[2]).getName(), started.getComponent().getClassName());
            // Masking with the flag checks CLEAR_TOP is set regardless of any other flags.
            assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
    }

    @Test
    public void eachDrawerItemOpensItsScreenAndShareOffersTheSharingApps() {
        Activity home = Screens.open(MainActivity.class);
        NavigationView drawer = home.findViewById(R.id.nav_view);
        ShadowActivity shadow = shadowOf(home);

        // The home item reopens MainActivity itself.
        drawer.getMenu().performIdentifierAction(R.id.menu_home, 0);
        assertEquals(MainActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        for (Object[] section : SECTIONS) {
            if (section[2] == CharactersSectionActivity.class) {
                continue; // AppStartTest opens it through the drawer
            }
            drawer.getMenu().performIdentifierAction((Integer) section[1], 0);
            assertEquals(((Class<?>) section[2]).getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        }

        // A resolvable ACTION_SEND text/plain handler labelled "Twitter" gives the share chooser
        // an entry to list.
        ResolveInfo twitter = new ResolveInfo();
        twitter.activityInfo = new ActivityInfo();
        twitter.activityInfo.packageName = "com.twitter.android";
        twitter.activityInfo.name = "com.twitter.android.Composer";
        twitter.activityInfo.applicationInfo = new ApplicationInfo();
        twitter.activityInfo.applicationInfo.packageName = "com.twitter.android";
        twitter.activityInfo.applicationInfo.nonLocalizedLabel = "Twitter";
        // The handler is registered for the same action and type the share item sends, or the
        // chooser would not list it.
        shadowOf(home.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), twitter);
        drawer.getMenu().performIdentifierAction(R.id.menu_share, 0);
        Host.settle(100);
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share.isShowing());
        // The chooser must show its "Share with" title and the registered label.
        assertTrue(Screens.texts(share.getWindow().getDecorView()).containsAll(Arrays.asList("Share with", "Twitter")));
    }

    @Test
    public void inviteBuildsTheInvitationFromTheStringsAndTheInvitePage() throws Exception {
        Activity home = Screens.open(MainActivity.class);
        NavigationView drawer = home.findViewById(R.id.nav_view);

        drawer.getMenu().performIdentifierAction(R.id.menu_invite, 0);
        // The invitation is started for a result with request code 0.
        ShadowActivity.IntentForResult invite = shadowOf(home).getNextStartedActivityForResult();

        assertEquals(0, invite.requestCode);
        Intent intent = invite.intent;
        assertEquals(AppInviteInvitation.ACTION_APP_INVITE, intent.getAction());
        assertEquals(home.getString(R.string.invitation_title), intent.getCharSequenceExtra(AppInviteInvitation.EXTRA_TITLE).toString());
        assertEquals(home.getString(R.string.invitation_title), intent.getStringExtra(AppInviteInvitation.EXTRA_EMAIL_SUBJECT));
        assertEquals(home.getString(R.string.invitation_message), intent.getCharSequenceExtra(AppInviteInvitation.EXTRA_MESSAGE).toString());
        assertEquals(home.getString(R.string.invitation_deep_link), intent.getParcelableExtra(AppInviteInvitation.EXTRA_DEEP_LINK).toString());
        // The page is read by a path relative to the working directory, so the test must run from
        // the module directory.
        String page = new String(Files.readAllBytes(Paths.get("src/main/assets/invite.html")), StandardCharsets.UTF_8);
        assertNotNull(intent.getStringExtra(AppInviteInvitation.EXTRA_EMAIL_HTML_CONTENT));
        // The comparison trims both sides, so only leading and trailing whitespace may differ.
        assertEquals(page.trim(), intent.getStringExtra(AppInviteInvitation.EXTRA_EMAIL_HTML_CONTENT).trim());
    }
}
