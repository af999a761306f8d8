/*
 * Handles a tap on a TV show's episode guide. The tap logs analytics, then asks ApiRequestService
 * to fetch the show's episode list, with this listener registered as the callback through an
 * ApiRequestReceiver. onReceiveResult forwards each service status to the hosting activity. When
 * the request finishes, it opens EpisodeGuideActivity if EpisodeListCache holds episodes for the
 * show, and otherwise shows a warning dialog. The decision reads the cache, not the result bundle.
 */
package com.jalmelio.comicfan.listener;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.jalmelio.comicfan.ComicfanApplication;
import com.jalmelio.comicfan.ComicfanBaseActivity;
import com.jalmelio.comicfan.EpisodeGuideActivity;
import com.jalmelio.comicfan.cache.EpisodeCache;
import com.jalmelio.comicfan.cache.EpisodeListCache;
import com.jalmelio.comicfan.model.Episode;
import com.jalmelio.comicfan.model.TvShow;
import com.jalmelio.comicfan.receiver.ApiRequestReceiver;
import com.jalmelio.comicfan.service.ApiRequestService;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;

public class EpisodeGuideOnClickListener implements View.OnClickListener, ApiRequestReceiver.Receiver {

    private ComicfanBaseActivity activity;
    private TvShow tvshow;
    private long id;

    public EpisodeGuideOnClickListener(ComicfanBaseActivity activity, TvShow tvshow) {
        this.activity = activity;
        this.tvshow = tvshow;
        // The show's root id serves as the analytics item id, the cache key and the "id" extra, so
        // all of them refer to the same show.
        this.id = tvshow.getRootId();
    }

    @Override
    public void onClick(View v) {

        final ApiRequestReceiver receiver = new ApiRequestReceiver(new Handler());

        final Bundle params = new Bundle();

        // A show with any nonzero season count is fetched by season. A count of 0 makes it fetched
        // by its start year instead.
        boolean seasons = false;

        // Check if TV show is organized by seasons or years
        if(tvshow.getSeasons() != 0) {
            seasons = true;
        }

        // Get tracker
        ComicfanApplication app = (ComicfanApplication) activity.getApplication();
        Tracker tracker = app.getTracker(0);

        // Google Analytics tracking
        tracker.send(new HitBuilders.EventBuilder().setCategory("tvshows").setAction("click").setLabel("episode_detail").build());

        // Firebase Analytics tracking
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "episode");
        params.putLong(FirebaseAnalytics.Param.ITEM_ID, id);
        app.getFirebaseAnalytics().logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);

        // Set receiver
        receiver.setReceiver(this);

        Intent episodesIntent = new Intent(Intent.ACTION_SYNC, null, activity.getApplicationContext(), ApiRequestService.class);

        Episode episode = EpisodeCache.getInstance().get(id);

        String url;

        // Build the URL for API
        if(seasons) {
            // Shows organised by seasons always request season 1's list here, whatever their
            // season count. For example, root id 42 gives a path with tvshow/42/season/1.
            url = "http://api.service.example/comicfan/tvshow/" + tvshow.getRootId() + "/season/1/episodes.json";
        }
        else {
            // Year-organised shows request their first year. For example, root id 42 with start
            // year 1990 gives a path with tvshow/42/year/1990.
            url = "http://api.service.example/comicfan/tvshow/" + tvshow.getRootId() + "/year/" + tvshow.getStartYear() + "/episodes.json";
        }

        // Adds the request type to the Intent
        // so the receiver will know the request was for full list
        episodesIntent.putExtra("requestType", 12);

        // Google Analytics tracking
        tracker.send(new HitBuilders.EventBuilder().setCategory("tvshows").setAction("click")
                        .setCustomDimension(9, String.valueOf(id))
                        .setCustomDimension(8, tvshow.getTitle() + " Episode Guide")
                        .build()
        );

        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "episode");

        // Adds request data to the Intent
        // such as URL and ApiReceiver
        episodesIntent.putExtra("url", url);
        // The receiver was built with a Handler on the thread that ran onClick, so the service's
        // results reach onReceiveResult on that thread.
        episodesIntent.putExtra("receiver", receiver);

        // Start service
        activity.startService(episodesIntent);

    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        AlertDialog.Builder alert;

        // Only the running and finished statuses are acted on. Any other result code is ignored,
        // and no dialog or navigation follows.
        switch(resultCode) {

            // Service is Running
            case ApiRequestService.STATUS_RUNNING:

                activity.onReceiveResult(resultCode);
                break;

            // API call finished
            case ApiRequestService.STATUS_FINISHED:

                // The finished status goes to the activity before navigation, whether or not
                // episodes were found.
                activity.onReceiveResult(resultCode);

                // Because fillIn runs after "id" is set, this intent keeps its own "id" over a
                // same-key extra from the current activity's intent. The other extras are merged
                // in.
                Intent episodesIntent = new Intent(this.activity, EpisodeGuideActivity.class);
                // CLEAR_TOP brings an existing EpisodeGuideActivity in the task to the front and
                // removes the activities above it, instead of stacking a second copy.
                episodesIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                // Pass TV Show ID to EpisodeGuideActivity
                episodesIntent.putExtra("id", id);

                // Fill extras
                episodesIntent.fillIn(activity.getIntent(), 0);

                // Check if Episodes Map from Cache is able to retrieve Episode List
                if(EpisodeListCache.getInstance().getEpisodes(id) == null) {
                    episodesIntent.putExtra("errors", true);

                    // If not able to retrieve, show alert
                    if(!activity.isFinishing()) {
                        // The dialog is built only while the activity is not finishing, because
                        // showing a dialog on a finishing activity's window can fail.
                        alert = new AlertDialog.Builder(this.activity);

                        alert.setTitle("Warning");
                        alert.setMessage("There are no episodes for the selected TV show.");
                        // The empty handler leaves dismissal to AlertDialog, which closes itself
                        // when a button is pressed.
                        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });

                        alert.show();
                    }

                }
                else {

                    // If able to retrieve, start Episode Guide Activity
                    activity.startActivity(episodesIntent);
                }

                break;
        }

    }
}
