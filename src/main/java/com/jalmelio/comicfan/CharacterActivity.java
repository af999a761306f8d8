/*
 * Shows one character's detail screen. onCreate reads the id from the launching intent, takes any
 * cached character and starts a background API request service, passing a result receiver that
 * survives recreation through the saved instance state. When the service reports it has finished,
 * onReceiveResult rereads the character from the cache and either shows a warning dialog or fills
 * the layout through populateViews. That method builds the heading, a stats line, aliases, powers,
 * description, an image gallery and four horizontal credit lists, then wires the favorite, share
 * and comment buttons. The background image is loaded only after the view has been laid out, so
 * its measured size is known; it is released in onPause, onStop and onDestroy, and reloaded in
 * onRestart and onResume.
 */
package com.jalmelio.comicfan;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.AppCompatRatingBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalmelio.comicfan.adapter.GalleryScrollAdapter;
import com.jalmelio.comicfan.adapter.ScrollItemAdapter;
import com.jalmelio.comicfan.cache.CharacterCache;
import com.jalmelio.comicfan.listener.PublisherOnClickListener;
import com.jalmelio.comicfan.listener.ScrollItemListener;
import com.jalmelio.comicfan.model.Credit;
import com.jalmelio.comicfan.model.GalleryItem;
import com.jalmelio.comicfan.model.Image;
import com.jalmelio.comicfan.model.ImageDimensions;
import com.jalmelio.comicfan.model.RecentActivity;
import com.jalmelio.comicfan.model.ScrollItem;
import com.jalmelio.comicfan.receiver.ApiRequestReceiver;
import com.jalmelio.comicfan.service.ApiRequestService;
import com.jalmelio.comicfan.util.ComicFanUtil;
import com.jalmelio.comicfan.util.ImageUtil;
import com.jalmelio.comicfan.util.SocialMediaUtil;
import com.jalmelio.comicfan.util.UserUtil;
import com.jalmelio.comicfan.widget.ExpandableTextView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * This is the overview activity for a character.  It shows the character details, a gallery of
 * images for the character and related items, and allows the user to favorite, share, and
 * comment on the character.
 *
 */
public class CharacterActivity extends ComicfanBaseActivity
        implements ApiRequestReceiver.Receiver {

    /**
     * Character id from the launching intent's "id" extra, 0 when the extra is missing; it is the
     * cache key both before the request and after it finishes.
     */
    private long id;
    /**
     * Written fully qualified because the simple name Character resolves to java.lang.Character
     * here. It stays null until the cache holds an entry for the id.
     */
    private com.jalmelio.comicfan.model.Character character;
    /**
     * Passed to the service inside the request intent and parcelled into the saved state, so a
     * recreated activity can keep receiving the same request's results.
     */
    private ApiRequestReceiver receiver;
    private ComicfanApplication application;
    /**
     * Set on the first onResume that has a character; the null check limits recording to one entry
     * per activity instance.
     */
    private RecentActivity recentActivity;
    private Tracker tracker;

    public void onCreate(Bundle savedInstanceState) {
            this.id = getIntent().getLongExtra("id", 0);
        String url = "http://api.service.example/app/character/" + this.id + ".json";
        // Read before the request is sent and may be null. If it is set, onResume can set the
        // background and send analytics before the fresh data arrives, but the views are filled
        // only from onReceiveResult.
        this.character = CharacterCache.getInstance().get(this.id);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_character);
        setMenuItem(R.id.menu_characters);

        this.application = (ComicfanApplication)getApplication();
        this.tracker = application.getTracker(0);

        // getParcelable throws ClassCastException if the key holds another parcelable type and
        // returns null if it is absent; both cases fall back to a new receiver.
        if (savedInstanceState != null) {
            try {
                this.receiver = savedInstanceState.getParcelable("receiver");
            } catch (ClassCastException cce) {
                this.receiver = new ApiRequestReceiver(new Handler());
            }
        } else {
            this.receiver = new ApiRequestReceiver(new Handler());
        }
        if (this.receiver == null) {
            this.receiver = new ApiRequestReceiver(new Handler());
        }
        // A restored receiver still points at the old activity until it is re-pointed here, so
        // results of a request started before recreation reach this instance.
        this.receiver.setReceiver(this);

        // Explicit intent to ApiRequestService built on the application context; the service's
        // answer comes back through the receiver extra.
        Intent i = new Intent(Intent.ACTION_SYNC, null, ComicfanApplication.getAppContext(),
                ApiRequestService.class);
        i.putExtra("url", url);
        i.putExtra("receiver", this.receiver);
        i.putExtra("requestType", 2);
        // The request runs asynchronously; nothing is drawn from it until onReceiveResult gets
        // STATUS_FINISHED.
        startService(i);
    }

    /**
     * This method populates the various UI elements with data from the model object
     */
    private void populateViews() {
        // Starts empty so that each later field can check the length to decide whether a separator
        // is needed before it.
        String statsLine = "";
        String desc = null;
        // Checked at the end of the method: with no signed-in user, the favorite, share and
        // comment buttons are hidden.
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        TextView alterEgo = findViewById(R.id.alterego);
        TextView name = findViewById(R.id.name);
        TextView stats = findViewById(R.id.stats);
        TextView powers = findViewById(R.id.powers);
        TextView aliases = findViewById(R.id.aliases);
        AppCompatRatingBar ratingBar = findViewById(R.id.ratingbar);
        Button publisher = findViewById(R.id.publisher);
        ExpandableTextView descriptionView = findViewById(R.id.description);
        RecyclerView friendsEnemies = findViewById(R.id.friends_enemies_scroll);
        RecyclerView teams = findViewById(R.id.teams_scroll);
        RecyclerView movieTv = findViewById(R.id.movies_tv_scroll);
        RecyclerView comicGame = findViewById(R.id.comics_games_scroll);
        RecyclerView gallery = findViewById(R.id.gallery_scroll);

        // These extras are written into the activity's own intent, so later getIntent() calls here
        // see the type, id and screen name next to the launching extras.
        getIntent().putExtra("type", "Character");
        getIntent().putExtra("id", this.id);
        getIntent().putExtra("screenview", "character_overview");
        ComicFanUtil.getBannerAd(this, findViewById(R.id.banner_ad));

        // Called again here because on a first visit the character was still null when onResume
        // ran.
        setBackgroundImage();

        // Set alterego or name as the page title and heading
        if (this.character.getAlterEgo() != null && !this.character.getAlterEgo().isEmpty()) {
            this.setTitle(this.character.getAlterEgo());
            alterEgo.setText(this.character.getAlterEgo());
            name.setText(this.character.getName());
        } else {
            this.setTitle(this.character.getName());
            alterEgo.setText(this.character.getName());
            // Without an alter ego the name is the heading, so the second line would only repeat
            // it and is hidden.
            name.setVisibility(View.GONE);
        }

        // Set up the Publisher button and add a click listener to it
        if (this.character.getPublisher() != null) {
            publisher.setText(this.character.getPublisher().getName());
            // The listener receives only the publisher's root id.
            publisher.setOnClickListener(new PublisherOnClickListener(this, this.character.getPublisher().getRootId()));
        } else {
            publisher.setVisibility(View.GONE);
        }

        // Each non-empty field is appended, preceded by a middle-dot separator only when something
        // is already in the line. For example, alignment "Good", an empty origin and height "6'2"
        // give "Good · 6'2".
        if (this.character.getAlignment() != null && !this.character.getAlignment().isEmpty()) {
            statsLine += this.character.getAlignment();
        }
        if (this.character.getOrigin() != null && !this.character.getOrigin().isEmpty()) {
            if (statsLine.length() > 0) {
                // Html.fromHtml returns a Spanned; string concatenation keeps only its text.
                statsLine += " " + Html.fromHtml("&#183;") + " ";
            }
            statsLine += this.character.getOrigin();
        }
        // A height containing "-" is left out of the line entirely, and the same rule applies to
        // weight below.
        if (this.character.getHeight() != null && !this.character.getHeight().isEmpty() && !this.character.getHeight().contains("-")) {
            if (statsLine.length() > 0) {
                statsLine += " " + Html.fromHtml("&#183;") + " ";
            }
            statsLine += this.character.getHeight();
        }
        if (this.character.getWeight() != null && !this.character.getWeight().isEmpty() && !this.character.getWeight().contains("-")) {
            if (statsLine.length() > 0) {
                statsLine += " " + Html.fromHtml("&#183;") + " ";
            }
            statsLine += this.character.getWeight();
        }

        // Set the stats line with all the character data points
        if (statsLine != null && !statsLine.isEmpty()) {
            stats.setText(statsLine);
        } else {
            findViewById(R.id.stats).setVisibility(View.GONE);
        }

        // Set the aliases
        if (this.character.getAliases() != null && !this.character.getAliases().isEmpty()) {
            // The list is copied into an array of exactly its size, then joined with ", "; an
            // empty or null list hides the whole aliases section.
            String[] aliasArray = new String[this.character.getAliases().size()];
            aliases.setText(ComicFanUtil.stringJoin(this.character.getAliases().toArray
                    (aliasArray), ", "));
        } else {
            findViewById(R.id.aliases_section).setVisibility(View.GONE);
        }

        // Set the powers
        if (this.character.getPowers() != null && !this.character.getPowers().isEmpty()) {
            String[] powerArray = new String[this.character.getPowers().size()];
            powers.setText(ComicFanUtil.stringJoin(this.character.getPowers().toArray
                    (powerArray), ", "));
        } else {
            findViewById(R.id.powers_section).setVisibility(View.GONE);
        }

        // Description text comes from ComicFanUtil.getDescription using both the short and long
        // descriptions; a null or empty result hides the description section.
        desc = ComicFanUtil.getDescription(getResources(), this.character.getShortDescription(),
                this.character.getLongDescription());

        // Set the description
        if (desc != null && !desc.isEmpty()) {
            descriptionView.setText(desc);
        } else {
            findViewById(R.id.description_section).setVisibility(View.GONE);
        }

        // Load the gallery
        if (this.character.getGallery() != null && !this.character.getGallery().isEmpty()) {
            gallery.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            SparseArray<GalleryItem> galleryItems = new SparseArray<GalleryItem>();

            // The main image comes first, then the gallery images, as in the media gallery; each
            // put uses the current size as its key, so the keys run 0 to n-1.
            if (this.character.getImage() != null) {
                GalleryItem item = new GalleryItem();
                item.setImage(this.character.getImage());
                // With a main image and three gallery images the keys are 0 for the main image,
                // then 1, 2 and 3.
                galleryItems.put(galleryItems.size(), item);
            }
            for(Image image : this.character.getGallery()) {
                GalleryItem item = new GalleryItem();
                item.setImage(image);
                galleryItems.put(galleryItems.size(), item);
            }
            gallery.setAdapter(new GalleryScrollAdapter(galleryItems, this));
        } else {
            findViewById(R.id.gallery_scroll).setVisibility(View.GONE);
        }

        // Separate out the various ScrollItems
        if (this.character.getCredits() != null && !this.character.getCredits().isEmpty()) {
            ArrayList<ScrollItem> friendsEnemiesList = new ArrayList<ScrollItem>();
            ArrayList<ScrollItem> teamsList = new ArrayList<ScrollItem>();
            ArrayList<ScrollItem> movieTvList = new ArrayList<ScrollItem>();
            ArrayList<ScrollItem> comicGameList = new ArrayList<ScrollItem>();
            // Root ids of character credits already placed in friendsEnemiesList, used to merge an
            // ally and an enemy credit for the same character into one entry.
            ArrayList<Long> rootIds = new ArrayList<Long>();

            friendsEnemies.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            teams.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            comicGame.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            movieTv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

            // A credit whose type matches none of the branches, or a team or character credit
            // whose subtype is null or not ally or enemy, is dropped from every list.
            for(Credit credit : this.character.getCredits()) {
                ScrollItem item = new ScrollItem();
                item.setRootId(credit.getRootId());
                item.setImage(credit.getImage());
                item.setTitle(credit.getName());

                // If ally and type team, put in teams list
                if (credit.getType().equalsIgnoreCase("team") && credit.getSubtype() != null &&
                        credit.getSubtype().equalsIgnoreCase("ally")) {
                    item.setSubtitle("Ally");
                    item.setType(ScrollItem.TEAM_CREDIT);
                    // add(size, item) appends, so each list keeps the order of the credits.
                    teamsList.add(teamsList.size(), item);

                // If enemy and type team, put in teams list
                } else if (credit.getType().equalsIgnoreCase("team") && credit.getSubtype() != null &&
                        credit.getSubtype().equalsIgnoreCase("enemy")) {
                    item.setSubtitle("Enemy");
                    item.setType(ScrollItem.TEAM_CREDIT);
                    teamsList.add(teamsList.size(), item);

                // If ally and type character, put in friends/enemies list
                } else if (credit.getType().equalsIgnoreCase("character") && credit.getSubtype() != null &&
                        credit.getSubtype().equalsIgnoreCase("ally")) {
                    item.setSubtitle("Friend");
                    item.setType(ScrollItem.CHARACTER_CREDIT);
                    friendsEnemiesList.add(friendsEnemiesList.size(), item);
                    // Recorded so that a later enemy credit for the same root id updates this
                    // entry instead of adding a second one.
                    rootIds.add(credit.getRootId());

                // If enemy and type character, put in friends/enemies list
                } else if (credit.getType().equalsIgnoreCase("character") && credit.getSubtype() !=
                        null && credit.getSubtype().equalsIgnoreCase("enemy")) {
                    // If the root id is in the list, this character is both a friend and enemy
                    // so compare with existing values in the friendsEnemiesList and update the
                    // subtitle
                    if (rootIds.contains(credit.getRootId())) {
                        // Only the first entry with the matching root id gets the combined
                        // subtitle, and the new item is discarded. The merge depends on order: an
                        // ally credit that comes after an enemy credit for the same root id takes
                        // the ally branch and is added as a separate Friend entry.
                        for(int i = 0; i < friendsEnemiesList.size(); i++) {
                            if (friendsEnemiesList.get(i).getRootId() == credit.getRootId()) {
                                friendsEnemiesList.get(i).setSubtitle("Friend/Enemy");
                                break;
                            }
                        }
                    } else {
                        item.setSubtitle("Enemy");
                        item.setType(ScrollItem.CHARACTER_CREDIT);
                        friendsEnemiesList.add(friendsEnemiesList.size(), item);
                        rootIds.add(credit.getRootId());
                    }

                // If type is game, put in comics/games list
                } else if (credit.getType().equalsIgnoreCase("game")) {
                    item.setSubtitle("Game");
                    item.setType(ScrollItem.GAME_CREDIT);
                    comicGameList.add(comicGameList.size(), item);

                // If type is movie, put in movie/tv list
                } else if (credit.getType().equalsIgnoreCase("movie")) {
                    item.setSubtitle("Movie");
                    item.setType(ScrollItem.MOVIE_CREDIT);
                    movieTvList.add(movieTvList.size(), item);

                // If type is tvshow, put in movie/tv list
                } else if (credit.getType().equalsIgnoreCase("tvshow")) {
                    item.setSubtitle("TV Show");
                    item.setType(ScrollItem.TV_CREDIT);
                    movieTvList.add(movieTvList.size(), item);

                // If type is series, put in comics/games list
                } else if (credit.getType().equalsIgnoreCase("series")) {
                    item.setSubtitle("Comic Series");
                    item.setType(ScrollItem.SERIES_CREDIT);
                    comicGameList.add(comicGameList.size(), item);
                }
            }
            // Empty lists hide their section container, whose id differs from the id of the
            // RecyclerView inside it.
            if (teamsList.size() > 0) {
                teams.setAdapter(new ScrollItemAdapter(teamsList, this));
                teams.addOnScrollListener(new ScrollItemListener());
            } else {
                findViewById(R.id.teams).setVisibility(View.GONE);
            }
            if (friendsEnemiesList.size() > 0) {
                friendsEnemies.setAdapter(new ScrollItemAdapter(friendsEnemiesList, this));
                friendsEnemies.addOnScrollListener(new ScrollItemListener());
            } else {
                findViewById(R.id.friends_enemies).setVisibility(View.GONE);
            }
            if (comicGameList.size() > 0) {
                comicGame.setAdapter(new ScrollItemAdapter(comicGameList, this));
                comicGame.addOnScrollListener(new ScrollItemListener());
            } else {
                findViewById(R.id.comics_games).setVisibility(View.GONE);
            }
            if (movieTvList.size() > 0) {
                movieTv.setAdapter(new ScrollItemAdapter(movieTvList, this));
                movieTv.addOnScrollListener(new ScrollItemListener());
            } else {
                findViewById(R.id.movies_tv).setVisibility(View.GONE);
            }
        }

        // showRatings is inherited and receives the rating bar, the character, the user rating and
        // the vote count.
        showRatings(ratingBar, this.character, this.character.getUserRating(),
                this.character.getUserRatingVotes());

        // Add the Favorite, Share, and Comment buttons and add on click listeners
        final ImageView favorite = findViewById(R.id.favorite);
        // The favorite state is read again on every click, so the button toggles: removing clears
        // the tint, and adding tints the icon red with MULTIPLY. mutate() keeps the tint on this
        // drawable and off other users of the same resource.
        favorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserUtil.getInstance().isFavorite(CharacterActivity.this)) {
                    SocialMediaUtil.removeFromFavorites(CharacterActivity.this);
                    favorite.getDrawable().mutate().clearColorFilter();
                } else {
                    SocialMediaUtil.addToFavorites(CharacterActivity.this);
                    // The two-argument getColor with a theme exists only from API 23 (M), so older
                    // versions use the single-argument form.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        favorite.getDrawable().mutate().setColorFilter(getResources().getColor(R.color.md_red_A700),
                                PorterDuff.Mode.MULTIPLY);
                    } else {
                        favorite.getDrawable().mutate().setColorFilter(getResources().getColor(R.color.md_red_A700, null),
                                PorterDuff.Mode.MULTIPLY);
                    }
                }
            }
        });
        ImageView share = findViewById(R.id.share);
        share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SocialMediaUtil.shareContent(CharacterActivity.this);
            }
        });
        ImageView comment = findViewById(R.id.comment);
        comment.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SocialMediaUtil.comment(CharacterActivity.this);
            }
        });
        // Applies the red tint at setup when the item is already a favorite, matching what a click
        // would show.
        if (UserUtil.getInstance().isFavorite(this)) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                favorite.getDrawable().mutate().setColorFilter(getResources().getColor(R.color.md_red_A700),
                        PorterDuff.Mode.MULTIPLY);
            } else {
                favorite.getDrawable().mutate().setColorFilter(getResources().getColor(R.color.md_red_A700, null),
                        PorterDuff.Mode.MULTIPLY);
            }
        }
        // The click listeners stay attached, but all three buttons are hidden for a signed-out
        // user.
        if (user == null) {
            favorite.setVisibility(View.GONE);
            share.setVisibility(View.GONE);
            comment.setVisibility(View.GONE);
        }
    }

    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Saved so onCreate can restore the same receiver after recreation and re-point it at the
        // new instance.
        savedInstanceState.putParcelable("receiver", this.receiver);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume can run before the request has finished, so the background, recent activity and
        // analytics all wait for a character.
        if (this.character != null) {
            setBackgroundImage();

            // A recreated activity starts with a null field, so it records a new entry. The entry
            // has 1 point and a timestamp in UTC.
            if (this.recentActivity == null) {
                this.recentActivity = new RecentActivity();
                this.recentActivity.setCharacter(character);
                this.recentActivity.setLastModifiedDate(Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTime());
                this.recentActivity.setPoints(1);
                this.recentActivity.setActivityDescription("Viewed " + this.character.getAlterEgo());
                UserUtil.getInstance().addRecentActivity(this.recentActivity);
            }

            tracker.setScreenName("character_overview");
            // Sends the screen name with the root id and alter ego as two custom dimensions on a
            // screen-view hit.
            tracker.send(new HitBuilders.ScreenViewBuilder()
                    .setCustomDimension(9, String.valueOf(this.character.getRootId()))
                    .setCustomDimension(8, this.character.getAlterEgo())
                    .build());

            Bundle params = new Bundle();
            params.putString("item_name", this.character.getAlterEgo());
            params.putLong("item_id", this.character.getRootId());
            params.putString("page_type", "detail");
            params.putString("item_category", "characters");
            this.application.getFirebaseAnalytics().logEvent("view_item", params);
            this.application.getFirebaseAnalytics().setCurrentScreen(this,  "character_overview",null);
        }
        // Counted and followed by an interstitial call on every resume, whether or not a character
        // is loaded.
        ComicfanApplication.addScreenView();
        ComicfanApplication.showInterstitial();
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        // The superclass handles the result first; the int-only overload below is also inherited.
        super.onReceiveResult(resultCode, resultData);
        switch (resultCode) {
            case ApiRequestService.STATUS_RUNNING:
                onReceiveResult(ApiRequestService.STATUS_RUNNING);
                break;
            case ApiRequestService.STATUS_FINISHED:
                onReceiveResult(ApiRequestService.STATUS_FINISHED);
                // The data is taken from the cache again, not from resultData.
                this.character = CharacterCache.getInstance().get(this.id);

                // If there is no valid character, display an error dialog
                if (this.character == null) {
                    // Showing a dialog for an activity that is already finishing would fail, so in
                    // that case nothing is shown and the screen stays empty.
                    if (!isFinishing()) {
                        new AlertDialog.Builder(this, R.style.dialog)
                                .setTitle("Warning")
                                .setMessage("There is no additional information for the selected character.")
                                .setPositiveButton("OK", new DialogInterface.
                                        OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Dismissing the warning leaves the screen through
                                                // the normal back behaviour.
                                                onBackPressed();
                                            }
                                        }).show();
                    }
                    // Leaving here keeps populateViews from running with a null character. Result
                    // codes other than running and finished are ignored.
                    break;

                }

                // Populate the views with character data
                populateViews();
                break;
        }
    }

    private void setBackgroundImage() {
        // Final so the layout listener can fill it with the view's measured size, which is not
        // known until layout has run.
        final ImageDimensions dims = new ImageDimensions();
        final SimpleDraweeView background = findViewById(R.id.background_image);

        // With no character or no image there is nothing to show, so the toolbar is collapsed
        // instead.
        if (this.character == null || this.character.getImage() == null) {
            collapseToolbar();
            return;
        }
        final ViewTreeObserver vto = background.getViewTreeObserver();
        // A dead observer cannot take listeners, so in that case no image is requested.
        if (vto.isAlive()) {
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    dims.setWidth(background.getWidth());
                    dims.setHeight(background.getHeight());
                    // The focus point is horizontally centred and 15 percent down from the top, so
                    // a cropped image keeps its upper part in view.
                    background.getHierarchy().setActualImageFocusPoint
                            (new PointF(.5f, .15f));
                            // The character field is read when layout fires, not when the listener
                            // is registered.
                            ImageUtil.setUrlDrawable(background, character.getImage(), null,
                                    ImageUtil.IMAGE_TYPE_FULL, dims);
                    // The listener removes itself after its first call, so each registration loads
                    // the image at most once. The older removal name is used before API 16 (Jelly
                    // Bean).
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                            background.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } else {
                        background.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            });
        }
    }

    /**
     * This method is called whenever the Activity pauses, stops, or is destroyed to clear memory.
     */
    private void recycleImageBitmap() {
        // Releases the background view's bitmap through ComicFanUtil. Because it is called from
        // onPause, onStop and onDestroy, it can run several times in a row.
        SimpleDraweeView background = findViewById(R.id.background_image);
        ComicFanUtil.recycleBitmap(background);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy(), while findViewById still returns the background view.
        recycleImageBitmap();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Released on every pause; onResume reloads it when a character is present.
        recycleImageBitmap();
    }

    @Override
    public void onStop() {
        super.onStop();
        recycleImageBitmap();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // After onStop released the bitmap, this registers a load. onResume also registers one
        // right afterwards when a character is set, so two layout listeners can be queued.
        setBackgroundImage();
    }
}
