/*
 * Handles a tap on a comic series item by logging a Google Analytics event in category "comics"
 * and a Firebase SELECT_CONTENT event, both keyed by the id. It then starts SeriesActivity with
 * the current screen's intent extras plus this id and type "series".
 */
package com.jalmelio.comicfan.listener;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.jalmelio.comicfan.ComicfanApplication;
import com.jalmelio.comicfan.ComicfanBaseActivity;
import com.jalmelio.comicfan.SeriesActivity;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Click handler for a comic series item. It logs the selection to Google Analytics and Firebase, then
 * opens SeriesActivity for the given id.
 */
public class SeriesOnClickListener implements View.OnClickListener {

    private ComicfanBaseActivity activity;
    private long id;

    /**
     * The activity is both the launch context and the source of the extras passed on, so build one
     * listener per item with that item's id.
     */
    public SeriesOnClickListener(ComicfanBaseActivity activity, long id) {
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
        tracker.send(new HitBuilders.EventBuilder().setCategory("comics").setCustomDimension(9, String.valueOf(id)).build());

        // Firebase Analytics tracking
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "series");
        params.putLong(FirebaseAnalytics.Param.ITEM_ID, id);
        app.getFirebaseAnalytics().logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);

        Intent seriesIntent = new Intent(this.activity, SeriesActivity.class);
        // Extras from the current intent are copied first so the two putExtra calls below replace
        // any inherited "id" and "type", while other extras reach the next screen unchanged.
        seriesIntent.putExtras(activity.getIntent());
        seriesIntent.putExtra("id", id);
        seriesIntent.putExtra("type", "series");

        activity.startActivity(seriesIntent);
    }
}
