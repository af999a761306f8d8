/*
 * Shows one publisher's profile. onCreate sends four background requests through
 * ApiRequestService: one for the publisher itself and three for its series, characters and teams
 * lists, all reporting to a single ApiRequestReceiver. onReceiveResult counts the finished replies
 * and stores each list's total in a shared Bundle. After the fourth reply it reads the publisher
 * from PublisherCache and either warns and goes back or fills the screen in populateViews. The
 * buttons there open PublisherContentActivity with the matching list total, and the lifecycle
 * methods release the background image when the screen is hidden and set it again when it returns.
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
import android.text.Html;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalmelio.comicfan.cache.PublisherCache;
import com.jalmelio.comicfan.model.ImageDimensions;
import com.jalmelio.comicfan.model.Publisher;
import com.jalmelio.comicfan.model.RecentActivity;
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

import java.util.Calendar;
import java.util.TimeZone;

public class PublisherActivity extends ComicfanBaseActivity implements ApiRequestReceiver.Receiver {

	/**
	 * Created only once per activity instance, in onResume, so the visit is recorded on the first
	 * resume after the data has arrived and not on later ones.
	 */
	private RecentActivity recentActivity;
	/**
	 * Counts STATUS_FINISHED results; reaching 4 means every request sent in onCreate has
	 * answered. It is not saved, so a recreated activity starts from 0 and sends all four requests
	 * again.
	 */
	private int requestCount;
	/**
	 * Passed to every request and kept across recreation through onSaveInstanceState.
	 */
	private ApiRequestReceiver receiver;
	private Tracker tracker;
	/**
	 * Stays null until populateViews reads it from the cache; onResume relies on this to skip
	 * publisher-specific work before the data arrives.
	 */
	private Publisher publisher;
	/**
	 * Publisher id from the launching intent, 0 when absent; it is the cache key and part of every
	 * request URL.
	 */
	private long id;
	private ComicfanApplication application;
	// Totals collected across the separate list requests
	private final Bundle totals = new Bundle();

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publisher);
		setMenuItem(R.id.menu_home);

		application = (ComicfanApplication) getApplication();
		tracker = application.getTracker(0);
        // Reports the running state through the one-argument overload before any request starts;
        // the two-argument handler below treats STATUS_RUNNING as a no-op.
        onReceiveResult(ApiRequestService.STATUS_RUNNING);

		Bundle bundle = new Bundle();
		String[] paramNames = { "offset", "max" };
		id = getIntent().getLongExtra("id", 0);
		String url = "http://api.comics.example/comicfan/publisher/" + id
				+ ".json";

		// A receiver saved by onSaveInstanceState is reused; an entry of the wrong type or a null
		// one falls back to a fresh receiver bound to a Handler on this thread.
		if (savedInstanceState != null) {
			try {
				receiver = savedInstanceState
						.getParcelable("receiver");
			} catch (ClassCastException e) {
				receiver = new ApiRequestReceiver(new Handler());
			}
		} else {
			receiver = new ApiRequestReceiver(new Handler());
		}
		if (receiver == null) {
			receiver = new ApiRequestReceiver(new Handler());
		}
		// Binds the receiver, restored or new, to this instance so results reach the live
		// activity.
		receiver.setReceiver(this);
		// One params Bundle serves all three list requests: offset 0 and max 75, so each asks for
		// the first page of up to 75 items.
		bundle = new Bundle();
		bundle.putString(paramNames[0], String.valueOf(0));
		bundle.putString(paramNames[1],
				String.valueOf(75));

		// Detail request, type 13; it carries no paging params and, unlike the list requests, has
		// no total recorded.
		final Intent request = new Intent(Intent.ACTION_SYNC, null,
				getApplicationContext(), ApiRequestService.class);
		request.putExtra("url", url);
		request.putExtra("receiver", receiver);
		request.putExtra("requestType", 13);
		startService(request);

		// The three list requests differ only in URL and type (6 series, 2 characters, 7 teams),
		// and these types pick the totals keys in onReceiveResult.
		url = "http://api.comics.example/comicfan/publisher/" + id
				+ "/series.json";
		final Intent seriesRequest = new Intent(Intent.ACTION_SYNC, null,
				getApplicationContext(), ApiRequestService.class);
		seriesRequest.putExtra("url", url);
		seriesRequest.putExtra("receiver", receiver);
		seriesRequest.putExtra("paramNames", paramNames);
		seriesRequest.putExtra("params", bundle);
		seriesRequest.putExtra("requestType", 6);
		startService(seriesRequest);

		url = "http://api.comics.example/comicfan/publisher/" + id
				+ "/characters.json";
		final Intent charactersRequest = new Intent(Intent.ACTION_SYNC, null,
				getApplicationContext(), ApiRequestService.class);
		charactersRequest.putExtra("url", url);
		charactersRequest.putExtra("receiver", receiver);
		charactersRequest.putExtra("paramNames", paramNames);
		charactersRequest.putExtra("params", bundle);
		charactersRequest.putExtra("requestType", 2);
		startService(charactersRequest);

		url = "http://api.comics.example/comicfan/publisher/" + id
				+ "/teams.json";
		final Intent teamsRequest = new Intent(Intent.ACTION_SYNC, null,
				getApplicationContext(), ApiRequestService.class);
		teamsRequest.putExtra("url", url);
		teamsRequest.putExtra("receiver", receiver);
		teamsRequest.putExtra("paramNames", paramNames);
		teamsRequest.putExtra("params", bundle);
		teamsRequest.putExtra("requestType", 7);
		startService(teamsRequest);
	}

	/**
	 * Runs only after all four replies, with totals already on the intent. It reloads the field
	 * from the cache and binds every view and click handler.
	 */
	@SuppressWarnings("deprecation")
	public void populateViews() {
		FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
		TextView name, years, country, aliases;
		AppCompatRatingBar ratingBar;
		ImageView share, comment;
		ExpandableTextView description;
		Button comics, teams, characters;
		final ImageView favourite;

		name = findViewById(R.id.name);
		years = findViewById(R.id.years);
		country = findViewById(R.id.country);
		aliases = findViewById(R.id.aliases);
		ratingBar = findViewById(R.id.ratingbar);
		favourite = findViewById(R.id.favorite);
		share = findViewById(R.id.share);
		comment = findViewById(R.id.comment);
		description = findViewById(R.id.description);
		comics = findViewById(R.id.comics);
		teams = findViewById(R.id.teams);
		characters = findViewById(R.id.characters);

		// Tags this activity's intent with the item type and id; the favourite, share and comment
		// helpers below receive only the activity itself.
		getIntent().putExtra("type", "Publisher");
		getIntent().putExtra("id", id);
		publisher = PublisherCache.getInstance().get(id);

		ComicFanUtil.getBannerAd(this, findViewById(R.id.banner_ad));

		setBackgroundImage();

		// Each list button forwards the total stored on the intent under its own key; a key that
		// was never set reads as 0.
		comics.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PublisherActivity.this,
						PublisherContentActivity.class);
				intent.putExtra("gridType", "Comic Series");
				intent.putExtra("total", getIntent()
						.getBundleExtra("totals").getInt("totalSeries"));
				intent.putExtra("publisherId", publisher.getRootId());
				startActivity(intent);
			}
		});

		teams.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PublisherActivity.this,
						PublisherContentActivity.class);
				intent.putExtra("gridType", "Team");
				intent.putExtra("total", getIntent()
						.getBundleExtra("totals").getInt("totalTeams"));
				intent.putExtra("publisherId", publisher.getRootId());
				startActivity(intent);
			}
		});

		characters.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PublisherActivity.this,
						PublisherContentActivity.class);
				intent.putExtra("gridType", "Character");
				intent.putExtra("total", getIntent()
						.getBundleExtra("totals").getInt("totalCharacters"));
				intent.putExtra("publisherId", publisher.getRootId());
				startActivity(intent);
			}
		});

		setTitle(publisher.getName());
		name.setText(publisher.getName());
		// Year range: start 1939 with end 1950 gives "1939 — 1950", start 1939 with end 0 gives
		// "1939 — Present", and a start of 0 leaves it null, so the view is hidden but keeps its
		// space.
		String yearString = null;
		if (publisher.getStartYear() > 0) {
			yearString = String.valueOf(publisher.getStartYear());
		}
		if (yearString != null && publisher.getEndYear() > 0) {
			yearString += " " + Html.fromHtml("&mdash;") + " "
					+ String.valueOf(publisher.getEndYear());
		} else if (yearString != null) {
			yearString += " " + Html.fromHtml("&mdash;") + " Present";
		}
		if (yearString != null) {
			years.setText(yearString);
		} else {
			years.setVisibility(View.INVISIBLE);
		}
		// Falls back to "USA" when the publisher has no country.
		if (publisher.getCountry() != null) {
			country.setText(publisher.getCountry());
		} else {
			country.setText("USA");
		}
		// Aliases are joined with ", "; a null or empty list hides the whole section.
		if (publisher.getAliases() != null && !publisher.getAliases().isEmpty()) {
			String[] aliasArray = new String[publisher.getAliases().size()];
			aliases.setText(ComicFanUtil.stringJoin(
					publisher.getAliases().toArray(aliasArray), ", "));

		} else {
			findViewById(R.id.aliases_section).setVisibility(View.GONE);
		}
		// A null or empty result from ComicFanUtil hides the description section.
		String descriptionText = ComicFanUtil.getDescription(getResources(),
				publisher.getShortDescription(), publisher.getLongDescription());
		if ((descriptionText != null) && !descriptionText.isEmpty()) {
			description.setText(descriptionText);
		} else {
			findViewById(R.id.description_section).setVisibility(View.GONE);
		}

		showRatings(ratingBar, publisher, publisher.getUserRating(),
				publisher.getUserRatingVotes());

		// Toggle: an existing favourite is removed and its tint cleared, otherwise it is added and
		// the icon tinted red. mutate() keeps the tint off other users of the same drawable.
		favourite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (UserUtil.getInstance().isFavorite(PublisherActivity.this)) {
					SocialMediaUtil.removeFromFavorites(PublisherActivity.this);
					favourite.getDrawable().mutate().clearColorFilter();
				} else {
					SocialMediaUtil.addToFavorites(PublisherActivity.this);
					// getColor(int, Theme) exists from API 23 (M); older devices use the
					// deprecated one-argument form, hence the suppression.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
						favourite.getDrawable().mutate()
								.setColorFilter(getResources().getColor(R.color.md_red_A700),
												PorterDuff.Mode.MULTIPLY);
					} else {
						favourite.getDrawable()
								.mutate()
								.setColorFilter(getResources().getColor(R.color.md_red_A700, null),
												PorterDuff.Mode.MULTIPLY);
					}
				}
			}
		});

		share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SocialMediaUtil.shareContent(PublisherActivity.this);
			}
		});

		comment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SocialMediaUtil.comment(PublisherActivity.this);
			}
		});

		// Applies the red tint at load time when the publisher is already a favourite.
		if (UserUtil.getInstance().isFavorite(this)) {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
				favourite
						.getDrawable()
						.mutate()
						.setColorFilter(
								getResources().getColor(R.color.md_red_A700),
								PorterDuff.Mode.MULTIPLY);
			} else {
				favourite
						.getDrawable()
						.mutate()
						.setColorFilter(
								getResources().getColor(R.color.md_red_A700,
										null), PorterDuff.Mode.MULTIPLY);
			}
		}
		// Without a signed-in Firebase user, the favourite, share and comment actions are hidden.
		if (user == null) {
			favourite.setVisibility(View.GONE);
			share.setVisibility(View.GONE);
			comment.setVisibility(View.GONE);
		}
	}

	@Override
	public void onSaveInstanceState(final Bundle bundle) {
		// Stored so onCreate can reuse the same receiver after recreation.
		bundle.putParcelable("receiver", receiver);
		super.onSaveInstanceState(bundle);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The first resume after onCreate comes before populateViews, so it only counts the screen
		// view.
		if (publisher != null) {
			setBackgroundImage();
			if (recentActivity == null) {
				// Add activity to the user profile
				recentActivity = new RecentActivity();
				recentActivity.setPublisher(publisher);
				// The timestamp is taken in UTC, and each visit is worth 1 point.
				recentActivity.setLastModifiedDate(Calendar.getInstance(TimeZone
						.getTimeZone("UTC")).getTime());
				recentActivity.setPoints(1);
				recentActivity.setActivityDescription("Viewed "
						+ publisher.getName());
				UserUtil.getInstance().addRecentActivity(recentActivity);
		
			}
			// The screen hit carries the root id and name as custom dimensions 9 and 8, and the
			// same pair is logged to Firebase as a view_item event.
			tracker.setScreenName("publisher_overview");
			tracker.send(new HitBuilders.ScreenViewBuilder()
				.setCustomDimension(9,
						String.valueOf(publisher.getRootId()))
				.setCustomDimension(8,
						publisher.getName())
				.build());
			Bundle bundle = new Bundle();
			bundle.putString("item_name", "publisher_overview");
			bundle.putLong("item_id", publisher.getRootId());
			bundle.putString("page_type", publisher.getName());
			bundle.putString("item_category", "publisher");
			application.getFirebaseAnalytics().logEvent("view_item", bundle);

			application.getFirebaseAnalytics().setCurrentScreen(this, "publisher_overview", null);
		}
		// Counted on every resume, whether or not the data has arrived.
		ComicfanApplication.addScreenView();
		ComicfanApplication.showInterstitial();
	}

	@Override
	public void onReceiveResult(final int resultCode, final Bundle resultData) {
		switch (resultCode) {
		case ApiRequestService.STATUS_RUNNING:
			break;
		case ApiRequestService.STATUS_FINISHED:
			// This local shadows the field and is re-read on each reply, so the check at the
			// fourth reply sees the cache as it is then.
			Publisher publisher = PublisherCache.getInstance().get(id);
			requestCount++;
			// List totals are keyed by request type; the detail request (13) matches none of them
			// and only adds to the count.
			if(resultData.getInt("requestType")==2) {
				totals.putInt("totalCharacters", resultData.getInt("total"));
			} else if(resultData.getInt("requestType")==6) {
				totals.putInt("totalSeries", resultData.getInt("total"));
			} else if(resultData.getInt("requestType")==7) {
				totals.putInt("totalTeams", resultData.getInt("total"));
			}
			// Reply order does not matter: whichever reply arrives fourth triggers this.
			if (requestCount == 4) {
				onReceiveResult(resultCode);
				// With no cached publisher, a dialog sends the user back unless the activity is
				// finishing, and break skips populateViews.
				if (publisher == null) {
					if (!isFinishing()) {
						new AlertDialog.Builder(PublisherActivity.this, R.style.dialog)
						.setTitle("Warning")
						.setMessage(
								"There is no additional information for the selected publisher.")
						.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											final DialogInterface dialog,
											final int which) {
										onBackPressed();
									}
								}).show();
					}
					break;
				}
				// The totals must be on the intent before populateViews wires the buttons that
				// read them.
				getIntent().putExtra("totals", totals);
				populateViews();
			}
			break;
		default:
		}
	}

	/**
	 * With an image, waits for a layout pass so the view's real width and height can be handed to
	 * ImageUtil, then unregisters so the load runs once per call. Without an image, it collapses
	 * the toolbar.
	 */
	private void setBackgroundImage() {
		final ImageDimensions dimensions = new ImageDimensions();
		final SimpleDraweeView background = findViewById(R.id.background_image);
		if (publisher != null && publisher.getImage() != null) {
			ViewTreeObserver vto = background.getViewTreeObserver();
			if (vto.isAlive()) {
				vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					public void onGlobalLayout() {
						dimensions.setWidth(background.getWidth());
						dimensions.setHeight(background.getHeight());
						
						 // Crops around a point at the horizontal centre, 15% down from the top.
						 background.getHierarchy().setActualImageFocusPoint(new PointF(0.5f, 0.15f));
						 ImageUtil.setUrlDrawable(background,
								 publisher.getImage(), null,
								 ImageUtil.IMAGE_TYPE_FULL, dimensions);
						// removeGlobalOnLayoutListener is the pre-API-16 name of the same removal.
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
							background.getViewTreeObserver()
									.removeGlobalOnLayoutListener(this);
						} else {
							background.getViewTreeObserver()
									.removeOnGlobalLayoutListener(this);
						}
					}
				});
			}
		} else {
			collapseToolbar();
		}
	}

	/**
	 * Called on pause, stop and destroy; onResume and onRestart set the image again.
	 */
	private void recycleImageBitmap() {
		ComicFanUtil.recycleBitmap(findViewById(R.id.background_image));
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
