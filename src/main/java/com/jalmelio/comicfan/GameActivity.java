/*
 * Shows the detail screen for one game whose id comes from the "id" intent extra. onCreate reads
 * any cached game for that id, then starts ApiRequestService with the game's JSON URL and a result
 * receiver. When onReceiveResult gets STATUS_FINISHED, it reads the game from GameCache again and
 * either fills the layout through populateViews or shows a warning dialog. The game field is
 * shared across the lifecycle callbacks: onResume records recent activity and analytics only when
 * it is non-null. The background bitmap is released in onPause, onStop and onDestroy, and set
 * again in onRestart and, when a game is set, in onResume.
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
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.AppCompatRatingBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalmelio.comicfan.adapter.BuyNowGridAdapter;
import com.jalmelio.comicfan.adapter.GalleryScrollAdapter;
import com.jalmelio.comicfan.cache.GameCache;
import com.jalmelio.comicfan.model.GalleryItem;
import com.jalmelio.comicfan.model.Game;
import com.jalmelio.comicfan.model.Image;
import com.jalmelio.comicfan.model.ImageDimensions;
import com.jalmelio.comicfan.model.RecentActivity;
import com.jalmelio.comicfan.model.Video;
import com.jalmelio.comicfan.receiver.ApiRequestReceiver;
import com.jalmelio.comicfan.service.ApiRequestService;
import com.jalmelio.comicfan.util.ComicFanUtil;
import com.jalmelio.comicfan.util.ImageUtil;
import com.jalmelio.comicfan.util.SocialMediaUtil;
import com.jalmelio.comicfan.util.UserUtil;
import com.jalmelio.comicfan.widget.AutofitGridRecyclerView;
import com.jalmelio.comicfan.widget.ExpandableTextView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class GameActivity extends ComicfanBaseActivity implements ApiRequestReceiver.Receiver {
	private Tracker tracker;
	/**
	 * Defaults to 0 when the extra is missing; the same value forms the request URL path and is
	 * the GameCache key.
	 */
	private long id;
	private ComicfanApplication application;
	private ApiRequestReceiver receiver;
	/**
	 * Null until the cache holds an entry for id; every method that reads its members runs only
	 * after a non-null check.
	 */
	private Game game;
	/**
	 * Created once per activity instance, so later resumes of the same screen do not add another
	 * "Viewed" entry.
	 */
	private RecentActivity recentActivity;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		id = getIntent().getLongExtra("id", 0);
		String url = "http://api.app-server.example/comicfan/game/" + id + ".json";
		// A cached game lets onResume set the background and log analytics before the request
		// returns. The views themselves are filled only from onReceiveResult.
		game = GameCache.getInstance().get(id);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_game);
		setMenuItem(R.id.menu_games);
		
		application = (ComicfanApplication)getApplication();
		tracker = application.getTracker(0);
		
		// A receiver saved by onSaveInstanceState is reused after recreation. A ClassCastException
		// or a null value falls back to a new receiver whose Handler is bound to the main thread,
		// where onCreate runs.
		if (savedInstanceState != null) {
			try {
				receiver = savedInstanceState.getParcelable("receiver");
			}catch (ClassCastException cce) {
				receiver = new ApiRequestReceiver(new Handler());
			}
		}else {
			receiver = new ApiRequestReceiver(new Handler());
		}

		if (receiver == null) {
			receiver = new ApiRequestReceiver(new Handler());
		}

		receiver.setReceiver(this);
		// The request is started on every onCreate, including recreation after a rotation, so the
		// game is always fetched again.
		Intent intent = new Intent(Intent.ACTION_SYNC, null, ComicfanApplication.getAppContext(), ApiRequestService.class);
		intent.putExtra("url", url);
		intent.putExtra("receiver", receiver);
		intent.putExtra("requestType", 4);
		startService(intent);
	}

	/**
	 * Fills each section from game and hides that section's view whenever its data is null or
	 * empty. It dereferences game at once, so it must run only with a non-null game, which
	 * onReceiveResult guarantees.
	 */
	private void populateViews() {

		// Formatting in UTC with US month names keeps the shown release date independent of the
		// device's zone and language.
		SimpleDateFormat sdf = new SimpleDateFormat("MMMM d, yyyy", Locale.US);
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();

		// init UI objects
		TextView nameTextView = findViewById(R.id.name);
		TextView ratingTextView = findViewById(R.id.rating);
		TextView releaseDateTextView = findViewById(R.id.date);
		TextView genresTextView = findViewById(R.id.genres);
		TextView platformsTextView = findViewById(R.id.platforms);
		ExpandableTextView descTextView = findViewById(R.id.description);
		AutofitGridRecyclerView buyNowGridView = findViewById(R.id.buy_now_grid);
		RecyclerView galleryScrollView = findViewById(R.id.gallery_scroll);

		AppCompatRatingBar ratingbar = findViewById(R.id.ratingbar);

		final ImageView favImg = findViewById(R.id.favorite);
		ImageView shareImg = findViewById(R.id.share);
		ImageView commentImg = findViewById(R.id.comment);


		// init data for ads and social media
		getIntent().putExtra("type", "Game");
		getIntent().putExtra("id", id);
		getIntent().putExtra("name", game.getName());
		ComicFanUtil.getBannerAd(this, findViewById(R.id.banner_ad));

		// Set Title
		setTitle(game.getName());
		nameTextView.setText(game.getName());

		setBackgroundImage();

		// set rating
		if (game.getOriginalRating() != null && !game.getOriginalRating().isEmpty()) {
			ratingTextView.setText(game.getOriginalRating()); 
		}else {
			ratingTextView.setVisibility(View.GONE);	
		}

		// set genres
		if (game.getGenres() != null && !game.getGenres().isEmpty()) {
			String[] genres = new String[game.getGenres().size()];
			// toArray into a presized array gives the String[] that stringJoin takes; genres
			// Action and RPG display as "Action, RPG".
			genresTextView.setText(ComicFanUtil.stringJoin(game.getGenres().toArray(genres), ", "));
		}else {
			findViewById(R.id.genres_section).setVisibility(View.GONE);
		}

		// set platforms
		if (game.getPlatforms() != null && !game.getPlatforms().isEmpty()) {
			// Platforms are objects, so their names are copied by index into an array before
			// joining.
			String[] platforms = new String[game.getPlatforms().size()];
			for(int i=0; i < game.getPlatforms().size();i++) {
				platforms[i] = game.getPlatforms().get(i).getName();
			}
			platformsTextView.setText(ComicFanUtil.stringJoin(platforms, ", "));
		}else {
			findViewById(R.id.platforms_section).setVisibility(View.GONE);
		}

		// set date
		if (game.getReleaseDate() != null) {
			releaseDateTextView.setText(sdf.format(game.getReleaseDate()));
		}else {
			releaseDateTextView.setVisibility(View.GONE);
		}

		if (game.getInventoryItems() != null && !game.getInventoryItems().isEmpty()) {
			BuyNowGridAdapter gridAdapter = new BuyNowGridAdapter(game.getInventoryItems(), this);
			buyNowGridView.setAdapter(gridAdapter);
		}else {
			findViewById(R.id.buy_now).setVisibility(View.GONE);
		}

		// Putting at galleryItems.size() appends with consecutive keys from 0. With 2 videos, a
		// main image and 3 gallery images, the videos get keys 0 and 1, the main image key 2, and
		// the gallery images keys 3 to 5.
		SparseArray<GalleryItem> galleryItems = null;
		if (game.getVideos() != null && !game.getVideos().isEmpty()) { 
			galleryItems = new SparseArray<GalleryItem>();
			GalleryItem item;
			for(Video video: game.getVideos()) {
				item = new GalleryItem();
				item.setVideo(video);			
				galleryItems.put(galleryItems.size(), item);
			} 
		}

		if (game.getGallery() != null && !game.getGallery().isEmpty()) { 
			if(galleryItems == null) {
				galleryItems = new SparseArray<GalleryItem>();
			}

			// The main image is added only inside the gallery branch, so a game with an image but
			// no gallery contributes no image to the strip.
			if (game.getImage() != null) {
				GalleryItem item = new GalleryItem();
				item.setImage(game.getImage());			
				galleryItems.put(galleryItems.size(), item);
			}
			GalleryItem item;
			for(Image image: game.getGallery()) {
				item = new GalleryItem();
				item.setImage(image);			
				galleryItems.put(galleryItems.size(), item);
			} 
		} 
		// The horizontal strip is shown only when at least one video or image was added.
		if (galleryItems != null && galleryItems.size() != 0) {
			galleryScrollView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
			GalleryScrollAdapter galleryScrollAdapter = new GalleryScrollAdapter(galleryItems, this);
			galleryScrollView.setAdapter(galleryScrollAdapter); 
		}else {
			findViewById(R.id.gallery_scroll).setVisibility(View.GONE);
		}

		// set description
		String desc = ComicFanUtil.getDescription(getResources(), game.getShortDescription(), game.getLongDescription());
		if(desc != null && !desc.isEmpty()) {
			descTextView.setText(desc);
		}else {
			findViewById(R.id.description_section).setVisibility(View.GONE);
		}

		showRatings(ratingbar,game,game.getUserRating(),game.getUserRatingVotes());
		// Toggles the favorite state and its tint. mutate() keeps the red filter from reaching
		// other views that share the same drawable resource. The two-argument getColor is used on
		// M and later, and the one-argument form below that.
		favImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(UserUtil.getInstance().isFavorite(GameActivity.this)){
					SocialMediaUtil.removeFromFavorites(GameActivity.this);
					favImg.getDrawable().mutate().clearColorFilter();
				}else {
					SocialMediaUtil.addToFavorites(GameActivity.this);
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
						favImg.getDrawable().mutate().setColorFilter(getResources().getColor(R.color.md_red_A700), PorterDuff.Mode.MULTIPLY);
					}else {
						favImg.getDrawable().mutate().setColorFilter(getResources().getColor(R.color.md_red_A700, null), PorterDuff.Mode.MULTIPLY);
					}
				}

			}
		});

		shareImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SocialMediaUtil.shareContent(GameActivity.this);
			}
		});

		commentImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SocialMediaUtil.comment(GameActivity.this);
			}
		});

		// Sets the starting tint to match the state the click handler shows after adding a
		// favorite.
		if(UserUtil.getInstance().isFavorite(this)){
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
				favImg.getDrawable().mutate().setColorFilter(getResources().getColor(R.color.md_red_A700), PorterDuff.Mode.MULTIPLY);
			}else {
				favImg.getDrawable().mutate().setColorFilter(getResources().getColor(R.color.md_red_A700, null), PorterDuff.Mode.MULTIPLY);
			}
		}

		// The user is read when the views are populated; with no signed-in Firebase user, all
		// three social buttons are removed.
		if(user == null) {
			favImg.setVisibility(View.GONE);
			shareImg.setVisibility(View.GONE);
			commentImg.setVisibility(View.GONE);
		}

	}


	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// Stored so that the next onCreate can restore the same receiver instead of creating one.
		savedInstanceState.putParcelable("receiver", receiver);
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();

		if (game != null) {
			setBackgroundImage();

			// The entry is timestamped in UTC and worth 1 point.
			if (recentActivity == null) {
				recentActivity = new RecentActivity();
				recentActivity.setGame(game);
				recentActivity.setLastModifiedDate(Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTime());
				recentActivity.setPoints(1);
				recentActivity.setActivityDescription("Viewed " + game.getName());
				UserUtil.getInstance().addRecentActivity(recentActivity);
			}

			tracker.setScreenName("game_overview");
			// Sends the game's root id and name as custom dimensions with the screen view.
			tracker.send(new HitBuilders.ScreenViewBuilder()
					.setCustomDimension(9, String.valueOf(game.getRootId()))
					.setCustomDimension(8, game.getName())
					.build());

			Bundle params = new Bundle();
			params.putString("item_name", game.getName());
			params.putLong("item_id", game.getRootId());
			params.putString("page_type", "detail");
			params.putString("item_category", "games");
			application.getFirebaseAnalytics().logEvent("view_item", params);
			application.getFirebaseAnalytics().setCurrentScreen(this, "game_overview", null /* class override */);

		}

		// Counts a screen view and offers an interstitial on every resume, whether or not the game
		// has loaded.
		ComicfanApplication.addScreenView();

		ComicfanApplication.showInterstitial();

		// Callers can pass scrollTo "buy_now" in any case. The cast requires the buy_now section's
		// grandparent to be the NestedScrollView.
		if (getIntent().getStringExtra("scrollTo") != null && "buy_now".equalsIgnoreCase(getIntent().getStringExtra("scrollTo"))) {
			scrollToView((NestedScrollView)findViewById(R.id.buy_now).getParent().getParent(), findViewById(R.id.buy_now));
		}
	}

	@Override
	public void onReceiveResult(int resultCode, Bundle resultData) {

		super.onReceiveResult(resultCode, resultData);

		// RUNNING and FINISHED are also passed to the one-argument onReceiveResult; other codes
		// reach only super.
		switch (resultCode) {
		case ApiRequestService.STATUS_RUNNING: onReceiveResult(ApiRequestService.STATUS_RUNNING);
			break;
		case ApiRequestService.STATUS_FINISHED: 
			onReceiveResult(ApiRequestService.STATUS_FINISHED);
			// The result bundle is not read. The game comes from GameCache by id, so null here
			// means the cache has no entry for this id.
			game = GameCache.getInstance().get(id);

			if (game == null) {
				// No dialog is built for an activity that is already finishing. Pressing OK leaves
				// through onBackPressed.
				if(!isFinishing()) {
					new AlertDialog.Builder(this,R.style.dialog)
					.setTitle("Warning")
					.setMessage("There is no additional information for the selected game.")
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) { 
							GameActivity.this.onBackPressed();
						}
					}).show();
				}
			}else {
				populateViews();
			}

			break;
		}

	}

	/**
	 * Without a game image, the toolbar is collapsed. Otherwise loading waits for the first global
	 * layout, because the view's width and height are still 0 before layout and are passed as the
	 * target size. The listener removes itself after one pass, using the pre-Jelly Bean method
	 * name on older devices.
	 */
	private void setBackgroundImage() {
		final ImageDimensions dim = new ImageDimensions();
		final SimpleDraweeView backgroundImg = findViewById(R.id.background_image);

		if (game == null || game.getImage() == null ) {
			collapseToolbar();
		}else {
			ViewTreeObserver observer = backgroundImg.getViewTreeObserver();
			if (observer.isAlive()) {
				observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() { 
					@Override
					public void onGlobalLayout() {
						dim.setWidth(backgroundImg.getWidth());
						dim.setHeight(backgroundImg.getHeight());
						// With focus (0.5, 0.15), a cropped image stays centered horizontally and
						// keeps its upper part in view.
						backgroundImg.getHierarchy().setActualImageFocusPoint(new PointF(0.5f, 0.15f));
						ImageUtil.setUrlDrawable(backgroundImg, game.getImage(), null, ImageUtil.IMAGE_TYPE_FULL, dim);
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
							backgroundImg.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						}else {
							backgroundImg.getViewTreeObserver().removeOnGlobalLayoutListener(this);
						}
					}
				});
			}
		}
	}

	/**
	 * Called from onPause, onStop and onDestroy; onRestart and onResume call setBackgroundImage to
	 * load it again.
	 */
	private void recycleImageBitmap() {
		SimpleDraweeView backgroundImg = findViewById(R.id.background_image);
		ComicFanUtil.recycleBitmap(backgroundImg);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		recycleImageBitmap();
	}

	@Override
	public void onPause() {
		super.onPause();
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
		setBackgroundImage();
	}

}
