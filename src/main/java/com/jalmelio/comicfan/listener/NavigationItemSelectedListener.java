/*
 * Turns a tap in the navigation drawer into navigation. Each tap toggles the item's checked state,
 * closes the drawer and picks an action by menu id. Most entries start a section activity. The
 * invite entry builds an AppInviteInvitation intent that is started for a result only when Google
 * Play services reports success, and otherwise shows the services error dialog. The share entry
 * delegates to SocialMediaUtil and starts nothing here.
 */
package com.jalmelio.comicfan.listener;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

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
import com.jalmelio.comicfan.util.ComicFanUtil;
import com.jalmelio.comicfan.util.SocialMediaUtil;
import com.google.android.gms.appinvite.AppInviteInvitation;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

public class NavigationItemSelectedListener implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Request code handed to startActivityForResult for the invite, so the hosting activity's
     * onActivityResult can recognise the invite's result by it.
     */
    private static final int REQUEST_INVITE = 0;

    private AppCompatActivity activity;
    private DrawerLayout drawerLayout;

    public NavigationItemSelectedListener(AppCompatActivity activity, DrawerLayout drawerLayout) {
        this.activity = activity;
        this.drawerLayout = drawerLayout;
    }


    @Override
    public boolean onNavigationItemSelected(final MenuItem menuItem) {

        // Check to see if the Google Play Services APK is available and up to date.
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        // Availability is checked on every tap, but its result matters only when the invite entry
        // is chosen.
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(activity.getApplicationContext());

        // The checked state flips on each tap: a checked item becomes unchecked and an unchecked
        // one becomes checked.
        if (menuItem.isChecked()) {
            menuItem.setChecked(false);
        } else {
            menuItem.setChecked(true);
        }

        // Closing drawer on item click
        drawerLayout.closeDrawers();

        // Requires Activity Result
        boolean startForResult = false;

        // Set intent based on the type of menu item selected
        Intent intent = null;
        // Ids not matched below, and the share entry, leave intent null, so the start block at the
        // end does nothing for them.
        switch (menuItem.getItemId()) {

            case R.id.menu_browse:
                // Section intents are built with the application context but started through the
                // activity, so they open in the current task.
                intent = new Intent(activity.getApplicationContext(), BrowseActivity.class);
                break;

            case R.id.menu_buy_now:
                intent = new Intent(activity.getApplicationContext(), BuyNowActivity.class);
                break;

            case R.id.menu_characters:
                intent = new Intent(activity.getApplicationContext(), CharactersSectionActivity.class);
                break;

            case R.id.menu_comics:
                intent = new Intent(activity.getApplicationContext(), ComicsSectionActivity.class);
                break;

            case R.id.menu_games:
                intent = new Intent(activity.getApplicationContext(), GamesSectionActivity.class);
                break;

            case R.id.menu_home:
                intent = new Intent(activity.getApplicationContext(), MainActivity.class);
                break;

            case R.id.menu_invite:
                // The invitation email body is the text of a file named invite.html, read through
                // ComicFanUtil. The title, message and deep link come from string resources.
                String html = ComicFanUtil.readFromFile(activity.getApplicationContext(),"invite.html");
                intent = new AppInviteInvitation.IntentBuilder(activity.getString(R.string.invitation_title))
                        .setMessage(activity.getString(R.string.invitation_message))
                        .setDeepLink(Uri.parse(activity.getString(R.string.invitation_deep_link)))
                        .setEmailHtmlContent(html)
                        .setEmailSubject(activity.getString(R.string.invitation_title))
                        .build();
                // Marking this intent for a result routes it through the Play services check below
                // rather than a plain startActivity.
                startForResult = true;
                break;

            case R.id.menu_movies:
                intent = new Intent(activity.getApplicationContext(), MoviesSectionActivity.class);
                break;

            case R.id.menu_news:
                intent = new Intent(activity.getApplicationContext(), NewsActivity.class);
                break;

            case R.id.menu_share:
                // Sharing is handled entirely by SocialMediaUtil, and no intent is set for it.
                SocialMediaUtil.shareContent(activity, true);
                break;

            case R.id.menu_teams:
                intent = new Intent(activity.getApplicationContext(), TeamsSectionActivity.class);
                break;

            case R.id.menu_tvshows:
                intent = new Intent(activity.getApplicationContext(), TvShowsSectionActivity.class);
                break;

            case R.id.menu_wallpaper:
                intent = new Intent(activity.getApplicationContext(), WallpaperActivity.class);
                break;

            case R.id.menu_watch_now:
                intent = new Intent(activity.getApplicationContext(), WatchNowActivity.class);
                break;

        }

        // Start Activity
        if (intent != null) {
            if(startForResult) {
                // Only a SUCCESS result launches the invite. Any other code, such as a missing or
                // outdated services install, takes the error-dialog path.
                if (resultCode == ConnectionResult.SUCCESS) {
                    activity.startActivityForResult(intent, REQUEST_INVITE);
                } else {
                    // When Play services is missing or out of date, the platform's error dialog
                    // for that code is shown instead of the invite; an error the user cannot
                    // resolve has no dialog. Request code 0 is passed for its resolution.
                    Dialog errorDialog = GoogleApiAvailability.getInstance().getErrorDialog(activity, resultCode, 0);
                    if (errorDialog != null) {
                        errorDialog.show();
                    }
                }
            } else {
                // Every non-invite target is a plain activity start with no result expected.
                activity.startActivity(intent);
            }
        }

        // Returning true marks the event as handled for every item, including unmatched ids and
        // share.
        return true;
    }
}
