/*
 * Robolectric tests of the media gallery screen, opened from a detail screen's image strip, from a
 * movie's cast row, from the wallpaper grid, and directly through GalleryOnClickListener. Each
 * test taps an entry point, takes the started gallery with Screens.openNext, then checks the
 * 1-based position counter, the caption, which controls are visible, and how many "Viewed full
 * image" activities were recorded. A fresh signed-in user is set up for every test so the activity
 * counts start at zero.
 */
package com.jalmelio.comicfan.jobs;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalmelio.comicfan.CharacterActivity;
import com.jalmelio.comicfan.ComicfanBaseActivity;
import com.jalmelio.comicfan.GalleryActivity;
import com.jalmelio.comicfan.MovieActivity;
import com.jalmelio.comicfan.R;
import com.jalmelio.comicfan.VideoPlayerActivity;
import com.jalmelio.comicfan.listener.GalleryOnClickListener;
import com.jalmelio.comicfan.testing.Host;
import com.jalmelio.comicfan.testing.Screens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.jalmelio.comicfan.jobs.Views.activities;
import static com.jalmelio.comicfan.jobs.Views.detail;
import static com.jalmelio.comicfan.jobs.Views.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J32: the media gallery, opened from a detail screen's strip, a cast row and the wallpaper grid. */
@RunWith(RobolectricTestRunner.class)
public class GalleryJobTest {

    /**
     * A fresh user makes the activity counts below start from zero.
     */
    @Before
    public void signIn() {
        SignedIn.freshUser();
    }

    /**
     * Signing out keeps this user out of the next test.
     */
    @After
    public void signOut() {
        SignedIn.signOut();
    }

    @Test
    public void stripOpensTheTappedImageWithItsPlaceAndCaptionAndEachViewEarnsTwoPoints() {
        Activity character = Screens.open(detail(CharacterActivity.class, 401, "character"));
        RecyclerView strip = character.findViewById(R.id.gallery_scroll);
        // Character 401 has three images; the child at position 1 is the second.
        assertEquals(3, strip.getAdapter().getItemCount());
        strip.getChildAt(1).performClick();
        Activity gallery = Screens.openNext();

        assertEquals(GalleryActivity.class, gallery.getClass());
        // The counter is 1-based, so position 1 shows "2 of 3".
        assertEquals("2 of 3", text(gallery, R.id.current_item));
        assertEquals("captain-comet-gallery-1", text(gallery, R.id.description));
        ((ViewPager) gallery.findViewById(R.id.carousel)).setCurrentItem(2);
        // Settling lets the page change reach the counter and caption.
        Host.settle(300);
        assertEquals("3 of 3", text(gallery, R.id.current_item));
        assertEquals("captain-comet-gallery-2", text(gallery, R.id.description));
        // Both pages shown, the one opened and the one swiped to, are recorded as views worth 2
        // points each.
        assertEquals(2, activities("2 Viewed full image for Captain Comet"));
    }

    @Test
    public void castRowOpensTheCastPhotosInBillingOrderCaptionedWithTheActor() {
        Activity movie = Screens.open(detail(MovieActivity.class, 601, "movie"));
        RecyclerView cast = movie.findViewById(R.id.cast_scroll);
        // Tapping the second cast member opens a gallery titled "Cast" at that member's photo,
        // captioned with the actor's name.
        cast.getChildAt(1).performClick();
        Activity gallery = Screens.openNext();

        assertEquals("Cast", gallery.getTitle().toString());
        assertEquals("2 of 4", text(gallery, R.id.current_item));
        assertEquals("Marcus Lee", text(gallery, R.id.description));
        // Only the opening page has been shown, so one view is recorded.
        assertEquals(1, activities("2 Viewed full image for Captain Comet: First Flight"));
    }

    @Test
    public void aMoviesGalleryLeadsWithItsTrailerWhosePageOpensThePlayer() {
        Activity movie = Screens.open(detail(MovieActivity.class, 601, "movie"));
        ((RecyclerView) movie.findViewById(R.id.gallery_scroll)).getChildAt(1).performClick();
        Activity gallery = Screens.openNext();
        assertEquals("2 of 4", text(gallery, R.id.current_item));
        assertEquals("first-flight-poster", text(gallery, R.id.description));

        ViewPager carousel = gallery.findViewById(R.id.carousel);
        carousel.setCurrentItem(0);
        Host.settle(300);
        assertEquals("1 of 4", text(gallery, R.id.current_item));
        // The trailer page hides both the caption and the wallpaper download button.
        assertEquals(View.INVISIBLE, gallery.findViewById(R.id.description).getVisibility());
        assertEquals(View.INVISIBLE, gallery.findViewById(R.id.download_wallpaper_button).getVisibility());
        // A ViewPager keeps neighbouring pages attached, so the loop clicks only play buttons that
        // are visible, which here means the trailer page's.
        for (int i = 0; i < carousel.getChildCount(); i++) {
            View play = carousel.getChildAt(i).findViewById(R.id.play_button);
            if (play.getVisibility() == View.VISIBLE) {
                play.performClick();
            }
        }
        Intent player = shadowOf(gallery).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        // The player receives the trailer's path in its "url" extra.
        assertEquals("/videos/first-flight-trailer.mp4", player.getStringExtra("url"));
        // Two views: the opening poster page and the trailer page.
        assertEquals(2, activities("2 Viewed full image for Captain Comet: First Flight"));
    }

    @Test
    public void wallpaperGridOpensTheItemsGalleryAtItsMainImageWithTheWallpaperButton() {
        Activity gallery = Views.galleryFromWallpapers();

        assertEquals(GalleryActivity.class, gallery.getClass());
        assertEquals("Captain Comet", text(gallery, R.id.title));
        assertEquals("1 of 3", text(gallery, R.id.current_item));
        assertEquals("captain-comet", text(gallery, R.id.description));
        // Opened from the wallpaper grid at the main image, the download wallpaper button is
        // visible.
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.download_wallpaper_button).getVisibility());
        assertEquals(1, activities("2 Viewed full image for Captain Comet"));
    }

    @Test
    public void anItemWithoutMediaGetsTheWarningAndOkGoesBack() {
        Activity movie = Screens.open(detail(MovieActivity.class, 604, "movie"));
        // The listener is built directly for movie 604 with position 0 and clicked with a null
        // view, so no strip cell is needed to open the gallery.
        new GalleryOnClickListener((ComicfanBaseActivity) movie, "Movie", 0, 604).onClick(null);
        Activity gallery = Screens.openNext();

        assertEquals("There is no media gallery available for this movie.", Views.dialogMessage());
        Views.tapDialogOk();
        // OK on the warning finishes the gallery, and no view is recorded for an item with no
        // media.
        assertTrue(gallery.isFinishing());
        assertEquals(0, activities("2 Viewed full image for Doctor Dusk Returns"));
    }
}
