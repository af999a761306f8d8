/*
 * Handles a tap on a game item. It records the selection with Google Analytics and Firebase
 * Analytics through the application object, then opens GameActivity for the game id captured at
 * construction.
 */
package com.jalmelio.comicfan.listener;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.jalmelio.comicfan.ComicfanApplication;
import com.jalmelio.comicfan.ComicfanBaseActivity;
import com.jalmelio.comicfan.GameActivity;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;

public class GameOnClickListener implements View.OnClickListener {

    private ComicfanBaseActivity activity;
    private long id;

    public GameOnClickListener(ComicfanBaseActivity activity, long id) {
        this.activity = activity;
        this.id = id;
    }

    @Override
    public void onClick(View v) {

        Bundle params = new Bundle();

        // Get tracker
        ComicfanApplication app = (ComicfanApplication) activity.getApplication();
        // The hosting activity's application must be a ComicfanApplication, or the cast above
        // throws ClassCastException before anything is tracked or opened.
        Tracker tracker = app.getTracker(0);

        // Google Analytics tracking
        tracker.send(new HitBuilders.EventBuilder().setCategory("games").setCustomDimension(9, String.valueOf(id)).build());

        // Firebase Analytics tracking
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "game");
        params.putLong(FirebaseAnalytics.Param.ITEM_ID, id);
        app.getFirebaseAnalytics().logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);

        Intent gameIntent = new Intent(this.activity, GameActivity.class);
        // All extras of the current activity's intent are copied first, so the "id" and "type"
        // written after it override any inherited values under those keys.
        gameIntent.putExtras(activity.getIntent());
        gameIntent.putExtra("id", id);
        gameIntent.putExtra("type", "game");

        activity.startActivity(gameIntent);
    }
}
