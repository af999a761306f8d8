/*
 * Handles a tap on one grid item by fetching its details in a background service and then opening
 * the gallery for it. On click, the item's type string chooses a JSON URL, a numeric request code
 * and an analytics category. The listener sends the tracker and Firebase events, tells the
 * activity a request is running, and starts ApiRequestService with itself attached as the result
 * receiver. When the service reports back, the same listener forwards the status to the activity.
 * On a finished result it checks the matching cache for the item's root id, then either starts
 * GalleryActivity or shows a warning dialog.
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
import com.jalmelio.comicfan.GalleryActivity;
import com.jalmelio.comicfan.R;
import com.jalmelio.comicfan.cache.CharacterCache;
import com.jalmelio.comicfan.cache.GameCache;
import com.jalmelio.comicfan.cache.MovieCache;
import com.jalmelio.comicfan.cache.SeriesCache;
import com.jalmelio.comicfan.cache.TeamCache;
import com.jalmelio.comicfan.cache.TvShowCache;
import com.jalmelio.comicfan.model.GridItem;
import com.jalmelio.comicfan.receiver.ApiRequestReceiver;
import com.jalmelio.comicfan.service.ApiRequestService;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Acts both as the click listener for a grid cell and as the callback target for
 * ApiRequestReceiver, so the request and its result are handled by one object bound to one item.
 */
public class WallpaperGridOnClickListener implements View.OnClickListener, ApiRequestReceiver.Receiver {

    /**
     * Used for analytics access, status callbacks, starting the service and the gallery, and as
     * the dialog context.
     */
    private ComicfanBaseActivity activity;
    /**
     * The single item this listener serves; its type picks the request and its root id keys both
     * the URL and the cache lookup.
     */
    private GridItem item;

    public WallpaperGridOnClickListener(ComicfanBaseActivity activity, GridItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        // The Firebase event bundle is filled during type selection, and the item id is added
        // after it.
        Bundle analyticsBundle = new Bundle();
        ComicfanApplication application = (ComicfanApplication) activity.getApplication();
        // Always uses tracker index 0 of the application.
        Tracker tracker = application.getTracker(0);
        // The Handler binds to the looper of the thread running onClick, which is normally the UI
        // thread, so results can touch views and show dialogs.
        ApiRequestReceiver receiver = new ApiRequestReceiver(new Handler());
        receiver.setReceiver(this);
        String url = null;

        // Explicit intent aimed at ApiRequestService; the action string only labels it.
        Intent launchIntent = new Intent(Intent.ACTION_SYNC, null, activity.getApplicationContext(),
                ApiRequestService.class);

        // Exact, case-sensitive match on the type string. A type outside these six adds no request
        // code, no tracker hit and no content type, and url stays null.
        if (item.getItemType().equals("Character")) {
            url = "http://api.catalog.example/comicfan/character/" + item.getRootId() + ".json";
            launchIntent.putExtra("requestType", 2);
            // Dimension 9 carries the root id as text and dimension 8 carries the item name. The
            // same layout is used in every branch below.
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("characters")
                    .setAction("click")
                    .setCustomDimension(9, String.valueOf(item.getRootId()))
                    .setCustomDimension(8, item.getName())
                    .build());

            analyticsBundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "character");
        } else if (item.getItemType().equals("Game")) {
            url = "http://api.catalog.example/comicfan/game/" + item.getRootId() + ".json";
            // Request codes run 2 and 4 to 8, one per type; onReceiveResult reads the code back to
            // choose the cache and gallery type.
            launchIntent.putExtra("requestType", 4);
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("games")
                    .setAction("click")
                    .setCustomDimension(9, String.valueOf(item.getRootId()))
                    .setCustomDimension(8, item.getName())
                    .build());

            analyticsBundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "game");
        } else if (item.getItemType().equals("Movie")) {
            // For example, a "Movie" with root id 42 requests .../comicfan/movie/42.json with
            // requestType 5.
            url = "http://api.catalog.example/comicfan/movie/" + item.getRootId() + ".json";
            launchIntent.putExtra("requestType", 5);
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("movies")
                    .setAction("click")
                    .setCustomDimension(9, String.valueOf(item.getRootId()))
                    .setCustomDimension(8, item.getName())
                    .build());

            analyticsBundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "movie");
        } else if (item.getItemType().equals("Comic Series")) {
            // The UI label "Comic Series" maps to the "series" path segment and the "comics"
            // tracker category.
            url = "http://api.catalog.example/comicfan/series/" + item.getRootId() + ".json";
            launchIntent.putExtra("requestType", 6);
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("comics")
                    .setAction("click")
                    .setCustomDimension(9, String.valueOf(item.getRootId()))
                    .setCustomDimension(8, item.getName())
                    .build());

            analyticsBundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "series");
        } else if (item.getItemType().equals("Team")) {
            url = "http://api.catalog.example/comicfan/team/" + item.getRootId() + ".json";
            launchIntent.putExtra("requestType", 7);
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("teams")
                    .setAction("click")
                    .setCustomDimension(9, String.valueOf(item.getRootId()))
                    .setCustomDimension(8, item.getName())
                    .build());

            analyticsBundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "team");
        } else if (item.getItemType().equals("TV Show")) {
            url = "http://api.catalog.example/comicfan/tvshow/" + item.getRootId() + ".json";
            launchIntent.putExtra("requestType", 8);
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("tvshows")
                    .setAction("click")
                    .setCustomDimension(9, String.valueOf(item.getRootId()))
                    .setCustomDimension(8, item.getName())
                    .build());

            analyticsBundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "tvshow");
        }

        // ITEM_ID is logged for every click, whatever branch ran.
        analyticsBundle.putLong(FirebaseAnalytics.Param.ITEM_ID, item.getRootId());
        application.getFirebaseAnalytics().logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, analyticsBundle);

        launchIntent.putExtra("url", url);
        // The receiver is passed as an extra so the service can send status codes back through it.
        launchIntent.putExtra("receiver", receiver);
        // Puts the activity into its running state before the service starts, so feedback does not
        // wait for the service's first callback.
        activity.onReceiveResult(ApiRequestService.STATUS_RUNNING);
        activity.startService(launchIntent);
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        // Every result code reaches the activity here, including codes the switch below ignores.
        activity.onReceiveResult(resultCode);

        switch (resultCode) {
            case ApiRequestService.STATUS_RUNNING: {
                activity.onReceiveResult(ApiRequestService.STATUS_RUNNING);
                break;
            }
            case ApiRequestService.STATUS_FINISHED: {
                activity.onReceiveResult(ApiRequestService.STATUS_FINISHED);

                // The request code comes back from the service's result data, not from the item's
                // type string, and maps through the same 2 and 4 to 8 table used in onClick.
                int requestType = resultData.getInt("requestType");
                // Every gallery launch opens at position 0 with cast set to false.
                Intent intent = new Intent(activity, GalleryActivity.class);
                intent.putExtra("position", 0);
                intent.putExtra("cast", false);

                // Each branch has the same shape and differs only in the cache, type label and
                // message. A code with no branch, such as 3, opens nothing.
                if (requestType == 2) {
                    // CLEAR_TOP removes any activities above an existing GalleryActivity in the
                    // task, so repeated taps do not stack galleries.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("id", item.getRootId());
                    intent.putExtra("type", "Character");
                    // A null cache entry for the root id counts as "no details", and the gallery
                    // is then not started.
                    if (CharacterCache.getInstance().get(item.getRootId()) == null) {
                        intent.putExtra("errors", true);
                        // Showing a dialog on a finishing activity fails with a bad window token,
                        // so the warning is skipped in that case.
                        if (!activity.isFinishing()) {
                            new AlertDialog.Builder(activity, R.style.dialog)
                                    .setTitle("Warning")
                                    .setMessage("There is no additional information for the selected character.")
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        // Intentionally empty: the positive button already
                                        // dismisses the dialog.
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                        }
                                    }).show();
                        }
                    } else {
                        // Reached only when the cache holds the item, so the gallery can load it
                        // by id and type.
                        activity.startActivity(intent);
                    }
                } else if (requestType == 4) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("id", item.getRootId());
                    intent.putExtra("type", "Game");
                    // Same flow as for characters, using GameCache and the "Game" type.
                    if (GameCache.getInstance().get(item.getRootId()) == null) {
                        intent.putExtra("errors", true);
                        if (!activity.isFinishing()) {
                            new AlertDialog.Builder(activity, R.style.dialog)
                                    .setTitle("Warning")
                                    .setMessage("There is no additional information for the selected game.")
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                        }
                                    }).show();
                        }
                    } else {
                        activity.startActivity(intent);
                    }
                } else if (requestType == 5) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("id", item.getRootId());
                    intent.putExtra("type", "Movie");
                    // For the id-42 movie example, MovieCache.get(42) decides between the gallery
                    // and this warning.
                    if (MovieCache.getInstance().get(item.getRootId()) == null) {
                        intent.putExtra("errors", true);
                        if (!activity.isFinishing()) {
                            new AlertDialog.Builder(activity, R.style.dialog)
                                    .setTitle("Warning")
                                    .setMessage("There is no additional information for the selected movie.")
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                        }
                                    }).show();
                        }
                    } else {
                        activity.startActivity(intent);
                    }
                } else if (requestType == 6) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("id", item.getRootId());
                    intent.putExtra("type", "Comic Series");
                    // The gallery type is "Comic Series", the same string that chose this request
                    // in onClick.
                    if (SeriesCache.getInstance().get(item.getRootId()) == null) {
                        intent.putExtra("errors", true);
                        if (!activity.isFinishing()) {
                            new AlertDialog.Builder(activity, R.style.dialog)
                                    .setTitle("Warning")
                                    .setMessage("There is no additional information for the selected comic book series.")
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                        }
                                    }).show();
                        }
                    } else {
                        activity.startActivity(intent);
                    }
                } else if (requestType == 7) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("id", item.getRootId());
                    intent.putExtra("type", "Team");
                    // Same flow as for characters, using TeamCache and the "Team" type.
                    if (TeamCache.getInstance().get(item.getRootId()) == null) {
                        intent.putExtra("errors", true);
                        if (!activity.isFinishing()) {
                            new AlertDialog.Builder(activity, R.style.dialog)
                                    .setTitle("Warning")
                                    .setMessage("There is no additional information for the selected team.")
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                        }
                                    }).show();
                        }
                    } else {
                        activity.startActivity(intent);
                    }
                } else if (requestType == 8) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("id", item.getRootId());
                    intent.putExtra("type", "TV Show");
                    // Same flow as for characters, using TvShowCache and the "TV Show" type.
                    if (TvShowCache.getInstance().get(item.getRootId()) == null) {
                        intent.putExtra("errors", true);
                        if (!activity.isFinishing()) {
                            new AlertDialog.Builder(activity, R.style.dialog)
                                    .setTitle("Warning")
                                    .setMessage("There is no additional information for the selected TV show.")
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                        }
                                    }).show();
                        }
                    } else {
                        activity.startActivity(intent);
                    }
                }
                // Result codes other than running and finished get no extra handling beyond the
                // forward at the top of the method.
                break;
            }
        }
    }
}
