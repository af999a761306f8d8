/*
 * Handles a tap on an episode. It logs the tap to both analytics services, using the title of the
 * episode read from EpisodeCache, then opens EpisodeActivity for that id. If the cache returns
 * null for the id, the title lookup throws NullPointerException before any activity starts.
 */
package com.jalmelio.comicfan.listener;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.jalmelio.comicfan.ComicfanApplication;
import com.jalmelio.comicfan.ComicfanBaseActivity;
import com.jalmelio.comicfan.EpisodeActivity;
import com.jalmelio.comicfan.cache.EpisodeCache;
import com.jalmelio.comicfan.model.Episode;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;

public class EpisodeOnClickListener implements View.OnClickListener {

    private ComicfanBaseActivity activity;
    private long id;
    private ProgressDialog progress;

    public EpisodeOnClickListener(ComicfanBaseActivity activity, long id) {
        this.activity = activity;
        this.id = id;
    }

    @Override
    public void onClick(View v) {

        Bundle params = new Bundle();

        // Get Episode from Cache
        Episode episode = EpisodeCache.getInstance().get(id);

        // Get tracker
        ComicfanApplication app = (ComicfanApplication) activity.getApplication();
        // The tracker comes from the application object, which must be a ComicfanApplication for
        // the cast above to succeed.
        Tracker tracker = app.getTracker(0);

        // Google Analytics tracking
        tracker.send(new HitBuilders.EventBuilder().setCategory("tvshows").setAction("click").setCustomDimension(9, String.valueOf(id)).setCustomDimension(8, episode.getTitle()).build());

        // Firebase Analytics tracking
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "episode");
        params.putLong(FirebaseAnalytics.Param.ITEM_ID, id);
        app.getFirebaseAnalytics().logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);

        // Intent to start Episode Activity
        Intent episodeIntent = new Intent(this.activity, EpisodeActivity.class);
        // The current intent's extras are copied first. The "id" and "type" put next override
        // inherited values under those keys, so EpisodeActivity always receives this listener's
        // id.
        episodeIntent.putExtras(activity.getIntent());

        // Pass Episode ID and type to EpisodeActivity
        episodeIntent.putExtra("id", id);
        episodeIntent.putExtra("type", "episode");


        activity.startActivity(episodeIntent);
    }
}
