/*
 * Drives the paid wallpaper download from the gallery with Robolectric. signIn calls
 * SignedIn.freshUser before each test and signOut calls SignedIn.signOut after it. offerAccepted
 * opens the first wallpaper tile's gallery, taps the download button and accepts the $0.99 offer.
 * The nested PaidStore is bound for the billing action, so the app's buy, purchase-list and
 * consume calls reach its maps. The test plays the purchase screen by passing pay()'s intent to
 * onActivityResult. Outcomes are checked on the dialog text, the consumed tokens, the bitmap in
 * the shadowed WallpaperManager and the user's activity entries, and PaidStore.register must run
 * before offerAccepted so the app binds to it.
 */
package com.jalmelio.comicfan.jobs;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;
import com.jalmelio.comicfan.R;
import com.jalmelio.comicfan.testing.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.jalmelio.comicfan.jobs.Views.activities;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J33: setting a gallery image as the wallpaper, a paid item. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperJobTest {
    /**
     * The product id the app asks for. own() writes it as productId, and getBuyIntent refuses a
     * new buy while any owned purchase carries it.
     */
    private static final String SKU = "jalmelio.comicfan.wallpaper";
    /**
     * The developer payload that the flow in offerAccepted must pass to getBuyIntent. The tests
     * seed owned purchases either with it or with another payload for the same SKU.
     */
    private static final String PAYLOAD = "wallpaper_character_401_0";
    /**
     * Views.activities counts the user's activity entries that read "points description", so this
     * is 15 points followed by the description.
     */
    private static final String SUCCESS = "15 Downloaded wallpaper from the gallery of Captain Comet.";

    @Before
    public void signIn() {
        SignedIn.freshUser();
    }

    @After
    public void signOut() {
        SignedIn.signOut();
    }

    @Test
    public void aPaidPurchaseIsConsumedAndTheImageIsDownloadedAndSetAsTheWallpaper() {
        // Registered before the gallery opens, so the app's bindService for the billing action
        // connects to this store.
        PaidStore store = PaidStore.register();
        Activity gallery = offerAccepted();
        // The buy intent that the activity launched for a result; its requestCode is needed to
        // answer it below.
        ShadowActivity.IntentSenderRequest buy = shadowOf(gallery).getLastIntentSenderRequest();
        assertEquals(PAYLOAD, store.lastPayload);

        // pay() records the purchase as owned under a new token. RESULT_OK with its extras lets
        // the app go on to consume that token and download the image.
        shadowOf(gallery).callOnActivityResult(buy.requestCode, Activity.RESULT_OK, store.pay());

        // Host.until keeps running started services and the main looper for up to 15 s, so the
        // download and the final dialog can finish.
        assertTrue(Host.until(() -> "New wallpaper has been set.".equals(Views.dialogMessage()), 15000));
        assertEquals(1, store.consumed.size());
        // 480 by 720 is the size the API server draws for image names ending in -xlarge, so the
        // wallpaper was set from such an image.
        Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(gallery)).getBitmap(WallpaperManager.FLAG_SYSTEM);
        assertEquals(480, wallpaper.getWidth());
        assertEquals(720, wallpaper.getHeight());
        assertEquals(1, activities(SUCCESS));
    }

    @Test
    public void unpaidTheOfferEndsInTheFailureMessageAndNoWallpaper() {
        // No store is registered in this test.
        Activity gallery = offerAccepted();
        ShadowActivity.IntentSenderRequest buy = shadowOf(gallery).getLastIntentSenderRequest();

        // The host's store sells nothing here: its purchase screen comes back cancelled.
        shadowOf(gallery).callOnActivityResult(buy.requestCode, Activity.RESULT_CANCELED, null);
        // A fixed settle rather than Host.until, because the test asserts that no wallpaper and no
        // activity appear.
        Host.settle(500);

        assertEquals("Sorry, this purchase has failed.", Views.dialogMessage());
        assertNull(shadowOf(WallpaperManager.getInstance(gallery)).getBitmap(WallpaperManager.FLAG_SYSTEM));
        assertEquals(0, activities(SUCCESS));
    }

    @Test
    public void anOwnedPurchaseForThisImageIsConsumedWithoutBuyingAgain() {
        PaidStore store = PaidStore.register();
        // Seeds an owned purchase with the expected payload before the gallery opens, so
        // getPurchases already returns it.
        store.own(SKU, PAYLOAD);
        Activity gallery = offerAccepted();

        assertTrue(Host.until(() -> "New wallpaper has been set.".equals(Views.dialogMessage()), 15000));
        // No buy intent was launched: the owned purchase was consumed directly.
        assertNull(shadowOf(gallery).getLastIntentSenderRequest());
        assertEquals(1, store.consumed.size());
    }

    @Test
    public void anOwnedPurchaseForAnotherImageIsRefusedAsAlreadyOwned() {
        PaidStore store = PaidStore.register();
        // Same SKU but another payload. getBuyIntent would refuse it with code 7, and
        // consumePurchase is never reached.
        store.own(SKU, "wallpaper_character_402_0");
        offerAccepted();

        assertEquals("Unable to download wallpaper because you already own it.", Views.dialogMessage());
        assertEquals(0, store.consumed.size());
    }

    @Test
    public void withoutTheBillingServiceTheUserIsToldToLogIntoGooglePlay() {
        // bindService for the billing action now fails, so the app finds no billing service.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable(PaidStore.BIND);
        Activity gallery = Views.galleryFromWallpapers();
        gallery.findViewById(R.id.download_wallpaper_button).performClick();
        Host.settle(300);

        assertEquals("You must log into Google Play prior to downloading a wallpaper.", Views.dialogMessage());
    }

    /** Wallpapers, first tile, "Download wallpaper", then OK on the offer. */
    private static Activity offerAccepted() {
        Activity gallery = Views.galleryFromWallpapers();
        gallery.findViewById(R.id.download_wallpaper_button).performClick();
        Host.settle(300);
        // Checks that the offer dialog is the one showing before its OK button is tapped.
        assertEquals("Download wallpaper for $0.99", Views.dialogMessage());
        Views.tapDialogOk();
        return gallery;
    }

    /**
     * The test's Play store, bound in place of the unpaid stand-in: it owns what it was told to or what was paid for,
     * sells by a buy intent whose purchase screen the test answers, and consumes what it owns.
     */
    static class PaidStore extends IInAppBillingService.Stub {
        /**
         * The action of the bind intent. register pairs it with the package com.android.vending,
         * the same package used for the purchase screen intent.
         */
        static final String BIND = "com.android.vending.billing.InAppBillingService.BIND";

        /**
         * Purchase token to purchase JSON. The map keeps insertion order, so getPurchases lists
         * purchases in the order they were added.
         */
        final Map<String, String> owned = new LinkedHashMap<>();
        final List<String> consumed = new ArrayList<>();
        /**
         * Set only when getBuyIntent offers a buy intent. pay() reads both fields, so it must
         * follow a getBuyIntent that answered 0.
         */
        String lastSku;
        String lastPayload;

        static PaidStore register() {
            PaidStore store = new PaidStore();
            shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                    new Intent(BIND).setPackage("com.android.vending"),
                    new ComponentName("com.android.vending", "InAppBillingService"), store);
            return store;
        }

        synchronized String own(String sku, String payload) {
            // Counting consumed tokens as well keeps tokens distinct. For example, own gives
            // token-1; after it is consumed (owned 0, consumed 1), the next own gives token-2.
            String token = "token-" + (owned.size() + consumed.size() + 1);
            // Builds the purchase JSON with productId, developerPayload, purchaseToken and
            // purchaseState 0. getBuyIntent matches productId against this JSON, and
            // consumePurchase uses the token key.
            owned.put(token, "{\"orderId\":\"GPA." + token + "\",\"packageName\":\"com.jalmelio.comicfan\","
                    + "\"productId\":\"" + sku + "\",\"purchaseTime\":" + System.currentTimeMillis()
                    + ",\"purchaseState\":0,\"developerPayload\":\"" + payload + "\",\"purchaseToken\":\"" + token + "\"}");
            return owned.get(token);
        }

        /** The store's purchase screen: the user pays for the item last asked for. */
        Intent pay() {
            return new Intent().putExtra("RESPONSE_CODE", 0)
                    .putExtra("INAPP_PURCHASE_DATA", own(lastSku, lastPayload))
                    .putExtra("INAPP_DATA_SIGNATURE", "signed");
        }

        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            // Billing is reported supported for every API version and item type.
            return 0;
        }

        @Override
        public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                                                String developerPayload) {
            Bundle answer = new Bundle();
            for (String purchase : owned.values()) {
                // Only the productId is matched, so an owned purchase of the SKU blocks a new buy
                // whatever its payload. Code 7 is Play billing's "item already owned".
                if (purchase.contains("\"productId\":\"" + sku + "\"")) {
                    answer.putInt("RESPONSE_CODE", 7);
                    return answer;
                }
            }
            lastSku = sku;
            lastPayload = developerPayload;
            Intent screen = new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending");
            answer.putInt("RESPONSE_CODE", 0);
            // Robolectric records this sender as the activity's IntentSenderRequest when the app
            // launches it for a result, which is how the tests find the request code.
            answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0,
                    screen, PendingIntent.FLAG_IMMUTABLE));
            return answer;
        }

        @Override
        public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String token) {
            Bundle answer = new Bundle();
            answer.putInt("RESPONSE_CODE", 0);
            ArrayList<String> signatures = new ArrayList<>();
            // One signature per owned purchase keeps the data and signature lists the same length
            // and in the same order.
            for (int i = 0; i < owned.size(); i++) {
                signatures.add("signed");
            }
            // Every owned purchase is returned; type and continuation token are ignored.
            answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(owned.values()));
            answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
            return answer;
        }

        @Override
        public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            // An unknown or already consumed token gives 8, Play billing's "item not owned", and
            // consumed is left unchanged.
            if (owned.remove(purchaseToken) == null) {
                return 8;
            }
            consumed.add(purchaseToken);
            return 0;
        }
    }
}
