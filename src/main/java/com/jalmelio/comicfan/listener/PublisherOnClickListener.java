/*
 * Handles a tap on a publisher entry. It reports the fixed id to both analytics services through
 * the application object, then starts the publisher screen with the caller's extras plus that id.
 */
package com.jalmelio.comicfan.listener;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.jalmelio.comicfan.ComicfanApplication;
import com.jalmelio.comicfan.ComicfanBaseActivity;
import com.jalmelio.comicfan.PublisherActivity;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Click handler for a publisher item. It logs the selection to Google Analytics and Firebase, then
 * opens PublisherActivity for the given id.
 */
public class PublisherOnClickListener implements View.OnClickListener {

    private ComicfanBaseActivity activity;
    private long id;

    /**
     * The id is fixed when the listener is built, so each publisher item needs its own listener.
     */
    public PublisherOnClickListener(ComicfanBaseActivity activity, long id) {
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
        tracker.send(new HitBuilders.EventBuilder().setCategory("publisher").setCustomDimension(9, String.valueOf(id)).build());

        // Firebase Analytics tracking
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "publisher");
        // The same id goes to Firebase as a long, while custom dimension 9 above carries it as
        // text.
        params.putLong(FirebaseAnalytics.Param.ITEM_ID, id);
        app.getFirebaseAnalytics().logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);

        Intent publisherIntent = new Intent(this.activity, PublisherActivity.class);
        // The current activity's extras are copied first, so the "id" and "type" set next replace
        // any extras with the same keys.
        publisherIntent.putExtras(activity.getIntent());
        publisherIntent.putExtra("id", id);
        publisherIntent.putExtra("type", "publisher");

        activity.startActivity(publisherIntent);
    }
}
