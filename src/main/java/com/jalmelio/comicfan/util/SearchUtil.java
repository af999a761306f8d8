/*
 * Turns a selected search result into a background content fetch and then opens the matching
 * detail screen. getSearchResult maps the result's type string to a URL and an integer request
 * code, and logs the selection to both Google Analytics and Firebase. It then starts
 * ApiRequestService with an ApiRequestReceiver that points back at this object. When
 * onReceiveResult gets STATUS_FINISHED, the request code read from resultData picks the screen,
 * and a cache lookup decides between launching that screen and showing a warning dialog. Both
 * phases share the activity and result fields, so getSearchResult must run first on the same
 * instance that receives the callback.
 */
package com.jalmelio.comicfan.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.jalmelio.comicfan.CharacterActivity;
import com.jalmelio.comicfan.ComicActivity;
import com.jalmelio.comicfan.ComicfanApplication;
import com.jalmelio.comicfan.EpisodeActivity;
import com.jalmelio.comicfan.GameActivity;
import com.jalmelio.comicfan.MovieActivity;
import com.jalmelio.comicfan.SeriesActivity;
import com.jalmelio.comicfan.TeamActivity;
import com.jalmelio.comicfan.TvShowActivity;
import com.jalmelio.comicfan.cache.CharacterCache;
import com.jalmelio.comicfan.cache.ComicCache;
import com.jalmelio.comicfan.cache.EpisodeCache;
import com.jalmelio.comicfan.cache.GameCache;
import com.jalmelio.comicfan.cache.MovieCache;
import com.jalmelio.comicfan.cache.SeriesCache;
import com.jalmelio.comicfan.cache.TeamCache;
import com.jalmelio.comicfan.cache.TvShowCache;
import com.jalmelio.comicfan.model.ApiResult;
import com.jalmelio.comicfan.model.Comic;
import com.jalmelio.comicfan.model.Episode;
import com.jalmelio.comicfan.model.Game;
import com.jalmelio.comicfan.model.Movie;
import com.jalmelio.comicfan.model.Series;
import com.jalmelio.comicfan.model.Team;
import com.jalmelio.comicfan.model.TvShow;
import com.jalmelio.comicfan.receiver.ApiRequestReceiver;
import com.jalmelio.comicfan.service.ApiRequestService;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * The SearchUtil class is to delegate the selected search result of ApiResult object
 * to the corresponding background service url and its corresponding extra data,
 * then request the content by sending the request to the background service.
 */
public class SearchUtil implements ApiRequestReceiver.Receiver {
    /**
     * The screen that started the search; used to reach the application, start the service, build
     * dialogs and launch the detail activity, so it should still be showing when the callback
     * arrives.
     */
    private Activity activity;
    /**
     * The selected hit; its type picks a branch, and its root id builds the URL, tags analytics
     * and keys every cache lookup in onReceiveResult.
     */
    private ApiResult result;

    /**
     * Constructor
     * @param activity the activity when the search is initiated
     * @param result the selected search result
     */
    public SearchUtil(Activity activity, ApiResult result) {
        // Both values are only stored here; nothing is fetched until getSearchResult is called.
        this.activity = activity;
        this.result = result;
    }

    /**
     * Determine the url of the content, then sending out the request
     */
    public void getSearchResult() {
        // Firebase parameters: each matching branch adds the content type, and the item id is
        // added after all branches.
        Bundle bundle = new Bundle();

        // The cast requires the app's Application class to be ComicfanApplication, otherwise a
        // ClassCastException is thrown before any request is built.
        ComicfanApplication application = (ComicfanApplication) activity.getApplication();
        Tracker tracker = application.getTracker(0);
        // Receiver to communicate with background service
        ApiRequestReceiver receiver = new ApiRequestReceiver(new Handler());
        // The no-argument Handler is bound to the calling thread's looper, and setReceiver(this)
        // is what routes the service's results back to onReceiveResult on this same instance.
        receiver.setReceiver(this);
        // background service object
        Intent intent;
        // Stays null when the type string matches none of the branches, and that null is what gets
        // put into the url extra.
        String url = null;
        // Explicit intent: the service is selected by class, and ACTION_SYNC is only carried along
        // as the action.
        intent = new Intent(Intent.ACTION_SYNC, null, activity.getApplicationContext(), ApiRequestService.class);
        // Integer code shared with onReceiveResult; each branch puts its own value in the
        // "requestType" extra, and the callback compares against the same numbers, for example
        // "Movie" sends 5 and 5 opens MovieActivity.
        int requestType;
        // Type matching uses equals, so it is exact and case-sensitive, and getType() must not be
        // null; for example, a character with root id 42 yields ".../character/42.json" and code
        // 2.
        if(result.getType().equals("Character")){
            url = "http://api.demo.example/comicfan/character/"+Long.toString(result.getRootId())+".json";
            requestType = 2;
            intent.putExtra("requestType", requestType);
            // Analytics tracker
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("characters")
                    .setAction("click")
                    .setCustomDimension(9, String.valueOf(result.getRootId()))
                    .setCustomDimension(8, result.getName())
                    .build());
            // Firebase content types are lowercase keys that can differ from the Analytics
            // category, for example "series" against the "comics" category.
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "character");
        }
        else if(result.getType().equals("Comic Issue")){
            // Issue URLs nest under their series, so the issue must already be in ComicCache; for
            // example, issue 7 of series 3 gives ".../series/3/comic/7.json". If the cache returns
            // null here, a NullPointerException is thrown before anything is sent.
            url = "http://api.demo.example/comicfan/series/"+ComicCache.getInstance().get(result.getRootId()).getSeries().getRootId()+"/"+
                    "comic/"+Long.toString(result.getRootId())+".json";
            // Code 3 is compared last in onReceiveResult and opens ComicActivity.
            requestType = 3;
            intent.putExtra("requestType", requestType);
            // Analytics tracker
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("comics")
                    .setCustomDimension(9, String.valueOf(result.getRootId()))
                    .setCustomDimension(8, result.getName())
                    .build());
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "comic");
        }
        else if(result.getType().equals("Episode")){
            // Episodes nest under their TV show the same way: the parent id is read from the
            // cached episode, so EpisodeCache must hold this root id. For example, episode 9 of
            // show 4 gives ".../tvshow/4/episode/9.json".
            url = "http://api.demo.example/comicfan/tvshow/"+EpisodeCache.getInstance().get(result.getRootId()).getTvshow().getRootId()+"/"+
                    "episode/"+Long.toString(result.getRootId())+".json";
            // Episodes use 12 rather than the next free number; onReceiveResult checks for exactly
            // 12.
            requestType = 12;
            intent.putExtra("requestType", requestType);
            // Analytics tracker
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("tvshows")
                    .setAction("click")
                    .setCustomDimension(9, String.valueOf(result.getRootId()))
                    .setCustomDimension(8, result.getName())
                    .build());
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "episode");
        }
        else if(result.getType().equals("Game")){
            // Games, movies, series, teams and TV shows all use a flat "<kind>/<id>.json" path
            // with no parent lookup, so they do not depend on any cache before the request.
            url = "http://api.demo.example/comicfan/game/"+Long.toString(result.getRootId())+".json";
            requestType = 4;
            intent.putExtra("requestType", requestType);
            // Analytics tracker
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("games")
                    .setAction("click")
                    .setCustomDimension(9, String.valueOf(result.getRootId()))
                    .setCustomDimension(8, result.getName())
                    .build());
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "game");
        }
        else if(result.getType().equals("Movie")){
            url = "http://api.demo.example/comicfan/movie/"+Long.toString(result.getRootId())+".json";
            requestType = 5;
            intent.putExtra("requestType", requestType);
            // Analytics tracker
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("movies")
                    .setAction("click")
                    .setCustomDimension(9, String.valueOf(result.getRootId()))
                    .setCustomDimension(8, result.getName())
                    .build());
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "movie");
        }
        else if(result.getType().equals("Comic Series")){
            // The URL here is the series itself, with the result's own root id, unlike the issue
            // branch which reads the series id from the cache.
            url = "http://api.demo.example/comicfan/series/"+Long.toString(result.getRootId())+".json";
            requestType = 6;
            intent.putExtra("requestType", requestType);
            // Analytics tracker
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("comics")
                    .setAction("click")
                    .setCustomDimension(9, String.valueOf(result.getRootId()))
                    .setCustomDimension(8, result.getName())
                    .build());
            // Shares the "comics" Analytics category with comic issues but logs "series" as its
            // Firebase content type.
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "series");
        }
        else if(result.getType().equals("Team")){
            // Code 7 opens TeamActivity after a TeamCache lookup.
            url = "http://api.demo.example/comicfan/team/"+Long.toString(result.getRootId())+".json";
            requestType = 7;
            intent.putExtra("requestType", requestType);
            // Analytics tracker
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("teams")
                    .setAction("click")
                    .setCustomDimension(9, String.valueOf(result.getRootId()))
                    .setCustomDimension(8, result.getName())
                    .build());
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "team");
        }
        else if(result.getType().equals("TV Show")){
            // Same "tvshow" path prefix as episodes but without an episode segment; code 8 opens
            // TvShowActivity.
            url = "http://api.demo.example/comicfan/tvshow/"+Long.toString(result.getRootId())+".json";
            requestType = 8;
            intent.putExtra("requestType", requestType);
            // Analytics tracker
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("tvshows")
                    .setAction("click")
                    .setCustomDimension(9, String.valueOf(result.getRootId()))
                    .setCustomDimension(8, result.getName())
                    .build());
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "tvshow");
        }
        // Added for every result, including unmatched types, so SELECT_CONTENT is logged even when
        // no branch ran; in that case it has no content type.
        bundle.putLong(FirebaseAnalytics.Param.ITEM_ID, result.getRootId());
        // Logged before the service starts, so the selection is recorded whether or not the fetch
        // later succeeds.
        application.getFirebaseAnalytics().logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);


        intent.putExtra("url", url);
        // The receiver travels inside the intent, so ApiRequestReceiver must be Parcelable or
        // Serializable for this putExtra overload to compile.
        intent.putExtra("receiver", receiver);
        // Returns at once; the fetch's outcome arrives later through onReceiveResult, using the
        // same result field to pick the cache key.
        activity.startService(intent);
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        // Only STATUS_FINISHED is handled; any other code leaves the switch with nothing done, so
        // the spinner stays visible and no screen opens.
        switch (resultCode) {
            case ApiRequestService.STATUS_FINISHED:
                // Hides the title-bar progress indicator before the screen is chosen.
                activity.setProgressBarIndeterminateVisibility(false);
                // Results returned from back ground service
                int requestType = resultData.getInt("requestType");
                // Starting new activity and display the content
                if(requestType==2){
                    // The detail screen gets the root id plus a lowercase type key to find the
                    // fetched item.
                    Intent intent = new Intent(activity, CharacterActivity.class);
                    intent.putExtra("id", result.getRootId());
                    intent.putExtra("type", "character");
                    // Fully qualified because java.lang.Character would otherwise take the plain
                    // name; the activity starts only when this cache lookup finds an entry.
                    com.jalmelio.comicfan.model.Character character = CharacterCache.getInstance().get(result.getRootId());
                    if(character==null) {
                        intent.putExtra("errors", true);
                        // Shown on the activity instead of opening an empty screen; the OK
                        // listener has an empty body, so pressing it only dismisses the dialog.
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setTitle("Warning")
                                .setMessage("There is no additional information for the selected character.")
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                }).show();
                    }
                    else
                        activity.startActivity(intent);
                } else if(requestType==4){
                    // Same pattern for games: code 4, GameCache keyed by the root id, and a
                    // game-specific warning when the entry is missing.
                    Intent intent = new Intent(activity, GameActivity.class);
                    intent.putExtra("id", result.getRootId());
                    intent.putExtra("type", "game");
                    Game game = GameCache.getInstance().get(result.getRootId());
                    if(game==null) {
                        intent.putExtra("errors", true);
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setTitle("Warning")
                                .setMessage("There is no additional information for the selected game.")
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                }).show();
                    }
                    else
                        activity.startActivity(intent);
                }else if(requestType==5){
                    // Code 5: MovieActivity opens only if MovieCache holds the movie.
                    Intent intent = new Intent(activity, MovieActivity.class);
                    intent.putExtra("id", result.getRootId());
                    intent.putExtra("type", "movie");
                    Movie movie = MovieCache.getInstance().get(result.getRootId());
                    if(movie==null) {
                        intent.putExtra("errors", true);
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setTitle("Warning")
                                .setMessage("There is no additional information for the selected movie.")
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                }).show();
                    }
                    else
                        activity.startActivity(intent);
                }else if(requestType==6){
                    // Code 6 is for a whole comic series and reads SeriesCache, not ComicCache.
                    Intent intent = new Intent(activity, SeriesActivity.class);
                    intent.putExtra("id", result.getRootId());
                    intent.putExtra("type", "series");
                    Series series = SeriesCache.getInstance().get(result.getRootId());
                    if(series==null) {
                        intent.putExtra("errors", true);
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setTitle("Warning")
                                .setMessage("There is no additional information for the selected comic book series.")
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                }).show();
                    }
                    else
                        activity.startActivity(intent);
                }else if(requestType==7){
                    // Code 7 launches the team screen when TeamCache has the team.
                    Intent intent = new Intent(activity, TeamActivity.class);
                    intent.putExtra("id", result.getRootId());
                    intent.putExtra("type", "team");
                    Team team = TeamCache.getInstance().get(result.getRootId());
                    if(team==null) {
                        intent.putExtra("errors", true);
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setTitle("Warning")
                                .setMessage("There is no additional information for the selected team.")
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                }).show();
                    }
                    else
                        activity.startActivity(intent);
                }else if(requestType==8){
                    // Code 8: TV show screen, gated on TvShowCache.
                    Intent intent = new Intent(activity, TvShowActivity.class);
                    intent.putExtra("id", result.getRootId());
                    intent.putExtra("type", "tvshow");
                    TvShow tvshow = TvShowCache.getInstance().get(result.getRootId());
                    if(tvshow==null) {
                        intent.putExtra("errors", true);
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setTitle("Warning")
                                .setMessage("There is no additional information for the selected TV show.")
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                }).show();
                    }
                    else
                        activity.startActivity(intent);
                }else if(requestType==12){
                    // Code 12 reads the same EpisodeCache that getSearchResult used for the parent
                    // show id, so a hit here means the entry existed before the request as well.
                    Intent intent = new Intent(activity, EpisodeActivity.class);
                    intent.putExtra("id", result.getRootId());
                    intent.putExtra("type", "episode");
                    Episode episode = EpisodeCache.getInstance().get(result.getRootId());
                    if(episode==null) {
                        intent.putExtra("errors", true);
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setTitle("Warning")
                                .setMessage("There is no additional information for the selected episode.")
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                }).show();
                    }
                    else
                        activity.startActivity(intent);
                }else if(requestType==3){
                    // Code 3 checks ComicCache again; getSearchResult already required an entry
                    // there to build the URL, so this lookup fails only if that entry is gone by
                    // the time the callback runs.
                    Intent intent = new Intent(activity, ComicActivity.class);
                    intent.putExtra("id", result.getRootId());
                    intent.putExtra("type", "comic");
                    Comic comic = ComicCache.getInstance().get(result.getRootId());
                    if(comic==null) {
                        intent.putExtra("errors", true);
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setTitle("Warning")
                                .setMessage("There is no additional information for the selected comic book issue.")
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                }).show();
                    }
                    else
                        activity.startActivity(intent);
                }
        }
    }
}
