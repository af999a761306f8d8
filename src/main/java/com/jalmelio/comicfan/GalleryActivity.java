/*
 * Shows a swipeable carousel of images, videos or cast photos for one character, game, movie, TV
 * show or episode, looked up in an in-memory cache by the id and type passed in the launching
 * intent. onCreate reads the extras, builds the gallery list from the cached entity, fills the
 * header and wires a ViewPager with a scaling page transformer. Each selected page goes through
 * displayImagePosition, which updates the counter, caption and wallpaper button, records a recent
 * activity and sends analytics events. The fields name, type, id and category are set in onCreate
 * and read later by displayImagePosition and onResume.
 */
package com.jalmelio.comicfan;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalmelio.comicfan.adapter.ImageCarouselAdapter;
import com.jalmelio.comicfan.cache.CharacterCache;
import com.jalmelio.comicfan.cache.EpisodeCache;
import com.jalmelio.comicfan.cache.GameCache;
import com.jalmelio.comicfan.cache.MovieCache;
import com.jalmelio.comicfan.cache.TvShowCache;
import com.jalmelio.comicfan.listener.WallpaperOnClickListener;
import com.jalmelio.comicfan.model.Cast;
import com.jalmelio.comicfan.model.Episode;
import com.jalmelio.comicfan.model.GalleryItem;
import com.jalmelio.comicfan.model.Game;
import com.jalmelio.comicfan.model.Image;
import com.jalmelio.comicfan.model.Movie;
import com.jalmelio.comicfan.model.RecentActivity;
import com.jalmelio.comicfan.model.TvShow;
import com.jalmelio.comicfan.model.Video;
import com.jalmelio.comicfan.util.ComicFanUtil;
import com.jalmelio.comicfan.util.ImageUtil;
import com.jalmelio.comicfan.util.UserUtil;
import com.jalmelio.comicfan.widget.CircleImageView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

public class GalleryActivity extends ComicfanBaseActivity  {

    private ViewPager carousel;
    /**
     * Stays null when the entity has no media to show; otherwise holds the items in carousel
     * order, and the adapter, counter and analytics all index into it.
     */
    private List<GalleryItem> gallery;
    /**
     * Label used in the recent-activity text and analytics; for an episode with season 0 and no
     * title it is never assigned and stays null.
     */
    private String name;
    /**
     * Taken from the "type" extra and compared case-insensitively against "Character", "Game",
     * "Movie", "TV Show" and "Episode".
     */
    private String type;
    /**
     * Cache key for the entity; defaults to 0 when the extra is absent.
     */
    private long id;
    ComicfanApplication application;

    private com.jalmelio.comicfan.model.Character character;
    private Episode episode;
    private Game game;
    private Movie movie;
    private TvShow tvshow;
    /**
     * Analytics category; episodes report "tvshows", the same as TV shows.
     */
    private String category;

    private Tracker tracker;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Fetched before super.onCreate so the tracker is ready before any page is displayed.
        application = (ComicfanApplication) getApplication();

        //Gets the start position
        boolean isCast = getIntent().getBooleanExtra("cast", false);
        // Index of the page to open first; defaults to 0.
        int position = getIntent().getIntExtra("position", 0);
        id = getIntent().getLongExtra("id", 0);
        type = getIntent().getStringExtra("type");
        tracker = application.getTracker(0);

        getIntent().putExtra("type", type);

        // In landscape the available width is used as the base for the header and carousel heights
        // set further down.
        int height;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            height =  ComicFanUtil.getAvailableWidthInPx(this);
        } else {
            height = ComicFanUtil.getAvailableHeightInPx(this);
        }

        // Runs after the extras have been read, and the layout is inflated only after it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        final CircleImageView thumbnail = findViewById(R.id.thumbnail);
        final TextView title = findViewById(R.id.title);
        final TextView subTitle = findViewById(R.id.subtitle);

        // Passed to the adapter; it stays null only when type matches none of the branches.
        String placeHolder = null;
        if (isCast){
            setTitle("Cast");
        } else {
            setTitle("Media Gallery");
        }
        enableHomeUpButton(this);

        carousel = findViewById(R.id.carousel);

        //Adjusts the size of the carousel if it's in landscape mode
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            RelativeLayout relativeLayout = findViewById(R.id.top);
            ViewGroup.LayoutParams headerParams = relativeLayout.getLayoutParams();
            headerParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            ViewGroup.LayoutParams carouselParams = carousel.getLayoutParams();
            carouselParams.width = ViewGroup.LayoutParams.MATCH_PARENT;

            // With a base of 1080 px the header becomes 270 px tall and the carousel 648 px.
            headerParams.height = (int) (height * .25);
            carouselParams.height = (int) (height * .6);
        }

        Image thumbnailImage = null;
        // When type is null nothing is looked up and the gallery stays null.
        if (type != null){

            if (type.equalsIgnoreCase("Character")){
                // The cache must already hold this id, since the result is dereferenced straight
                // away.
                character = CharacterCache.getInstance().get(id);
                placeHolder = "/comicfan/placeholder/character.png";
                thumbnailImage = character.getImage();
                // The alter ego, when present, becomes both the title and the name, with the real
                // name as subtitle; otherwise the subtitle is hidden.
                if (character.getAlterEgo() == null || character.getAlterEgo().isEmpty()){
                    title.setText(character.getName());
                    subTitle.setVisibility(View.GONE);
                    name = character.getName();
                } else {
                    title.setText(character.getAlterEgo());
                    subTitle.setText(character.getName());
                    name = character.getAlterEgo();
                }
                // A gallery is built only when the extra images list is non-empty; the main image
                // then goes first, so a main image alone gives no carousel.
                if (character.getGallery() != null && !character.getGallery().isEmpty()) {
                    gallery = new ArrayList<>();
                    if (character.getImage() != null) {
                        GalleryItem item = new GalleryItem();
                        item.setImage(character.getImage());
                        gallery.add(item);
                    }
                    for (Image image : character.getGallery()) {
                        GalleryItem item = new GalleryItem();
                        item.setImage(image);
                        gallery.add(item);
                    }
                }

                category = "characters";

            } else if (type.equalsIgnoreCase("Game")){
                game = GameCache.getInstance().get(id);
                placeHolder = "/comicfan/placeholder/game.png";
                thumbnailImage = game.getImage();

                // Videos go first, then the main image, then the extra images; two videos, a main
                // image and three extras give six items, with images at indexes 2 to 5.
                if (game.getVideos() != null && !game.getVideos().isEmpty()){
                    gallery = new ArrayList<>();
                    for (Video video : game.getVideos()){
                        GalleryItem item = new GalleryItem();
                        item.setVideo(video);
                        gallery.add(item);
                    }
                }
                if (game.getGallery() != null && !game.getGallery().isEmpty()){
                    if (gallery == null){
                        gallery = new ArrayList<>();
                    }
                    if (game.getImage() != null) {
                        GalleryItem item = new GalleryItem();
                        item.setImage(game.getImage());
                        gallery.add(item);
                    }
                    for (Image image : game.getGallery()) {
                        GalleryItem item = new GalleryItem();
                        item.setImage(image);
                        gallery.add(item);
                    }
                }
                name = game.getName();
                title.setText(game.getName());
                subTitle.setText(game.getOriginalRating());
                category = "games";

            } else if (type.equalsIgnoreCase("Movie")){
                movie = MovieCache.getInstance().get(id);
                thumbnailImage = movie.getImage();
                // The cast list is sorted in place by billing order, and members without a photo
                // are skipped, so the list can end up empty and the warning dialog appears.
                if (isCast){
                    gallery = new ArrayList<>();
                    Collections.sort(movie.getCast(), Cast.OrderBy.BillingOrder.ascending());

                    for (Cast cast : movie.getCast()){
                        GalleryItem item = new GalleryItem();
                        if (cast.getImage() != null){
                            // The actor's name is stored as the alt text so the caption under each
                            // photo names the actor.
                            cast.getImage().setAlt(cast.getActor());
                            item.setImage(cast.getImage());
                            gallery.add(item);
                        }
                    }
                } else {
                    // The trailer, when present, is always the first page.
                    if (movie.getTrailer() != null){
                        gallery = new ArrayList<>();
                        GalleryItem item = new GalleryItem();
                        item.setVideo(movie.getTrailer());
                        gallery.add(item);
                    }
                    if (movie.getGallery() != null && !movie.getGallery().isEmpty()){
                        if (gallery == null){
                            gallery = new ArrayList<>();
                        }
                        if (movie.getImage() != null) {
                            GalleryItem item = new GalleryItem();
                            item.setImage(movie.getImage());
                            gallery.add(item);
                        }
                        for (Image image : movie.getGallery()){
                            GalleryItem item = new GalleryItem();
                            item.setImage(image);
                            gallery.add(item);
                        }
                    }
                }
                name = movie.getTitle();
                title.setText(movie.getTitle());
                subTitle.setText(String.valueOf(movie.getReleaseYear()));

                // Set after the branch, so cast and media views of a movie share the same
                // placeholder.
                placeHolder = "/comicfan/placeholder/movie_gallery.png";
                // Adds a page-type extra to the activity's intent alongside the id and name
                // written at the end.
                getIntent().putExtra("pageType", "Movie");
                category = "movies";

            } else if (type.equalsIgnoreCase("TV Show")){
                tvshow = TvShowCache.getInstance().get(id);
                placeHolder = "/comicfan/placeholder/tv-banner.png";
                thumbnailImage = tvshow.getImage();
                if (isCast){
                    gallery = new ArrayList<>();
                    Collections.sort(tvshow.getCast(), Cast.OrderBy.BillingOrder.ascending());

                    for (Cast cast : tvshow.getCast()){
                        GalleryItem item = new GalleryItem();
                        if (cast.getImage() != null){
                            cast.getImage().setAlt(cast.getActor());
                            item.setImage(cast.getImage());
                            gallery.add(item);
                        }
                    }
                } else {
                    if (tvshow.getGallery() != null && !tvshow.getGallery().isEmpty()){
                        gallery = new ArrayList<>();
                        if (tvshow.getImage() != null) {
                            GalleryItem item = new GalleryItem();
                            item.setImage(tvshow.getImage());
                            gallery.add(item);
                        }
                        for (Image image : tvshow.getGallery()){
                            GalleryItem item = new GalleryItem();
                            item.setImage(image);
                            gallery.add(item);
                        }
                    }
                }
                name = tvshow.getTitle();
                title.setText(tvshow.getTitle());
                // Shows, for example, "12 Episodes", or an empty subtitle when the count is 0.
                subTitle.setText(tvshow.getEpisodeNum() == 0 ? "" : tvshow.getEpisodeNum() + " Episodes");
                getIntent().putExtra("pageType", "TV Show");
                category = "tvshows";


            } else if (type.equalsIgnoreCase("Episode")){
                episode = EpisodeCache.getInstance().get(id);
                placeHolder = "/comicfan/placeholder/tv-banner.png";
                thumbnailImage = episode.getImage();


                title.setText(episode.getTvshow().getTitle());
                // Season 2, episode 5 of a show titled Foo gives the subtitle "S2 E5" and the name
                // "Foo: S2 E5"; season 0 falls back to the episode title.
                if (episode.getSeasonNumber() != 0){
                    subTitle.setText("S"+episode.getSeasonNumber()+" E"+episode.getEpisodeNumber());
                    name = title.getText().toString() + ": " + subTitle.getText().toString();
                } else if (episode.getTitle() != null){
                    subTitle.setText(episode.getTitle());
                    name = title.getText().toString() + ": " + subTitle.getText().toString();
                } else {
                    subTitle.setVisibility(View.GONE);
                }
                if (episode.getGallery() != null && !episode.getGallery().isEmpty()){
                    gallery = new ArrayList<>();
                    if (episode.getImage() != null) {
                        GalleryItem item = new GalleryItem();
                        item.setImage(episode.getImage());
                        gallery.add(item);
                    }
                    for (Image image : episode.getGallery()){
                        GalleryItem item = new GalleryItem();
                        item.setImage(image);
                        gallery.add(item);
                    }
                }

                getIntent().putExtra("pageType", "TV Show");
                category = "tvshows";
            }
            // The name written here is the header title, which for an episode is the show title
            // rather than the episode label.
            getIntent().putExtra("id", id);
            getIntent().putExtra("name", title.getText().toString());
        }

        //Sets the thumbnail image
        if (thumbnailImage != null) {
            // The thumbnail is hidden when the entity has no main image.
            ImageUtil.setUrlDrawable(getResources(), thumbnailImage,
                    null, thumbnail, ImageUtil.IMAGE_TYPE_THUMBNAIL);
        } else {
            thumbnail.setVisibility(View.GONE);
        }

        //Creates and sets up carousel
        ImageCarouselAdapter adapter = new ImageCarouselAdapter(this, gallery, placeHolder);
        carousel.setAdapter(adapter);
        // Keeps three pages on each side of the current one alive, so neighbours are ready when
        // swiped.
        carousel.setOffscreenPageLimit(3);
        // Portrait uses a wider gap between pages than landscape.
        if (getScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            carousel.setPageMargin(100);
        } else {
            carousel.setPageMargin(80);
        }
        // Set before the listener is added, so the first page is shown by the explicit call
        // further down rather than by the listener.
        carousel.setCurrentItem(position);
        carousel.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                displayImagePosition(position);
            }
            @Override
            public void onPageScrollStateChanged(int state) {
            }
            @Override
            public void onPageScrolled(int pos, float posOffset, int posOffsetPix) {
            }
        });

        //Sets the amount to scale previous and past images, and controls animation
        carousel.setPageTransformer(false, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                // The usable page width excludes the pager's side padding, so neighbouring pages
                // that peek into the padding get positions between 0 and 1 in magnitude.
                int pageWidth = carousel.getMeasuredWidth() -
                        carousel.getPaddingLeft() - carousel.getPaddingRight();
                int pageHeight = carousel.getHeight();
                int paddingLeft = carousel.getPaddingLeft();
                // Offset of the page's left edge from the current scroll, in page widths: 0 for
                // the centred page, -1 for the one to its left, 1 for the one to its right.
                float transformPos = (float) (page.getLeft() -
                        (carousel.getScrollX() + paddingLeft)) / pageWidth;
                // Alpha works out to 1.5 at position 0, 1.0 at 0.5 and 0.5 at 1; farther pages
                // rise again, to 1.5 at position 2.
                page.setAlpha(.5f + Math.abs(Math.abs(transformPos) - 1));
                // Negative tenth of the pager height; at 800 px the centred page lifts 80 px and a
                // half-scrolled page 40 px.
                int maxVal = -pageHeight / 10;
                // Pages more than one width away shrink to 75% with almost no vertical shift.
                if (transformPos < -1) {
                    page.setTranslationY(-0.25f);
                    page.setScaleX(0.75f);
                    page.setScaleY(0.75f);

                } else if (transformPos <= 1) {
                    page.setTranslationY(maxVal *
                            (1 - Math.abs(transformPos)));
                    page.setScaleX(1.05f);
                    page.setScaleY(1.05f);

                } else {
                    page.setTranslationY(-0.25f);
                    page.setScaleX(0.75f);
                    page.setScaleY(0.75f);
                }
            }
        });
        // An empty list, such as a cast with no photos, gets the same warning as a null one.
        if (gallery != null && !gallery.isEmpty()){
            displayImagePosition(position);
        } else {
            //If there is no gallery, it displays an alert to let the user know
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.dialog);

            alertDialogBuilder
                .setTitle("Warning")
                    .setMessage("There is no media gallery available for this " + type.toLowerCase() + ".")

                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // Leaves the screen, since there is nothing to show.
                            onBackPressed();

                        }
                    }).show();
        }

    }

    /**
     *
     * Displays the current gallery position and the Alt name on the page
     *
     * @param position index of the selected gallery item
     */
    private void displayImagePosition(int position) {

        // Runs on the first display and on every page change, so the counter, caption, button,
        // history and analytics always follow the selected page.
        final TextView currentItem = findViewById(R.id.current_item);
        TextView description = findViewById(R.id.description);
        Button button = findViewById(R.id.download_wallpaper_button);


        // The caption is shown only for image items; video items leave the space invisible so the
        // layout does not shift.
        if (position <= gallery.size()-1 && gallery.get(position) != null && gallery.get(position).getImage() != null){
            description.setVisibility(View.VISIBLE);
            description.setText(gallery.get(position).getImage().getAlt());
        } else {
            description.setVisibility(View.INVISIBLE);
        }
        // Sets text for current item and total items
        currentItem.setText((position + 1) + " of " + gallery.size());

        // The wallpaper button appears only when Google Play services are available and the item
        // is an image.
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS) {
            if (gallery.get(position) != null && gallery.get(position).getImage() != null){
                button.setVisibility(View.VISIBLE);
                // A new listener is attached on each selection so it always carries the current
                // image and index.
                button.setOnClickListener(new WallpaperOnClickListener(this, gallery.get(position).getImage(), position));
            } else {
                button.setVisibility(View.INVISIBLE);
            }
        } else {
            button.setVisibility(View.INVISIBLE);
        }

        // Add to recent activity
        RecentActivity activity = new RecentActivity();
        // Timestamp of the recent-activity entry is taken in UTC.
        activity.setLastModifiedDate(Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTime());
        activity.setPoints(2);
        // Video items use the video's own image, so each item must hold either an image or a
        // video.
        if (gallery.get(position) != null && gallery.get(position).getImage() != null){
            activity.setImage(gallery.get(position).getImage());
        } else {
            activity.setImage(gallery.get(position).getVideo().getImage());
        }
        activity.setActivityDescription("Viewed full image for " + name);
        // The entity is attached by type; any other type value falls back to the character field.
        if (type.equalsIgnoreCase("Game")) {
            activity.setGame(game);
        } else if (type.equalsIgnoreCase("Movie")) {
            activity.setMovie(movie);
        } else if (type.equalsIgnoreCase("TV Show")) {
            activity.setTvshow(tvshow);
        } else if (type.equalsIgnoreCase("Episode")) {
            activity.setEpisode(episode);
        } else {
            activity.setCharacter(character);
        }
        UserUtil.getInstance().addRecentActivity(activity);

        // Add to Google Analytics Events
        tracker.send(new HitBuilders.EventBuilder().setAction("full_image")
                .setLabel(name)
                .setCategory(category)
                .setValue(position+1)
                .setCustomDimension(9, String.valueOf(id))
                .setCustomDimension(8, name)
                .build());

        // The same view is logged to Firebase as a view_item event with the matching one-based
        // position.
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, name);
        bundle.putLong(FirebaseAnalytics.Param.ITEM_ID, id);
        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, category);
        bundle.putInt("item_position", position+1);
        application.getFirebaseAnalytics().logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Screen name keeps any space from the type, so "TV Show" gives "tv show_media_gallery".
        tracker.setScreenName(type.toLowerCase() + "_media_gallery");
        // Screen view tracking
        tracker.send(new HitBuilders.ScreenViewBuilder().setCustomDimension(9, String.valueOf(id)).setCustomDimension(8, name).build());

        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, name);
        bundle.putLong(FirebaseAnalytics.Param.ITEM_ID, id);
        bundle.putString("page_type", "media_gallery");
        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, category);
        // Firebase records the same screen name as the tracker.
        application.getFirebaseAnalytics().setCurrentScreen(this, type.toLowerCase() + "_media_gallery", null);

    }

    /**
     * Only delegates to the base class; the warning dialog's OK button calls it to leave the
     * screen.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onRestart()  {
        super.onRestart();
    }

    @Override
    public void onDestroy() {
        // Drops this activity's reference to the tracker before the base class tears down.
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
