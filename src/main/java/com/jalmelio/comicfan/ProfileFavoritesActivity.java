/*
 * Builds a profile screen with the signed-in user's name, email, super-hero name and photo,
 * followed by one horizontal strip per category of saved favorites: characters, series, games,
 * movies, teams, TV shows and publishers. All setup happens in onCreate. It reads the current
 * FirebaseUser and the UserUtil singleton, then maps each favorites list to ScrollItem objects
 * with a category-specific title and subtitle. Each non-empty list is bound to its own
 * RecyclerView, and the section of each empty category is hidden. onResume reports the screen to
 * the tracker and to Firebase Analytics, then calls the application's screen-view and interstitial
 * hooks.
 */
package com.jalmelio.comicfan;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.jalmelio.comicfan.adapter.ScrollItemAdapter;
import com.jalmelio.comicfan.listener.ScrollItemListener;
import com.jalmelio.comicfan.model.Game;
import com.jalmelio.comicfan.model.Movie;
import com.jalmelio.comicfan.model.Publisher;
import com.jalmelio.comicfan.model.ScrollItem;
import com.jalmelio.comicfan.model.Series;
import com.jalmelio.comicfan.model.Team;
import com.jalmelio.comicfan.model.TvShow;
import com.jalmelio.comicfan.util.ImageUtil;
import com.jalmelio.comicfan.util.UserUtil;
import com.jalmelio.comicfan.widget.CircleImageView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

public class ProfileFavoritesActivity extends ComicfanBaseActivity {
    /**
     * Set in onCreate, read in onResume and cleared in onDestroy, so it is non-null whenever
     * onResume runs.
     */
    private Tracker tracker;
    private ComicfanApplication application;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A single UTC calendar is reused for every game's release year. The year is therefore the
        // UTC year, not the device's local year, for dates close to New Year.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        application = (ComicfanApplication)getApplication();
        // getEmail and getPhotoUrl are called on this user below with no null check, so the
        // activity expects a signed-in user when it is created.
        FirebaseUser providerInfo = FirebaseAuth.getInstance().getCurrentUser();

        tracker = application.getTracker(0);

        //UI Stuff
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_profile_favorites);

        setTitle(getString(R.string.favorites));
        enableHomeUpButton(this);

        CircleImageView thumbnail = findViewById(R.id.thumbnail);
        TextView superHeroName = findViewById(R.id.super_hero_name);
        TextView displayName = findViewById(R.id.display_name);
        TextView providerEmail = findViewById(R.id.provider_email);
        RecyclerView charactersScroll = findViewById(R.id.characters_scroll);
        RecyclerView comicsScroll = findViewById(R.id.comics_scroll);
        RecyclerView gamesScroll = findViewById(R.id.games_scroll);
        RecyclerView moviesScroll = findViewById(R.id.movies_scroll);
        RecyclerView teamsScroll = findViewById(R.id.teams_scroll);
        RecyclerView tvShowsScroll = findViewById(R.id.tvshows_scroll);
        RecyclerView publishersScroll = findViewById(R.id.publishers_scroll);

        displayName.setText(UserUtil.getInstance().getDisplayName());
        // GONE removes the email row from the layout entirely when there is no email, whereas
        // ProfileRecentActivity uses INVISIBLE and keeps the space.
        if (providerInfo.getEmail() == null || providerInfo.getEmail().isEmpty()) {
            providerEmail.setVisibility(View.GONE);
        } else {
            providerEmail.setText(providerInfo.getEmail());
        }

        // Text is set only for a non-empty name. Otherwise the view keeps its layout-defined text
        // and stays visible and tappable, unlike ProfileRecentActivity, which hides it.
        if (UserUtil.getInstance().getSuperHeroName() != null && !UserUtil.getInstance().getSuperHeroName().isEmpty()) {
            superHeroName.setText(UserUtil.getInstance().getSuperHeroName());
        }

        // Tapping the super-hero name opens ProfileEditActivity.
        superHeroName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent profileEditIntent = new Intent(ProfileFavoritesActivity.this, ProfileEditActivity.class);
                startActivity(profileEditIntent);
            }
        });

        // A non-empty photo URL is loaded through ImageUtil; a null or empty one falls back to the
        // bundled person icon.
        if (null != providerInfo.getPhotoUrl() && !providerInfo.getPhotoUrl().toString().isEmpty()) {
            ImageUtil.setUrlDrawable(thumbnail, providerInfo.getPhotoUrl().toString());
        } else {
            thumbnail.setImageResource(R.drawable.ic_person_black_24dp);
        }

        //preparing data for each item
        ArrayList<ScrollItem> characterItems = null;
        // Each category list stays null when the favorites object or that category is null or
        // empty. The null check in the binding step below then hides the section. For characters
        // the alter ego becomes the title and the name the subtitle.
        if (UserUtil.getInstance().getFavorites() != null && UserUtil.getInstance().getFavorites().getCharacters() != null && !UserUtil.getInstance().getFavorites().getCharacters().isEmpty()) {
            characterItems = new ArrayList<>();
            for (com.jalmelio.comicfan.model.Character character: UserUtil.getInstance().getFavorites().getCharacters()) {
                ScrollItem scrollItem = new ScrollItem();
                scrollItem.setRootId(character.getRootId());
                scrollItem.setImage(character.getImage());
                scrollItem.setTitle(character.getAlterEgo());
                scrollItem.setSubtitle(character.getName());
                scrollItem.setType(ScrollItem.CHARACTER_CREDIT);
                characterItems.add(scrollItem);
            }
        }

        // Series items feed the view with id comics_scroll and the section with id comics further
        // down.
        ArrayList<ScrollItem> seriesItems = null;
        if (UserUtil.getInstance().getFavorites() != null && UserUtil.getInstance().getFavorites().getSeries() != null && !UserUtil.getInstance().getFavorites().getSeries().isEmpty()) {
            seriesItems = new ArrayList<>();
            for (Series series: UserUtil.getInstance().getFavorites().getSeries()) {
                ScrollItem scrollItem = new ScrollItem();
                scrollItem.setRootId(series.getRootId());
                scrollItem.setImage(series.getImage());
                scrollItem.setTitle(series.getName());
                // The subtitle is set only for a positive start year: 1963 becomes "1963", while 0
                // leaves the subtitle unset.
                if (series.getStartYear() > 0)
                    scrollItem.setSubtitle(String.valueOf(series.getStartYear()));
                scrollItem.setType(ScrollItem.SERIES_CREDIT);
                seriesItems.add(scrollItem);
            }
        }

        ArrayList<ScrollItem> gameItems = null;
        if (UserUtil.getInstance().getFavorites() != null && UserUtil.getInstance().getFavorites().getGames() != null && !UserUtil.getInstance().getFavorites().getGames().isEmpty()) {
            gameItems = new ArrayList<>();
            for (Game game: UserUtil.getInstance().getFavorites().getGames()) {
                ScrollItem scrollItem = new ScrollItem();
                scrollItem.setRootId(game.getRootId());
                scrollItem.setImage(game.getImage());
                scrollItem.setTitle(game.getName());
                // setTime must come before get because the shared calendar still holds the
                // previous game's date. A game without a release date gets no subtitle.
                if (null != game.getReleaseDate()) {
                    calendar.setTime(game.getReleaseDate());
                    scrollItem.setSubtitle(String.valueOf(calendar.get(Calendar.YEAR)));
                }
                scrollItem.setType(ScrollItem.GAME_CREDIT);
                gameItems.add(scrollItem);
            }
        }

        ArrayList<ScrollItem> movieItems = null;
        if (UserUtil.getInstance().getFavorites() != null && UserUtil.getInstance().getFavorites().getMovies() != null && !UserUtil.getInstance().getFavorites().getMovies().isEmpty()) {
            movieItems = new ArrayList<>();
            for (Movie movie: UserUtil.getInstance().getFavorites().getMovies()) {
                ScrollItem scrollItem = new ScrollItem();
                scrollItem.setRootId(movie.getRootId());
                scrollItem.setImage(movie.getImage());
                scrollItem.setTitle(movie.getTitle());
                // The release year is converted with no zero check, so the number the model holds
                // is shown as-is.
                scrollItem.setSubtitle(String.valueOf(movie.getReleaseYear()));
                scrollItem.setType(ScrollItem.MOVIE_CREDIT);
                movieItems.add(scrollItem);
            }
        }

        ArrayList<ScrollItem> teamItems = null;
        if (UserUtil.getInstance().getFavorites() != null && UserUtil.getInstance().getFavorites().getTeams() != null && !UserUtil.getInstance().getFavorites().getTeams().isEmpty()) {
            teamItems = new ArrayList<>();
            for (Team team: UserUtil.getInstance().getFavorites().getTeams()) {
                ScrollItem scrollItem = new ScrollItem();
                scrollItem.setRootId(team.getRootId());
                scrollItem.setImage(team.getImage());
                scrollItem.setTitle(team.getName());
                // getPublisher is dereferenced directly, so each favorite team is expected to
                // carry a publisher.
                scrollItem.setSubtitle(team.getPublisher().getName());
                scrollItem.setType(ScrollItem.TEAM_CREDIT);
                teamItems.add(scrollItem);
            }
        }

        ArrayList<ScrollItem> tvShowItems = null;
        if (UserUtil.getInstance().getFavorites() != null && UserUtil.getInstance().getFavorites().getTvshows() != null && !UserUtil.getInstance().getFavorites().getTvshows().isEmpty()) {
            tvShowItems = new ArrayList<>();
            for (TvShow tvShow: UserUtil.getInstance().getFavorites().getTvshows()) {
                ScrollItem scrollItem = new ScrollItem();
                scrollItem.setRootId(tvShow.getRootId());
                scrollItem.setImage(tvShow.getImage());
                scrollItem.setTitle(tvShow.getTitle());
                // An episode count of 22 gives "22 Episodes". A count of 0 gives an empty string
                // rather than leaving the subtitle unset.
                scrollItem.setSubtitle(tvShow.getEpisodeNum() == 0 ? "" : tvShow.getEpisodeNum() + " Episodes");
                scrollItem.setType(ScrollItem.TV_CREDIT);
                tvShowItems.add(scrollItem);
            }
        }

        ArrayList<ScrollItem> publisherItems = null;
        if (UserUtil.getInstance().getFavorites() != null && UserUtil.getInstance().getFavorites().getPublishers()!= null && !UserUtil.getInstance().getFavorites().getPublishers().isEmpty()) {
            publisherItems = new ArrayList<>();
            for (Publisher publisher: UserUtil.getInstance().getFavorites().getPublishers()) {
                ScrollItem scrollItem = new ScrollItem();
                scrollItem.setRootId(publisher.getRootId());
                scrollItem.setImage(publisher.getImage());
                scrollItem.setTitle(publisher.getName());
                // A start year of 0 becomes an empty subtitle; any other value is shown as digits.
                scrollItem.setSubtitle(publisher.getStartYear() == 0 ? "" : String.valueOf(publisher.getStartYear()));
                scrollItem.setType(ScrollItem.PUBLISHER_CREDIT);
                publisherItems.add(scrollItem);
            }
        }

        // If characters exist show them otherwise hide
        if (characterItems != null && characterItems.size() > 0) {
            // Each strip gets its own horizontal, non-reversed LinearLayoutManager, its own
            // adapter over that category's items and its own ScrollItemListener. The else branch
            // hides the view with id characters, not the RecyclerView itself.
            charactersScroll.setLayoutManager(new LinearLayoutManager(ProfileFavoritesActivity.this, LinearLayoutManager.HORIZONTAL, false));
            charactersScroll.setAdapter(new ScrollItemAdapter(characterItems, ProfileFavoritesActivity.this));
            charactersScroll.addOnScrollListener(new ScrollItemListener());
        } else {
            findViewById(R.id.characters).setVisibility(View.GONE);
        }

        // If series exist show them otherwise hide
        if (seriesItems != null && seriesItems.size() > 0) {
            // Series favorites are bound to the comics strip.
            comicsScroll.setLayoutManager(new LinearLayoutManager(ProfileFavoritesActivity.this, LinearLayoutManager.HORIZONTAL, false));
            comicsScroll.setAdapter(new ScrollItemAdapter(seriesItems, ProfileFavoritesActivity.this));
            comicsScroll.addOnScrollListener(new ScrollItemListener());
        } else {
            findViewById(R.id.comics).setVisibility(View.GONE);
        }

        // If Games exist show them otherwise hide
        if (gameItems != null && gameItems.size() > 0) {
            gamesScroll.setLayoutManager(new LinearLayoutManager(ProfileFavoritesActivity.this, LinearLayoutManager.HORIZONTAL, false));
            gamesScroll.setAdapter(new ScrollItemAdapter(gameItems, ProfileFavoritesActivity.this));
            gamesScroll.addOnScrollListener(new ScrollItemListener());
        } else {
            findViewById(R.id.games).setVisibility(View.GONE);
        }

        // If Movies exist show them otherwise hide
        if (movieItems != null && movieItems.size() > 0) {
            moviesScroll.setLayoutManager(new LinearLayoutManager(ProfileFavoritesActivity.this, LinearLayoutManager.HORIZONTAL, false));
            moviesScroll.setAdapter(new ScrollItemAdapter(movieItems, ProfileFavoritesActivity.this));
            moviesScroll.addOnScrollListener(new ScrollItemListener());
        } else {
            findViewById(R.id.movies).setVisibility(View.GONE);
        }

        // If Teams exist show them otherwise hide
        if (teamItems != null && teamItems.size() > 0) {
            teamsScroll.setLayoutManager(new LinearLayoutManager(ProfileFavoritesActivity.this, LinearLayoutManager.HORIZONTAL, false));
            teamsScroll.setAdapter(new ScrollItemAdapter(teamItems, ProfileFavoritesActivity.this));
            teamsScroll.addOnScrollListener(new ScrollItemListener());
        } else {
            findViewById(R.id.teams).setVisibility(View.GONE);
        }

        // If TV Shows exist show them otherwise hide
        if (tvShowItems != null && tvShowItems.size() > 0) {
            tvShowsScroll.setLayoutManager(new LinearLayoutManager(ProfileFavoritesActivity.this, LinearLayoutManager.HORIZONTAL, false));
            tvShowsScroll.setAdapter(new ScrollItemAdapter(tvShowItems, ProfileFavoritesActivity.this));
            tvShowsScroll.addOnScrollListener(new ScrollItemListener());
        } else {
            findViewById(R.id.tvshows).setVisibility(View.GONE);
        }

        // If Publishers exist show them otherwise hide
        if (publisherItems != null && publisherItems.size() > 0) {
            publishersScroll.setLayoutManager(new LinearLayoutManager(ProfileFavoritesActivity.this, LinearLayoutManager.HORIZONTAL, false));
            publishersScroll.setAdapter(new ScrollItemAdapter(publisherItems, ProfileFavoritesActivity.this));
            publishersScroll.addOnScrollListener(new ScrollItemListener());
        } else {
            findViewById(R.id.publishers).setVisibility(View.GONE);
        }
    }

    /**
     * Nothing of this activity is saved. After recreation, onCreate rebuilds every strip from
     * UserUtil.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume, so returning from ProfileEditActivity reports the screen
        // again to both analytics services under the same name.
        tracker.setScreenName("profile_favorites");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        application.getFirebaseAnalytics().setCurrentScreen(this, "profile_favorites", null /* class override */);

        // Both application hooks are called on each resume, in this order.
        ComicfanApplication.addScreenView();
        ComicfanApplication.showInterstitial();
    }

    @Override
    public void onDestroy() {
        // The tracker reference is dropped before the superclass teardown.
        tracker = null;
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
