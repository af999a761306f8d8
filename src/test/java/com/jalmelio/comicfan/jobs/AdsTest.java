/*
 * Checks ad placement under Robolectric: a detail screen has to get a banner, an AdView that wraps
 * an AdLayout. MainActivity has to show an interstitial on every fifth return, counted from the
 * log lines the interstitial writes.
 */
package com.jalmelio.comicfan.jobs;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.amazon.device.ads.AdLayout;
import com.google.android.gms.ads.AdView;
import com.jalmelio.comicfan.CharacterActivity;
import com.jalmelio.comicfan.MainActivity;
import com.jalmelio.comicfan.R;
import com.jalmelio.comicfan.testing.Host;
import com.jalmelio.comicfan.testing.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J50: banner and interstitial ads, served through the app's Amazon mediation adapter. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @Test
    public void aDetailScreenShowsTheAmazonBanner() {
        Activity detail = Screens.open(new Intent(RuntimeEnvironment.getApplication(), CharacterActivity.class)
                .putExtra("id", 404L));
        ViewGroup container = detail.findViewById(R.id.banner_ad);
        // The banner is filled later, so this polls for up to 10 s until the container holds one
        // AdView that itself holds one child.
        assertTrue(Host.until(() -> container.getChildCount() == 1 && container.getChildAt(0) instanceof AdView
                && ((AdView) container.getChildAt(0)).getChildCount() == 1, 10000));

        assertTrue(((AdView) container.getChildAt(0)).getChildAt(0) instanceof AdLayout);
    }

    @Test
    public void everyFifthScreenViewShowsTheAmazonInterstitial() {
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        Host.settle(1000);
        // Up to six returns are allowed to reach the first interstitial; the loop stops at the
        // first one, so the counting below starts right after it.
        for (int i = 0; i < 6 && shown() == 0; i++) {
            comeBack(home);
        }
        assertEquals(1, shown());

        // The next four returns must add nothing, and the fifth must show the second interstitial.
        for (int i = 0; i < 4; i++) {
            comeBack(home);
        }
        assertEquals(1, shown());
        comeBack(home);
        assertEquals(2, shown());
    }

    /**
     * One pause and resume counts as one screen view; the 200 ms settle lets the ad code run
     * before shown() is read.
     */
    private static void comeBack(ActivityController<MainActivity> home) {
        home.pause().resume();
        Host.settle(200);
    }

    /** How often the Amazon stand-in has shown its interstitial. */
    private static long shown() {
        return ShadowLog.getLogsForTag("InterstitialAd").stream()
                .filter(log -> log.msg.equals("Interstitial ad shown and dismissed")).count();
    }
}
