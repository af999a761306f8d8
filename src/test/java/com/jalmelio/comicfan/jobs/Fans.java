package com.jalmelio.comicfan.jobs;

import android.app.Activity;
import android.widget.EditText;

import com.google.firebase.auth.FirebaseAuth;
import com.jalmelio.comicfan.CreateAccountActivity;
import com.jalmelio.comicfan.R;
import com.jalmelio.comicfan.model.RecentActivity;
import com.jalmelio.comicfan.testing.Host;
import com.jalmelio.comicfan.testing.Screens;
import com.jalmelio.comicfan.util.UserUtil;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

/** A fresh fan account made as a user makes one, and the API stand-in's record of it. */
final class Fans {
    private Fans() {
    }

    /** Fills in and sends the create-account form; returns the new account's Firebase uid. */
    static String signUp() {
        Activity form = Screens.open(CreateAccountActivity.class);
        ((EditText) form.findViewById(R.id.field_first)).setText("Test");
        ((EditText) form.findViewById(R.id.field_last)).setText("Fan");
        ((EditText) form.findViewById(R.id.field_superhero)).setText("The Tester");
        ((EditText) form.findViewById(R.id.field_email)).setText(UUID.randomUUID() + "@example.com");
        ((EditText) form.findViewById(R.id.field_password)).setText("secret-1");
        form.findViewById(R.id.create_account_button).performClick();
        Host.settle(2000);
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // the home screen the form opens is not needed here
        }
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    /** The user as the API stand-in keeps it ({"user": {...}}'s inner object). */
    static JSONObject onServer(String uid) throws Exception {
        return UserSteps.record(uid);
    }

    /** The points of the fan's recent activity with that description, null when there is none. */
    static Integer pointsOf(String description) {
        for (RecentActivity activity : UserUtil.getInstance().getRecentActivity()) {
            if (activity.getActivityDescription().equals(description)) {
                return activity.getPoints();
            }
        }
        return null;
    }
}
