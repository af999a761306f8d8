/*
 * Fetches data from the comic fan web API and turns it into model objects and flat ApiResult
 * summary rows, filling a set of per-type caches as it goes. A request URL gets URL-encoded
 * parameters appended and is reduced to a cache key by getKey. The request then either runs
 * through SynchronousRequestTask and is parsed from org.json objects, or is queued on Volley
 * through JacksonRequest and parsed from a Jackson-bound Results object. Both parse paths walk the
 * entity lists in one fixed order, store the entities in their type caches, record cross-links
 * such as series-to-issues and publisher-to-items, and emit one row per entity. The row list is
 * kept in GenericCache under the request key and handed back in a SparseArray whose single key is
 * the server's total count, so the caches must be initialized first, as getInstance and the static
 * block do.
 */
package com.jalmelio.comicfan.factory;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.jalmelio.comicfan.ComicfanApplication;
import com.jalmelio.comicfan.cache.CharacterCache;
import com.jalmelio.comicfan.cache.ComicCache;
import com.jalmelio.comicfan.cache.ComicListCache;
import com.jalmelio.comicfan.cache.EpisodeCache;
import com.jalmelio.comicfan.cache.EpisodeListCache;
import com.jalmelio.comicfan.cache.GameCache;
import com.jalmelio.comicfan.cache.GenericCache;
import com.jalmelio.comicfan.cache.MovieCache;
import com.jalmelio.comicfan.cache.NewsItemCache;
import com.jalmelio.comicfan.cache.PublisherCache;
import com.jalmelio.comicfan.cache.PublisherListCache;
import com.jalmelio.comicfan.cache.SeriesCache;
import com.jalmelio.comicfan.cache.TeamCache;
import com.jalmelio.comicfan.cache.TeamMembersCache;
import com.jalmelio.comicfan.cache.TvShowCache;
import com.jalmelio.comicfan.cache.UserCache;
import com.jalmelio.comicfan.model.ApiResult;
import com.jalmelio.comicfan.model.Cast;
import com.jalmelio.comicfan.model.Comic;
import com.jalmelio.comicfan.model.Credit;
import com.jalmelio.comicfan.model.Episode;
import com.jalmelio.comicfan.model.Game;
import com.jalmelio.comicfan.model.GamePlatform;
import com.jalmelio.comicfan.model.Image;
import com.jalmelio.comicfan.model.Inventory;
import com.jalmelio.comicfan.model.Movie;
import com.jalmelio.comicfan.model.Network;
import com.jalmelio.comicfan.model.NewsItem;
import com.jalmelio.comicfan.model.NewsSource;
import com.jalmelio.comicfan.model.OnlineVideo;
import com.jalmelio.comicfan.model.OvdProvider;
import com.jalmelio.comicfan.model.OvdViewingOption;
import com.jalmelio.comicfan.model.Publisher;
import com.jalmelio.comicfan.model.RecentActivity;
import com.jalmelio.comicfan.model.Results;
import com.jalmelio.comicfan.model.Retailer;
import com.jalmelio.comicfan.model.Series;
import com.jalmelio.comicfan.model.Story;
import com.jalmelio.comicfan.model.Team;
import com.jalmelio.comicfan.model.TvShow;
import com.jalmelio.comicfan.model.User;
import com.jalmelio.comicfan.model.UserFavorites;
import com.jalmelio.comicfan.model.Video;
import com.jalmelio.comicfan.service.ApiRequestService;
import com.jalmelio.comicfan.task.SynchronousRequestTask;
import com.jalmelio.comicfan.util.ComicFanUtil;
import com.jalmelio.comicfan.volley.JacksonRequest;
import com.jalmelio.comicfan.volley.JacksonRequestListener;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.type.SimpleType;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no instance fields; everything it builds is written to static caches reached through each
 * cache class's getInstance(), so every caller of the single shared instance sees the same parsed
 * data.
 */
public class JsonFactory {
    private final static String TAG = "JsonFactory";
    public final static int GET = 1;
    public final static int POST = 2;
    public final static String API_HOST = "http://api.service.example";
    public final static String IMAGE_HOST = "http://assets.service.example";


    /**
     * Type labels stored in each ApiResult row by the parsers below; code that sorts or renders
     * rows has to compare against these exact strings, spaces and capitals included, for example
     * "Comic Issue" rather than "Comic".
     */
    public static final String CHARACTER_RESULT = "Character";
    public static final String COMIC_RESULT = "Comic Issue";
    public static final String GAME_RESULT = "Game";
    public static final String MOVIE_RESULT = "Movie";
    public static final String PUBLISHER_RESULT = "Publisher";
    public static final String SERIES_RESULT = "Comic Series";
    public static final String TEAM_RESULT = "Team";
    public static final String TVSHOW_RESULT = "TV Show";
    public static final String EPISODE_RESULT = "Episode";
    public static final String NEWS_RESULT = "News";

    /**
     * Built eagerly during class initialization. It must stay declared above the static block,
     * because static initializers run in source order and getInstance would otherwise call
     * initializeCaches on a still-null field.
     */
    private final static  JsonFactory singleton = new JsonFactory();

    /**
     * Every call re-runs initializeCaches with the application context before returning the shared
     * instance, so all sixteen caches have had init called before a caller reaches any parser.
     */
    public static JsonFactory getInstance( ) {
        singleton.initializeCaches(ComicfanApplication.getAppContext());

        return singleton;
    }

    /**
     * Passes the same context to each cache class the parsers use. A cache that a parser starts to
     * use needs a matching init call added here, because the parsers only call getInstance() on
     * the caches and never init.
     */
    public void initializeCaches(Context context) {
        CharacterCache.init(context);
        ComicCache.init(context);
        ComicListCache.init(context);
        GameCache.init(context);
        GenericCache.init(context);
        MovieCache.init(context);
        PublisherCache.init(context);
        PublisherListCache.init(context);
        SeriesCache.init(context);
        TeamCache.init(context);
        TeamMembersCache.init(context);
        TvShowCache.init(context);
        EpisodeCache.init(context);
        EpisodeListCache.init(context);
        NewsItemCache.init(context);
        UserCache.init(context);
    }



    static {
        // Runs once when the class is loaded, so the caches are set up even for code that only
        // calls the static helpers such as format or getKey.
        getInstance();
    }

    /**
     * Fetches one user with a blocking GET, fills in sign-in details from the current Firebase
     * user when the server record has no provider, caches the user under its lower-cased Firebase
     * uid, and reports a login to both analytics services. Nothing is returned, so callers read
     * the user back from UserCache. JSON, interrupt and execution failures are only logged, and in
     * those cases the cache and analytics are left untouched.
     */
    public void getUser(String url, Map<String, String> params, ComicfanApplication application){
        Bundle bundle = new Bundle();
        // The tracker and the Firebase user are read before the request is made, so the profile
        // merged below is the sign-in state at the moment of the call.
        Tracker tracker = application.getTracker(0);
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();

        // '?' is appended without checking, so the URL passed in must not already carry a query
        // string. For example, params {id: 7} turn ".../user" into ".../user?id=7".
        if(params != null){
            url += "?";
            url += format(params, "utf-8");
        }
        Log.d(TAG, "Get user: " + url);
        // In this method the key serves only the log message on success.
        String key = getKey(url);

        try {
            // Starts the task with the URL as its single argument and then waits in get() for
            // either a JSONObject or null.
            SynchronousRequestTask task = new SynchronousRequestTask("GET", null);
            task.execute(new String[] { url });
            JSONObject jsonObject = task.get();

            // A null reply, or one without a "user" member, is dropped without a log entry and
            // without an analytics event.
            if(jsonObject != null && jsonObject.has("user")){
                Log.d(TAG, "Retreived user: " + key);
                User user = getUser(jsonObject.getJSONObject("user"));
                // The Firebase profile is used only when the server record lacks a provider and
                // someone is signed in. In that case it overwrites displayName and email, and the
                // provider becomes the first entry of getProviders().
                if(user.getProvider() == null && firebaseUser != null){
                    user.setDisplayName(firebaseUser.getDisplayName());
                    user.setEmail(firebaseUser.getEmail());

                    // A null or empty provider list leaves the provider null, which then goes out
                    // as the analytics label and sign-up method below.
                    if(firebaseUser.getProviders() != null && !firebaseUser.getProviders().isEmpty()){
                        user.setProvider(firebaseUser.getProviders().get(0));
                    }
                }
                // UserCache is keyed by the lower-cased uid, so any lookup has to lower-case the
                // uid the same way or it will miss this entry.
                UserCache.getInstance().put(user.getFirebaseUid().toLowerCase(), user);

                // The login is sent to the tracker with the provider as the label and the user's
                // root id as the numeric value.
                tracker.send(new HitBuilders.EventBuilder()
                        .setAction("login")
                        .setLabel(user.getProvider())
                        .setValue(user.getRootId())
                        .build());

                // The same login is sent to Firebase Analytics, with the root id as VALUE and the
                // provider as SIGN_UP_METHOD in the event bundle.
                bundle.putLong(FirebaseAnalytics.Param.VALUE, user.getRootId());
                bundle.putString(FirebaseAnalytics.Param.SIGN_UP_METHOD, user.getProvider());
                application.getFirebaseAnalytics().logEvent(FirebaseAnalytics.Event.LOGIN, bundle);
            }
        } catch (JSONException e) {
            Log.w(TAG, "Error parsing JSON", e);
        } catch (InterruptedException e) {
            Log.w(TAG, "Error retrieving JSON", e);
        } catch (ExecutionException e) {
            Log.w(TAG, "Error retrieving JSON", e);
        }
    }

    /**
     * Sends the given JSON body with a blocking POST to the URL exactly as passed, without adding
     * parameters. When the reply carries a user object, that user replaces the cached one under
     * its lower-cased Firebase uid. Unlike getUser it reads nothing from Firebase and sends no
     * analytics, and failures are only logged.
     */
    public void saveUser(String url, String json) {
        Log.d(TAG, "Save user: " + json);
        String key = getKey(url);

        try {
            // The task receives the method and body at construction and the URL through execute,
            // the same pattern getUser uses for its GET.
            SynchronousRequestTask task = new SynchronousRequestTask("POST", json);
            task.execute(new String[] { url });
            JSONObject jsonObject = task.get();
            // Without a "user" member in the reply the cache is not touched, so a rejected save
            // leaves the previously cached user in place.
            if(jsonObject != null && jsonObject.has("user")){
                Log.d(TAG, "Retreived user: " + key);
                User user = getUser(jsonObject.getJSONObject("user"));
                UserCache.getInstance().put(user.getFirebaseUid().toLowerCase(), user);
            }

        } catch (JSONException e) {
            Log.w(TAG, "Error parsing JSON", e);
        } catch (InterruptedException e) {
            Log.w(TAG, "Error retrieving JSON", e);
        } catch (ExecutionException e) {
            Log.w(TAG, "Error retrieving JSON", e);
        }
    }

    /**
     * Queues a Volley POST whose reply Jackson binds to Results, and caches the user the server
     * sends back. The method returns null at once, so the saved user only appears in UserCache
     * later, when onResponse has run.
     */
    public List<ApiResult> makeAsynchronousPost(String url, final Bundle bundle) {
        // The key built from the URL goes to addToJacksonRequestQueue together with the request.
        final String key = getKey(url);

        // The listener sees only the bound Results or null; getReturnType below tells the request
        // which class to deserialize into.
        JacksonRequest request = new JacksonRequest(
                Request.Method.POST,  url,
                new JacksonRequestListener<Results>() {
                    @Override
                    public void onResponse(Results response, int code, VolleyError error) {

                        // A null response is treated as a failure: only a log line is written and
                        // UserCache is left as it was.
                        if (response != null) {
                            // A reply without a user is silently ignored, so the cached user stays
                            // unchanged.
                            if(response.getUser() != null){
                                Log.d(TAG, "User saved successfully: " + url);
                                User user = response.getUser();
                                UserCache.getInstance().put(user.getFirebaseUid().toLowerCase(), user);
                            }
                        } else {
                            Log.e(TAG, "An error occurred while parsing the data! Stack trace follows:");
                        }
                    }

                    // Jackson binds the response body to this type, so Results needs a field for
                    // every top-level key the parsers read.
                    @Override
                    public JavaType getReturnType() {
                        return SimpleType.construct(Results.class);
                    }
                }
        );
        ComicfanApplication.addToJacksonRequestQueue(request, key);

        return null;
    }

    /**
     * Blocking GET that parses the reply into summary rows, updating every type cache and
     * GenericCache on the way, and returns only the row list. The server total, kept as the
     * SparseArray key, is dropped. The result is null when the task yields no JSON or when
     * fetching or parsing throws one of the three caught exceptions.
     */
    public List<ApiResult> makeSynchronousRequest(String url, Map<String, String> params){

        List<ApiResult> results = null;

        // The same unconditional '?' rule as getUser applies here: the URL must arrive without a
        // query string.
        if(params != null){
            url += "?";
            url += format(params, "utf-8");
        }
        String key = getKey(url);
        try {

            SynchronousRequestTask task = new SynchronousRequestTask("GET", null);
            task.execute(new String[] { url });
            JSONObject jsonObject = task.get();
            if(jsonObject != null){
                // parseApiResultsWithTotal puts exactly one entry in the array, so keyAt(0) is the
                // total and get() on that key returns the rows. For example, {120: rows} yields
                // the 20 rows of that page.
                SparseArray<List<ApiResult>> resultsByTotal  = parseApiResultsWithTotal(jsonObject, key);
                results = resultsByTotal.get(resultsByTotal.keyAt(0));
            }
        } catch (JSONException e) {
            Log.w(TAG, "Error parsing JSON", e);
        } catch (InterruptedException e) {
            Log.w(TAG, "Error retrieving JSON", e);
        } catch (ExecutionException e) {
            Log.w(TAG, "Error retrieving JSON", e);
        }

        // Stays null when the task returned null or when an exception was caught above.
        return results;
    }

    /**
     * Answers from GenericCache when the rule below allows it, and otherwise queues a Volley GET.
     * Either way the caller hears back only through apiRequestService.sendResults or sendError,
     * never through a return value. The bundle is handed back unchanged with each reply.
     */
    public void makeAsynchronousRequest(final ApiRequestService apiRequestService, String url, Map<String, String> params, final Bundle bundle){

        // Parameters are appended before the key is computed, so different parameter values
        // produce different cache entries, as long as their keys differ within the first 50
        // characters.
        if(params != null){
            url += "?";
            url += format(params, "utf-8");
        }

        // One key names both the GenericCache entry checked here and the request queued below.
        final String key = getKey(url);
        // Cached results are reused for these request types, or when the first cached item is a full object
        if((GenericCache.getInstance().get(key) != null && !GenericCache.getInstance().get(key).isEmpty()) &&
                (bundle != null && (bundle.getInt("requestType") == 0 ||
                        bundle.getInt("requestType") == 1 ||
                        bundle.getInt("requestType") == 10 ||
                        bundle.getInt("requestType") == 16 ||
                        bundle.getInt("requestType") == 11 ||
                        bundle.getInt("requestType") == 15 ||
                        bundle.getInt("requestType") == 9 ||
                        GenericCache.getInstance().get(key).get(0).isFullObjectInCache())
                )){

            // Worked case: Bundle.getInt returns 0 for a missing entry, so a bundle without
            // requestType counts as type 0 and a cached non-empty list is served with no network
            // call. With requestType 3, the cache is used only when its first row was flagged as a
            // full object, and otherwise the request goes out. A null bundle always goes to the
            // network.
            List<ApiResult> results = GenericCache.getInstance().get(key);
            int totalResults = results != null ? results.size() : 0;
            SparseArray<List<ApiResult>> resultsByTotal = new SparseArray<>();
            // This array is keyed by the cached row count, not by the server's total. A page of 20
            // cached rows reports 20 here, where the live reply might have reported 120.
            resultsByTotal.put(totalResults, results);

            Log.d(TAG, "Retrieved results from generic cache");

            // Delivered synchronously on the calling thread, whereas live replies arrive later
            // from the Volley callback.
            apiRequestService.sendResults(resultsByTotal, bundle);
        }
        else{
            // Cache miss: Jackson binds the reply to Results, and the Results overload of
            // parseApiResultsWithTotal both builds the rows and refreshes GenericCache for this
            // key.
            JacksonRequest request = new JacksonRequest(
                    Request.Method.GET,  url,
                    new JacksonRequestListener<Results>() {
                        @Override
                        public void onResponse(Results response, int code, VolleyError error) {

                            if (response != null) {
                                try {
                                    // The array passed on here is keyed by the server's
                                    // totalResults, so a caller can compare it with the number of
                                    // rows to tell whether more pages exist.
                                    SparseArray<List<ApiResult>> results = parseApiResultsWithTotal(response, key);

                                    apiRequestService.sendResults(results, bundle);

                                } catch (JSONException e) {
                                    Log.w(TAG, "Error parsing JSON", e);

                                    apiRequestService.sendError(bundle);
                                }
                            } else {
                                // Both failure branches call sendError with the same bundle. A 200
                                // status with a null response is logged as a parse failure because
                                // the server did answer.
                                if(error != null && error.networkResponse != null && error.networkResponse.statusCode == 200){
                                    Log.e(TAG, "An error occurred while parsing the data! Stack trace follows:");

                                    apiRequestService.sendError(bundle);
                                }
                                else{
                                    Log.e(TAG, "Error occurred");

                                    apiRequestService.sendError(bundle);
                                }
                            }
                        }

                        @Override
                        public JavaType getReturnType() {
                            return SimpleType.construct(Results.class);
                        }
                    }
            );
            // The key is handed to addToJacksonRequestQueue with the request, the same way
            // makeAsynchronousPost does.
            ComicfanApplication.addToJacksonRequestQueue(request, key);
        }
    }

    /**
     * Reads totalResults from the reply (0 when absent), parses the rows and returns them in a
     * single-entry SparseArray keyed by that total. For example, totalResults 120 with 20 rows
     * gives {120: rows}. limit is read but plays no part in the result.
     */
    public SparseArray<List<ApiResult>> parseApiResultsWithTotal(JSONObject data, String key) throws JSONException{

        int totalResults = 0;
        int limit = 0;
        SparseArray<List<ApiResult>> results = new SparseArray<>();

        if(data != null){
            // A reply without totalResults leaves the key at 0, so a caller can't tell "no total
            // sent" from "zero matches".
            if(data.has("totalResults")){
                totalResults = data.getInt("totalResults");
            }

            if(data.has("limit")){
                limit = data.getInt("limit");
            }
        }
        // A fresh answer is always parsed; cached items stand in only when there is none.
        List<ApiResult> items = GenericCache.getInstance().get(key);
        if(data != null || items == null || items.isEmpty()){
            items = parseApiResults(data);

            if(items != null && !items.isEmpty()){
                // Only a non-empty list is cached, which matches makeAsynchronousRequest's rule
                // that an empty cached list never counts as a hit.
                GenericCache.getInstance().put(key, items);
                Log.d(TAG, "Cached results for " + key);
            }
            else{
                // Removing the entry when parsing produced nothing means the next
                // makeAsynchronousRequest for this key finds no cached rows and goes to the
                // network.
                GenericCache.getInstance().remove(key);
            }
        }

        results.put(totalResults, items);

        return results;
    }

    /**
     * Walks the reply's entity arrays in a fixed order (movies, comics, games, teams, TV shows,
     * episodes, characters, series, publishers, news items), so rows come out grouped by type in
     * that order whatever order the server sent. For each entity it stores the parsed object in
     * its type cache, builds one ApiResult row with the name, description and metadata suited to
     * that type, and extends the cross-link list caches. Each row's fullObjectInCache flag is
     * computed after the cache write, so it reflects what the cache holds once this entity has
     * been stored.
     */
    private List<ApiResult> parseApiResults(JSONObject data) throws JSONException{

        List<ApiResult> results = null;
        ApiResult result;
        Movie movie;
        Series series;
        Publisher publisher;
        Team team;
        Game game;
        com.jalmelio.comicfan.model.Character character;
        Comic comic;
        TvShow tvShow;
        Episode episode;
        NewsItem newsItem;
        // This calendar uses the device's default time zone and supplies only the game years,
        // while every other date in the rows is formatted by sdf in UTC.
        Calendar c = Calendar.getInstance();
        // Formats comic cover dates, episode air dates and news dates as the full US month name,
        // the unpadded day and a four-digit year, in UTC. It stays local to the call because
        // SimpleDateFormat holds mutable state and must not be shared between threads.
        SimpleDateFormat sdf = new SimpleDateFormat("MMMM d, yyyy", Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

        if(data != null){
            results = new LinkedList<ApiResult>();
            
            // Arrays that are absent are skipped, so a reply carrying only "comics" yields only
            // comic rows, and none of the other caches change apart from the links below.
            if(data.has("movies")){
                JSONArray movieData = data.getJSONArray("movies");

                for(int i=0; i < movieData.length(); i++){
                    movie = getMovie(movieData.getJSONObject(i));
                    // A cached full movie is not replaced by the lighter copy from a list reply; a
                    // missing entry or a non-full one is overwritten.
                    if(!isFullObjectCached(movie.getRootId(), "movie")){
                        MovieCache.getInstance().put(movie.getRootId(), movie);
                    }
                    result = new ApiResult();
                    result.setId(movie.getId());
                    result.setRootId(movie.getRootId());
                    result.setName(movie.getTitle().trim());
                    // The release year is shown even when it is the only detail available; the
                    // title is trimmed, so a title with stray spaces still lines up in the row.
                    result.setDescription(String.valueOf(movie.getReleaseYear()));
                    // Metadata names the first two actors, by list position, only when at least
                    // three cast members exist. A cast of A, B, C, D gives "A, B", while a cast of
                    // two leaves the metadata unset.
                    if(movie.getCast() != null && movie.getCast().size() >= 3){
                        List<String> cast = new LinkedList<>();
                        for(int x=0; x < 2; x++){
                            cast.add(movie.getCast().get(x).getActor());
                        }
                        result.setMetaData(ComicFanUtil.stringJoin(cast, ", "));
                    }
                    result.setType(MOVIE_RESULT);
                    result.setImage(movie.getImage());
                    result.setUserRating(movie.getUserRating());
                    result.setUserRatingVotes(movie.getUserRatingVotes());
                    result.setFullObjectInCache(isFullObjectCached(movie.getRootId(), "movie"));
                    results.add(result);
                }
            }

            // Comics are cached unconditionally, unlike movies, so a list reply replaces even a
            // cached full issue with the copy parsed here.
            if(data.has("comics")){
                JSONArray comicData = data.getJSONArray("comics");

                for(int i=0; i < comicData.length(); i++){
                    comic = getComic(comicData.getJSONObject(i));
                    ComicCache.getInstance().put(comic.getRootId(), comic);
                    result = new ApiResult();
                    result.setId(comic.getId());
                    result.setRootId(comic.getRootId());
                    // The name joins the series name and the issue number string, so series "X"
                    // with number "12" becomes "X Issue #12"; the issue's own name field is not
                    // used.
                    result.setName(comic.getSeries().getName() + " Issue #" + comic.getNumber());
                    // An issue without a cover date keeps an unset description rather than an
                    // empty string.
                    if(comic.getCoverDate() != null){
                        result.setDescription(sdf.format(comic.getCoverDate()));
                    }
                    result.setType(COMIC_RESULT);
                    result.setImage(comic.getImage());
                    result.setFullObjectInCache(isFullObjectCached(comic.getRootId(), "comic"));
                    results.add(result);

                    // ComicListCache maps a series root id to the issue root ids seen for it. The
                    // list is read, extended only when the id is new, and written back, so
                    // repeated replies never duplicate an id.
                    List<Long> comicListIds = ComicListCache.getInstance().get(comic.getSeries().getRootId());
                    if(comicListIds == null){
                        comicListIds = new ArrayList<>();
                    }
                    if(!comicListIds.contains(comic.getRootId())){
                        comicListIds.add(comic.getRootId());
                    }
                    ComicListCache.getInstance().put(comic.getSeries().getRootId(), comicListIds);
                }
            }

            // Games follow the movie rule: a cached full game is kept, and any other entry is
            // replaced.
            if(data.has("games")){
                JSONArray gameData = data.getJSONArray("games");

                for(int i=0; i < gameData.length(); i++){
                    game = getGame(gameData.getJSONObject(i));
                    if(!isFullObjectCached(game.getRootId(), "game")){
                        GameCache.getInstance().put(game.getRootId(), game);
                    }
                    result = new ApiResult();
                    result.setId(game.getId());
                    result.setRootId(game.getRootId());
                    result.setName(game.getName().trim());
                    // The description is just the release year, taken from the device-zone
                    // calendar; a game without a release date gets no description.
                    if(game.getReleaseDate() != null){
                        c.setTime(game.getReleaseDate());
                        result.setDescription(String.valueOf(c.get(Calendar.YEAR)));
                    }
                    // The metadata column holds the game's original rating string when the server
                    // sent one.
                    if(game.getOriginalRating() != null){
                        result.setMetaData(game.getOriginalRating());
                    }
                    result.setType(GAME_RESULT);
                    result.setImage(game.getImage());
                    result.setUserRating(game.getUserRating());
                    result.setUserRatingVotes(game.getUserRatingVotes());
                    result.setFullObjectInCache(isFullObjectCached(game.getRootId(), "game"));
                    results.add(result);
                }
            }

            // Teams are cached only when no full team is already stored under the same root id.
            if(data.has("teams")){
                JSONArray teamData = data.getJSONArray("teams");

                for(int i=0; i < teamData.length(); i++){
                    team = getTeam(teamData.getJSONObject(i));
                    if(!isFullObjectCached(team.getRootId(), "team")){
                        TeamCache.getInstance().put(team.getRootId(), team);
                    }
                    result = new ApiResult();
                    result.setId(team.getId());
                    result.setRootId(team.getRootId());
                    result.setName(team.getName().trim());
                    result.setType(TEAM_RESULT);
                    result.setImage(team.getImage());
                    result.setUserRating(team.getUserRating());
                    result.setUserRatingVotes(team.getUserRatingVotes());
                    result.setFullObjectInCache(isFullObjectCached(team.getRootId(), "team"));
                    results.add(result);

                    // A team without a publisher gets no description. With one, the publisher's
                    // name becomes the description and "team_" plus the team's root id, e.g.
                    // "team_42", is added once to that publisher's PublisherListCache list.
                    // Setting the description after the row was added still shows, because the
                    // list holds that same object.
                    if(team.getPublisher() != null){
                        result.setDescription(team.getPublisher().getName());
                        List<String> publisherList = PublisherListCache.getInstance().get(team.getPublisher().getRootId());
                        if(publisherList == null){
                            publisherList = new ArrayList<>();
                        }
                        if(!publisherList.contains("team_" + team.getRootId())){
                            publisherList.add("team_" + team.getRootId());
                        }
                        PublisherListCache.getInstance().put(team.getPublisher().getRootId(), publisherList);
                    }
                }
            }

            // TV shows follow the same keep-full-entry rule as movies and games.
            if(data.has("tvshows")){
                JSONArray tvshowData = data.getJSONArray("tvshows");

                for(int i=0; i < tvshowData.length(); i++){
                    tvShow = getTvShow(tvshowData.getJSONObject(i));
                    if(!isFullObjectCached(tvShow.getRootId(), "tvshow")){
                        TvShowCache.getInstance().put(tvShow.getRootId(), tvShow);
                    }
                    result = new ApiResult();
                    result.setId(tvShow.getId());
                    result.setRootId(tvShow.getRootId());
                    result.setName(tvShow.getTitle().trim());
                    // An episode count of 0 gives an empty description, and 13 gives "13
                    // Episodes".
                    result.setDescription(tvShow.getEpisodeNum() == 0 ? "" : String.valueOf(tvShow.getEpisodeNum() + " Episodes"));
                    result.setType(TVSHOW_RESULT);
                    result.setImage(tvShow.getImage());
                    result.setUserRating(tvShow.getUserRating());
                    result.setUserRatingVotes(tvShow.getUserRatingVotes());
                    result.setFullObjectInCache(isFullObjectCached(tvShow.getRootId(), "tvshow"));
                    results.add(result);
                }
            }

            // Episodes are cached unconditionally, like comics.
            if(data.has("episodes")){
                JSONArray episodeData = data.getJSONArray("episodes");

                for(int i=0; i < episodeData.length(); i++){
                    episode = getEpisode(episodeData.getJSONObject(i));
                    EpisodeCache.getInstance().put(episode.getRootId(), episode);
                    result = new ApiResult();
                    result.setId(episode.getId());
                    result.setRootId(episode.getRootId());
                    // An untitled episode is shown as "No Episode Title" rather than null, and its
                    // title is not trimmed, unlike the other row names.
                    result.setName(episode.getTitle() == null ? "No Episode Title" : episode.getTitle());
                    // Season 0 counts as no season, so no description is set; season 2, episode 5
                    // gives "S2 E5".
                    if(episode.getSeasonNumber() != 0){
                        result.setDescription("S" + episode.getSeasonNumber() + " E" + episode.getEpisodeNumber());
                    }
                    if(episode.getOriginalAirDate() != null){
                        result.setMetaData(sdf.format(episode.getOriginalAirDate()));
                    }
                    result.setType(EPISODE_RESULT);
                    result.setImage(episode.getImage());
                    result.setFullObjectInCache(isFullObjectCached(episode.getRootId(), "episode"));
                    results.add(result);

                    // EpisodeListCache maps a show's root id to its episode root ids and is built
                    // by the same read-extend-write steps as the comic lists, so it needs the
                    // episode's nested tvshow to pick the key.
                    List<Long> episodeListIds = EpisodeListCache.getInstance().get(episode.getTvshow().getRootId());
                    if(episodeListIds == null){
                        episodeListIds = new ArrayList<>();
                    }
                    if(!episodeListIds.contains(episode.getRootId())){
                        episodeListIds.add(episode.getRootId());
                    }
                    EpisodeListCache.getInstance().put(episode.getTvshow().getRootId(), episodeListIds);
                }
            }

            // Characters are cached only when no full character is stored under the same root id.
            if(data.has("characters")){
                JSONArray charData = data.getJSONArray("characters");

                for(int i=0; i < charData.length(); i++){
                    character = getCharacter(charData.getJSONObject(i));
                    if(!isFullObjectCached(character.getRootId(), "character")){
                        CharacterCache.getInstance().put(character.getRootId(), character);
                    }
                    result = new ApiResult();
                    result.setId(character.getId());
                    result.setRootId(character.getRootId());
                    // The row's headline is the trimmed alter ego, and the character's name goes
                    // underneath as the description.
                    result.setName(character.getAlterEgo().trim());
                    result.setDescription(character.getName());
                    result.setType(CHARACTER_RESULT);
                    result.setImage(character.getImage());
                    if(character.getPublisher() != null){
                        result.setMetaData(character.getPublisher().getName());
                    }
                    result.setUserRating(character.getUserRating());
                    result.setUserRatingVotes(character.getUserRatingVotes());
                    result.setFullObjectInCache(isFullObjectCached(character.getRootId(), "character"));
                    results.add(result);

                    // The character is added once to its publisher's list as "character_" plus its
                    // root id, so one publisher's list can hold team_, character_ and series_
                    // entries side by side.
                    if(character.getPublisher() != null){
                        List<String> publisherList = PublisherListCache.getInstance().get(character.getPublisher().getRootId());
                        if(publisherList == null){
                            publisherList = new ArrayList<>();
                        }
                        if(!publisherList.contains("character_" + character.getRootId())){
                            publisherList.add("character_" + character.getRootId());
                        }
                        PublisherListCache.getInstance().put(character.getPublisher().getRootId(), publisherList);
                    }

                    // Each credit of type "team" with no subtype records membership:
                    // TeamMembersCache maps that credit's root id, used as the team id, to member
                    // character ids. A character crediting teams 5 and 9 is added once to each of
                    // those two lists.
                    if(character.getCredits() != null && !character.getCredits().isEmpty()){
                        List<Long> teamIds;
                        for(Credit credit : character.getCredits()){
                            if(credit.getType() != null && credit.getType().equals("team") && credit.getSubtype() == null) {
                                teamIds = TeamMembersCache.getInstance().get(credit.getRootId());
                                if(teamIds == null){
                                    teamIds = new ArrayList<>();
                                }
                                if(!teamIds.contains(character.getRootId())){
                                    teamIds.add(character.getRootId());
                                }
                                TeamMembersCache.getInstance().put(credit.getRootId(), teamIds);
                            }
                        }
                    }
                }
            }


            // Series follow the keep-full-entry rule. getSeries has already cached the nested
            // publisher through getPublisher before this point.
            if(data.has("series")){
                JSONArray seriesData = data.getJSONArray("series");

                for(int i=0; i < seriesData.length(); i++){
                    series = getSeries(seriesData.getJSONObject(i));
                    if(!isFullObjectCached(series.getRootId(), "series")){
                        SeriesCache.getInstance().put(series.getRootId(), series);
                    }
                    result = new ApiResult();
                    result.setId(series.getId());
                    result.setRootId(series.getRootId());
                    result.setName(series.getName().trim());
                    // A start year is shown only when it is positive. The metadata always reads
                    // like "37 Issues", built from the comics count, and shows "0 Issues" when the
                    // count is 0.
                    if(series.getStartYear() > 0){
                        result.setDescription(String.valueOf(series.getStartYear()));
                    }
                    result.setMetaData(series.getComics() + " Issues");
                    result.setType(SERIES_RESULT);
                    result.setImage(series.getImage());
                    result.setUserRating(series.getUserRating());
                    result.setUserRatingVotes(series.getUserRatingVotes());
                    result.setFullObjectInCache(isFullObjectCached(series.getRootId(), "series"));
                    results.add(result);

                    // Records "series_" plus the series root id once in the publisher's list, the
                    // same pattern as for teams and characters.
                    if(series.getPublisher() != null){
                        List<String> publisherList = PublisherListCache.getInstance().get(series.getPublisher().getRootId());
                        if(publisherList == null){
                            publisherList = new ArrayList<>();
                        }
                        if(!publisherList.contains("series_" + series.getRootId())){
                            publisherList.add("series_" + series.getRootId());
                        }
                        PublisherListCache.getInstance().put(series.getPublisher().getRootId(), publisherList);
                    }
                }
            }
        }

        if(data.has("publishers")){
            JSONArray publisherData = data.getJSONArray("publishers");

            for(int i=0; i < publisherData.length(); i++){
                publisher = getPublisher(publisherData.getJSONObject(i));
                // getPublisher has already stored this exact object, so this put repeats that
                // write; a previously cached full publisher has been replaced either way.
                PublisherCache.getInstance().put(publisher.getRootId(), publisher);
                result = new ApiResult();
                result.setId(publisher.getId());
                result.setRootId(publisher.getRootId());
                result.setName(publisher.getName().trim());
                result.setType(PUBLISHER_RESULT);
                result.setImage(publisher.getImage());
                result.setUserRating(publisher.getUserRating());
                result.setUserRatingVotes(publisher.getUserRatingVotes());
                result.setFullObjectInCache(isFullObjectCached(publisher.getRootId(), "publisher"));
                results.add(result);
            }
        }

        // News rows carry no rating and no full-object flag; the description is the summary, and
        // the metadata is the formatted article date when one was sent.
        if(data.has("newsItems")){
            JSONArray newsData = data.getJSONArray("newsItems");

            for(int i=0; i < newsData.length(); i++){
                result = new ApiResult();
                newsItem = getNewsItem(newsData.getJSONObject(i));
                // News items are cached unconditionally under their root id.
                NewsItemCache.getInstance().put(newsItem.getRootId(), newsItem);
                result.setId(newsItem.getId());
                result.setRootId(newsItem.getRootId());
                result.setName(newsItem.getTitle().trim());
                result.setDescription(newsItem.getSummary());
                if(newsItem.getArticleDate() != null){
                    result.setMetaData(sdf.format(newsItem.getArticleDate()));
                }
                result.setType(NEWS_RESULT);
                result.setImage(newsItem.getImage());
                results.add(result);
            }
        }

        System.gc();

        return results;
    }

    /**
     * Same contract and cache handling as the JSONObject overload, except that the total comes
     * straight from the bound Results object rather than from a has() check on a key.
     */
    public SparseArray<List<ApiResult>> parseApiResultsWithTotal(Results data, String key) throws JSONException{

        int totalResults = 0;
        int limit = 0;
        SparseArray<List<ApiResult>> results = new SparseArray<>();

        // limit is read for symmetry with the other overload but does not affect the returned
        // array or the cache.
        if(data != null){
            totalResults = data.getTotalResults();

            limit = data.getLimit();
        }
        // A fresh answer is always parsed; cached items stand in only when there is none.
        List<ApiResult> items = GenericCache.getInstance().get(key);
        if(data != null || items == null || items.isEmpty()){
            items = parseApiResults(data);

            if(items != null && !items.isEmpty()){
                GenericCache.getInstance().put(key, items);
                Log.d(TAG, "Cached results for " + key);
            }
            else{
                GenericCache.getInstance().remove(key);
            }
        }

        results.put(totalResults, items);

        return results;
    }

    /**
     * Mirrors the JSONObject walker for replies that Jackson has already bound: the same section
     * order, cache rules, row fields and cross-link lists. A section runs only when its list is
     * non-null and non-empty, so an absent array and an empty one behave alike. Any change to row
     * building or caching must be made in both walkers, or the blocking and queued paths will
     * produce different rows and caches.
     */
    public List<ApiResult> parseApiResults(Results data) throws JSONException{

        List<ApiResult> results = null;
        ApiResult result;

        Calendar c = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("MMMM d, yyyy", Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

        // results stays null when data is null, the same as in the other walker.
        if(data != null){
            results = new LinkedList<ApiResult>();

            // The Movie put into the cache here is the instance Jackson created for this reply.
            if(data.getMovies() != null && !data.getMovies().isEmpty()){
                for(Movie movie : data.getMovies()){
                    if(!isFullObjectCached(movie.getRootId(), "movie")){
                        MovieCache.getInstance().put(movie.getRootId(), movie);
                    }
                    result = new ApiResult();
                    result.setId(movie.getId());
                    result.setRootId(movie.getRootId());
                    result.setName(movie.getTitle().trim());
                    result.setDescription(String.valueOf(movie.getReleaseYear()));
                    if(movie.getCast() != null && movie.getCast().size() >= 3){
                        List<String> cast = new LinkedList<>();
                        for(int x=0; x < 2; x++){
                            cast.add(movie.getCast().get(x).getActor());
                        }
                        result.setMetaData(ComicFanUtil.stringJoin(cast, ", "));
                    }
                    result.setType(MOVIE_RESULT);
                    result.setImage(movie.getImage());
                    result.setUserRating(movie.getUserRating());
                    result.setUserRatingVotes(movie.getUserRatingVotes());
                    result.setFullObjectInCache(isFullObjectCached(movie.getRootId(), "movie"));
                    results.add(result);
                }
            }

            // Comics, as in the other walker, are written to the cache whatever is already stored.
            if(data.getComics() != null && !data.getComics().isEmpty()){
                for(Comic comic : data.getComics()){
                    ComicCache.getInstance().put(comic.getRootId(), comic);
                    result = new ApiResult();
                    result.setId(comic.getId());
                    result.setRootId(comic.getRootId());
                    result.setName(comic.getSeries().getName() + " Issue #" + comic.getNumber());
                    if(comic.getCoverDate() != null){
                        result.setDescription(sdf.format(comic.getCoverDate()));
                    }
                    result.setType(COMIC_RESULT);
                    result.setImage(comic.getImage());
                    result.setFullObjectInCache(isFullObjectCached(comic.getRootId(), "comic"));
                    results.add(result);

                    // Same series-to-issues list as the JSON path; a comic without a series object
                    // can't be linked here.
                    List<Long> comicListIds = ComicListCache.getInstance().get(comic.getSeries().getRootId());
                    if(comicListIds == null){
                        comicListIds = new ArrayList<>();
                    }
                    if(!comicListIds.contains(comic.getRootId())){
                        comicListIds.add(comic.getRootId());
                    }
                    ComicListCache.getInstance().put(comic.getSeries().getRootId(), comicListIds);
                }
            }

            // Games keep any cached full entry; the row year again comes from the device-zone
            // calendar c.
            if(data.getGames() != null && !data.getGames().isEmpty()){
                for(Game game : data.getGames()){
                    if(!isFullObjectCached(game.getRootId(), "game")){
                        GameCache.getInstance().put(game.getRootId(), game);
                    }
                    result = new ApiResult();
                    result.setId(game.getId());
                    result.setRootId(game.getRootId());
                    result.setName(game.getName().trim());
                    // c is reused across games; setTime replaces its whole state, so one game's
                    // date never leaks into the next game's year.
                    if(game.getReleaseDate() != null){
                        c.setTime(game.getReleaseDate());
                        result.setDescription(String.valueOf(c.get(Calendar.YEAR)));
                    }
                    if(game.getOriginalRating() != null){
                        result.setMetaData(game.getOriginalRating());
                    }
                    result.setType(GAME_RESULT);
                    result.setImage(game.getImage());
                    result.setUserRating(game.getUserRating());
                    result.setUserRatingVotes(game.getUserRatingVotes());
                    result.setFullObjectInCache(isFullObjectCached(game.getRootId(), "game"));
                    results.add(result);
                }
            }

            // Team caching and publisher linking match the JSON path exactly, including the
            // "team_" prefix.
            if(data.getTeams() != null && !data.getTeams().isEmpty()){
                for(Team team : data.getTeams()){
                    if(!isFullObjectCached(team.getRootId(), "team")){
                        TeamCache.getInstance().put(team.getRootId(), team);
                    }
                    result = new ApiResult();
                    result.setId(team.getId());
                    result.setRootId(team.getRootId());
                    result.setName(team.getName().trim());
                    result.setType(TEAM_RESULT);
                    result.setImage(team.getImage());
                    result.setUserRating(team.getUserRating());
                    result.setUserRatingVotes(team.getUserRatingVotes());
                    result.setFullObjectInCache(isFullObjectCached(team.getRootId(), "team"));
                    results.add(result);

                    // The description is set after the row was added, which still works because
                    // the list holds the same ApiResult object.
                    if(team.getPublisher() != null){
                        result.setDescription(team.getPublisher().getName());
                        List<String> publisherList = PublisherListCache.getInstance().get(team.getPublisher().getRootId());
                        if(publisherList == null){
                            publisherList = new ArrayList<>();
                        }
                        if(!publisherList.contains("team_" + team.getRootId())){
                            publisherList.add("team_" + team.getRootId());
                        }
                        PublisherListCache.getInstance().put(team.getPublisher().getRootId(), publisherList);
                    }
                }
            }

            // The episode-count description follows the same rule: 0 becomes an empty string.
            if(data.getTvshows() != null && !data.getTvshows().isEmpty()){
                for(TvShow tvShow : data.getTvshows()){
                    if(!isFullObjectCached(tvShow.getRootId(), "tvshow")){
                        TvShowCache.getInstance().put(tvShow.getRootId(), tvShow);
                    }
                    result = new ApiResult();
                    result.setId(tvShow.getId());
                    result.setRootId(tvShow.getRootId());
                    result.setName(tvShow.getTitle().trim());
                    result.setDescription(tvShow.getEpisodeNum() == 0 ? "" : String.valueOf(tvShow.getEpisodeNum() + " Episodes"));
                    result.setType(TVSHOW_RESULT);
                    result.setImage(tvShow.getImage());
                    result.setUserRating(tvShow.getUserRating());
                    result.setUserRatingVotes(tvShow.getUserRatingVotes());
                    result.setFullObjectInCache(isFullObjectCached(tvShow.getRootId(), "tvshow"));
                    results.add(result);
                }
            }

            // Episodes are cached unconditionally here too, and need their tvshow to be linked
            // into EpisodeListCache.
            if(data.getEpisodes() != null && !data.getEpisodes().isEmpty()){
                for(Episode episode : data.getEpisodes()) {
                    EpisodeCache.getInstance().put(episode.getRootId(), episode);
                    result = new ApiResult();
                    result.setId(episode.getId());
                    result.setRootId(episode.getRootId());
                    result.setName(episode.getTitle() == null ? "No Episode Title" : episode.getTitle());
                    if(episode.getSeasonNumber() != 0){
                        result.setDescription("S" + episode.getSeasonNumber() + " E" + episode.getEpisodeNumber());
                    }
                    if(episode.getOriginalAirDate() != null){
                        result.setMetaData(sdf.format(episode.getOriginalAirDate()));
                    }
                    result.setType(EPISODE_RESULT);
                    result.setImage(episode.getImage());
                    result.setFullObjectInCache(isFullObjectCached(episode.getRootId(), "episode"));
                    results.add(result);

                    // The list key is the show's root id, so episodes from different replies for
                    // one show build up a single list.
                    List<Long> episodeListIds = EpisodeListCache.getInstance().get(episode.getTvshow().getRootId());
                    if(episodeListIds == null){
                        episodeListIds = new ArrayList<>();
                    }
                    if(!episodeListIds.contains(episode.getRootId())){
                        episodeListIds.add(episode.getRootId());
                    }
                    EpisodeListCache.getInstance().put(episode.getTvshow().getRootId(), episodeListIds);
                }
            }

            // Characters keep a cached full entry; their publisher and team links are recorded the
            // same way as on the JSON path.
            if(data.getCharacters() != null && !data.getCharacters().isEmpty()){
                for(com.jalmelio.comicfan.model.Character character : data.getCharacters()){
                    if(!isFullObjectCached(character.getRootId(), "character")){
                        CharacterCache.getInstance().put(character.getRootId(), character);
                    }
                    result = new ApiResult();
                    result.setId(character.getId());
                    result.setRootId(character.getRootId());
                    result.setName(character.getAlterEgo().trim());
                    result.setDescription(character.getName());
                    result.setType(CHARACTER_RESULT);
                    result.setImage(character.getImage());
                    if(character.getPublisher() != null){
                        result.setMetaData(character.getPublisher().getName());
                    }
                    result.setUserRating(character.getUserRating());
                    result.setUserRatingVotes(character.getUserRatingVotes());
                    result.setFullObjectInCache(isFullObjectCached(character.getRootId(), "character"));
                    results.add(result);

                    if(character.getPublisher() != null){
                        List<String> publisherList = PublisherListCache.getInstance().get(character.getPublisher().getRootId());
                        if(publisherList == null){
                            publisherList = new ArrayList<>();
                        }
                        if(!publisherList.contains("character_" + character.getRootId())){
                            publisherList.add("character_" + character.getRootId());
                        }
                        PublisherListCache.getInstance().put(character.getPublisher().getRootId(), publisherList);
                    }

                    // Only credits typed "team" whose subtype was never set count as membership; a
                    // credit with any subtype is skipped.
                    if(character.getCredits() != null && !character.getCredits().isEmpty()){
                        List<Long> teamIds;
                        for(Credit credit : character.getCredits()){
                            if(credit.getType() != null && credit.getType().equals("team") && credit.getSubtype() == null) {
                                teamIds = TeamMembersCache.getInstance().get(credit.getRootId());
                                if(teamIds == null){
                                    teamIds = new ArrayList<>();
                                }
                                if(!teamIds.contains(character.getRootId())){
                                    teamIds.add(character.getRootId());
                                }
                                TeamMembersCache.getInstance().put(credit.getRootId(), teamIds);
                            }
                        }
                    }
                }
            }


            // The series row rules match the JSON path: the start year when positive and the issue
            // count as metadata.
            if(data.getSeries() != null && !data.getSeries().isEmpty()){
                for(Series series : data.getSeries()){
                    if(!isFullObjectCached(series.getRootId(), "series")){
                        SeriesCache.getInstance().put(series.getRootId(), series);
                    }
                    result = new ApiResult();
                    result.setId(series.getId());
                    result.setRootId(series.getRootId());
                    result.setName(series.getName().trim());
                    if(series.getStartYear() > 0){
                        result.setDescription(String.valueOf(series.getStartYear()));
                    }
                    // The comics count supplies the "N Issues" text here as well.
                    result.setMetaData(series.getComics() + " Issues");
                    result.setType(SERIES_RESULT);
                    result.setImage(series.getImage());
                    result.setUserRating(series.getUserRating());
                    result.setUserRatingVotes(series.getUserRatingVotes());
                    result.setFullObjectInCache(isFullObjectCached(series.getRootId(), "series"));
                    results.add(result);

                    if(series.getPublisher() != null){
                        List<String> publisherList = PublisherListCache.getInstance().get(series.getPublisher().getRootId());
                        if(publisherList == null){
                            publisherList = new ArrayList<>();
                        }
                        if(!publisherList.contains("series_" + series.getRootId())){
                            publisherList.add("series_" + series.getRootId());
                        }
                        PublisherListCache.getInstance().put(series.getPublisher().getRootId(), publisherList);
                    }
                }
            }
        }

        // In this walker publishers arrive already bound, and nested publishers are never cached,
        // so this put is the only place publishers reach PublisherCache, again replacing any full
        // entry.
        if(data.getPublishers() != null && !data.getPublishers().isEmpty()){
            for(Publisher publisher : data.getPublishers()){
                PublisherCache.getInstance().put(publisher.getRootId(), publisher);
                result = new ApiResult();
                result.setId(publisher.getId());
                result.setRootId(publisher.getRootId());
                result.setName(publisher.getName().trim());
                result.setType(PUBLISHER_RESULT);
                result.setImage(publisher.getImage());
                result.setUserRating(publisher.getUserRating());
                result.setUserRatingVotes(publisher.getUserRatingVotes());
                result.setFullObjectInCache(isFullObjectCached(publisher.getRootId(), "publisher"));
                results.add(result);
            }
        }

        // News handling matches the JSON path: unconditional caching, the summary as the
        // description, and the date as metadata.
        if(data.getNewsItems() != null && !data.getNewsItems().isEmpty()){
            for(NewsItem newsItem : data.getNewsItems()){
                result = new ApiResult();
                NewsItemCache.getInstance().put(newsItem.getRootId(), newsItem);
                result.setId(newsItem.getId());
                result.setRootId(newsItem.getRootId());
                result.setName(newsItem.getTitle().trim());
                result.setDescription(newsItem.getSummary());
                if(newsItem.getArticleDate() != null){
                    result.setMetaData(sdf.format(newsItem.getArticleDate()));
                }
                result.setType(NEWS_RESULT);
                result.setImage(newsItem.getImage());
                results.add(result);
            }
        }

        return results;
    }

    /**
     * Builds a Movie from one JSON object, copying each field only when its key is present, so
     * absent keys leave the model's own defaults and a null object yields an empty Movie. Nested
     * objects go through the small readers below (image, trailer video, cast, online videos), and
     * string arrays are copied element by element in server order.
     */
    private Movie getMovie(JSONObject data) throws JSONException{
        Movie movie = new Movie();

        if(data != null) {
            if(data.has("title")){
                movie.setTitle(data.getString("title"));
            }

            if(data.has("tmsId")){
                movie.setTmsId(data.getString("tmsId"));
            }

            if(data.has("id")){
                movie.setId(data.getString("id"));
            }

            if(data.has("rootId")){
                movie.setRootId(data.getLong("rootId"));
            }

            if(data.has("tmsRootId")){
                movie.setTmsRootId(data.getLong("tmsRootId"));
            }

            if(data.has("comicVineId")){
                movie.setComicVineId(data.getLong("comicVineId"));
            }

            if(data.has("image")){
                movie.setImage(getImage(data.getJSONObject("image")));
            }

            // The rating is read as a string and then parsed, which accepts both a JSON number and
            // a numeric string, e.g. 4.5 or "4.5". A non-numeric string throws
            // NumberFormatException, which none of the JSONException handlers catch.
            if(data.has("userRating")){
                movie.setUserRating(Float.parseFloat(data.getString("userRating")));
            }

            if(data.has("userRatingVotes")){
                movie.setUserRatingVotes(data.getInt("userRatingVotes"));
            }

            if(data.has("shortDescription")){
                movie.setShortDescription(data.getString("shortDescription"));
            }

            if(data.has("longDescription")){
                movie.setLongDescription(data.getString("longDescription"));
            }

            if(data.has("rating")){
                movie.setRating(data.getString("rating"));
            }

            if(data.has("trailer")){
                movie.setTrailer(getVideo(data.getJSONObject("trailer")));
            }

            if(data.has("runtime")){
                movie.setRuntime(data.getString("runtime"));
            }

            if(data.has("releaseYear")){
                movie.setReleaseYear(data.getInt("releaseYear"));
            }

            // fullObject is the flag isFullObjectCached reads back later, so a reply that omits it
            // never stops a cached movie from being replaced.
            if(data.has("fullObject")){
                movie.setFullObject(data.getBoolean("fullObject"));
            }

            // Cast members keep array order, and the row metadata in parseApiResults picks the
            // first two by that position, not by their order field.
            if (data.has("cast")) {
                JSONArray castData = data.getJSONArray("cast");
                List<Cast> castArr = new ArrayList<Cast>();
                for (int z = 0; z < castData.length(); z++) {
                    castArr.add(getCast(castData.getJSONObject(z)));
                }
                movie.setCast(castArr);
            }

            // Gallery entries are parsed with getImage, so each one can carry any subset of the
            // size URIs.
            if (data.has("gallery")) {
                JSONArray galleryData = data.getJSONArray("gallery");
                List<Image> gallery = new ArrayList<Image>();
                for (int z = 0; z < galleryData.length(); z++) {
                    gallery.add(getImage(galleryData.getJSONObject(z)));
                }
                movie.setGallery(gallery);
            }

            if (data.has("genres")) {
                JSONArray genreData = data.getJSONArray("genres");
                List<String> genres = new ArrayList<String>();
                for (int z = 0; z < genreData.length(); z++) {
                    genres.add(genreData.getString(z));
                }
                movie.setGenres(genres);
            }

            if (data.has("writers")) {
                JSONArray writerData = data.getJSONArray("writers");
                List<String> writers = new ArrayList<String>();
                for (int z = 0; z < writerData.length(); z++) {
                    writers.add(writerData.getString(z));
                }
                movie.setWriters(writers);
            }

            if (data.has("directors")) {
                JSONArray directorData = data.getJSONArray("directors");
                List<String> directors = new ArrayList<String>();
                for (int z = 0; z < directorData.length(); z++) {
                    directors.add(directorData.getString(z));
                }
                movie.setDirectors(directors);
            }

            if (data.has("producers")) {
                JSONArray producerData = data.getJSONArray("producers");
                List<String> producers = new ArrayList<String>();
                for (int z = 0; z < producerData.length(); z++) {
                    producers.add(producerData.getString(z));
                }
                movie.setProducers(producers);
            }

            // Each online video brings its provider and viewing options, parsed by the readers
            // that follow.
            if (data.has("onlineVideos")) {
                JSONArray videoData = data.getJSONArray("onlineVideos");
                List<OnlineVideo> videos = new ArrayList<OnlineVideo>();
                for (int z = 0; z < videoData.length(); z++) {
                    videos.add(getOnlineVideo(videoData.getJSONObject(z)));
                }
                movie.setOnlineVideos(videos);
            }
        }

        return movie;
    }

    /**
     * Copies whichever of the five size URIs and the alt text are present; a null or empty object
     * gives an Image with none of them set.
     */
    private Image getImage(JSONObject imageData) throws JSONException {
        Image image = new Image();

        if (imageData != null) {
            if (imageData.has("iconUri")) {
                image.setIconUri(imageData.getString("iconUri"));
            }

            if (imageData.has("smallUri")) {
                image.setSmallUri(imageData.getString("smallUri"));
            }

            if (imageData.has("mainUri")) {
                image.setMainUri(imageData.getString("mainUri"));
            }

            if (imageData.has("largeUri")) {
                image.setLargeUri(imageData.getString("largeUri"));
            }

            if (imageData.has("xlargeUri")) {
                image.setXlargeUri(imageData.getString("xlargeUri"));
            }
            if (imageData.has("alt")) {
                image.setAlt(imageData.getString("alt"));
            }
        }
        return image;
    }

    /**
     * Reads one video clip: an id, type, url, quality and an optional image. A missing key leaves
     * that field unset.
     */
    private Video getVideo(JSONObject videoData) throws JSONException {
        Video video = new Video();

        if (videoData != null) {
            if (videoData.has("giantBombId")) {
                video.setGiantBombId(videoData.getLong("giantBombId"));
            }

            if (videoData.has("type")) {
                video.setType(videoData.getString("type"));
            }

            if (videoData.has("url")) {
                video.setUrl(videoData.getString("url"));
            }

            if (videoData.has("quality")) {
                video.setQuality(videoData.getString("quality"));
            }

            if (videoData.has("image")) {
                video.setImage(getImage(videoData.getJSONObject("image")));
            }
        }
        return video;
    }

    /**
     * Reads a show's original network: its name, root id and image.
     */
    private Network getOriginalNetwork(JSONObject networkData) throws JSONException {
        Network network = new Network();

        if (networkData != null) {
            if (networkData.has("name")) {
                network.setName(networkData.getString("name"));
            }

            if (networkData.has("rootId")) {
                network.setRootId(networkData.getLong("rootId"));
            }

            if (networkData.has("image")) {
                network.setImage(getImage(networkData.getJSONObject("image")));
            }
        }
        return network;
    }

    /**
     * Reads one cast member. The numeric ids are read with getLong, so a non-numeric value throws
     * JSONException.
     */
    private Cast getCast(JSONObject castData) throws JSONException {
        Cast castMember = new Cast();
        if(castData != null){
            if(castData.has("id")){
                castMember.setId(castData.getString("id"));
            }

            if(castData.has("rootId")){
                castMember.setRootId(castData.getLong("rootId"));
            }

            if(castData.has("tmsPersonId")){
                castMember.setTmsPersonId(castData.getLong("tmsPersonId"));
            }

            if(castData.has("actor")){
                castMember.setActor(castData.getString("actor"));
            }

            if(castData.has("character")){
                castMember.setCharacter(castData.getString("character"));
            }
            // order is stored as given; nothing in this class sorts cast lists by it.
            if(castData.has("order")){
                castMember.setOrder(castData.getInt("order"));
            }

            if(castData.has("image")){
                castMember.setImage(getImage(castData.getJSONObject("image")));
            }
        }
        return castMember;
    }

    /**
     * Reads one online video, with its provider and the list of viewing options.
     */
    private OnlineVideo getOnlineVideo(JSONObject videoData) throws JSONException {
        OnlineVideo onlineVideo = new OnlineVideo();
        if(videoData != null){
            if(videoData.has("tmsId")){
                onlineVideo.setTmsId(videoData.getString("tmsId"));
            }

            if(videoData.has("image")){
                onlineVideo.setImage(getImage(videoData.getJSONObject("image")));
            }
            if(videoData.has("videoUrl")){
                onlineVideo.setVideoUrl(videoData.getString("videoUrl"));
            }

            if(videoData.has("provider")){
                onlineVideo.setProvider(getOvdProvider(videoData.getJSONObject("provider")));
            }

            // Viewing options stay in array order; each one holds license, price and quality as
            // strings.
            if(videoData.has("viewingOptions")){
                JSONArray viewingOptionData = videoData.getJSONArray("viewingOptions");
                List<OvdViewingOption> viewingOptions = new ArrayList<>();
                for(int x=0; x < viewingOptionData.length(); x++){
                    viewingOptions.add(getOvdViewingOption(viewingOptionData.getJSONObject(x)));
                }
                onlineVideo.setViewingOptions(viewingOptions);
            }
        }
        return onlineVideo;
    }

    /**
     * Reads a viewing option; price is kept as a string, so no currency or decimal parsing happens
     * here.
     */
    private OvdViewingOption getOvdViewingOption(JSONObject optionData) throws JSONException {
        OvdViewingOption ovdViewingOption = new OvdViewingOption();
        if(optionData != null){
            if(optionData.has("license")){
                ovdViewingOption.setLicense(optionData.getString("license"));
            }

            if(optionData.has("price")){
                ovdViewingOption.setPrice(optionData.getString("price"));
            }

            if(optionData.has("quality")){
                ovdViewingOption.setQuality(optionData.getString("quality"));
            }
        }
        return ovdViewingOption;
    }

    /**
     * Reads the provider of an online video.
     */
    private OvdProvider getOvdProvider(JSONObject providerData) throws JSONException {
        OvdProvider ovdProvider = new OvdProvider();

        if(providerData != null){
            if(providerData.has("id")){
                ovdProvider.setId(providerData.getString("id"));
            }

            if(providerData.has("rootId")){
                ovdProvider.setRootId(providerData.getLong("rootId"));
            }

            // The provider's tmsId is read as a long, whereas movies and online videos read their
            // tmsId as a string, so a non-numeric provider tmsId throws JSONException.
            if(providerData.has("tmsId")){
                ovdProvider.setTmsId(providerData.getLong("tmsId"));
            }

            if(providerData.has("image")){
                ovdProvider.setImage(getImage(providerData.getJSONObject("image")));
            }

            if(providerData.has("name")){
                ovdProvider.setName(providerData.getString("name"));
            }
        }
        return ovdProvider;
    }

    /**
     * Builds a Game the same has-key-then-copy way. Its releaseDate arrives as epoch milliseconds,
     * and the nested inventory, gallery, credit, platform and video arrays go through their own
     * readers.
     */
    private Game getGame(JSONObject data) throws JSONException {
        Game game = new Game();
        // A UTC calendar only turns epoch milliseconds into a Date; the resulting instant is the
        // same in any zone.
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));

        if(data != null) {
            if(data.has("id")){
                game.setId(data.getString("id"));
            }

            if(data.has("name")){
                game.setName(data.getString("name"));
            }

            if(data.has("rootId")){
                game.setRootId(data.getLong("rootId"));
            }

            if(data.has("giantBombId")){
                game.setGiantBombId(data.getLong("giantBombId"));
            }

            if(data.has("expectedReleaseMonth")){
                game.setExpectedReleaseMonth(data.getInt("expectedReleaseMonth"));
            }

            if(data.has("expectedReleaseQuarter")){
                game.setExpectedReleaseQuarter(data.getInt("expectedReleaseQuarter"));
            }

            if(data.has("expectedReleaseYear")){
                game.setExpectedReleaseYear(data.getInt("expectedReleaseYear"));
            }

            if(data.has("image")){
                game.setImage(getImage(data.getJSONObject("image")));
            }

            if(data.has("userRating")){
                game.setUserRating(Float.parseFloat(data.getString("userRating")));
            }

            if(data.has("userRatingVotes")){
                game.setUserRatingVotes(data.getInt("userRatingVotes"));
            }

            if(data.has("shortDescription")){
                game.setShortDescription(data.getString("shortDescription"));
            }

            if(data.has("longDescription")){
                game.setLongDescription(data.getString("longDescription"));
            }

            if(data.has("originalRating")){
                game.setOriginalRating(data.getString("originalRating"));
            }

            if(data.has("fullObject")){
                game.setFullObject(data.getBoolean("fullObject"));
            }

            // releaseDate must be a number of milliseconds since the epoch; getLong also accepts a
            // numeric string.
            if(data.has("releaseDate")){
                c.setTimeInMillis(data.getLong("releaseDate"));
                game.setReleaseDate(c.getTime());
            }

            if(data.has("aliases")){
                JSONArray aliasData = data.getJSONArray("aliases");
                List<String> aliases = new ArrayList<>();
                for(int z=0; z < aliasData.length(); z++){
                    aliases.add(aliasData.getString(z));
                }
            }

            // Inventory items carry their retailer, parsed by getRetailer, along with the price
            // and condition strings.
            if(data.has("inventoryItems")){
                JSONArray inventoryData = data.getJSONArray("inventoryItems");
                List<Inventory> inventoryItems = new ArrayList<>();
                for(int z=0; z < inventoryData.length(); z++){
                    inventoryItems.add(getInventory(inventoryData.getJSONObject(z)));
                }
                game.setInventoryItems(inventoryItems);
            }

            if(data.has("gallery")){
                JSONArray imageData = data.getJSONArray("gallery");
                List<Image> images = new ArrayList<>();
                for(int z=0; z < imageData.length(); z++){
                    images.add(getImage(imageData.getJSONObject(z)));
                }
                game.setGallery(images);
            }

            // Credits parsed here are stored on the game only; the team-membership rule runs only
            // on character credits.
            if(data.has("credits")){
                JSONArray creditData = data.getJSONArray("credits");
                List<Credit> credits = new ArrayList<>();
                for(int z=0; z < creditData.length(); z++){
                    credits.add(getCredit(creditData.getJSONObject(z)));
                }
                game.setCredits(credits);
            }

            if(data.has("platforms")){
                JSONArray platformData = data.getJSONArray("platforms");
                List<GamePlatform> platforms = new ArrayList<>();
                for(int z=0; z < platformData.length(); z++){
                    platforms.add(getGamePlatform(platformData.getJSONObject(z)));
                }
                game.setPlatforms(platforms);
            }

            if(data.has("videos")){
                JSONArray videoData = data.getJSONArray("videos");
                List<Video> videos = new ArrayList<>();
                for(int z=0; z < videoData.length(); z++){
                    videos.add(getVideo(videoData.getJSONObject(z)));
                }
                game.setVideos(videos);
            }
        }

        Log.d(TAG, game.toString());

        return game;
    }

    /**
     * Reads one platform entry of a game: ids, image, name and description.
     */
    private GamePlatform getGamePlatform(JSONObject platformData) throws JSONException {
        GamePlatform platform = new GamePlatform();

        if(platformData != null){
            if(platformData.has("id")){
                platform.setId(platformData.getString("id"));
            }

            if(platformData.has("rootId")){
                platform.setRootId(platformData.getLong("rootId"));
            }

            if(platformData.has("giantBombId")){
                platform.setGiantBombId(platformData.getLong("giantBombId"));
            }

            if(platformData.has("image")){
                platform.setImage(getImage(platformData.getJSONObject("image")));
            }

            if(platformData.has("name")){
                platform.setName(platformData.getString("name"));
            }

            if(platformData.has("description")){
                platform.setDescription(platformData.getString("description"));
            }
        }

        return platform;
    }

    /**
     * Reads one inventory offer; the platform is a plain string here, not a GamePlatform.
     */
    private Inventory getInventory(JSONObject inventoryData) throws JSONException {
        Inventory inventory = new Inventory();
        if(inventoryData != null){
            if(inventoryData.has("status")){
                inventory.setStatus(inventoryData.getString("status"));
            }

            if(inventoryData.has("price")){
                inventory.setPrice(inventoryData.getString("price"));
            }

            if(inventoryData.has("condition")){
                inventory.setCondition(inventoryData.getString("condition"));
            }

            if(inventoryData.has("purchaseUrl")){
                inventory.setPurchaseUrl(inventoryData.getString("purchaseUrl"));
            }

            if(inventoryData.has("retailer")){
                inventory.setRetailer(getRetailer(inventoryData.getJSONObject("retailer")));
            }

            if(inventoryData.has("platform")){
                inventory.setPlatform(inventoryData.getString("platform"));
            }
        }
        return inventory;
    }

    /**
     * Reads a retailer's ids, name, contact and location strings, and its image.
     */
    private Retailer getRetailer(JSONObject retailerData) throws JSONException {
        Retailer retailer = new Retailer();
        if(retailerData != null){
            if(retailerData.has("id")){
                retailer.setId(retailerData.getString("id"));
            }

            if(retailerData.has("rootId")){
                retailer.setRootId(retailerData.getLong("rootId"));
            }

            if(retailerData.has("name")){
                retailer.setName(retailerData.getString("name"));
            }

            if(retailerData.has("url")){
                retailer.setUrl(retailerData.getString("url"));
            }

            if(retailerData.has("address")){
                retailer.setAddress(retailerData.getString("address"));
            }

            if(retailerData.has("city")){
                retailer.setCity(retailerData.getString("city"));
            }

            if(retailerData.has("state")){
                retailer.setState(retailerData.getString("state"));
            }

            if(retailerData.has("email")){
                retailer.setEmail(retailerData.getString("email"));
            }

            if(retailerData.has("zip")){
                retailer.setZip(retailerData.getString("zip"));
            }

            if(retailerData.has("image")){
                retailer.setImage(getImage(retailerData.getJSONObject("image")));
            }

        }
        return retailer;
    }

    /**
     * Reads one credit. The parsers treat type "team" with no subtype key as a team membership,
     * and since subtype stays unset unless the key is present, that test depends on the key being
     * absent.
     */
    private Credit getCredit(JSONObject creditData) throws JSONException {
        Credit credit = new Credit();

        if(creditData != null){
            if(creditData.has("rootId")){
                credit.setRootId(creditData.getLong("rootId"));
            }

            if(creditData.has("name")){
                credit.setName(creditData.getString("name"));
            }

            if(creditData.has("type")){
                credit.setType(creditData.getString("type"));
            }

            // A subtype key holding an empty string still sets subtype, which is enough to exclude
            // the credit from the membership rule.
            if(creditData.has("subtype")){
                credit.setSubtype(creditData.getString("subtype"));
            }

            if(creditData.has("shortDescription")){
                credit.setShortDescription(creditData.getString("shortDescription"));
            }

            if(creditData.has("image")){
                credit.setImage(getImage(creditData.getJSONObject("image")));
            }
        }
        return credit;
    }

    /**
     * Reads a publisher and, unlike the other readers, also caches it. Every publisher parsed
     * anywhere, including ones nested in series, teams, characters and recent activity, is stored
     * here.
     */
    private Publisher getPublisher(JSONObject data) throws JSONException {
        Publisher publisher = new Publisher();
        if(data != null){
            if(data.has("id")){
                publisher.setId(data.getString("id"));
            }

            if(data.has("rootId")){
                publisher.setRootId(data.getLong("rootId"));
            }

            if(data.has("comicVineId")){
                publisher.setComicVineId(data.getLong("comicVineId"));
            }

            if(data.has("name")){
                publisher.setName(data.getString("name"));
            }

            if(data.has("startYear")){
                publisher.setStartYear(data.getInt("startYear"));
            }

            if(data.has("endYear")){
                publisher.setEndYear(data.getInt("endYear"));
            }

            if(data.has("totalSeries")){
                publisher.setTotalSeries(data.getInt("totalSeries"));
            }

            if(data.has("totalIssues")){
                publisher.setTotalIssues(data.getInt("totalIssues"));
            }

            if(data.has("url")){
                publisher.setUrl(data.getString("url"));
            }

            if(data.has("address")){
                publisher.setAddress(data.getString("address"));
            }

            if(data.has("city")){
                publisher.setCity(data.getString("city"));
            }

            if(data.has("state")){
                publisher.setState(data.getString("state"));
            }

            if(data.has("country")){
                publisher.setCountry(data.getString("country"));
            }

            if(data.has("shortDescription")){
                publisher.setShortDescription(data.getString("shortDescription"));
            }

            if(data.has("longDescription")){
                publisher.setLongDescription(data.getString("longDescription"));
            }

            if(data.has("fullObject")){
                publisher.setFullObject(data.getBoolean("fullObject"));
            }

            if(data.has("image")){
                publisher.setImage(getImage(data.getJSONObject("image")));
            }

            if(data.has("userRating")){
                publisher.setUserRating(Float.parseFloat(data.getString("userRating")));
            }

            if(data.has("userRatingVotes")){
                publisher.setUserRatingVotes(data.getInt("userRatingVotes"));
            }

        }
        // Runs after parsing, so the cache entry under this root id is replaced by whatever this
        // object holds, full or not.
        PublisherCache.getInstance().put(publisher.getRootId(), publisher);
        return publisher;
    }

    /**
     * Reads a series; its nested publisher goes through getPublisher and is cached as a side
     * effect.
     */
    private Series getSeries(JSONObject data) throws JSONException {
        Series series = new Series();
        if(data != null){
            if(data.has("id")){
                series.setId(data.getString("id"));
            }

            if(data.has("rootId")){
                series.setRootId(data.getLong("rootId"));
            }

            if(data.has("comicVineId")){
                series.setComicVineId(data.getLong("comicVineId"));
            }

            if(data.has("name")){
                series.setName(data.getString("name"));
            }

            if(data.has("startYear")){
                series.setStartYear(data.getInt("startYear"));
            }

            if(data.has("shortDescription")){
                series.setShortDescription(data.getString("shortDescription"));
            }

            if(data.has("longDescription")){
                series.setLongDescription(data.getString("longDescription"));
            }

            // Here "comics" is a count, not a list, and becomes the "N Issues" metadata in the
            // rows.
            if(data.has("comics")){
                series.setComics(data.getInt("comics"));
            }

            if(data.has("image")){
                series.setImage(getImage(data.getJSONObject("image")));
            }

            if(data.has("userRating")){
                series.setUserRating(Float.parseFloat(data.getString("userRating")));
            }

            if(data.has("userRatingVotes")){
                series.setUserRatingVotes(data.getInt("userRatingVotes"));
            }

            // Through this call, parsing any series also refreshes its publisher's cache entry.
            if(data.has("publisher")){
                series.setPublisher(getPublisher(data.getJSONObject("publisher")));
            }

            if(data.has("fullObject")){
                series.setFullObject(data.getBoolean("fullObject"));
            }

            if(data.has("genres")){
                JSONArray genreData = data.getJSONArray("genres");
                List<String> genres = new ArrayList<>();
                for(int z=0; z < genreData.length(); z++){
                    genres.add(genreData.getString(z));
                }
                series.setGenres(genres);
            }
        }
        return series;
    }

    /**
     * Reads one comic issue. Its nested series comes through getSeries, and so that series'
     * publisher is cached via getPublisher.
     */
    private Comic getComic(JSONObject data) throws JSONException {
        Comic comic = new Comic();
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        if(data != null){
            if(data.has("id")){
                comic.setId(data.getString("id"));
            }

            if(data.has("rootId")){
                comic.setRootId(data.getLong("rootId"));
            }

            if(data.has("comicVineId")){
                comic.setComicVineId(data.getLong("comicVineId"));
            }

            if(data.has("name")){
                comic.setName(data.getString("name"));
            }

            if(data.has("shortDescription")){
                comic.setShortDescription(data.getString("shortDescription"));
            }

            if(data.has("longDescription")){
                comic.setLongDescription(data.getString("longDescription"));
            }

            // The issue number is kept as a string, so values that aren't plain digits pass
            // through unchanged into the row name.
            if(data.has("number")){
                comic.setNumber(data.getString("number"));
            }

            if(data.has("coverPrice")){
                comic.setCoverPrice(data.getString("coverPrice"));
            }

            // coverDate is epoch milliseconds, converted through a UTC calendar and later
            // formatted by sdf in UTC.
            if(data.has("coverDate")){
                c.setTimeInMillis(data.getLong("coverDate"));
                comic.setCoverDate(c.getTime());
            }

            if(data.has("pages")){
                comic.setPages(data.getInt("pages"));
            }

            if(data.has("image")){
                comic.setImage(getImage(data.getJSONObject("image")));
            }

            // Without this key the comic has no series, and the parsers' row name and series list
            // both read from it.
            if(data.has("series")){
                comic.setSeries(getSeries(data.getJSONObject("series")));
            }

            if(data.has("fullObject")){
                comic.setFullObject(data.getBoolean("fullObject"));
            }

            if(data.has("credits")){
                JSONArray creditData = data.getJSONArray("credits");
                List<Credit> credits = new ArrayList<>();
                for(int z=0; z < creditData.length(); z++){
                    credits.add(getCredit(creditData.getJSONObject(z)));
                }
                comic.setCredits(credits);
            }

            if(data.has("stories")){
                JSONArray storyData = data.getJSONArray("stories");
                List<Story> stories = new ArrayList<>();
                for(int z=0; z < storyData.length(); z++){
                    stories.add(getStory(storyData.getJSONObject(z)));
                }
                comic.setStories(stories);
            }

            if(data.has("inventoryItems")){
                JSONArray inventoryData = data.getJSONArray("inventoryItems");
                List<Inventory> inventoryItems = new ArrayList<>();
                for(int z=0; z < inventoryData.length(); z++){
                    inventoryItems.add(getInventory(inventoryData.getJSONObject(z)));
                }
                comic.setInventoryItems(inventoryItems);
            }
        }
        return comic;
    }

    /**
     * Reads one story of an issue: title, summary, page count and genres.
     */
    private Story getStory(JSONObject storyData) throws JSONException {
        Story story = new Story();

        if(storyData != null){
            if(storyData.has("title")){
                story.setTitle(storyData.getString("title"));
            }

            if(storyData.has("summary")){
                story.setSummary(storyData.getString("summary"));
            }

            if(storyData.has("pages")){
                story.setPages(storyData.getInt("pages"));
            }

            if(storyData.has("genres")){
                JSONArray genreData = storyData.getJSONArray("genres");
                List<String> genres = new ArrayList<>();
                for(int z=0; z < genreData.length(); z++){
                    genres.add(genreData.getString(z));
                }
                story.setGenres(genres);
            }
        }

        return story;
    }

    /**
     * Reads a team; its publisher goes through getPublisher, and the first issue through getComic,
     * which is not cached here.
     */
    private Team getTeam(JSONObject data) throws JSONException {
        Team team = new Team();

        if(data != null){
            if(data.has("id")){
                team.setId(data.getString("id"));
            }

            if(data.has("rootId")){
                team.setRootId(data.getLong("rootId"));
            }

            if(data.has("comicVineId")){
                team.setComicVineId(data.getLong("comicVineId"));
            }

            if(data.has("name")){
                team.setName(data.getString("name"));
            }

            if(data.has("shortDescription")){
                team.setShortDescription(data.getString("shortDescription"));
            }

            if(data.has("longDescription")){
                team.setLongDescription(data.getString("longDescription"));
            }

            if(data.has("image")){
                team.setImage(getImage(data.getJSONObject("image")));
            }

            if(data.has("userRating")){
                team.setUserRating(Float.parseFloat(data.getString("userRating")));
            }

            if(data.has("userRatingVotes")){
                team.setUserRatingVotes(data.getInt("userRatingVotes"));
            }

            // This nested publisher is cached by getPublisher, even when the team itself is not.
            if(data.has("publisher")){
                team.setPublisher(getPublisher(data.getJSONObject("publisher")));
            }

            // The first issue is attached to the team only and is not written to ComicCache here.
            if(data.has("firstIssue")){
                team.setFirstIssue(getComic(data.getJSONObject("firstIssue")));
            }

            if(data.has("fullObject")){
                team.setFullObject(data.getBoolean("fullObject"));
            }

            if(data.has("aliases")){
                JSONArray aliasData = data.getJSONArray("aliases");
                List<String> aliases = new ArrayList<>();
                for(int z=0; z < aliasData.length(); z++){
                    aliases.add(aliasData.getString(z));
                }
                team.setAliases(aliases);
            }

            if(data.has("credits")){
                JSONArray creditData = data.getJSONArray("credits");
                List<Credit> credits = new ArrayList<>();
                for(int z=0; z < creditData.length(); z++){
                    credits.add(getCredit(creditData.getJSONObject(z)));
                }
                team.setCredits(credits);
            }
        }
        return team;
    }

    /**
     * Reads a character with profile strings, aliases, powers, credits and gallery. The publisher
     * is read through getPublisher, so it is also cached, and the first issue through getComic.
     */
    private com.jalmelio.comicfan.model.Character getCharacter(JSONObject data) throws JSONException {
        com.jalmelio.comicfan.model.Character character = new com.jalmelio.comicfan.model.Character();

        if(data != null){
            if(data.has("id")){
                character.setId(data.getString("id"));
            }

            if(data.has("rootId")){
                character.setRootId(data.getLong("rootId"));
            }

            if(data.has("comicVineId")){
                character.setComicVineId(data.getLong("comicVineId"));
            }

            if(data.has("name")){
                character.setName(data.getString("name"));
            }

            // The alter ego becomes the row name in parseApiResults, and there it is trimmed.
            if(data.has("alterEgo")){
                character.setAlterEgo(data.getString("alterEgo"));
            }

            if(data.has("alignment")){
                character.setAlignment(data.getString("alignment"));
            }

            if(data.has("origin")){
                character.setOrigin(data.getString("origin"));
            }

            if(data.has("gender")){
                character.setGender(data.getString("gender"));
            }

            if(data.has("hair")){
                character.setHair(data.getString("hair"));
            }

            if( data.has("eyes")){
                character.setEyes(data.getString("eyes"));
            }

            if(data.has("height")){
                character.setHeight(data.getString("height"));
            }

            if(data.has("weight")){
                character.setWeight(data.getString("weight"));
            }

            if(data.has("shortDescription")){
                character.setShortDescription(data.getString("shortDescription"));
            }

            if(data.has("longDescription")){
                character.setLongDescription(data.getString("longDescription"));
            }

            if(data.has("fullObject")){
                character.setFullObject(data.getBoolean("fullObject"));
            }

            if(data.has("image")){
                character.setImage(getImage(data.getJSONObject("image")));
            }

            if(data.has("userRating")){
                character.setUserRating(Float.parseFloat(data.getString("userRating")));
            }

            if(data.has("userRatingVotes")){
                character.setUserRatingVotes(data.getInt("userRatingVotes"));
            }

            // Parsing a character refreshes its publisher's cache entry through getPublisher.
            if(data.has("publisher")){
                character.setPublisher(getPublisher(data.getJSONObject("publisher")));
            }

            if(data.has("firstIssue")){
                character.setFirstIssue(getComic(data.getJSONObject("firstIssue")));
            }

            if(data.has("aliases")){
                JSONArray aliasData = data.getJSONArray("aliases");
                List<String> aliases = new ArrayList<>();
                for(int z=0; z < aliasData.length(); z++){
                    aliases.add(aliasData.getString(z));
                }
                character.setAliases(aliases);
            }

            if(data.has("powers")){
                JSONArray powerData = data.getJSONArray("powers");
                List<String> powers = new ArrayList<>();
                for(int z=0; z < powerData.length(); z++){
                    powers.add(powerData.getString(z));
                }
                character.setPowers(powers);
            }

            // These credits drive TeamMembersCache in parseApiResults, through the
            // team-type-without-subtype rule.
            if(data.has("credits")){
                JSONArray creditData = data.getJSONArray("credits");
                List<Credit> credits = new ArrayList<>();
                for(int z=0; z < creditData.length(); z++){
                    credits.add(getCredit(creditData.getJSONObject(z)));
                }
                character.setCredits(credits);
            }

            if(data.has("gallery")){
                JSONArray imgData = data.getJSONArray("gallery");
                List<Image> images = new ArrayList<>();
                for(int z=0; z < imgData.length(); z++){
                    images.add(getImage(imgData.getJSONObject(z)));
                }
                character.setGallery(images);
            }
        }
        return character;
    }

    /**
     * Reads a TV show. Nested episodes go through getEpisode, which in turn reads its own "tvshow"
     * key with getTvShow; the recursion ends once a nested object lacks that key.
     */
    private TvShow getTvShow(JSONObject data) throws JSONException {
        TvShow tvShow = new TvShow();
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));

        if(data != null){
            if(data.has("title")){
                tvShow.setTitle(data.getString("title"));
            }

            if(data.has("tmsId")){
                tvShow.setTmsId(data.getString("tmsId"));
            }

            if(data.has("id")){
                tvShow.setId(data.getString("id"));
            }

            if(data.has("rootId")){
                tvShow.setRootId(data.getLong("rootId"));
            }

            if(data.has("tmsRootId")){
                tvShow.setTmsRootId(data.getLong("tmsRootId"));
            }

            if(data.has("comicVineId")){
                tvShow.setComicVineId(data.getLong("comicVineId"));
            }

            // The air date is epoch milliseconds, converted through a UTC calendar.
            if(data.has("originalAirDate")){
                c.setTimeInMillis(data.getLong("originalAirDate"));
                tvShow.setOriginalAirDate(c.getTime());
            }

            if(data.has("originalNetwork")){
                tvShow.setOriginalNetwork(getOriginalNetwork(data.getJSONObject("originalNetwork")));
            }

            if(data.has("image")){
                tvShow.setImage(getImage(data.getJSONObject("image")));
            }

            if(data.has("userRating")){
                tvShow.setUserRating(Float.parseFloat(data.getString("userRating")));
            }

            if(data.has("userRatingVotes")){
                tvShow.setUserRatingVotes(data.getInt("userRatingVotes"));
            }

            if(data.has("shortDescription")){
                tvShow.setShortDescription(data.getString("shortDescription"));
            }

            if(data.has("longDescription")){
                tvShow.setLongDescription(data.getString("longDescription"));
            }

            if(data.has("rating")){
                tvShow.setRating(data.getString("rating"));
            }

            if(data.has("seasons")){
                tvShow.setSeasons(data.getInt("seasons"));
            }

            if(data.has("episodeNum")){
                tvShow.setEpisodeNum(data.getInt("episodeNum"));
            }

            if(data.has("startYear")){
                tvShow.setStartYear(data.getInt("startYear"));
            }

            if(data.has("endYear")){
                tvShow.setEndYear(data.getInt("endYear"));
            }

            if(data.has("fullObject")){
                tvShow.setFullObject(data.getBoolean("fullObject"));
            }

            // Episodes nested in a show are attached to it but are not written to EpisodeCache or
            // EpisodeListCache here.
            if(data.has("episodes")){
                JSONArray episodeData = data.getJSONArray("episodes");
                List<Episode> episodes = new ArrayList<>();
                for(int z=0; z < episodeData.length(); z++){
                    episodes.add(getEpisode(episodeData.getJSONObject(z)));
                }
                tvShow.setEpisodes(episodes);
            }

            if(data.has("cast")){
                JSONArray castData = data.getJSONArray("cast");
                List<Cast> cast = new ArrayList<>();
                for(int z=0; z < castData.length(); z++){
                    cast.add(getCast(castData.getJSONObject(z)));
                }
                tvShow.setCast(cast);
            }

            if(data.has("gallery")){
                JSONArray galleryData = data.getJSONArray("gallery");
                List<Image> gallery = new ArrayList<>();
                for(int z=0; z < galleryData.length(); z++){
                    gallery.add(getImage(galleryData.getJSONObject(z)));
                }
                tvShow.setGallery(gallery);
            }

            if(data.has("genres")){
                JSONArray genreData = data.getJSONArray("genres");
                List<String> genres = new ArrayList<>();
                for(int z=0; z < genreData.length(); z++){
                    genres.add(genreData.getString(z));
                }
                tvShow.setGenres(genres);
            }
        }
        return tvShow;
    }

    /**
     * Reads one episode. The nested show is read with getTvShow, and parseApiResults uses its root
     * id to key EpisodeListCache.
     */
    private Episode getEpisode(JSONObject data) throws JSONException {
        Episode episode = new Episode();
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));

        if(data != null){
            if(data.has("title")){
                episode.setTitle(data.getString("title"));
            }

            if(data.has("tmsId")){
                episode.setTmsId(data.getString("tmsId"));
            }

            if(data.has("tmsRootId")){
                episode.setTmsRootId(data.getLong("tmsRootId"));
            }

            if(data.has("id")){
                episode.setId(data.getString("id"));
            }

            if(data.has("rootId")){
                episode.setRootId(data.getLong("rootId"));
            }

            if(data.has("shortDescription")){
                episode.setShortDescription(data.getString("shortDescription"));
            }

            if(data.has("longDescription")){
                episode.setLongDescription(data.getString("longDescription"));
            }

            if(data.has("seasonNumber")){
                episode.setSeasonNumber(data.getInt("seasonNumber"));
            }

            if(data.has("episodeNumber")){
                episode.setEpisodeNumber(data.getInt("episodeNumber"));
            }

            if(data.has("originalAirDate")){
                c.setTimeInMillis(data.getLong("originalAirDate"));
                episode.setOriginalAirDate(c.getTime());
            }

            if(data.has("image")){
                episode.setImage(getImage(data.getJSONObject("image")));
            }

            // Without this key the episode has no show, and parseApiResults reads the show's root
            // id to key the episode list.
            if(data.has("tvshow")){
                episode.setTvshow(getTvShow(data.getJSONObject("tvshow")));
            }

            if(data.has("gallery")){
                JSONArray galleryData = data.getJSONArray("gallery");
                List<Image> gallery = new ArrayList<>();
                for(int z=0; z < galleryData.length(); z++){
                    gallery.add(getImage(galleryData.getJSONObject(z)));
                }
                episode.setGallery(gallery);
            }

            // Episode videos are parsed as online videos with providers and viewing options, not
            // with getVideo.
            if(data.has("videos")){
                JSONArray videoData = data.getJSONArray("videos");
                List<OnlineVideo> videos = new ArrayList<>();
                for(int z=0; z < videoData.length(); z++){
                    videos.add(getOnlineVideo(videoData.getJSONObject(z)));
                }
                episode.setVideos(videos);
            }
        }
        return episode;
    }

    /**
     * Reads a news item; its source is read through getNewsSource and its article date from epoch
     * milliseconds.
     */
    private NewsItem getNewsItem(JSONObject data) throws JSONException {
        NewsItem newsItem = new NewsItem();
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));

        if(data != null){
            if(data.has("id")){
                newsItem.setId(data.getString("id"));
            }

            if(data.has("rootId")){
                newsItem.setRootId(data.getLong("rootId"));
            }

            if(data.has("comicVineId")){
                newsItem.setComicVineId(data.getLong("comicVineId"));
            }

            if(data.has("giantBombId")){
                newsItem.setGiantBombId(data.getLong("giantBombId"));
            }

            if(data.has("image")){
                newsItem.setImage(getImage(data.getJSONObject("image")));
            }

            if(data.has("source")){
                newsItem.setSource(getNewsSource(data.getJSONObject("source")));
            }

            if(data.has("title")){
                newsItem.setTitle(data.getString("title"));
            }

            if(data.has("summary")){
                newsItem.setSummary(data.getString("summary"));
            }

            if(data.has("url")){
                newsItem.setUrl(data.getString("url"));
            }

            // The article date is converted through a UTC calendar and shown later by sdf, also in
            // UTC.
            if(data.has("articleDate")){
                c.setTimeInMillis(data.getLong("articleDate"));
                newsItem.setArticleDate(c.getTime());
            }
        }
        return newsItem;
    }

    /**
     * Reads a news source: ids, image, name and url.
     */
    private NewsSource getNewsSource(JSONObject data) throws JSONException {
        NewsSource newsSource = new NewsSource();
        if(data != null){
            if(data.has("id")){
                newsSource.setId(data.getString("id"));
            }

            if(data.has("rootId")){
                newsSource.setRootId(data.getLong("rootId"));
            }

            if(data.has("image")){
                newsSource.setImage(getImage(data.getJSONObject("image")));
            }

            if(data.has("name")){
                newsSource.setName(data.getString("name"));
            }

            if(data.has("url")){
                newsSource.setUrl(data.getString("url"));
            }
        }
        return newsSource;
    }

    /**
     * Reads a user record, their favorites and their recent activity list. Unlike the other
     * readers it has no null check, and both callers pass jsonObject.getJSONObject("user"), which
     * throws instead of returning null.
     */
    private User getUser(JSONObject data) throws JSONException {
        User user = new User();

        // id and rootId are optional; getUser later uses getRootId as the analytics value,
        // whatever the model defaults to when the key is missing.
        if(data.has("id")){
            user.setId(data.getString("id"));
        }

        if(data.has("rootId")){
            user.setRootId(data.getLong("rootId"));
        }

        if(data.has("email")){
            user.setEmail(data.getString("email"));
        }

        if(data.has("displayName")){
            user.setDisplayName(data.getString("displayName"));
        }

        if(data.has("image")){
            user.setImage(getImage(data.getJSONObject("image")));
        }

        if(data.has("superHeroName")){
            user.setSuperHeroName(data.getString("superHeroName"));
        }

        // The Firebase uid becomes the UserCache key in the callers, lower-cased.
        if(data.has("firebaseUid")){
            user.setFirebaseUid(data.getString("firebaseUid"));
        }

        if(data.has("provider")){
            user.setProvider(data.getString("provider"));
        }

        // Favorites are read through getUserFavorites, which also caches each favorite item.
        if(data.has("favorites")){
            user.setFavorites(getUserFavorites(data.getJSONObject("favorites")));
        }

        if(data.has("recentActivityList")){
            List<RecentActivity> recentActivityList = new ArrayList<RecentActivity>();
            JSONArray recentActData = data.getJSONArray("recentActivityList");

            for(int x=0; x < recentActData.length(); x++){
                recentActivityList.add(getRecentActivity(recentActData.getJSONObject(x)));
            }

            user.setRecentActivityList(recentActivityList);
        }

        return user;
    }


    /**
     * Reads one recent activity entry: points, a description, a UTC timestamp and whichever single
     * entity objects are present.
     */
    private RecentActivity getRecentActivity(JSONObject data) throws JSONException {
        RecentActivity recentActivity = new RecentActivity();
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));

        if(data != null){
            if(data.has("points")){
                recentActivity.setPoints(data.getInt("points"));
            }

            if(data.has("activityDescription")){
                recentActivity.setActivityDescription(data.getString("activityDescription"));
            }

            // lastModifiedDate is epoch milliseconds, converted through a UTC calendar.
            if(data.has("lastModifiedDate")){
                c.setTimeInMillis(data.getLong("lastModifiedDate"));
                recentActivity.setLastModifiedDate(c.getTime());
            }

            if(data.has("character")){
                recentActivity.setCharacter(getCharacter(data.getJSONObject("character")));
            }

            if(data.has("game")){
                recentActivity.setGame(getGame(data.getJSONObject("game")));
            }

            if(data.has("movie")){
                recentActivity.setMovie(getMovie(data.getJSONObject("movie")));
            }

            if(data.has("publisher")){
                recentActivity.setPublisher(getPublisher(data.getJSONObject("publisher")));
            }

            if(data.has("series")){
                recentActivity.setSeries(getSeries(data.getJSONObject("series")));
            }

            if(data.has("team")){
                recentActivity.setTeam(getTeam(data.getJSONObject("team")));
            }

            if(data.has("tvshow")){
                recentActivity.setTvshow(getTvShow(data.getJSONObject("tvshow")));
            }

            // Only the nested comic and episode are written to their caches here, and only when no
            // full version is stored. The other nested entities are just attached to the activity,
            // apart from publishers, which still reach PublisherCache through getPublisher.
            if(data.has("comic")){
                recentActivity.setComic(getComic(data.getJSONObject("comic")));
                if(!isFullObjectCached(recentActivity.getComic().getRootId(), "comic")){
                    ComicCache.getInstance().put(recentActivity.getComic().getRootId(), recentActivity.getComic());
                }
            }

            if(data.has("episode")){
                recentActivity.setEpisode(getEpisode(data.getJSONObject("episode")));
                if(!isFullObjectCached(recentActivity.getEpisode().getRootId(), "episode")){
                    EpisodeCache.getInstance().put(recentActivity.getEpisode().getRootId(), recentActivity.getEpisode());
                }
            }
        }

        return recentActivity;
    }


    /**
     * Builds the user's favorites for seven entity types from whichever arrays are present; an
     * absent array leaves that list unset. Each parsed item is cached under its root id unless a
     * full version is already stored. Like getUser, it expects a non-null object.
     */
    private UserFavorites getUserFavorites(JSONObject data) throws JSONException {
        UserFavorites favorites = new UserFavorites();
        com.jalmelio.comicfan.model.Character character;
        Game game;
        Movie movie;
        TvShow tvShow;
        Publisher publisher;
        Series series;
        Team team;

        if(data.has("characters")){
            JSONArray charData = data.getJSONArray("characters");
            // Each list is sized to its JSON array up front, since the number of entries is known
            // before the loop.
            List<com.jalmelio.comicfan.model.Character> characters = new ArrayList<>(charData.length());

            for(int i=0; i < charData.length(); i++){
                character = getCharacter(charData.getJSONObject(i));
                if(!isFullObjectCached(character.getRootId(), "character")){
                    CharacterCache.getInstance().put(character.getRootId(), character);
                }
                characters.add(character);
            }
            favorites.setCharacters(characters);
        }

        if(data.has("games")){
            JSONArray gameData = data.getJSONArray("games");
            List<Game> games = new ArrayList<>(gameData.length());

            for(int i=0; i < gameData.length(); i++){
                game = getGame(gameData.getJSONObject(i));
                if(!isFullObjectCached(game.getRootId(), "game")){
                    GameCache.getInstance().put(game.getRootId(), game);
                }
                games.add(game);
            }
            favorites.setGames(games);
        }

        List<Movie> movies = null;
        if(data.has("movies")){
            JSONArray movieData = data.getJSONArray("movies");
            movies = new ArrayList<>(movieData.length());

            for(int i=0; i < movieData.length(); i++){
                movie = getMovie(movieData.getJSONObject(i));
                if(!isFullObjectCached(movie.getRootId(), "movie")){
                    MovieCache.getInstance().put(movie.getRootId(), movie);
                }
                movies.add(movie);
            }
            favorites.setMovies(movies);
        }

        // Favorite publishers follow the same pattern, although getPublisher has already stored
        // each one.
        if(data.has("publishers")){
            JSONArray publisherData = data.getJSONArray("publishers");
            List<Publisher> publishers = new ArrayList<>(publisherData.length());

            for(int i=0; i < publisherData.length(); i++){
                // getPublisher has just written this publisher, so the check below reads that
                // fresh entry, and the put only repeats the write when the parsed object is not
                // full.
                publisher = getPublisher(publisherData.getJSONObject(i));
                if(!isFullObjectCached(publisher.getRootId(), "publisher")){
                    PublisherCache.getInstance().put(publisher.getRootId(), publisher);
                }
                publishers.add(publisher);
            }
            favorites.setPublishers(publishers);
        }

        if(data.has("series")){
            JSONArray seriesData = data.getJSONArray("series");
            List<Series> allSeries = new ArrayList<>(seriesData.length());

            for(int i=0; i < seriesData.length(); i++){
                series = getSeries(seriesData.getJSONObject(i));
                if(!isFullObjectCached(series.getRootId(), "series")){
                    SeriesCache.getInstance().put(series.getRootId(), series);
                }
                allSeries.add(series);
            }
            favorites.setSeries(allSeries);
        }

        if(data.has("teams")){
            JSONArray teamData = data.getJSONArray("teams");
            List<Team> teams = new ArrayList<>(teamData.length());

            for(int i=0; i < teamData.length(); i++){
                team = getTeam(teamData.getJSONObject(i));
                if(!isFullObjectCached(team.getRootId(), "team")){
                    TeamCache.getInstance().put(team.getRootId(), team);
                }
                teams.add(team);
            }
            favorites.setTeams(teams);
        }

        if(data.has("tvshows")){
            JSONArray tvShowData = data.getJSONArray("tvshows");
            List<TvShow> tvShows = new ArrayList<>(tvShowData.length());

            for(int i=0; i < tvShowData.length(); i++){
                tvShow = getTvShow(tvShowData.getJSONObject(i));
                if(!isFullObjectCached(tvShow.getRootId(), "tvshow")){
                    TvShowCache.getInstance().put(tvShow.getRootId(), tvShow);
                }
                tvShows.add(tvShow);
            }
            favorites.setTvshows(tvShows);
        }

        return favorites;
    }

    /**
     * Joins parameters as name=value pairs separated by '&', URL-encoding both sides, and leaves
     * the leading '?' to the caller. Pair order follows the map's key iteration, so a
     * LinkedHashMap of q="spider man" and page="2" gives "q=spider+man&page=2". An empty map gives
     * an empty string, leaving the caller's URL ending in '?'.
     */
    public static String format(Map<String, String> parameters, String encoding) {
        StringBuilder result = new StringBuilder();
        for (String parameter : parameters.keySet()) {
            String encodedName = encode(parameter, encoding);
            String value = parameters.get(parameter);
            // A null value becomes "name=" rather than being dropped, so the key still appears in
            // the query.
            String encodedValue = value != null ? encode(value, encoding) : "";
            // The separator goes in only after the first pair, so the string never starts or ends
            // with '&'.
            if (result.length() > 0) {
                result.append("&");
            }
            result.append(encodedName);
            result.append("=");
            result.append(encodedValue);
        }
        return result.toString();
    }

    /**
     * Form-encodes one name or value with URLEncoder, so spaces become '+' and reserved characters
     * become %XX escapes.
     */
    private static String encode(String input, String encoding) {
        try {
            // A null encoding falls back to ISO-8859-1, and an unknown charset name is rethrown as
            // IllegalArgumentException wrapping the original exception.
            return URLEncoder.encode(input, encoding == null ? "ISO-8859-1" : encoding);
        }
        catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException(e);
        }
    }


    /**
     * Looks the root id up in the cache for the named type, ignoring case, and returns that
     * entry's fullObject flag. A missing entry, or a type other than the nine handled here (news
     * items and users included), gives false, so callers always cache those entries again.
     */
    private static boolean isFullObjectCached(long key, String type){
        boolean isCached = false;

        // Type names must match the strings the parsers pass, such as "tvshow" rather than "tv
        // show"; an unmatched name silently yields false.
        if(type.equalsIgnoreCase("character")){
            com.jalmelio.comicfan.model.Character character = CharacterCache.getInstance().get(key);
            if(character != null){
                isCached = character.isFullObject();
            }
        }
        else if(type.equalsIgnoreCase("game")){
            Game game = GameCache.getInstance().get(key);
            if(game != null){
                isCached = game.isFullObject();
            }
        }
        else if(type.equalsIgnoreCase("movie")){
            Movie movie = MovieCache.getInstance().get(key);
            if(movie != null){
                isCached = movie.isFullObject();
            }
        }
        else if(type.equalsIgnoreCase("series")){
            Series series = SeriesCache.getInstance().get(key);
            if(series != null){
                isCached = series.isFullObject();
            }
        }
        else if(type.equalsIgnoreCase("team")){
            Team team = TeamCache.getInstance().get(key);
            if(team != null){
                isCached = team.isFullObject();
            }
        }
        else if(type.equalsIgnoreCase("tvshow")){
            TvShow tvShow = TvShowCache.getInstance().get(key);
            if(tvShow != null){
                isCached = tvShow.isFullObject();
            }
        }
        else if(type.equalsIgnoreCase("episode")){
            Episode episode = EpisodeCache.getInstance().get(key);
            if(episode != null){
                isCached = episode.isFullObject();
            }
        }
        else if(type.equalsIgnoreCase("comic")){
            Comic comic = ComicCache.getInstance().get(key);
            if(comic != null){
                isCached = comic.isFullObject();
            }
        }
        else if(type.equalsIgnoreCase("publisher")){
            Publisher publisher = PublisherCache.getInstance().get(key);
            if(publisher != null){
                isCached = publisher.isFullObject();
            }
        }

        return isCached;
    }

    /**
     * Turns a URL's path and query into a short cache key. Every character outside a-z, 0-9, '_'
     * and '-' becomes '_', and the ".json" marker, the first "comicfan_" prefix and every
     * "_filter_" are removed. A URL that can't be parsed is logged and gives null.
     */
    public static String getKey(String sUrl){
        String key = null;
        try {
            URL url = new URL(sUrl);
            // Order matters: ".json" only becomes "_json" after the character mapping, and
            // "_filter_" only exists once '?' and '=' have been turned into underscores. Worked
            // case: path /comicfan/characters.json with query filter=x goes to
            // "comicfan_characters_json_filter_x", then "characters_filter_x", and ends as
            // "charactersx". Encoded commas (%2c or %2C, after lower-casing) become '_' first.
            key = url.getFile().toLowerCase().substring(1).replaceAll("\\%2c", "_").replaceAll("[^a-z0-9_-]", "_").replace("_json", "").replaceFirst("comicfan_", "").replaceAll("-", "_").replaceAll("_filter_", "");
            // Keys are capped at 50 characters, so two URLs whose keys agree in their first 50
            // characters share one GenericCache entry.
            if(key.length() >= 50){
                key = key.substring(0, 50);
            }
        } catch (IOException e) {
            // MalformedURLException is caught here as an IOException, and the method then returns
            // null.
            Log.d(TAG, "Error parsing json IOE", e);
        }
        return key;
    }
}
