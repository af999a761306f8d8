/*
 * Streams a video into a resizable surface, drives an on-screen controller through the
 * MediaPlayerControlListener callbacks, and logs each play, pause and completion to two analytics
 * services. onCreate builds the player and registers every listener; surfaceCreated then hands it
 * the surface and data source and calls prepareAsync, and onPrepared starts playback. A buffering
 * dialog, shown from onCreate, is dismissed on preparation, on error, when buffering ends, on
 * completion and on exit. The mediaPlayer field is shared by every callback and becomes null once
 * resetPlayer releases it, which is why each control method checks it first.
 */
package com.jalmelio.comicfan;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.jalmelio.comicfan.cache.GameCache;
import com.jalmelio.comicfan.cache.MovieCache;
import com.jalmelio.comicfan.model.RecentActivity;
import com.jalmelio.comicfan.util.UserUtil;
import com.jalmelio.comicfan.widget.ResizeSurfaceView;
import com.jalmelio.comicfan.widget.VideoControllerView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.IOException;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * Plays one video named by intent extras: "url" is a path, with "name", "id", "category" and
 * "type" feeding the title and analytics. The player is built here, gets its source when the
 * surface appears, is reset when the surface goes, and is released when the user exits or the
 * screen is destroyed.
 */
public class VideoPlayerActivity extends ComicfanBaseActivity implements SurfaceHolder.Callback,
		MediaPlayer.OnPreparedListener, VideoControllerView.MediaPlayerControlListener,
		MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnCompletionListener {

	private static final String TAG = VideoPlayerActivity.class.getSimpleName();
	private Tracker tracker;
	private ComicfanApplication application;
	private ImageView play;

	private View contentView;
	MediaPlayer mediaPlayer;
	ResizeSurfaceView videoSurface;
	VideoControllerView controller;
	/**
	 * Natural size of the video in pixels, zero until the player reports a size;
	 * onConfigurationChanged resizes only once both are positive.
	 */
	private int videoWidth;
	private int videoHeight;
	private ProgressDialog bufferingDialog;
	/**
	 * Cleared by start and onPrepared; onCompletion sets it and clears it again after seeking
	 * back, and the controller reads it through isComplete().
	 */
	private boolean isComplete;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		application = (ComicfanApplication) getApplication();
		tracker = application.getTracker(0);
		Log.e(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_video_player);
		setTitle(getIntent().getStringExtra("name"));
		enableHomeUpButton(this);
		// The arguments after the message make the dialog indeterminate and cancelable, so the
		// user can close it with back while the stream loads.
		bufferingDialog = ProgressDialog.show(VideoPlayerActivity.this, "", "Buffering . . . please wait", true, true);
		// Keeps the display awake while this screen lives; onDestroy clears the flag.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		application = (ComicfanApplication) getApplication();
		tracker = application.getTracker(0);
		play = findViewById(R.id.play_button);
		videoSurface = findViewById(R.id.videoSurface);
		contentView = findViewById(R.id.video_container);
		// Registering this callback makes surfaceCreated, not onCreate, the point where the player
		// gets its display and source.
		videoSurface.getHolder().addCallback(this);
		mediaPlayer = new MediaPlayer();
		// All player listeners are set before the surface exists, so they are in place by the time
		// prepareAsync completes.
		mediaPlayer.setOnVideoSizeChangedListener(this);
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnCompletionListener(this);

		controller = new VideoControllerView.Builder(VideoPlayerActivity.this, this)
				.withVideoTitle(getIntent().getStringExtra("name"))
				.withVideoSurfaceView(videoSurface)
				.canControlBrightness(true)
				.canControlVolume(true)
				.canSeekVideo(true)
				.exitIcon(R.drawable.ic_arrow_back_white_18dp)
				.pauseIcon(R.drawable.ic_media_pause)
				.playIcon(R.drawable.ic_media_play)
				.shrinkIcon(R.drawable.ic_media_fullscreen_shrink)
				.stretchIcon(R.drawable.ic_media_fullscreen_stretch)
				.build(((FrameLayout) findViewById(R.id.videoSurfaceContainer)));

		// The button is shown after completion with a replay icon; its click calls
		// mediaPlayer.start directly rather than start(), which is the controller's entry point.
		play.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendAnalytics("play");
				play.setVisibility(View.GONE);
				mediaPlayer.start();
			}
		});
		mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
				bufferingDialog.dismiss();
				findViewById(R.id.error_section).setVisibility(View.VISIBLE);
				videoSurface.setVisibility(View.GONE);
				controller.setVisibility(View.GONE);
				play.setVisibility(View.GONE);

				// Returning true marks the error as handled, so the player does not go on to call
				// onCompletion; the screen shows the error section instead.
				return true;
			}
		});
		mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
			@Override
			public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
				// Only buffering start and end are acted on; returning false leaves every info
				// code marked unhandled.
				if( what==android.media.MediaPlayer.MEDIA_INFO_BUFFERING_START ) {
					bufferingDialog.show();
				}
				if( what== android.media.MediaPlayer.MEDIA_INFO_BUFFERING_END ) {
					bufferingDialog.dismiss();
				}
				return false;
			}
		});

		// Any touch on the surface shows or hides the controls; returning false leaves the event
		// unconsumed.
		videoSurface.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				controller.toggleControllerView();
				return false;
			}
		});
	}

	//Implement VideoControllerView.MediaPlayerControlListener
	@Override
	public void start() {

		// The null check covers calls that arrive after resetPlayer has released and cleared the
		// player.
		if (mediaPlayer != null){
			sendAnalytics("play");
			bufferingDialog.dismiss();
			mediaPlayer.start();
			isComplete = false;
		}
	}

	@Override
	public void pause() {
		if (mediaPlayer != null) {
			sendAnalytics("pause");

			mediaPlayer.pause();
		}
	}

	@Override
	public int getDuration() {
		if (mediaPlayer != null)
			return mediaPlayer.getDuration();
		else
			return 0;
	}

	@Override
	public int getCurrentPosition() {
		if (mediaPlayer != null)
			return mediaPlayer.getCurrentPosition();
		else
			return 0;
	}

	@Override
	public void seekTo(int pos) {
		if (mediaPlayer != null)
			mediaPlayer.seekTo(pos);
	}

	@Override
	public boolean isPlaying() {
		if (mediaPlayer != null)
			return mediaPlayer.isPlaying();
		else
			return false;
	}

	@Override
	public int getBufferPercentage() {
		// Always 0, so the controller receives no buffering progress.
		return 0;
	}

	@Override
	public boolean isFullScreen() {
		// Judged from the requested orientation rather than the current one: an unspecified or
		// portrait request counts as not full screen, so the first toggle requests landscape.
		return getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
	}

	@Override
	public void toggleFullScreen() {
		if (isFullScreen()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
	}

	@Override
	public void exit() {
		// Records a complete event even when the user leaves mid-video, then releases the player
		// before finishing, so the later onDestroy finds the field null.
		sendAnalytics("complete");
		bufferingDialog.dismiss();
		resetPlayer();
		VideoPlayerActivity.this.finish();
	}

	@Override
	public boolean isComplete() {
		return isComplete;
	}


	//Implement SurfaceHolder.Callback
	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The url extra is a path joined onto a fixed host prefix; a null extra shows the error
		// section in place of the video.
		String url = getIntent().getStringExtra("url");
		if (mediaPlayer != null) {
			// Binding the display first lets the prepared stream render into this surface.
			mediaPlayer.setDisplay(holder);
			try {
				// With no url, prepareAsync() below runs without a data source and throws
				// IllegalStateException, which the catch logs.
				if (url != null) {
					// The stream type has to be set before prepare for it to take effect.
					mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
					mediaPlayer.setDataSource(this, Uri.parse("http://assets.videohost.example" + url));
				}
				else {
					findViewById(R.id.error_section).setVisibility(View.VISIBLE);
					videoSurface.setVisibility(View.GONE);
					controller.setVisibility(View.GONE);
					play.setVisibility(View.GONE);
				}
				// prepareAsync() returns at once; onPrepared starts the stream, and a stream that
				// cannot be reached reports to the error listener.
				mediaPlayer.prepareAsync();
			} catch (IllegalArgumentException e) {
				// Each failure is only logged, leaving the buffering dialog showing.
				Log.w(TAG, "Error setting video URI", e);
			} catch (SecurityException e){
				Log.w(TAG, "Error setting video URI", e);
			} catch (IllegalStateException e){
				Log.w(TAG, "Error setting video URI", e);
			} catch (IOException e){
				Log.w(TAG, "Error setting video URI", e);
			}
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
		// The player is only reset, so when the surface is created again surfaceCreated prepares
		// it anew; onDestroy releases it.
		if (mediaPlayer != null) {
			mediaPlayer.reset();
		}
	}

	@Override
	public void onPrepared(MediaPlayer player) {
		sendAnalytics("play");
		// Runs once prepareAsync finishes: the loading view is hidden, the surface shown, and
		// playback begins without waiting for the user.
		findViewById(R.id.loading).setVisibility(View.GONE);
		videoSurface.setVisibility(View.VISIBLE);
		bufferingDialog.dismiss();
		mediaPlayer.start();
		isComplete = false;
	}


	//Implement MediaPlayer.OnVideoSizeChangedListener
	@Override
	public void onVideoSizeChanged(MediaPlayer player, int width, int height) {
		// Adjust the size of the surface the video is playing in.
		videoHeight = player.getVideoHeight();
		videoWidth = player.getVideoWidth();
		// The player reports zero sizes while the size is not yet known; the surface is fitted
		// into the container's current size only once both are known.
		if (videoHeight > 0 && videoWidth > 0) {
			videoSurface.adjustSize(contentView.getWidth(), contentView.getHeight(),
					mediaPlayer.getVideoWidth(), mediaPlayer.getVideoHeight());
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// After a configuration change the surface is refitted to the full screen size, passing
		// the surface's present width and height as the content size.
		if (videoWidth > 0 && videoHeight > 0) {
			videoSurface.adjustSize(
					getDeviceWidth(VideoPlayerActivity.this),
					getDeviceHeight(VideoPlayerActivity.this),
					videoSurface.getWidth(),
					videoSurface.getHeight());
		}
	}

	/*
     	Release the media player in any case
	 */
	private void resetPlayer() {
		// Reset before release. Nulling the field makes a second call, such as exit followed by
		// onDestroy, do nothing.
		if(mediaPlayer != null) {
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	private void sendAnalytics(String eventAction) {
		Bundle bundle = new Bundle();
		// A missing id is sent as 0; the same id, name and category go to both services, with the
		// event action used as the Firebase event name.
		long id = getIntent().getLongExtra("id", 0);
		String name = getIntent().getStringExtra("name");
		String category = getIntent().getStringExtra("category");
		bundle.putString("item_name", name);
		bundle.putLong("item_id", id);
		bundle.putString("page_type", "video_player");
		bundle.putString("item_category", category);
		application.getFirebaseAnalytics().logEvent(eventAction, bundle);
		// The tracker carries the id as custom dimension 9 and the name as dimension 8.
		tracker.send(new HitBuilders.EventBuilder()
				.setCategory(category)
				.setAction(eventAction)
				.setLabel("video")
				.setCustomDimension(9, String.valueOf(id))
				.setCustomDimension(8, name)
				.build());
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false leaves touches on the activity itself unhandled; the surface's own
		// listener toggles the controls.
		return false;
	}

    /*
     * Convenience method to retrieve device width.
     */
	public static int getDeviceWidth(Context context) {
		// Reads the default display's metrics in pixels; getDeviceHeight does the same for the
		// height.
		Display display = ((WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);
		return outMetrics.widthPixels;
	}

	/*
	 * Convenience method to retrieve device height.
     */
	public static int getDeviceHeight(Context context) {
		Display display = ((WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);
		return outMetrics.heightPixels;
	}


	@Override
	public void onCompletion(MediaPlayer mp) {
		long id = getIntent().getLongExtra("id", 0);
		String name = getIntent().getStringExtra("name");
		String category = getIntent().getStringExtra("category");
		bufferingDialog.dismiss();

		//Record the watched trailer in the user's recent activity.
		RecentActivity activity = new RecentActivity();
		// The timestamp is taken in UTC.
		activity.setLastModifiedDate(Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTime());
		// Each completed video earns 15 points.
		activity.setPoints(15);

		activity.setActivityDescription("Watched trailer for " + name);
		// Only the categories games and movies attach a cached item looked up by the id extra; any
		// other category records the description alone.
		if (category.equals("games")) {
			activity.setGame(GameCache.getInstance().get(id));
		}
		else if (category.equals("movies")) {
			activity.setMovie(MovieCache.getInstance().get(id));
		}
		UserUtil.getInstance().addRecentActivity(activity);
		sendAnalytics("complete");
		isComplete = true;
		videoSurface.setVisibility(View.VISIBLE);
		seekTo(30);//seek back near the start so the video can be replayed
		isComplete = false;

		// The play button returns with a replay icon, and its click starts the player again from
		// the sought position.
		play.setImageResource(R.drawable.ic_refresh_white_48dp);
		play.setVisibility(View.VISIBLE);

	}

	@Override
	public void onResume() {
		// The screen name is the type extra plus a fixed suffix, so a type of games gives
		// games_video_player.
		String pageType = getIntent().getStringExtra("type");
		super.onResume();
		tracker.setScreenName(pageType + "_video_player");
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
		application.getFirebaseAnalytics().setCurrentScreen(this, pageType + "_video_player", null);
		ComicfanApplication.addScreenView();
		ComicfanApplication.showInterstitial();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases after super.onDestroy; when exit has already released the player this does
		// nothing.
		resetPlayer();
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	public void onPause() {
		// Playback is not paused here; when the surface goes away surfaceDestroyed resets the
		// player.
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

}
