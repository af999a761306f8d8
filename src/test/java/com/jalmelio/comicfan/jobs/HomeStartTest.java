/*
 * Robolectric tests of what the home screen does at start: it subscribes to the push topics, and
 * it decides whether to show the rating prompt from a launch count and a first-launch time kept in
 * the "apprater" preferences. The tests seed those two values, open MainActivity so it counts one
 * more launch, and inspect the latest alert dialog and the saved values after a button is pressed.
 */
package com.jalmelio.comicfan.jobs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.google.firebase.messaging.FirebaseMessaging;
import com.jalmelio.comicfan.MainActivity;
import com.jalmelio.comicfan.testing.Host;
import com.jalmelio.comicfan.testing.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J48, J49: what the home screen does as it starts, the push topics and the rating prompt. */
@RunWith(RobolectricTestRunner.class)
public class HomeStartTest {
    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    @Test
    public void homeSubscribesToThePushTopics() {
        Screens.open(MainActivity.class);

        // Opening home must subscribe to both the "global" and "updates" topics.
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().containsAll(java.util.List.of("global", "updates")));
    }

    @Test
    public void theSeventhLaunchAfterThreeDaysAsksForARatingAndRateOpensTheStore() {
        // Six earlier launches with the first four days ago; opening home is the seventh launch,
        // which passes both limits.
        launched(6, System.currentTimeMillis() - 4 * DAY);
        MainActivity home = (MainActivity) Screens.open(MainActivity.class);

        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        assertEquals("Rate ComicFan", shadowOf(prompt).getTitle().toString());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle(200);
        Intent store = shadowOf(home).getNextStartedActivity();
        // Rate opens the app's store page.
        assertEquals(Uri.parse("market://details?id=com.jalmelio.comicfan"), store.getData());

        // After Rate, clearing the dialog record shows the next launch asks nothing more.
        ShadowAlertDialog.reset();
        Screens.open(MainActivity.class);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void thePromptWaitsForBothCountsAndRemindMeLaterStartsThemAgain() {
        Screens.open(MainActivity.class);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // A first-ever launch stores a count of 1 and shows no prompt.
        assertEquals(1, prefs().getLong("launch_count", 0));

        // Enough launches but only two days: the count alone does not bring the prompt.
        launched(6, System.currentTimeMillis() - 2 * DAY);
        Screens.open(MainActivity.class);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // With three days passed the prompt appears, so three days is enough.
        launched(7, System.currentTimeMillis() - 3 * DAY);
        Screens.open(MainActivity.class);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        prompt.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        Host.settle(200);
        assertFalse(prompt.isShowing());
        // Remind me later resets the count to 0 and leaves dontshowagain false, so the prompt can
        // come back.
        assertEquals(0, prefs().getLong("launch_count", -1));
        assertFalse(prefs().getBoolean("dontshowagain", false));
    }

    /** As if the app had been launched this often, first on that day. */
    private static void launched(long count, long firstLaunch) {
        // commit writes synchronously, so MainActivity reads these values when it opens right
        // after.
        prefs().edit().putLong("launch_count", count).putLong("date_firstlaunch", firstLaunch).commit();
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("apprater", Context.MODE_PRIVATE);
    }
}
