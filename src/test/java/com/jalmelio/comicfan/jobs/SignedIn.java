package com.jalmelio.comicfan.jobs;

import com.jalmelio.comicfan.ComicfanApplication;
import com.jalmelio.comicfan.model.RecentActivity;
import com.jalmelio.comicfan.util.UserUtil;
import com.google.firebase.auth.FirebaseAuth;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** A fresh account per test, made and signed in as the create-account screen and UserUtil do. */
final class SignedIn {
    private SignedIn() {
    }

    static void freshUser() {
        FirebaseAuth.getInstance().signOut();
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("fan-" + UUID.randomUUID() + "@example.com", "secret");
        UserUtil.getInstance().createAccount((ComicfanApplication) RuntimeEnvironment.getApplication(), "Tester", null);
        UserUtil.getInstance().signIn();
    }

    static void signOut() {
        FirebaseAuth.getInstance().signOut();
    }

    /** The signed-in user's activities as the API stand-in answered them, newest first. */
    static List<RecentActivity> activities() {
        List<RecentActivity> list = UserUtil.getInstance().getRecentActivity();
        return list == null ? new ArrayList<RecentActivity>() : list;
    }

    static List<String> descriptions() {
        List<String> texts = new ArrayList<>();
        for (RecentActivity activity : activities()) {
            texts.add(activity.getPoints() + " " + activity.getActivityDescription());
        }
        return texts;
    }
}
