/*
 * Lets detail screens open a comments screen, share the item on screen to one of four social apps,
 * change favorites, and finish Firebase sign-in from Google, Facebook or Twitter tokens. The
 * screen-aware methods find the item from the calling activity's class and its "id" long extra,
 * then look it up in the matching per-type cache. Sharing runs in two steps: shareContent shows a
 * grid of installed apps in a dialog held in the static alertDialog field, and the grid's click
 * handler dismisses that dialog, builds the message and image, records analytics and recent
 * activity, then hands off to the chosen app. Images for sharing are written to the media store
 * and their URIs reused through ComicfanApplication, keyed by a social id.
 */
package com.jalmelio.comicfan.util;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.jalmelio.comicfan.CharacterActivity;
import com.jalmelio.comicfan.ComicActivity;
import com.jalmelio.comicfan.ComicfanApplication;
import com.jalmelio.comicfan.EpisodeActivity;
import com.jalmelio.comicfan.FacebookCommentsActivity;
import com.jalmelio.comicfan.GameActivity;
import com.jalmelio.comicfan.MainActivity;
import com.jalmelio.comicfan.MovieActivity;
import com.jalmelio.comicfan.PublisherActivity;
import com.jalmelio.comicfan.R;
import com.jalmelio.comicfan.SeriesActivity;
import com.jalmelio.comicfan.TeamActivity;
import com.jalmelio.comicfan.TvShowActivity;
import com.jalmelio.comicfan.adapter.DialogShareAdapter;
import com.jalmelio.comicfan.cache.CharacterCache;
import com.jalmelio.comicfan.cache.ComicCache;
import com.jalmelio.comicfan.cache.EpisodeCache;
import com.jalmelio.comicfan.cache.GameCache;
import com.jalmelio.comicfan.cache.MovieCache;
import com.jalmelio.comicfan.cache.PublisherCache;
import com.jalmelio.comicfan.cache.SeriesCache;
import com.jalmelio.comicfan.cache.TeamCache;
import com.jalmelio.comicfan.cache.TvShowCache;
import com.jalmelio.comicfan.model.Comic;
import com.jalmelio.comicfan.model.Episode;
import com.jalmelio.comicfan.model.Game;
import com.jalmelio.comicfan.model.Image;
import com.jalmelio.comicfan.model.Movie;
import com.jalmelio.comicfan.model.Publisher;
import com.jalmelio.comicfan.model.RecentActivity;
import com.jalmelio.comicfan.model.Series;
import com.jalmelio.comicfan.model.Team;
import com.jalmelio.comicfan.model.TvShow;
import com.facebook.AccessToken;
import com.facebook.share.model.ShareMediaContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.plus.PlusShare;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.auth.TwitterAuthProvider;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import io.fabric.sdk.android.Fabric;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * Holds only static members; alertDialog is its one mutable field, shared between the share dialog
 * and its click handler.
 */
public class SocialMediaUtil {

    /**
     * Log tag, the simple class name, used by every Log call here.
     */
    private static final String TAG = SocialMediaUtil.class.getSimpleName();
    private static final int RC_SIGN_IN = 9001;
    /**
     * Last dialog built by shareContent, either the app grid or the no-apps notice. The grid's
     * click handler dismisses the dialog through this field, so it is assigned before show() is
     * called.
     */
    private static AlertDialog alertDialog;

    /**
     * Opens FacebookCommentsActivity for the item on screen. The calling activity's class picks
     * the category, type label and name source, and the id comes from the caller's "id" extra, 0
     * when absent. For an activity of none of the seven handled classes, name, type, category and
     * url stay null, so postId becomes "null_" plus the id.
     */
    public static void comment(Activity activity) {
        Intent intent = new Intent(activity, FacebookCommentsActivity.class);
        long id = activity.getIntent().getLongExtra("id", 0);
        String url = null;
        String category = null;
        String name = null;
        String type = null;
        // In each branch the name comes from the cache, or is an empty string when the item is not
        // cached, so the name extra is never null for a handled class. Categories don't follow the
        // type labels one to one: SeriesActivity uses "comics" and PublisherActivity the singular
        // "publisher".
        if(activity instanceof CharacterActivity){
            url = "http://api.sample-studio.example/comicfan/character/" + id + ".json";
            category = "characters";
            type = "Character";
            if(CharacterCache.getInstance().get(id)!=null)
                name = CharacterCache.getInstance().get(id).getAlterEgo();
            else
                name = "";
        } else if(activity instanceof GameActivity){
            url = "http://api.sample-studio.example/comicfan/game/" + id + ".json";
            category = "games";
            type = "Game";
            if(GameCache.getInstance().get(id)!=null)
                name = GameCache.getInstance().get(id).getName();
            else
                name = "";
        } else if(activity instanceof MovieActivity){
            url = "http://api.sample-studio.example/comicfan/movie/" + id + ".json";
            category = "movies";
            type = "Movie";
            if(MovieCache.getInstance().get(id)!=null)
                name = MovieCache.getInstance().get(id).getTitle();
            else
                name = "";
        } else if(activity instanceof PublisherActivity){
            url = "http://api.sample-studio.example/comicfan/publisher/" + id + ".json";
            category = "publisher";
            type = "Publisher";
            if(PublisherCache.getInstance().get(id)!=null)
                name = PublisherCache.getInstance().get(id).getName();
            else
                name = "";
        } else if(activity instanceof SeriesActivity){
            url = "http://api.sample-studio.example/comicfan/series/" + id + ".json";
            category = "comics";
            type = "Comic Series";
            if(SeriesCache.getInstance().get(id)!=null)
                name = SeriesCache.getInstance().get(id).getName();
            else
                name = "";
        } else if(activity instanceof TeamActivity){
            url = "http://api.sample-studio.example/comicfan/team/" + id + ".json";
            category = "teams";
            type = "Team";
            if(TeamCache.getInstance().get(id)!=null)
                name = TeamCache.getInstance().get(id).getName();
            else
                name = "";
        } else if(activity instanceof TvShowActivity){
            url = "http://api.sample-studio.example/comicfan/tvshow/" + id + ".json";
            category = "tvshows";
            type = "TV Show";
            if(TvShowCache.getInstance().get(id)!=null)
                name = TvShowCache.getInstance().get(id).getTitle();
            else
                name = "";
        }
        // The comments screen gets a JSON URL keyed by the id and a postId made of type,
        // underscore and id; MovieActivity with id 42 gives "Movie_42", and SeriesActivity gives
        // "Comic Series_42" with the space kept.
        intent.putExtra("name", name);
        intent.putExtra("type", type);
        intent.putExtra("id", id);
        intent.putExtra("category", category);
        intent.putExtra("postUrl", url);
        intent.putExtra("postId", type + "_" + id);
        activity.startActivity(intent);
    }

    /**
     * Shares without forcing the logo, the same as shareContent(activity, false).
     */
    public static void shareContent(AppCompatActivity activity){
        shareContent(activity, false);
    }

    /**
     * With includeLogo set, the generic message is used, and for Facebook the bundled icon
     * replaces the item image. The method only builds and shows a dialog; all sharing happens
     * later in the grid's click handler, which captures activity, includeLogo, application and
     * tracker.
     */
    public static void shareContent(final AppCompatActivity activity, final boolean includeLogo){
        LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final ComicfanApplication application = (ComicfanApplication)activity.getApplication();
        // Tracker 0 from the application; the click handler sends every social hit to this same
        // tracker.
        final Tracker tracker = application.getTracker(0);

        // Runtime permission checks apply only from Android M on; earlier versions grant manifest
        // permissions at install time.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The deny message is put on the caller's own intent before any prompt, so code that
            // later reads that intent can find it.
            activity.getIntent().putExtra("deny_message", "Sorry, but you cannot share this content");
            // Check if we have write permission
            int permission = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

            if (permission != PackageManager.PERMISSION_GRANTED) {
                // We don't have permission so prompt the user
                if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    // They will be shown the permission prompt
                    ActivityCompat.requestPermissions(
                            activity,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            0
                    );
                }
            }
        }

        // One ACTION_SEND intent is reused for three queries; each setType replaces the previous
        // type, so each query matches one MIME type only.
        Intent shareIntent = new Intent(Intent.ACTION_SEND);

        shareIntent.setType("text/plain");
        List<ResolveInfo> textShareResolveInfos = activity.getPackageManager().queryIntentActivities(shareIntent, 0);

        shareIntent.setType("message/rfc822");
        List<ResolveInfo> emailResolveInfos = activity.getPackageManager().queryIntentActivities(shareIntent, 0);

        shareIntent.setType("image/*");
        List<ResolveInfo> imageShareResolveInfos = activity.getPackageManager().queryIntentActivities(shareIntent, 0);

        // The three lists are joined and may repeat an app, for example one that handles both text
        // and images; the loop below drops repeats by package name.
        List<ResolveInfo> allShareResolveInfos = new ArrayList<>();
        if(textShareResolveInfos!=null){
            allShareResolveInfos.addAll(textShareResolveInfos);
        }

        if(emailResolveInfos!=null){
            allShareResolveInfos.addAll(emailResolveInfos);
        }

        if(imageShareResolveInfos!=null){
            allShareResolveInfos.addAll(imageShareResolveInfos);
        }

        // When no app handles any of the three types, no dialog is shown at all.
        if(!allShareResolveInfos.isEmpty()){
            final GridView gridView = (GridView) inflater.inflate(R.layout.dialog_share, null, false);
            final List<ResolveInfo> resolveInfos = new ArrayList<>();
            List<String> packages = new ArrayList<>();
            // Keeps the first ResolveInfo of each package, and only packages whose lowercased name
            // contains one of the four social package names, so an app found by both the text and
            // image queries is listed once.
            for(ResolveInfo resolveInfo : allShareResolveInfos) {
                String packageName = resolveInfo.activityInfo.packageName.toLowerCase();
                if (!packages.contains(packageName) && (packageName.contains("com.twitter.android") || packageName.contains("com.google.android.apps.plus") || packageName.contains("com.instagram.android") || packageName.contains("com.facebook.katana"))) {
                    packages.add(packageName);
                    resolveInfos.add(resolveInfo);
                }
            }
            // An empty list here means none of the four apps is installed, and the else branch
            // shows a notice instead of the grid.
            if (!resolveInfos.isEmpty()) {
                gridView.setAdapter(new DialogShareAdapter(activity, resolveInfos));
                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        // Runs on each tap. The item is read from the caches at tap time with the
                        // caller's "id" extra, and each branch uses the cache entry with no null
                        // check, so the entry must be present by then.
                        RecentActivity recentActivity = new RecentActivity();
                        ContentResolver cr = activity.getContentResolver();
                        long activityId = activity.getIntent().getLongExtra("id", 0);
                        Image image = null;
                        String title = null;
                        String shareTitle = null;
                        String socialId = null;
                        String category = null;
                        String message;

                        // The adapter's items are the filtered ResolveInfo list, so the cast
                        // holds; the name is lowercased to match the package checks below.
                        String packageName = ((ResolveInfo) parent.getItemAtPosition(position)).activityInfo.packageName.toLowerCase();
                        Log.d(TAG, "On item click: " + packageName);

                        // The dialog closes before any branch runs, so it also closes when the
                        // chosen branch starts no activity.
                        alertDialog.dismiss();

                        // Each branch sets the display title, the image, a socialId that keys the
                        // cached media store URI, an analytics category, and attaches the item to
                        // the recent activity record.
                        if(activity instanceof CharacterActivity){
                            com.jalmelio.comicfan.model.Character character = CharacterCache.getInstance().get(activityId);
                            title = character.getAlterEgo();
                            shareTitle = title;
                            image = character.getImage();
                            socialId = "character-" + activityId;
                            category = "characters";
                            recentActivity.setCharacter(character);
                        } else if(activity instanceof GameActivity){
                            Game game = GameCache.getInstance().get(activityId);
                            title = game.getName();
                            shareTitle = title;
                            image = game.getImage();
                            socialId = "game-" + activityId;
                            category = "games";
                            recentActivity.setGame(game);
                        } else if(activity instanceof MovieActivity){
                            Movie movie = MovieCache.getInstance().get(activityId);
                            title = movie.getTitle();
                            shareTitle = title;
                            image = movie.getImage();
                            socialId = "movie-" + activityId;
                            category = "movies";
                            recentActivity.setMovie(movie);
                        } else if(activity instanceof PublisherActivity){
                            Publisher publisher = PublisherCache.getInstance().get(activityId);
                            title = publisher.getName();
                            shareTitle = title;
                            image = publisher.getImage();
                            socialId = "publisher-" + activityId;
                            category = "publisher";
                            recentActivity.setPublisher(publisher);
                        } else if(activity instanceof SeriesActivity){
                            Series series = SeriesCache.getInstance().get(activityId);
                            title = series.getName();
                            shareTitle = title;
                            image = series.getImage();
                            socialId = "series-" + activityId;
                            category = "comics";
                            recentActivity.setSeries(series);
                        } else if(activity instanceof TeamActivity){
                            Team team = TeamCache.getInstance().get(activityId);
                            title = team.getName();
                            shareTitle = title;
                            image = team.getImage();
                            socialId = "team-" + activityId;
                            category = "teams";
                            recentActivity.setTeam(team);
                        } else if(activity instanceof TvShowActivity){
                            TvShow tvShow = TvShowCache.getInstance().get(activityId);
                            title = tvShow.getTitle();
                            shareTitle = title;
                            image = tvShow.getImage();
                            socialId = "tvshow-" + activityId;
                            category = "tvshows";
                            recentActivity.setTvshow(tvShow);
                        } else if(activity instanceof ComicActivity){
                            // A numeric issue number other than "0" gives a per-issue title such
                            // as "SeriesName #5" and socialId "comic-" plus the id. Otherwise the
                            // share falls back to the parent series, with its image and "series-"
                            // plus its root id as the key.
                            Comic comic = ComicCache.getInstance().get(activityId);
                            if(ComicFanUtil.isNumeric(comic.getNumber()) && !comic.getNumber().equals("0")){
                                title = comic.getSeries().getName() + " #" + comic.getNumber();
                                shareTitle = title;
                                image = comic.getImage();
                                socialId = "comic-" + activityId;
                            } else {
                                title = "issues of the comic series " + comic.getSeries().getName();
                                shareTitle = title;
                                image = comic.getSeries().getImage();
                                socialId = "series-" + comic.getSeries().getRootId();
                            }
                            category = "comics";
                            recentActivity.setComic(comic);
                        } else if(activity instanceof EpisodeActivity){
                            // The title is chosen in this order: an episode title gives "Show's
                            // Title episode"; otherwise season 0 gives "episodes of Show";
                            // otherwise season 2 episode 5 gives "Show S2 E5". Every episode uses
                            // the show's image and "tvshow-" plus the show's root id, so all
                            // episodes of a show reuse one cached image URI.
                            Episode episode = EpisodeCache.getInstance().get(activityId);
                            if(episode.getTitle()!=null){
                                title = episode.getTvshow().getTitle() + "'s " + episode.getTitle() + " episode";
                                shareTitle = title;
                            } else
                            if(episode.getSeasonNumber() == 0){
                                title = "episodes of " + episode.getTvshow().getTitle();
                                shareTitle = title;
                            } else {
                                title = episode.getTvshow().getTitle() + " S" + episode.getSeasonNumber() + " E" + episode.getEpisodeNumber();
                                shareTitle = title;
                            }
                            image = episode.getTvshow().getImage();
                            socialId = "tvshow-" + episode.getTvshow().getRootId();
                            category = "tvshows";
                            recentActivity.setEpisode(episode);
                        }

                        // With includeLogo, or with no title (an activity of none of the handled
                        // types), a generic message is used and the title becomes "ComicFan!".
                        // shareTitle keeps the original value, so analytics and recent activity
                        // still name the item, or "ComicFan!" when there is none.
                        if(includeLogo || title == null || title.isEmpty()){
                            message = "Everything a ComicFan needs, all in one place! #comicfan #googleplaystore";
                            title = "ComicFan!";
                            if(shareTitle == null){
                                shareTitle = title;
                            }
                        } else {
                            // The hashtag is the title lowercased, with spaces, underscores,
                            // dashes and '#' removed. "Green_Lantern #1" becomes "green_lantern
                            // #1", then "green_lantern#1", "greenlantern#1", and finally
                            // "greenlantern1". Each pattern is one character that replaceAll's
                            // regex takes literally.
                            message = "Learn all about " + title + " with the ComicFan! Android app. #comicfan #" + title.toLowerCase().replaceAll(" ", "").replaceAll("_","").replaceAll("-","").replaceAll("#","") + " #googleplaystore";
                        }
                        // Time and points are set once, before the network branches, so every
                        // branch stores a record with the current UTC time and 10 points.
                        recentActivity.setLastModifiedDate(Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTime());
                        recentActivity.setPoints(10);
                        Bundle params;
                        // These branches compare exact package names, while the filter above
                        // matched on substrings; a package that only contains one of the names
                        // matches none of the first four and reaches the email check.
                        if (packageName.equals("com.facebook.katana")) {
                            // Each network branch keeps three records: a social hit sent to the
                            // tracker with target "category-shareTitle", a recent activity added
                            // through UserUtil, and a Firebase SHARE event with name, id, network
                            // and category.
                            tracker.send(new HitBuilders.SocialBuilder()
                                    .setNetwork("Facebook")
                                    .setAction("share")
                                    .setTarget(category + "-" + shareTitle)
                                    .build());
                            recentActivity.setActivityDescription("Shared " + shareTitle + " on Facebook");
                            UserUtil.getInstance().addRecentActivity(recentActivity);
                            params = new Bundle();
                            params.putString("item_name", shareTitle);
                            params.putLong("item_id", activityId);
                            params.putString("value", "Facebook");
                            params.putString("item_category", category);
                            application.getFirebaseAnalytics().logEvent(FirebaseAnalytics.Event.SHARE, params);
                            // Facebook always gets a photo post with the message as its caption.
                            // The bitmap is the bundled large icon when includeLogo is set or
                            // there is no image, and otherwise the item's full image from
                            // ImageUtil; AUTOMATIC lets the share dialog choose how it is shown.
                            if(includeLogo || image == null) {
                                Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(),
                                        R.drawable.comicfan_icon_large);
                                SharePhoto photo = new SharePhoto.Builder()
                                        .setCaption(message)
                                        .setBitmap(bitmap)
                                        .build();
                                ShareMediaContent content = new ShareMediaContent.Builder()
                                        .addMedium(photo)
                                        .build();
                                ShareDialog dialog = new ShareDialog(activity);
                                dialog.show(content, ShareDialog.Mode.AUTOMATIC);
                            } else {
                                Bitmap bitmap = ImageUtil.getBitmapFromImage(activity, image, null, ImageUtil.IMAGE_TYPE_FULL);
                                SharePhoto photo = new SharePhoto.Builder()
                                        .setCaption(message)
                                        .setBitmap(bitmap)
                                        .build();
                                ShareMediaContent content = new ShareMediaContent.Builder()
                                        .addMedium(photo)
                                        .build();
                                ShareDialog dialog = new ShareDialog(activity);
                                dialog.show(content, ShareDialog.Mode.AUTOMATIC);
                            }
                        } else if (packageName.equals("com.twitter.android")) {
                            tracker.send(new HitBuilders.SocialBuilder()
                                    .setNetwork("Twitter")
                                    .setAction("share")
                                    .setTarget(category + "-" + shareTitle)
                                    .build());
                            recentActivity.setActivityDescription("Shared " + shareTitle + " on Twitter");
                            UserUtil.getInstance().addRecentActivity(recentActivity);
                            params = new Bundle();
                            params.putString("item_name", shareTitle);
                            params.putLong("item_id", activityId);
                            params.putString("value", "Twitter");
                            params.putString("item_category", category);
                            application.getFirebaseAnalytics().logEvent(FirebaseAnalytics.Event.SHARE, params);
                            // Fabric is started with the Twitter kit on every Twitter tap, with
                            // keys read from string resources, before TweetComposer is built.
                            TwitterAuthConfig authConfig = new TwitterAuthConfig(
                                    activity.getString(R.string.twitter_consumer_key),
                                    activity.getString(R.string.twitter_consumer_secret));
                            Fabric.with(activity, new Twitter(authConfig));
                            // getUri returns null when it cannot make the image, and the composer
                            // is shown with whatever it returned.
                            Uri imageUri = getUri(activity, image, socialId);
                            new TweetComposer.Builder(activity)
                                    .text(message)
                                    .image(imageUri)
                                    .show();
                        } else if (packageName.equals("com.google.android.apps.plus")) {
                            // The URI's MIME type comes from the content resolver when an image
                            // URI exists, and is plain text otherwise; the share starts with
                            // request code 0.
                            Uri imageUri = getUri(activity, image, socialId);
                            tracker.send(new HitBuilders.SocialBuilder()
                                    .setNetwork("Google+")
                                    .setAction("share")
                                    .setTarget(category + "-" + shareTitle)
                                    .build());
                            recentActivity.setActivityDescription("Shared " + shareTitle + " on Google+");
                            UserUtil.getInstance().addRecentActivity(recentActivity);
                            params = new Bundle();
                            params.putString("item_name", shareTitle);
                            params.putLong("item_id", activityId);
                            params.putString("value", "Google+");
                            params.putString("item_category", category);
                            application.getFirebaseAnalytics().logEvent(FirebaseAnalytics.Event.SHARE, params);
                            Intent plusIntent = new PlusShare.Builder(activity)
                                    .setType(imageUri != null ? cr.getType(imageUri) : "text/plain")
                                    .setText(message)
                                    .addStream(imageUri)
                                    .getIntent();
                            activity.startActivityForResult(plusIntent, 0);
                        } else if (packageName.equals("com.instagram.android")) {
                            Uri imageUri = getUri(activity, image, socialId);
                            tracker.send(new HitBuilders.SocialBuilder()
                                    .setNetwork("Instagram")
                                    .setAction("share")
                                    .setTarget(category + "-" + shareTitle)
                                    .build());
                            recentActivity.setActivityDescription("Shared " + shareTitle + " on Instagram");
                            UserUtil.getInstance().addRecentActivity(recentActivity);
                            params = new Bundle();
                            params.putString("item_name", shareTitle);
                            params.putLong("item_id", activityId);
                            params.putString("value", "Instagram");
                            params.putString("item_category", category);
                            application.getFirebaseAnalytics().logEvent(FirebaseAnalytics.Event.SHARE, params);
                            Intent instagramIntent = new Intent(Intent.ACTION_SEND)
                                    .setType(imageUri != null ? cr.getType(imageUri) : "image/*")
                                    .setPackage(packageName)
                                    .putExtra(Intent.EXTRA_STREAM, imageUri);
                            activity.startActivity(instagramIntent);
                        } else if(packageName.contains("email")){
                            tracker.send(new HitBuilders.SocialBuilder()
                                    .setNetwork("Email")
                                    .setAction("share")
                                    .setTarget(category + "-" + shareTitle)
                                    .build());
                            recentActivity.setActivityDescription("Shared " + shareTitle + " with email.");
                            UserUtil.getInstance().addRecentActivity(recentActivity);
                            params = new Bundle();
                            params.putString("item_name", shareTitle);
                            params.putLong("item_id", activityId);
                            params.putString("value", "Email");
                            params.putString("item_category", category);
                            application.getFirebaseAnalytics().logEvent(FirebaseAnalytics.Event.SHARE, params);
                            Intent emailIntent = new Intent(Intent.ACTION_SEND)
                                    .setType("message/rfc822")
                                    .setData(Uri.parse("mailto:"))
                                    .setPackage(packageName)
                                    .putExtra(Intent.EXTRA_EMAIL, new String[]{"To"})
                                    .putExtra(Intent.EXTRA_SUBJECT, title)
                                    .putExtra(Intent.EXTRA_TEXT, message);
                            activity.startActivity(emailIntent);
                        }
                    }
                });
                // Not cancelable, so the back key and taps outside don't close it; it closes only
                // through the item click handler, which dismisses it through alertDialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.dialog);
                builder.setTitle("Share with");
                builder.setCancelable(false);
                builder.setView(gridView);
                alertDialog = builder.create();
                alertDialog.show();
            } else {
                // Shown when some apps can share text, email or images but none is one of the
                // four; the OK button's empty handler only lets the dialog close.
                AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.dialog);
                builder.setTitle("No Available Apps");
                builder.setMessage("You must have Twitter, Facebook, Instagram, or Google+ installed to share with ComicFan.")
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                alertDialog = builder.create();
                alertDialog.show();
            }
        }
    }


    /**
     * Passes the activity on to UserUtil unchanged; removeFromFavorites below does the same.
     */
    public static void addToFavorites(Activity activity){
        UserUtil.getInstance().addToFavorites(activity);
    }

    public static void removeFromFavorites(Activity activity){
        UserUtil.getInstance().removeFromFavorites(activity);
    }

    /**
     * Returns a media store URI for the image and makes one at most once per socialId while
     * ComicfanApplication holds it. A null image falls back to the bundled large icon. It returns
     * null when insertImage returns null or any step throws; only non-null URIs are cached, so a
     * failed attempt runs again on the next share.
     */
    private static Uri getUri(AppCompatActivity activity, Image image, String socialId){
        Uri openPictureUri = null;
        if(ComicfanApplication.getShareUri(socialId)!=null){
            openPictureUri = ComicfanApplication.getShareUri(socialId);
        } else {
            try {
                Bitmap imageBitmap;
                if (image == null) {
                    imageBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.comicfan_icon_large);
                } else {
                    imageBitmap = ImageUtil.getBitmapFromImage(activity, image, null, ImageUtil.IMAGE_TYPE_FULL);

                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    if(image.getMainUri()!=null && image.getMainUri().toLowerCase().endsWith("jpg"))
                        imageBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
                    else
                        imageBitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
                }
                // Makes sure the camera folder exists on external storage before insertImage
                // writes to the media store.
                fixMediaDir();
                // socialId, for example "movie-42", is the stored image's title.
                String url = MediaStore.Images.Media.insertImage(activity.getContentResolver(), imageBitmap, socialId, null);
                if (url != null) {
                    openPictureUri = Uri.parse(url);
                    ComicfanApplication.addShareUri(socialId,openPictureUri);
                }
            } catch (Exception e){
                Log.w(TAG, "Error getting shareable image URI\n", e);
            }
        }
        return openPictureUri;
    }

    /**
     * Creates DCIM/Camera under the external storage root when it is missing, and does nothing
     * when the root is null.
     */
    private static void fixMediaDir() {
        File sdcard = Environment.getExternalStorageDirectory();
        if (sdcard != null) {
            File mediaStorage = new File(sdcard, "DCIM/Camera");
            if (!mediaStorage.exists()) {
                mediaStorage.mkdirs();
            }
        }
    }

    /**
     * Exchanges the Google account's ID token, with no access token, for a Firebase credential.
     * The listener is tied to the activity, so the Tasks API removes it when the activity stops.
     * On failure a short snackbar appears on the activity's content root; on success UserUtil
     * marks the user signed in and MainActivity opens with "login" set to true.
     */
    public static void firebaseAuthWithGoogle(final AppCompatActivity activity, GoogleSignInAccount account) {
        Log.d(TAG, "firebaseAuthWithGoogle:" + account.getId());
        AuthCredential credential = GoogleAuthProvider.getCredential(account.getIdToken(), null);
        FirebaseAuth.getInstance().signInWithCredential(credential)
                .addOnCompleteListener(activity, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        Log.d(TAG, "signInWithCredential:onComplete:" + task.isSuccessful());
                        // android.R.id.content is the root of the activity's layout, so the
                        // snackbar has a parent without needing a view id.
                        View v = activity.findViewById(android.R.id.content);
                        if (!task.isSuccessful()) {
                            Log.w(TAG, "signInWithCredential", task.getException());
                            Snackbar.make(v,"Authentication failed.",Snackbar.LENGTH_SHORT).show();
                        } else {
                            UserUtil.getInstance().signIn();
                            Intent i = new Intent(activity, MainActivity.class);
                            i.putExtra("login", true);
                            activity.startActivity(i);
                        }
                    }
                });
    }

    /**
     * Same flow as the Google sign-in, starting from the Facebook access token string.
     */
    public static void firebaseAuthWithFacebook(final AppCompatActivity activity, final AccessToken token) {
        Log.d(TAG, "handleFacebookAccessToken:" + token);
        AuthCredential credential = FacebookAuthProvider.getCredential(token.getToken());
        FirebaseAuth.getInstance().signInWithCredential(credential)
                .addOnCompleteListener(activity, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        Log.d(TAG, "signInWithCredential:onComplete:" + task.isSuccessful());
                        View v = activity.findViewById(android.R.id.content);
                        if (!task.isSuccessful()) {
                            Log.d(TAG, "signInWithCredential:failure", task.getException());
                            Snackbar.make(v, "Authentication failed.", Snackbar.LENGTH_SHORT).show();
                        } else {
                            Log.w(TAG, "signInWithCredential:success", task.getException());
                            UserUtil.getInstance().signIn();
                            Intent i = new Intent(activity, MainActivity.class);
                            i.putExtra("login", true);
                            activity.startActivity(i);
                        }
                    }
                });

    }

    /**
     * Same flow as the Google sign-in; the credential is built from the session auth token's token
     * and secret.
     */
    public static void firebaseAuthWithTwitter(final AppCompatActivity activity, TwitterSession session) {
        Log.d(TAG, "handleTwitterSession:" + session);

        AuthCredential credential = TwitterAuthProvider.getCredential(
                session.getAuthToken().token,
                session.getAuthToken().secret);

        FirebaseAuth.getInstance().signInWithCredential(credential).addOnCompleteListener(activity, new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                Log.d(TAG, "signInWithCredential:onComplete:" + task.isSuccessful());
                View v = activity.findViewById(android.R.id.content);
                if (!task.isSuccessful()) {
                    Log.w(TAG, "signInWithCredential", task.getException());
                    Snackbar.make(v, "Authentication failed.", Snackbar.LENGTH_SHORT).show();
                } else {
                    UserUtil.getInstance().signIn();
                    Intent i = new Intent(activity, MainActivity.class);
                    i.putExtra("login", true);
                    activity.startActivity(i);
                }
            }
        });
    }


}
