/*
 * Keeps the signed-in user's profile, favorites and activity log in UserCache under the lowercased
 * Firebase uid, and pushes changes to a remote JSON service through JsonFactory. Most methods
 * first read FirebaseAuth's current user and its cached User, and do nothing or return null, false
 * or 0 when either is missing. Favorite changes take the item kind from the Activity subclass and
 * the id from its "id" extra, edit the cached list and upload that one item. They then log a
 * 10-point RecentActivity, which saveUserActivity uploads. signIn fetches user data, createAccount
 * and updateAccount fill it in, and signOut saves, evicts and signs out.
 */
package com.jalmelio.comicfan.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.jalmelio.comicfan.CharacterActivity;
import com.jalmelio.comicfan.ComicfanApplication;
import com.jalmelio.comicfan.GameActivity;
import com.jalmelio.comicfan.MovieActivity;
import com.jalmelio.comicfan.PublisherActivity;
import com.jalmelio.comicfan.SeriesActivity;
import com.jalmelio.comicfan.TeamActivity;
import com.jalmelio.comicfan.TvShowActivity;
import com.jalmelio.comicfan.cache.CharacterCache;
import com.jalmelio.comicfan.cache.GameCache;
import com.jalmelio.comicfan.cache.MovieCache;
import com.jalmelio.comicfan.cache.PublisherCache;
import com.jalmelio.comicfan.cache.SeriesCache;
import com.jalmelio.comicfan.cache.TeamCache;
import com.jalmelio.comicfan.cache.TvShowCache;
import com.jalmelio.comicfan.cache.UserCache;
import com.jalmelio.comicfan.factory.JsonFactory;
import com.jalmelio.comicfan.model.Character;
import com.jalmelio.comicfan.model.Game;
import com.jalmelio.comicfan.model.Image;
import com.jalmelio.comicfan.model.Movie;
import com.jalmelio.comicfan.model.Publisher;
import com.jalmelio.comicfan.model.RecentActivity;
import com.jalmelio.comicfan.model.Series;
import com.jalmelio.comicfan.model.Team;
import com.jalmelio.comicfan.model.TvShow;
import com.jalmelio.comicfan.model.User;
import com.jalmelio.comicfan.model.UserFavorites;
import com.facebook.FacebookSdk;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no User field. Each method looks the user up in UserCache again on every call, so it
 * always sees whatever another part of the app last put under the current uid.
 */
public class UserUtil {
    private static final String TAG = "UserUtil";
    /**
     * Created on the first getInstance call and then shared by every caller; it is the only state
     * the class itself keeps.
     */
    private static UserUtil singleton = null;

    /**
     * Builds the instance lazily on first use; every later call returns that same object.
     */
    public static UserUtil getInstance(){
        if (singleton == null){
            singleton = new UserUtil();
        }
        return singleton;
    }

    /**
     * True only when Firebase reports a signed-in account and UserCache already holds a User for
     * it. An account that is signed in but whose data has not yet been stored in the cache, for
     * example right after signIn starts its request, reads as false.
     */
    public boolean hasUser(){
        FirebaseUser firebaseUser= FirebaseAuth.getInstance().getCurrentUser();
        User user = null;

        if (firebaseUser != null) {
            // The uid is lowercased to form the cache key. Every get, put and remove in this class
            // uses the same form, so entries written by one method are found by the others.
            user = UserCache.getInstance().get(firebaseUser.getUid().toLowerCase());
        }

        return ((firebaseUser != null) && (user != null));
    }

    /**
     * Returns whatever favorites object the cached User holds. This can be null even for a
     * signed-in user whose favorites were never set, so callers must handle both the signed-out
     * case and the no-favorites case.
     */
    public UserFavorites getFavorites(){
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        User user = null;
        if (firebaseUser != null) {
            user = UserCache.getInstance().get(firebaseUser.getUid().toLowerCase());
        }

        if ((firebaseUser != null)
                && (user != null)) {
            return user.getFavorites();
        } else {
            return null;
        }
    }

    /**
     * itemType uses the singular names, for example "tvshow", unlike the plural keys sent to the
     * server. An unknown type yields false, and a null type throws.
     */
    public boolean isFavorite(String itemType, long id){
        // Looks for the id in the one favorites list that matches itemType, comparing each entry's
        // getRootId. The first match returns true at once; a null or empty list, or reaching the
        // end without a match, falls through to the final false.
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        User user = null;
        if (firebaseUser != null) {
            user = UserCache.getInstance().get(firebaseUser.getUid().toLowerCase());
        }

        if ((firebaseUser != null)
                && (user != null)
                    && (user.getFavorites() != null)) {
            if (itemType.equals("character")) {
                if (user.getFavorites().getCharacters() != null && !user.getFavorites().getCharacters().isEmpty()) {
                    for (Character c : user.getFavorites().getCharacters()) {
                        // For example, with character favorites holding rootIds 5 and 12, id 12
                        // matches on the second entry and returns true, while id 7 exhausts the
                        // loop and returns false.
                        if (c.getRootId() == id)
                            return true;
                    }
                }
            } else if (itemType.equals("game")) {
                if (user.getFavorites().getGames() != null && !user.getFavorites().getGames().isEmpty()) {
                    for (Game item : user.getFavorites().getGames()) {
                        if (item.getRootId() == id)
                            return true;
                    }
                }
            } else if (itemType.equals("movie")) {
                if (user.getFavorites().getMovies() != null && !user.getFavorites().getMovies().isEmpty()) {
                    for (Movie item : user.getFavorites().getMovies()) {
                        if (item.getRootId() == id)
                            return true;
                    }
                }
            } else if (itemType.equals("publisher")) {
                if (user.getFavorites().getPublishers() != null && !user.getFavorites().getPublishers().isEmpty()) {
                    for (Publisher item : user.getFavorites().getPublishers()) {
                        if (item.getRootId() == id)
                            return true;
                    }
                }
            } else if (itemType.equals("series")) {
                if (user.getFavorites().getSeries() != null && !user.getFavorites().getSeries().isEmpty()) {
                    for (Series item : user.getFavorites().getSeries()) {
                        if (item.getRootId() == id)
                            return true;
                    }
                }
            } else if (itemType.equals("team")) {
                if (user.getFavorites().getTeams() != null && !user.getFavorites().getTeams().isEmpty()) {
                    for (Team item : user.getFavorites().getTeams()) {
                        if (item.getRootId() == id)
                            return true;
                    }
                }
            } else if (itemType.equals("tvshow")) {
                if (user.getFavorites().getTvshows() != null && !user.getFavorites().getTvshows().isEmpty()) {
                    for (TvShow item : user.getFavorites().getTvshows()) {
                        if (item.getRootId() == id)
                            return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Same lookup as the string form, but the list is picked by the activity's class and the id is
     * read from the activity's intent. An activity of any other class skips every branch and
     * returns false.
     */
    public boolean isFavorite(Activity activity){
        Intent intent = activity.getIntent();
        // A missing "id" extra gives 0, so the lookup then searches for an item whose rootId is 0.
        long id = intent.getLongExtra("id", 0);
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        User user = null;
        if (firebaseUser != null) {
            user = UserCache.getInstance().get(firebaseUser.getUid().toLowerCase());
        }

        if ((firebaseUser != null)
                && (user != null)
                && (user.getFavorites() != null)) {
            // The instanceof tests run in a fixed order and only the first one that matches is
            // used.
            if (activity instanceof CharacterActivity) {
                if (user.getFavorites().getCharacters() != null && !user.getFavorites().getCharacters().isEmpty()) {
                    for (Character c : user.getFavorites().getCharacters()) {
                        if (c.getRootId() == id)
                            return true;
                    }
                }
            } else if (activity instanceof GameActivity) {
                if (user.getFavorites().getGames() != null && !user.getFavorites().getGames().isEmpty()) {
                    for (Game item : user.getFavorites().getGames()) {
                        if (item.getRootId() == id)
                            return true;
                    }
                }
            } else if (activity instanceof MovieActivity) {
                if (user.getFavorites().getMovies() != null && !user.getFavorites().getMovies().isEmpty()) {
                    for (Movie item : user.getFavorites().getMovies()) {
                        if (item.getRootId() == id)
                            return true;
                    }
                }
            } else if (activity instanceof PublisherActivity) {
                if (user.getFavorites().getPublishers() != null && !user.getFavorites().getPublishers().isEmpty()) {
                    for (Publisher item : user.getFavorites().getPublishers()) {
                        if (item.getRootId() == id)
                            return true;
                    }
                }
            } else if (activity instanceof SeriesActivity) {
                if (user.getFavorites().getSeries() != null && !user.getFavorites().getSeries().isEmpty()) {
                    for (Series item : user.getFavorites().getSeries()) {
                        if (item.getRootId() == id)
                            return true;
                    }
                }
            } else if (activity instanceof TeamActivity) {
                if (user.getFavorites().getTeams() != null && !user.getFavorites().getTeams().isEmpty()) {
                    for (Team item : user.getFavorites().getTeams()) {
                        if (item.getRootId() == id)
                            return true;
                    }
                }
            } else if (activity instanceof TvShowActivity) {
                if (user.getFavorites().getTvshows() != null && !user.getFavorites().getTvshows().isEmpty()) {
                    for (TvShow item : user.getFavorites().getTvshows()) {
                        if (item.getRootId() == id)
                            return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Appends the cached entity for the intent's id to the favorites list of the activity's kind,
     * then saves and logs it. Items already in the list are appended again; isFavorite(Activity)
     * reports whether one is present. An activity of none of the listed classes leaves type and
     * name null, but the cache put, upload and activity log below still run.
     */
    public void addToFavorites(Activity activity){
        Intent intent = activity.getIntent();
        long id = intent.getLongExtra("id", 0);
        String type = null;
        String name = null;
        RecentActivity recentActivity = new RecentActivity();
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        User user = null;
        if (firebaseUser != null) {
            user = UserCache.getInstance().get(firebaseUser.getUid().toLowerCase());
        }

        if ((firebaseUser != null)
                && (user != null)) {
            // Creating the favorites holder on demand lets the first add succeed for a user whose
            // favorites were never set.
            user.setFavorites(user.getFavorites() == null ? new UserFavorites() : user.getFavorites());
            if (activity instanceof CharacterActivity) {
                type = "characters";
                if (user.getFavorites().getCharacters() == null) {
                    // The initial capacity of 1 only sizes the first allocation; the list grows as
                    // further items are added.
                    user.getFavorites().setCharacters(new ArrayList<Character>(1));
                }
                // The item must already be in CharacterCache. A missing id adds null to the list,
                // and the getAlterEgo call on the next line then throws.
                user.getFavorites().getCharacters().add(CharacterCache.getInstance().get(id));
                // Characters are named by alter ego, movies and TV shows by title and the other
                // kinds by name. The chosen text becomes part of the activity description.
                name = CharacterCache.getInstance().get(id).getAlterEgo();
                recentActivity.setCharacter(CharacterCache.getInstance().get(id));

            } else if (activity instanceof GameActivity) {
                type = "games";
                if (user.getFavorites().getGames() == null) {
                    user.getFavorites().setGames(new ArrayList<Game>(1));
                }
                user.getFavorites().getGames().add(GameCache.getInstance().get(id));
                name = GameCache.getInstance().get(id).getName();
                recentActivity.setGame(GameCache.getInstance().get(id));
            } else if (activity instanceof MovieActivity) {
                type = "movies";
                if (user.getFavorites().getMovies() == null) {
                    user.getFavorites().setMovies(new ArrayList<Movie>(1));
                }
                user.getFavorites().getMovies().add(MovieCache.getInstance().get(id));
                name = MovieCache.getInstance().get(id).getTitle();
                recentActivity.setMovie(MovieCache.getInstance().get(id));
            } else if (activity instanceof PublisherActivity) {
                type = "publishers";
                if (user.getFavorites().getPublishers() == null) {
                    user.getFavorites().setPublishers(new ArrayList<Publisher>(1));
                }
                user.getFavorites().getPublishers().add(PublisherCache.getInstance().get(id));
                name = PublisherCache.getInstance().get(id).getName();
                recentActivity.setPublisher(PublisherCache.getInstance().get(id));
            } else if (activity instanceof SeriesActivity) {
                type = "series";
                if (user.getFavorites().getSeries() == null) {
                    user.getFavorites().setSeries(new ArrayList<Series>(1));
                }
                user.getFavorites().getSeries().add(SeriesCache.getInstance().get(id));
                name = SeriesCache.getInstance().get(id).getName();
                recentActivity.setSeries(SeriesCache.getInstance().get(id));
            } else if (activity instanceof TeamActivity) {
                type = "teams";
                if (user.getFavorites().getTeams() == null) {
                    user.getFavorites().setTeams(new ArrayList<Team>(1));
                }
                user.getFavorites().getTeams().add(TeamCache.getInstance().get(id));
                name = TeamCache.getInstance().get(id).getName();
                recentActivity.setTeam(TeamCache.getInstance().get(id));
            } else if (activity instanceof TvShowActivity) {
                type = "tvshows";
                if (user.getFavorites().getTvshows() == null) {
                    user.getFavorites().setTvshows(new ArrayList<TvShow>(1));
                }
                user.getFavorites().getTvshows().add(TvShowCache.getInstance().get(id));
                name = TvShowCache.getInstance().get(id).getTitle();
                recentActivity.setTvshow(TvShowCache.getInstance().get(id));
            }

            // The user's full JSON is logged after the in-memory list has changed, so the log
            // shows the list with the new item.
            Log.d(TAG, "Add to Favorites: " + user.toJSON().toString());

            // The order matters: the user is stored first, saveUserFavorites then reads it back
            // from the cache to build its URL, and the activity is logged last. The type sent is
            // the plural server key, for example "tvshows".
            UserCache.getInstance().put(firebaseUser.getUid().toLowerCase(), user);
            saveUserFavorites(type, id);
            // Each favorite change earns 10 points, and getPoints adds these values up across the
            // whole activity list.
            recentActivity.setLastModifiedDate(Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTime());
            recentActivity.setPoints(10);
            recentActivity.setActivityDescription("Added " + name + " to favorites");
            UserUtil.getInstance().addRecentActivity(recentActivity);
        }
    }

    /**
     * Removes the first favorite of the activity's kind whose rootId equals the intent's id. If
     * the same item was added twice, one copy stays in the list. The cache put and upload run even
     * when nothing matched; the activity entry is only added when an item was removed.
     */
    public void removeFromFavorites(Activity activity){
        Intent intent = activity.getIntent();
        long id = intent.getLongExtra("id", 0);
        String type = null;
        String name = null;
        RecentActivity recentActivity = new RecentActivity();
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        User user = null;
        if (firebaseUser != null) {
            user = UserCache.getInstance().get(firebaseUser.getUid().toLowerCase());
        }

        if ((firebaseUser != null)
                && (user != null)
                && (user.getFavorites() != null)) {
            if (activity instanceof CharacterActivity) {
                if (user.getFavorites().getCharacters() != null && !user.getFavorites().getCharacters().isEmpty()) {
                    Character item = null;
                    for (Character c : user.getFavorites().getCharacters()) {
                        // Stops at the first match, so only one entry is removed per call.
                        if (c.getRootId() == id) {
                            item = c;
                            break;
                        }
                    }
                    if (item != null) {
                        // Removes by object rather than by index; the reference just found in the
                        // same list is passed back in.
                        user.getFavorites().getCharacters().remove(item);
                        name = item.getAlterEgo();
                        recentActivity.setCharacter(item);
                        type = "characters";
                    }
                }
            } else if (activity instanceof GameActivity) {
                if (user.getFavorites().getGames() != null && !user.getFavorites().getGames().isEmpty()) {
                    Game item = null;
                    for (Game c : user.getFavorites().getGames()) {
                        if (c.getRootId() == id) {
                            item = c;
                            break;
                        }
                    }
                    if (item != null) {
                        user.getFavorites().getGames().remove(item);
                        name = item.getName();
                        recentActivity.setGame(item);
                        type = "games";
                    }
                }
            } else if (activity instanceof MovieActivity) {
                if (user.getFavorites().getMovies() != null && !user.getFavorites().getMovies().isEmpty()) {
                    Movie item = null;
                    for (Movie c : user.getFavorites().getMovies()) {
                        if (c.getRootId() == id) {
                            item = c;
                            break;
                        }
                    }
                    if (item != null) {
                        user.getFavorites().getMovies().remove(item);
                        name = item.getTitle();
                        recentActivity.setMovie(item);
                        type = "movies";
                    }
                }
            } else if (activity instanceof PublisherActivity) {
                if (user.getFavorites().getPublishers() != null && !user.getFavorites().getPublishers().isEmpty()) {
                    Publisher item = null;
                    for (Publisher c : user.getFavorites().getPublishers()) {
                        if (c.getRootId() == id) {
                            item = c;
                            break;
                        }
                    }
                    if (item != null) {
                        user.getFavorites().getPublishers().remove(item);
                        name = item.getName();
                        recentActivity.setPublisher(item);
                        type = "publishers";
                    }
                }
            } else if (activity instanceof SeriesActivity) {
                if (user.getFavorites().getSeries() != null && !user.getFavorites().getSeries().isEmpty()) {
                    Series item = null;
                    for (Series c : user.getFavorites().getSeries()) {
                        if (c.getRootId() == id) {
                            item = c;
                            break;
                        }
                    }
                    if (item != null) {
                        user.getFavorites().getSeries().remove(item);
                        name = item.getName();
                        recentActivity.setSeries(item);
                        type = "series";
                    }
                }
            } else if (activity instanceof TeamActivity) {
                if (user.getFavorites().getTeams() != null && !user.getFavorites().getTeams().isEmpty()) {
                    Team item = null;
                    for (Team c : user.getFavorites().getTeams()) {
                        if (c.getRootId() == id) {
                            item = c;
                            break;
                        }
                    }
                    if (item != null) {
                        user.getFavorites().getTeams().remove(item);
                        name = item.getName();
                        recentActivity.setTeam(item);
                        type = "teams";
                    }
                }
            } else if (activity instanceof TvShowActivity) {
                if (user.getFavorites().getTvshows() != null && !user.getFavorites().getTvshows().isEmpty()) {
                    TvShow item = null;
                    for (TvShow c : user.getFavorites().getTvshows()) {
                        if (c.getRootId() == id) {
                            item = c;
                            break;
                        }
                    }
                    if (item != null) {
                        user.getFavorites().getTvshows().remove(item);
                        name = item.getTitle();
                        recentActivity.setTvshow(item);
                        type = "tvshows";
                    }
                }
            }
            // The upload payload has the same shape as in addToFavorites, the kind key holding one
            // {"rootId": id} entry. When no item was found, type is still null here.
            UserCache.getInstance().put(firebaseUser.getUid().toLowerCase(), user);
            saveUserFavorites(type, id);
            // name stays null when no matching item was found, or when the removed item's name is
            // null. In either case no activity or points are recorded.
            if (name != null) {
                recentActivity.setLastModifiedDate(Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTime());
                recentActivity.setPoints(10);
                recentActivity.setActivityDescription("Removed "+name+" from favorites");
                UserUtil.getInstance().addRecentActivity(recentActivity);
            }

            // Logged after the removal, so the JSON shows the list without the item.
            Log.d(TAG, "Remove from Favorites: " + user.toJSON().toString());
        }
    }

    /**
     * Sorts the list that getRecentActivityList returns, newest first, using
     * RecentActivity.OrderBy.Time.descending(), and returns that same list object. The sort
     * therefore also reorders what the User returns to later callers. Returns null rather than an
     * empty list when there is no user or no list.
     */
    public List<RecentActivity> getRecentActivity() {

        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        User user = null;
        if (firebaseUser != null) {
            user = UserCache.getInstance().get(firebaseUser.getUid().toLowerCase());
        }

        if ((firebaseUser != null)
                && (user != null)
                     && (user.getRecentActivityList() != null)) {
           List<RecentActivity>  recentActivityList = user.getRecentActivityList();
               Collections.sort(recentActivityList, RecentActivity.OrderBy.Time.descending());
               return recentActivityList;
        }
        return null;
    }

    /**
     * Appends the entry, re-stores the user and uploads. The entry must be appended before
     * saveUserActivity runs, because that method sorts the list and sends only element 0. For
     * example, a 10:05 entry added to entries from 10:00 and 09:00 sorts to the front and is the
     * one sent. An entry with an older timestamp than existing ones would not be at index 0, so a
     * different entry would be sent.
     */
    public void addRecentActivity(RecentActivity recentActivity) {
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        User user = null;
        if (firebaseUser != null) {
            user = UserCache.getInstance().get(firebaseUser.getUid().toLowerCase());
        }

        if ((firebaseUser != null)
                && (user != null)) {
         if (user.getRecentActivityList() == null) {
             // Creating the list on demand lets the first activity be recorded for a user who had
             // none.
             user.setRecentActivityList(new ArrayList<RecentActivity>(1));
         }
        user.getRecentActivityList().add(recentActivity);
        UserCache.getInstance().put(firebaseUser.getUid().toLowerCase(), user);
        saveUserActivity();
        }
    }

    /**
     * Adds up getPoints over every recorded activity. For example, three favorite changes of 10
     * points each give 30. It returns 0 when there is no signed-in user, no cached user or no
     * list.
     */
    public int getPoints() {
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        User user = null;
        if (firebaseUser != null) {
            user = UserCache.getInstance().get(firebaseUser.getUid().toLowerCase());
        }

        int points = 0;
        if ((firebaseUser != null)
                && (user != null)) {
           if (user.getRecentActivityList() != null) {
               List<RecentActivity>  recentActivityList = user.getRecentActivityList();
               for (RecentActivity recentActivity: recentActivityList){
                   points += recentActivity.getPoints();
               }
           }
        }
        return points;
    }

    /**
     * Null both when signed out and when the cached User has no superhero name, so a null result
     * alone does not show which case applies.
     */
    public String getSuperHeroName(){
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        User user = null;
        if (firebaseUser != null) {
            user = UserCache.getInstance().get(firebaseUser.getUid().toLowerCase());
        }

        if ((firebaseUser != null)
                && (user != null)) {
            return user.getSuperHeroName();
        } else {
            return null;
        }
    }

    /**
     * Updates the name in the cached User, re-stores it and uploads the whole user through
     * saveUser. Without a cached user, nothing is changed.
     */
    public void setSuperHeroName(String superHeroName){
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        User user = null;
        if (firebaseUser != null) {
            user = UserCache.getInstance().get(firebaseUser.getUid().toLowerCase());
        }

        if ((firebaseUser != null)
                && (user != null)) {
            user.setSuperHeroName(superHeroName);
            UserCache.getInstance().put(firebaseUser.getUid().toLowerCase(), user);
            saveUser();
        }
    }

    /**
     * Only the cached User is checked, because it can be non-null only when the Firebase user was
     * non-null. The same holds for getEmail and getImage.
     */
    public String getDisplayName(){
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        User user = null;
        if (firebaseUser != null) {
            user = UserCache.getInstance().get(firebaseUser.getUid().toLowerCase());
        }

        if (user != null) {
            return user.getDisplayName();
        } else {
            return null;
        }
    }

    /**
     * Reads the email stored on the cached User, not the Firebase account's current email. The two
     * match only after createAccount or updateAccount has copied it across.
     */
    public String getEmail(){
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        User user = null;
        if (firebaseUser != null) {
            user = UserCache.getInstance().get(firebaseUser.getUid().toLowerCase());
        }

        if (user != null) {
            return user.getEmail();
        } else {
            return null;
        }
    }

    /**
     * Returns the image object held by the cached User, or null when no user is cached.
     */
    public Image getImage(){
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        User user = null;
        if (firebaseUser != null) {
            user = UserCache.getInstance().get(firebaseUser.getUid().toLowerCase());
        }

        if (user != null) {
            return user.getImage();
        } else {
            return null;
        }
    }

    /**
     * Serializes the entire cached User and posts it to the user endpoint. The upload is skipped
     * when there is no connection, and nothing here queues it for later, so the change then exists
     * only in the cache.
     */
    public void saveUser(){
        FirebaseUser firebaseUser= FirebaseAuth.getInstance().getCurrentUser();
        User user = null;

        if (firebaseUser != null) {
            user = UserCache.getInstance().get(firebaseUser.getUid().toLowerCase());
        }

        if (user != null){
            JSONObject json = user.toJSON();
            Log.d(TAG, json.toString());
            // The Facebook SDK's application context serves as the Context for the connectivity
            // check.
            if (ComicFanUtil.isNetworkConnected(FacebookSdk.getApplicationContext())) {
                String url = "https://api.service.example/comicfan/user.json";
                JsonFactory.getInstance().saveUser(url, json.toString());
            }
        }
    }

    /**
     * Uploads a single favorite rather than the whole list, in the form {type: [{"rootId": id}]}.
     * For example, type "movies" and id 42 give {"movies":[{"rootId":42}]}, posted under the
     * user's own rootId path. Both adding and removing send this same shape.
     */
    public void saveUserFavorites(String type, long id){
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        User user = null;
        if (firebaseUser != null) {
            user = UserCache.getInstance().get(firebaseUser.getUid().toLowerCase());
        }

        if (user != null){
            String url = "https://api.service.example/comicfan/user/"+user.getRootId()+"/favorites.json";
            Log.d(TAG, user.toString());
            JSONObject json = new JSONObject();
            JSONObject rootJson = new JSONObject();
            JSONArray jsonArray = new JSONArray();
          // A JSONException is only logged, and the request below is still sent with whatever the
          // object held when the exception occurred.
          try{
              rootJson.put("rootId", id);
              jsonArray.put(rootJson);
              json.put(type, jsonArray);
              Log.d(TAG, json.toString());
            } catch (JSONException e){
            Log.d(TAG, "JSON Error: " + e);
            }
            if (ComicFanUtil.isNetworkConnected(FacebookSdk.getApplicationContext())) {
                Log.d(TAG, json.toString());
                // Puts the user back under the same key it was read from just above.
                UserCache.getInstance().put(firebaseUser.getUid().toLowerCase(), user);
                JsonFactory.getInstance().saveUser(url, json.toString());
            }

        }
    }

    /**
     * Sorts the activity list newest first and sends only its first element, wrapped in a one-item
     * JSON array, to the user's activity endpoint. get(0) needs a non-empty list.
     * addRecentActivity always appends before calling this, so that path always has at least one
     * entry.
     */
    public void saveUserActivity(){
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        User user = null;
        if (firebaseUser != null) {
            user = UserCache.getInstance().get(firebaseUser.getUid().toLowerCase());
        }

        if (user != null){
            String url = "https://api.service.example/comicfan/user/"+user.getRootId()+"/activity.json";
            Log.d(TAG, user.toString());
            if (user.getRecentActivityList() != null) {
                // The sort reorders the stored list itself, so getRecentActivity later returns it
                // already in this order.
                Collections.sort(user.getRecentActivityList(), RecentActivity.OrderBy.Time.descending());
                JSONArray json = new JSONArray();
                RecentActivity recentActivity = user.getRecentActivityList().get(0);
                json.put(recentActivity.toJSON());
                Log.d(TAG, json.toString());
                if (ComicFanUtil.isNetworkConnected(FacebookSdk.getApplicationContext())) {
                    UserCache.getInstance().put(firebaseUser.getUid().toLowerCase(), user);
                    JsonFactory.getInstance().saveUser(url, json.toString());
                }
            }
        }
    }

    /**
     * Sign User out of comicfan.
     */
    public void signOut() {
       // The logout events are sent before the cache entry is removed, because their label and
       // value come from the cached User: the provider and the rootId, or null and 0 when no user
       // is cached. The Firebase analytics event carries the uid.
       Bundle bundle = new Bundle();
        ComicfanApplication application = (ComicfanApplication) ComicfanApplication.getAppContext().getApplicationContext();
        Tracker tracker = application.getTracker(0);
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        User user = null;
        if (firebaseUser != null) {
            user = UserCache.getInstance().get(firebaseUser.getUid().toLowerCase());
        }
            if (firebaseUser != null) {
                tracker.send(new HitBuilders.EventBuilder()
                        .setAction("logout")
                        .setLabel(user != null ? user.getProvider() : null)
                        .setValue(user != null ? user.getRootId() : 0)
                        .build());
                bundle.putString(FirebaseAnalytics.Param.VALUE, firebaseUser.getUid());
                application.getFirebaseAnalytics().logEvent("logout", bundle);
            }

        // Save user data before logging out
        saveUser();
        // Eviction comes after saveUser because saveUser finds the user through the cache; after
        // removal it would upload nothing. Firebase sign-out comes last because every cache lookup
        // here depends on getCurrentUser.
        if (firebaseUser != null) {
            UserCache.getInstance().remove(firebaseUser.getUid().toLowerCase());
        }
        FirebaseAuth.getInstance().signOut();
    }

    /**
     * Sign user in to comicfan.
     */
    public void signIn() {
        // Requests the user's data only when a Firebase user is signed in and nothing is cached
        // for it yet, so repeated calls after the data has loaded send no request and log no extra
        // login event. This method puts nothing into the cache itself, so hasUser stays false
        // until something stores a User under the uid.
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        Bundle bundle = new Bundle();
        ComicfanApplication application = (ComicfanApplication) ComicfanApplication.getAppContext().getApplicationContext();

        if (firebaseUser != null) {

            if (UserCache.getInstance().get(firebaseUser.getUid().toLowerCase()) == null) {
                // Get user data
                Map<String, String> params = new HashMap<>();
                // The server looks the user up by the raw Firebase uid, not the lowercased cache
                // key.
                params.put("firebaseUid", firebaseUser.getUid());

                bundle.putString(FirebaseAnalytics.Param.VALUE, firebaseUser.getUid());
                application.getFirebaseAnalytics().logEvent(FirebaseAnalytics.Event.LOGIN, bundle);

                final String url = "https://api.service.example/comicfan/user.json";
                JsonFactory.getInstance().getUser(url, params,
                        (ComicfanApplication) ComicfanApplication.getAppContext().getApplicationContext());

            }
        }
    }

    /**
     * Builds a new User from the Firebase profile plus the given superhero name and encoded image.
     * It replaces any entry already cached under the uid and uploads it through saveUser. The
     * provider is the first entry of getProviders, and the login event with that sign-up method is
     * sent only when the list is non-empty. When nobody is signed in, nothing happens.
     */
    public void createAccount(ComicfanApplication application, String superHeroName, String encodedImage){
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        User user = new User();
        Bundle bundle = new Bundle();

        if (firebaseUser != null){
            user.setEmail(firebaseUser.getEmail());
            user.setDisplayName(firebaseUser.getDisplayName());
            user.setFirebaseUid(firebaseUser.getUid());
            user.setEncodedImage(encodedImage);
            user.setSuperHeroName(superHeroName);
            if (firebaseUser.getProviders() != null && ! firebaseUser.getProviders().isEmpty()){
                user.setProvider(firebaseUser.getProviders().get(0));
                bundle.putString(FirebaseAnalytics.Param.SIGN_UP_METHOD, user.getProvider());
                application.getFirebaseAnalytics().logEvent(FirebaseAnalytics.Event.LOGIN, bundle);
            }
            UserCache.getInstance().put(firebaseUser.getUid().toLowerCase(), user);
            saveUser();
        }

    }

    /**
     * Refreshes the cached User from the Firebase profile and the given name and image, then
     * uploads it. Unlike createAccount, it keeps the cached object and its favorites and activity.
     * It requires a user already in the cache; otherwise nothing happens.
     */
    public void updateAccount(ComicfanApplication application, String superHeroName, String encodedImage){
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        User user = null;
        if (firebaseUser != null) {
            user = UserCache.getInstance().get(firebaseUser.getUid().toLowerCase());
        }
        Bundle bundle = new Bundle();

            if (user != null){
                // firebaseUser is non-null here, because user could only have been loaded from the
                // cache when it was.
                user.setEmail(firebaseUser.getEmail());
                user.setDisplayName(firebaseUser.getDisplayName());
                user.setFirebaseUid(firebaseUser.getUid());
                // The provider first takes getProviderId. When getProviders is non-empty, the next
                // block replaces it with that list's first entry.
                user.setProvider(firebaseUser.getProviderId());
                user.setEncodedImage(encodedImage);
                user.setSuperHeroName(superHeroName);
                if (firebaseUser.getProviders() != null && ! firebaseUser.getProviders().isEmpty()){
                    user.setProvider(firebaseUser.getProviders().get(0));
                    bundle.putString(FirebaseAnalytics.Param.SIGN_UP_METHOD, user.getProvider());
                    application.getFirebaseAnalytics().logEvent(FirebaseAnalytics.Event.LOGIN, bundle);
                }
                UserCache.getInstance().put(firebaseUser.getUid().toLowerCase(), user);
                saveUser();
            }
    }

}
