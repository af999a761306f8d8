/*
 * Checks the trailer player opened from a movie's trailer tile. Each test first registers
 * ShadowMediaPlayer media for TRAILER, with a set duration and optional scheduled buffering or
 * error events. playerFromTrailerTile then opens movie 601, taps the tile, confirms the buffering
 * dialog and fires the surface callbacks so playback can start. The create listener keeps the
 * newest MediaPlayer in player so tests can read its state. A fresh account is signed in before
 * each test and signed out after it, so any recorded watch lands on a new user's activity list.
 */
package com.jalmelio.comicfan.jobs;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.jalmelio.comicfan.MovieActivity;
import com.jalmelio.comicfan.R;
import com.jalmelio.comicfan.VideoPlayerActivity;
import com.jalmelio.comicfan.model.RecentActivity;
import com.jalmelio.comicfan.testing.Host;
import com.jalmelio.comicfan.testing.Screens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;

import static com.jalmelio.comicfan.jobs.Views.activities;
import static com.jalmelio.comicfan.jobs.Views.detail;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J34: the trailer player, opened from the trailer tile of a movie's media strip. */
@RunWith(RobolectricTestRunner.class)
public class TrailerPlayerJobTest {
    /**
     * The address keys the registered media in ShadowMediaPlayer, so it has to be the one the
     * trailer tile hands to the player.
     */
    private static final String TRAILER = "http://assets.videohost.example/videos/first-flight-trailer.mp4";
    /**
     * Points followed by the description, the same form the test builds from RecentActivity.
     */
    private static final String WATCHED = "15 Watched trailer for Captain Comet: First Flight";

    /**
     * Set by the create listener to the latest MediaPlayer made.
     */
    private MediaPlayer player;

    @Before
    public void signIn() {
        SignedIn.freshUser();
        // Runs for every MediaPlayer created, so player always holds the most recent one.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player = mediaPlayer);
    }

    @After
    public void signOut() {
        SignedIn.signOut();
    }

    @Test
    public void trailerPlaysThroughBufferingToTheEndThenRecordsTheWatchAndOffersReplay() {
        ShadowMediaPlayer.MediaInfo trailer = hostedTrailer(2000);
        // The stream stalls 500 ms into the 2000 ms trailer and stays stalled for 300 ms.
        trailer.scheduleBufferUnderrunAtOffset(500, 300);
        Activity screen = playerFromTrailerTile();

        // With no preparation delay, the buffering dialog is already gone once the surface exists;
        // the stall is what must bring it back and then hide it again.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.GONE, screen.findViewById(R.id.loading).getVisibility());
        assertTrue(Host.until(() -> ShadowDialog.getLatestDialog().isShowing(), 5000));
        assertTrue(Host.until(() -> !ShadowDialog.getLatestDialog().isShowing(), 5000));

        ImageView play = screen.findViewById(R.id.play_button);
        // At the end the play button returns as a refresh icon, which is the replay control.
        assertTrue(Host.until(() -> play.getVisibility() == View.VISIBLE, 10000));
        assertEquals(R.drawable.ic_refresh_white_48dp, shadowOf(play.getDrawable()).getCreatedFromResId());
        // Newest first, so index 0 must be the watch just recorded, worth 15 points and tied to
        // movie 601.
        RecentActivity watched = SignedIn.activities().get(0);
        assertEquals(WATCHED, watched.getPoints() + " " + watched.getActivityDescription());
        assertEquals(601, watched.getMovie().getRootId());

        play.performClick();
        assertTrue(player.isPlaying());
    }

    @Test
    public void controllerPausesResumesSeeksAndTogglesFullScreen() {
        hostedTrailer(60000);
        Activity screen = playerFromTrailerTile();
        View surface = screen.findViewById(R.id.videoSurface);
        // A touch on the video surface is what brings up the controller.
        surface.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                MotionEvent.ACTION_DOWN, 10, 10, 0));
        ViewGroup container = screen.findViewById(R.id.videoSurfaceContainer);
        // The bottom bar is the second child of the container's last child, the controller's view.
        ViewGroup bottomBar = (ViewGroup) ((ViewGroup) container.getChildAt(container.getChildCount() - 1)).getChildAt(1);
        assertEquals(View.VISIBLE, bottomBar.getVisibility());

        // Child 0 toggles pause and play.
        bottomBar.getChildAt(0).performClick();
        assertFalse(player.isPlaying());
        bottomBar.getChildAt(0).performClick();
        assertTrue(player.isPlaying());

        SeekBar seekBar = (SeekBar) bottomBar.getChildAt(2);
        SeekBar.OnSeekBarChangeListener drag = shadowOf(seekBar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(seekBar);
        // Progress 500 is treated as halfway: 30000 ms of the 60000 ms trailer. The upper bound of
        // 32000 below allows up to 2 s of playback after the seek.
        drag.onProgressChanged(seekBar, 500, true);
        drag.onStopTrackingTouch(seekBar);
        Host.until(() -> player.getCurrentPosition() >= 30000, 2000);
        assertTrue(player.getCurrentPosition() >= 30000 && player.getCurrentPosition() < 32000);

        // Child 4 toggles between landscape and portrait.
        bottomBar.getChildAt(4).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, screen.getRequestedOrientation());
        bottomBar.getChildAt(4).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, screen.getRequestedOrientation());
    }

    @Test
    public void aPlaybackErrorShowsTheErrorSectionAndRecordsNothing() {
        // An IO error fires 1000 ms into a 5000 ms trailer.
        hostedTrailer(5000).scheduleErrorAtOffset(1000, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        Activity screen = playerFromTrailerTile();

        assertTrue(Host.until(() -> screen.findViewById(R.id.error_section).getVisibility() == View.VISIBLE, 5000));
        assertEquals(View.GONE, screen.findViewById(R.id.videoSurface).getVisibility());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Gives any late recording time to land before checking that no watch was recorded.
        Host.settle(500);
        assertEquals(0, activities(WATCHED));
    }

    @Test
    public void aSlowStreamBuffersWithoutHoldingTheScreenThenPlays() {
        // A preparation delay of 1000 ms keeps the player unprepared at first, so the dialog is
        // still up right after opening.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(TRAILER)),
                new ShadowMediaPlayer.MediaInfo(60000, 1000));
        playerFromTrailerTile();

        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(Host.until(() -> player.isPlaying(), 10000));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void leavingAndComingBackPlaysTheTrailerAgainAndReplayStillWorks() {
        hostedTrailer(2000);
        Activity screen = playerFromTrailerTile();
        ImageView play = screen.findViewById(R.id.play_button);
        assertTrue(Host.until(() -> play.getVisibility() == View.VISIBLE, 10000));

        // Destroying and then recreating the surface acts like leaving the screen and coming back.
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) screen.findViewById(R.id.videoSurface)).getFakeSurfaceHolder();
        // The callbacks are copied first, so that callbacks which change the holder's list during
        // the loop do not disturb the iteration.
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceDestroyed(holder);
            callback.surfaceCreated(holder);
        }
        assertTrue(Host.until(() -> player.isPlaying(), 5000));
        play.performClick();
        assertTrue(player.isPlaying());
    }

    /** The host's media: the trailer's address answers with a video of this many milliseconds. */
    private static ShadowMediaPlayer.MediaInfo hostedTrailer(int duration) {
        // A preparation delay of 0 lets the media prepare as soon as it is asked.
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(duration, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(TRAILER)), info);
        return info;
    }

    /** Movie screen, the trailer tile first in its strip; the player opens buffering and the host makes its surface. */
    private static Activity playerFromTrailerTile() {
        Activity movie = Screens.open(detail(MovieActivity.class, 601, "movie"));
        RecyclerView strip = movie.findViewById(R.id.gallery_scroll);
        // The trailer tile is the strip's first child.
        strip.getChildAt(0).performClick();
        Activity screen = Screens.openNext();
        assertEquals(VideoPlayerActivity.class, screen.getClass());
        Dialog buffering = ShadowDialog.getLatestDialog();
        assertEquals("Buffering . . . please wait", shadowOf((ProgressDialog) buffering).getMessage().toString());

        SurfaceView surface = screen.findViewById(R.id.videoSurface);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        // The player waits for its surface, so the test plays the host's part in creating it.
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
        // Runs the work the surface callbacks posted to the main looper before the test continues.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }
}
