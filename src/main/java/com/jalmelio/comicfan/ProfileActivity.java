/*
 * Shows the signed-in Firebase user's name, email and photo, plus two preview tiles whose images
 * come from the favorites and recent activity held in the UserUtil singleton. onCreate reads all
 * of this data once. The tile click handlers check UserUtil again at click time, then either open
 * ProfileFavoritesActivity or ProfileRecentActivity, or show a warning dialog. onResume reports a
 * "profile" screen view to both the analytics Tracker and Firebase Analytics. The Tracker is
 * fetched in onCreate, used in onResume and cleared in onDestroy.
 */
package com.jalmelio.comicfan;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalmelio.comicfan.model.ImageDimensions;
import com.jalmelio.comicfan.util.ComicFanUtil;
import com.jalmelio.comicfan.util.ImageUtil;
import com.jalmelio.comicfan.util.UserUtil;
import com.jalmelio.comicfan.widget.CircleImageView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

/**
 * Screen with no saved state of its own: every view is filled from FirebaseAuth and UserUtil each
 * time onCreate runs.
 */
public class ProfileActivity extends ComicfanBaseActivity {
    /**
     * Set in onCreate from application.getTracker(0), read by onResume and set to null in
     * onDestroy.
     */
    private Tracker tracker;
    private ComicfanApplication application;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // These lookups run before super.onCreate because they need only the Application and
        // FirebaseAuth, not the layout. A user must be signed in, since user.getDisplayName()
        // below is called without a null check.
        application = (ComicfanApplication)this.getApplication();
        FirebaseAuth auth = FirebaseAuth.getInstance();
        FirebaseUser user = auth.getCurrentUser();
        tracker = application.getTracker(0);
        // Square size of 130 dp, converted to pixels through the current Resources, passed to both
        // tile image loads.
        ImageDimensions dims = new ImageDimensions();
        dims.setWidth(ComicFanUtil.convertDpToPixels(130, getResources()));
        dims.setHeight(ComicFanUtil.convertDpToPixels(130, getResources()));
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls that follow, or they return null.
        setContentView(R.layout.activity_profile);
        setTitle("Profile");
        TextView superHeroName = findViewById(R.id.super_hero_name);
        TextView displayName = findViewById(R.id.display_name);
        TextView email = findViewById(R.id.provider_email);
        CircleImageView thumbnail = findViewById(R.id.thumbnail);
        Button editButton = findViewById(R.id.edit_profile);
        SimpleDraweeView favorites = findViewById(R.id.favorites_image);
        SimpleDraweeView recent = findViewById(R.id.activity_image);
        RelativeLayout favoritesTile = findViewById(R.id.favorites);
        RelativeLayout recentTile = findViewById(R.id.activity);
        displayName.setText(user.getDisplayName());
        // A null or empty provider email hides the view with GONE, so it takes no space in the
        // layout.
        if(user.getEmail() != null && !user.getEmail().isEmpty()){
          email.setText(user.getEmail());
        } else {
            email.setVisibility(View.GONE);
        }
        // If no superhero name is stored, the view keeps whatever text the layout gives it.
        if(UserUtil.getInstance().getSuperHeroName() != null && !UserUtil.getInstance().getSuperHeroName().isEmpty()){
           superHeroName.setText(UserUtil.getInstance().getSuperHeroName());
        }
        // The avatar is loaded only for a non-empty photo URL; otherwise the thumbnail keeps its
        // layout image.
        if(user.getPhotoUrl() != null && !user.getPhotoUrl().toString().isEmpty()){
            ImageUtil.setUrlDrawable(thumbnail, user.getPhotoUrl().toString());
        }
        // The favorites tile shows the first item of the first non-empty category, in this fixed
        // order: characters, games, series, movies, teams, tvshows. Example: no characters but two
        // games gives the first game's image. If every list is null or empty, no image is loaded.
        if(UserUtil.getInstance().getFavorites() != null){
            if(UserUtil.getInstance().getFavorites().getCharacters() != null && !UserUtil.getInstance().getFavorites().getCharacters().isEmpty()){
                ImageUtil.setUrlDrawable(favorites, UserUtil.getInstance().getFavorites().getCharacters().get(0).getImage(), null, ImageUtil.IMAGE_TYPE_MAIN, dims);
            } else if (UserUtil.getInstance().getFavorites().getGames() != null && !UserUtil.getInstance().getFavorites().getGames().isEmpty()){
                ImageUtil.setUrlDrawable(favorites, UserUtil.getInstance().getFavorites().getGames().get(0).getImage(), null, ImageUtil.IMAGE_TYPE_MAIN, dims);
            } else if (UserUtil.getInstance().getFavorites().getSeries() != null && !UserUtil.getInstance().getFavorites().getSeries().isEmpty()){
                ImageUtil.setUrlDrawable(favorites, UserUtil.getInstance().getFavorites().getSeries().get(0).getImage(), null, ImageUtil.IMAGE_TYPE_MAIN, dims);
            } else if (UserUtil.getInstance().getFavorites().getMovies() != null && !UserUtil.getInstance().getFavorites().getMovies().isEmpty()){
                ImageUtil.setUrlDrawable(favorites, UserUtil.getInstance().getFavorites().getMovies().get(0).getImage(), null, ImageUtil.IMAGE_TYPE_MAIN, dims);
            } else if (UserUtil.getInstance().getFavorites().getTeams() != null && !UserUtil.getInstance().getFavorites().getTeams().isEmpty()){
                ImageUtil.setUrlDrawable(favorites, UserUtil.getInstance().getFavorites().getTeams().get(0).getImage(), null, ImageUtil.IMAGE_TYPE_MAIN, dims);
            } else if (UserUtil.getInstance().getFavorites().getTvshows() != null && !UserUtil.getInstance().getFavorites().getTvshows().isEmpty()){
                ImageUtil.setUrlDrawable(favorites, UserUtil.getInstance().getFavorites().getTvshows().get(0).getImage(), null, ImageUtil.IMAGE_TYPE_MAIN, dims);
            }
        }
        // Only the first recent-activity entry is used. Its image comes from the first non-null
        // field in the order character, comic, episode, game, movie, series, team, tvshow. An
        // entry that holds only a movie yields the movie's image, and an entry with none of these
        // passes null as the URL.
        if(UserUtil.getInstance().getRecentActivity() != null && !UserUtil.getInstance().getRecentActivity().isEmpty()){
            ImageUtil.setUrlDrawable(recent,
                    (UserUtil.getInstance().getRecentActivity().get(0).getCharacter() != null ? UserUtil.getInstance().getRecentActivity().get(0).getCharacter().getImage() :
                            (UserUtil.getInstance().getRecentActivity().get(0).getComic() != null ? UserUtil.getInstance().getRecentActivity().get(0).getComic().getImage() :
                                    (UserUtil.getInstance().getRecentActivity().get(0).getEpisode() != null ? UserUtil.getInstance().getRecentActivity().get(0).getEpisode().getImage() :
                                            (UserUtil.getInstance().getRecentActivity().get(0).getGame() != null ? UserUtil.getInstance().getRecentActivity().get(0).getGame().getImage() :
                                                    (UserUtil.getInstance().getRecentActivity().get(0).getMovie() != null ? UserUtil.getInstance().getRecentActivity().get(0).getMovie().getImage() :
                                                            (UserUtil.getInstance().getRecentActivity().get(0).getSeries() != null ? UserUtil.getInstance().getRecentActivity().get(0).getSeries().getImage() :
                                                                    (UserUtil.getInstance().getRecentActivity().get(0).getTeam() != null ? UserUtil.getInstance().getRecentActivity().get(0).getTeam().getImage() :
                                                                            (UserUtil.getInstance().getRecentActivity().get(0).getTvshow() != null ? UserUtil.getInstance().getRecentActivity().get(0).getTvshow().getImage() : null)
                                                                    )
                                                            )
                                                    )
                                            )
                                    )
                            )
                    ), null, ImageUtil.IMAGE_TYPE_MAIN, dims
            );
        }
        // Only a non-null favorites object is required here. A favorites object whose lists are
        // all empty still opens ProfileFavoritesActivity, even though no tile image was loaded for
        // it.
        favoritesTile.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (UserUtil.getInstance().getFavorites() != null) {
                    startActivity(new Intent(ProfileActivity.this, ProfileFavoritesActivity.class));
                } else {
                    // The OK listener does nothing; tapping an AlertDialog button dismisses the
                    // dialog on its own.
                    AlertDialog.Builder builder = new AlertDialog.Builder(ProfileActivity.this, R.style.dialog);
                    builder.setTitle("Warning")
                            .setMessage("You have no favorites saved.")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                }

                            });
                    builder.show();
                }
            }
        });
        // Requires a non-null, non-empty list, the same test used when the tile image was chosen.
        recentTile.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (UserUtil.getInstance().getRecentActivity() != null && !UserUtil.getInstance().getRecentActivity().isEmpty()) {
                    startActivity(new Intent(ProfileActivity.this, ProfileRecentActivity.class));
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ProfileActivity.this, R.style.dialog);
                    builder.setTitle("Warning")
                            .setMessage("You have no recent activity saved.")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                }

                            });
                    builder.show();
                }
            }
        });
        // Opens the edit screen without finishing this one, so this activity stays on the back
        // stack.
        editButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(ProfileActivity.this, ProfileEditActivity.class));
            }
        });
    }

    /**
     * Only delegates to the superclass; the screen is rebuilt from Firebase and UserUtil in
     * onCreate.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }
    /**
     * Runs on each return to the screen, so every visit is counted as a separate screen view.
     */
    @Override
    public void onResume() {
        super.onResume();
        tracker.setScreenName("profile");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        application.getFirebaseAnalytics().setCurrentScreen(this, "profile", null);
    }
    @Override
    public void onDestroy() {
        // The Tracker reference is dropped before the superclass teardown; onResume cannot run
        // after onDestroy.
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
