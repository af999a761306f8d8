package com.jalmelio.comicfan.jobs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.jalmelio.comicfan.R;
import com.jalmelio.comicfan.cache.UserCache;
import com.jalmelio.comicfan.model.User;
import com.jalmelio.comicfan.testing.Host;
import com.jalmelio.comicfan.testing.Screens;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserProfileChangeRequest;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import static org.robolectric.Shadows.shadowOf;

/** The user's and the host's steps shared by the account and profile job tests. */
final class UserSteps {
    private static final AtomicInteger SERIAL = new AtomicInteger();

    private UserSteps() {
    }

    /** An e-mail address no account in this JVM has used. */
    static String freshEmail() {
        return "fan" + SERIAL.incrementAndGet() + "-" + System.nanoTime() + "@example.com";
    }

    /** An e-mail account named "first last" (made at the Firebase stand-in, as another device would), signed out. */
    static FirebaseUser emailAccount(String email, String password, String displayName) {
        FirebaseUser user = FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, password).getResult().getUser();
        user.updateProfile(new UserProfileChangeRequest.Builder().setDisplayName(displayName).build());
        FirebaseAuth.getInstance().signOut();
        return user;
    }

    /** The record the API stand-in holds for the Firebase uid. */
    static JSONObject record(String uid) throws Exception {
        return call("GET", "/comicfan/user.json?firebaseUid=" + URLEncoder.encode(uid, "UTF-8"), null).getJSONObject("user");
    }

    /** Stores a user record at the API stand-in, as the server held it before this device signed in. */
    static void storeRecord(JSONObject user) throws Exception {
        call("POST", "/comicfan/user.json", user.toString());
    }

    static User cached(FirebaseUser user) {
        return UserCache.getInstance().get(user.getUid().toLowerCase());
    }

    /** The intent the last screen started for a result (the host's part to answer), taken off the started list. */
    static Intent hostRequest() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Shows the menu the toolbar offers once the screen has settled. */
    static Menu menu(Activity activity) {
        Host.settle(500);
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
    }

    static List<String> texts(Activity activity) {
        return Screens.texts(activity.getWindow().getDecorView());
    }

    /** Texts of the dialog shown last, or an empty list when none is showing. */
    static List<String> dialogTexts() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? List.of() : Screens.texts(dialog.getWindow().getDecorView());
    }

    static void type(Activity activity, int field, String text) {
        ((TextView) activity.findViewById(field)).setText(text);
    }

    /** A finger drawn fast across the view from left to right. */
    static void swipe(View view, float fromX, float toX, float y) {
        long down = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, y, 0));
        for (int step = 1; step <= 4; step++) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 10, MotionEvent.ACTION_MOVE,
                    fromX + (toX - fromX) * step / 5, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, toX, y, 0));
    }

    private static JSONObject call(String method, String path, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("comicfan.api") + path).openConnection();
        connection.setRequestMethod(method);
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            in.transferTo(answer);
            return new JSONObject(answer.toString("UTF-8"));
        } finally {
            connection.disconnect();
        }
    }
}
