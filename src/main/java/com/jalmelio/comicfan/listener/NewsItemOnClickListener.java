/*
 * Handles a tap on a news item. It logs the item's source name and root id to both analytics
 * services, shows an indeterminate spinner, then on a new thread builds an ACTION_VIEW intent for
 * the item's URL, dismisses the spinner and starts whatever app handles it. If no app accepts the
 * intent, it only logs a warning.
 */
package com.jalmelio.comicfan.listener;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.jalmelio.comicfan.ComicfanApplication;
import com.jalmelio.comicfan.ComicfanBaseActivity;
import com.jalmelio.comicfan.model.NewsItem;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;

public class NewsItemOnClickListener implements View.OnClickListener {

    private ComicfanBaseActivity activity;
    private NewsItem item;
    private ComicfanApplication application;
    private ProgressDialog progress;
    private int position;

    public NewsItemOnClickListener(ComicfanBaseActivity activity, NewsItem item, int position) {
        this.activity = activity;
        this.item = item;
        // The application is cast once at construction, so a non-ComicfanApplication fails when
        // the listener is created rather than on tap.
        this.application = (ComicfanApplication) activity.getApplication();
    }

    @Override
    public void onClick(View v) {

        Bundle params = new Bundle();

        // Get tracker
        Tracker tracker = application.getTracker(0);

        // Google Analytics tracking
        tracker.send(new HitBuilders.EventBuilder().setCategory("news").setCustomDimension(9, String.valueOf(item.getRootId())).build());

        // Firebase Analytics tracking
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "news_item");
        // The item's source must be non-null, or reading its name throws NullPointerException
        // before anything is logged or shown.
        params.putString("news_source", item.getSource().getName());
        params.putLong(FirebaseAnalytics.Param.ITEM_ID, item.getRootId());
        application.getFirebaseAnalytics().logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);

        // Show progress bar
        progress = new ProgressDialog(activity);
        progress.setMessage("Loading");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        // The spinner appears before the worker thread starts and is dismissed from that thread
        // just before the launch attempt.
        progress.show();

        // Each tap starts its own thread with its own intent.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                Intent newsIntent = new Intent(Intent.ACTION_VIEW);
                // Uri.parse does not validate. A malformed or missing URL shows up only when
                // startActivity finds no app to handle it, and the tap then opens nothing.
                newsIntent.setData(item.getUrl() != null ? Uri.parse(item.getUrl()) : null);

                if(progress.isShowing()) {
                    // Dialog.dismiss may be called off the dialog's thread; it posts the dismissal
                    // to the dialog's own handler.
                    progress.dismiss();
                }

                try {
                    activity.startActivity(newsIntent);
                } catch (ActivityNotFoundException e) {
                    // A missing handler leaves the user on the current screen, with the spinner
                    // already gone and only this log entry.
                    Log.w("NewsItemOnClickListener", "No app opens " + item.getUrl(), e);
                }
            }
        });
        thread.start();
    }

}
