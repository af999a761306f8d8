/*
 * Handles a tap on a team item by logging a Google Analytics event in category "teams" and a
 * Firebase SELECT_CONTENT event of content type "team", both carrying the id. It then opens
 * TeamActivity, handing on the current intent's extras with this id and type.
 */
package com.jalmelio.comicfan.listener;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.jalmelio.comicfan.ComicfanApplication;
import com.jalmelio.comicfan.ComicfanBaseActivity;
import com.jalmelio.comicfan.TeamActivity;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Click handler for a team item. It logs the selection to Google Analytics and Firebase, then
 * opens TeamActivity for the given id.
 */
public class TeamOnClickListener implements View.OnClickListener {

    private ComicfanBaseActivity activity;
    private long id;

    /**
     * The listener holds this activity for its lifetime, and each instance is bound to a single
     * team id.
     */
    public TeamOnClickListener(ComicfanBaseActivity activity, long id) {
        this.activity = activity;
        this.id = id;
    }

    @Override
    public void onClick(View v) {

        Bundle params = new Bundle();

        // Get tracker
        ComicfanApplication app = (ComicfanApplication) activity.getApplication();
        Tracker tracker = app.getTracker(0);

        // Google Analytics tracking
        tracker.send(new HitBuilders.EventBuilder().setCategory("teams").setCustomDimension(9, String.valueOf(id)).build());

        // Firebase Analytics tracking
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "team");
        params.putLong(FirebaseAnalytics.Param.ITEM_ID, id);
        app.getFirebaseAnalytics().logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);

        Intent teamIntent = new Intent(this.activity, TeamActivity.class);
        // The order matters: inherited extras go in before "id" and "type", so a key of the same
        // name from the previous screen is overwritten rather than kept.
        teamIntent.putExtras(activity.getIntent());
        teamIntent.putExtra("id", id);
        teamIntent.putExtra("type", "team");

        activity.startActivity(teamIntent);
    }
}
