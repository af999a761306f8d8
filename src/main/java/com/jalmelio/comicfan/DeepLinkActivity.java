/*
 * Turns an incoming deep-link URI into either a section screen or a detail screen for one item.
 * Section paths open their activity at once, while item paths read ids from the end of the path,
 * log analytics events, and ask ApiRequestService to fetch the item's JSON, passing an
 * ApiRequestReceiver that calls back into onReceiveResult. On STATUS_FINISHED, the request type
 * chosen in openDeepLink picks which cache to read and which detail activity to open, so the
 * number sent with each request and the number tested in onReceiveResult must stay paired. A
 * progress dialog is opened and closed through messages posted to dialogHandler, with the waiting
 * flag and a weak reference carrying its state between those messages and onDestroy.
 */
package com.jalmelio.comicfan;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.Log;
import android.view.WindowManager;

import com.jalmelio.comicfan.cache.CharacterCache;
import com.jalmelio.comicfan.cache.ComicCache;
import com.jalmelio.comicfan.cache.EpisodeCache;
import com.jalmelio.comicfan.cache.GameCache;
import com.jalmelio.comicfan.cache.MovieCache;
import com.jalmelio.comicfan.cache.SeriesCache;
import com.jalmelio.comicfan.cache.TeamCache;
import com.jalmelio.comicfan.cache.TvShowCache;
import com.jalmelio.comicfan.model.ApiResult;
import com.jalmelio.comicfan.model.Comic;
import com.jalmelio.comicfan.model.Episode;
import com.jalmelio.comicfan.model.Game;
import com.jalmelio.comicfan.model.Movie;
import com.jalmelio.comicfan.model.Series;
import com.jalmelio.comicfan.model.Team;
import com.jalmelio.comicfan.model.TvShow;
import com.jalmelio.comicfan.receiver.ApiRequestReceiver;
import com.jalmelio.comicfan.service.ApiRequestService;
import com.jalmelio.comicfan.util.ComicFanUtil;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Implements ApiRequestReceiver.Receiver so the activity itself can be handed to the service as
 * the callback target; it sets no content view and calls finish() in onCreate once the link has
 * been dispatched.
 */
public class DeepLinkActivity extends Activity implements ApiRequestReceiver.Receiver {

	/**
	 * Created in onCreate with the no-argument constructor, so it is bound to the looper of the
	 * thread running onCreate, and show and dismiss requests run there in the order they are
	 * posted.
	 */
	private Handler dialogHandler;
	/**
	 * True from the moment a "show" message opens a dialog until a later message or onDestroy
	 * closes it; it keeps a second dialog from being opened over the first.
	 */
	private boolean waiting = false;
	/**
	 * Holds the current ProgressDialog only weakly; every use checks both the reference and get()
	 * for null, and it is set back to null whenever the dialog is closed.
	 */
	private WeakReference<ProgressDialog> dialog;
	/**
	 * Path prefixes tested with startsWith in openDeepLink; several are prefixes of others
	 * (TVSHOW_DEEP_LINK of both TVSHOWS_DEEP_LINK and EPISODE_DEEP_LINK), so a new constant must
	 * be checked before any shorter one it begins with.
	 */
	public static final String TVSHOWS_DEEP_LINK = "/tvshows";
	public static final String TEAMS_DEEP_LINK = "/teams";
	public static final String NEWS_DEEP_LINK = "/news";
	public static final String MOVIES_DEEP_LINK = "/movies";
	public static final String GAMES_DEEP_LINK = "/games";
	public static final String COMICS_DEEP_LINK = "/comics";
	public static final String WALLPAPER_DEEP_LINK = "/wallpaper";
	public static final String WATCH_NOW_DEEP_LINK = "/watch_now";
	public static final String BUY_NOW_DEEP_LINK = "/buy_now";
	public static final String CHARACTERS_DEEP_LINK = "/characters";
	public static final String TVSHOW_DEEP_LINK = "/tvshow";
	public static final String EPISODE_DEEP_LINK = "/tvshow/episode";
	public static final String MOVIE_DEEP_LINK = "/movie";
	public static final String TEAM_DEEP_LINK = "/team";
	public static final String CHARACTER_DEEP_LINK = "/character";
	public static final String COMIC_SERIES_DEEP_LINK = "/series";
	/**
	 * Begins with COMIC_SERIES_DEEP_LINK; an issue link ends in slug, series id and comic id, read
	 * from the end just like the episode link.
	 */
	public static final String COMIC_ISSUE_DEEP_LINK = "/series/comic_issue";
	public static final String GAME_DEEP_LINK = "/game";
	/**
	 * Begins with COMICS_DEEP_LINK and opens the same section activity; only the
	 * new_releases_deep_link extra tells the two apart.
	 */
	public static final String NEW_RELEASES_DEEP_LINK = "/comics/new_releases";
	public static final String NEW_EPISODES_DEEP_LINK = "/tvshows/new_episodes";
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		// One handler serves both show and dismiss. Each message is expected to carry a "dialog"
		// string in its data, as showProgressDialog and dismissProgressDialog provide, because the
		// first test calls equalsIgnoreCase on it whenever waiting is false.
		dialogHandler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				
				// A "show" is acted on only while no dialog is tracked; while one is tracked and
				// showing, the else branch closes it whatever the message text says.
				if (!waiting && msg.getData().getString("dialog").equalsIgnoreCase("show")){
					
					waiting = true;
					dialog = null;
					try {
						// ProgressDialog.show with indeterminate set to true; a BadTokenException,
						// thrown when the activity's window token is no longer valid, is logged
						// instead of propagating out of handleMessage.
						dialog = new WeakReference<ProgressDialog>(ProgressDialog.show(DeepLinkActivity.this, "", "Loading . . ." , true));
					} catch (WindowManager.BadTokenException e){
						
						Log.e("DeepLinkActivity", "Error", e);
					}
				} else if (waiting && dialog != null && dialog.get() != null && dialog.get().isShowing()){
					
					// Dialog.getContext() returns a wrapper around the activity, so one
					// ContextWrapper layer is removed to reach the owning activity; the cast
					// relies on that wrapper being a ContextWrapper.
					Context context = ((ContextWrapper) dialog.get().getContext()).getBaseContext();
					// The dialog is dismissed only while its activity is still running, but the
					// tracking state below is reset either way, so the next "show" can open a
					// fresh dialog.
					if (context instanceof Activity && !((Activity) context).isFinishing()){
						
						try {
							dialog.get().dismiss();
						} catch (IllegalArgumentException e){
							
							// dialog is trying to be dismissed when activity is closed
							Log.e("DeepLinkActivity", "Error", e);
						}
					}
					dialog.clear();
					waiting = false;
					dialog = null;
				}
			}
			
		};
		
		// Without a data URI there is no path to route, so the activity closes at once.
		Intent intent = getIntent();		
		if (intent == null || intent.getData() == null){
			
			finish();
			return;
		}
		
		try {
			openDeepLink(intent.getData());
		} catch (NumberFormatException e){
			
			// A link whose id is missing or not a number opens nothing.
		}
		
		// Every path ends here, including those where openDeepLink started a service request;
		// those requests report to the receiver, which points back at this activity.
		finish();
	}
	
	private void openDeepLink(Uri deepLinkUri){
		
		// One Bundle for the Firebase event; only the item branch that runs fills it and logs it.
		Bundle bundle = new Bundle();
		ComicfanApplication app = ((ComicfanApplication) getApplication());
		// The application's tracker at index 0; each matching branch sends exactly one event to
		// it, and a path matching no prefix sends nothing and opens nothing.
		Tracker tracker = app.getTracker(0);
		String path = deepLinkUri.getPath();
		// The path starts with "/", so the first token is empty and fields are read from the end.
		// Example: "/tvshow/episode/the-flash/12/345" gives tokens ["", "tvshow", "episode",
		// "the-flash", "12", "345"]: episode 345, show 12, slug "the-flash". A path with too few
		// segments or a non-numeric id throws a NumberFormatException here, which onCreate catches.
		String[] pathTokens = path.split(File.separator);	
		// Built for every link but handed to the service only by the item branches; its Handler is
		// created here on the calling thread, and setReceiver routes the callbacks to this
		// activity.
		ApiRequestReceiver apiReceiver = new ApiRequestReceiver(new Handler());			
		apiReceiver.setReceiver(this);
		
		// more specific prefixes are checked before the shorter ones they start with
		if (path.startsWith(EPISODE_DEEP_LINK)){
			
			// The last token is the episode id, the one before it the show id, and the slug before
			// that becomes a title used only in analytics labels; the URL uses the two ids alone.
			// For example, "/tvshow/episode/arrow/7/88" requests .../tvshow/7/episode/88.json.
			Intent svc = new Intent(Intent.ACTION_SYNC, null, this.getApplicationContext(), ApiRequestService.class);
			long tvShowId = -1;
			long episodeId = -1;
			String tvShowTitle = "";
			String episodeUrl = "";				
			episodeId = Long.parseLong(pathTokens[pathTokens.length - 1]);
			tvShowId = Long.parseLong(pathTokens[pathTokens.length - 2]);
			tvShowTitle = pathTokens[pathTokens.length - 3];
			// Dashes become spaces before the slug goes to ComicFanUtil.capitalize; for example,
			// "the-flash" is passed on as "the flash".
			tvShowTitle = tvShowTitle.replaceAll("-", " ");
			tvShowTitle = ComicFanUtil.capitalize(tvShowTitle);
			episodeUrl = "http://api.catalog.example/comicfan/tvshow/" + tvShowId + "/episode/" + episodeId + ".json";				
			// Request type 12 is the key onReceiveResult uses to choose EpisodeCache and
			// EpisodeActivity; the two values have to change together.
			svc.putExtra("requestType", 12);
			// analytics code
			tracker.send(new HitBuilders.EventBuilder()
				.setCategory("tvshows")
				.setAction("deep_link")
				.setCustomDimension(9, String.valueOf(episodeId))
				.setCustomDimension(8, tvShowTitle + " Deep Link Episode")
				.build());
			// The tracker event above carries the episode id in custom dimension 9 and the label
			// in dimension 8; Firebase gets the same id as ITEM_ID under content type "episode".
			bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "episode");
			bundle.putLong(FirebaseAnalytics.Param.ITEM_ID, episodeId);
			app.getFirebaseAnalytics().logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
			svc.putExtra("url", episodeUrl);
			svc.putExtra("receiver", apiReceiver);
			// The service reports progress and results to apiReceiver, which calls onReceiveResult
			// on this activity.
			startService(svc);
		} else if (path.startsWith(COMIC_ISSUE_DEEP_LINK)){
			
			// Tokens are read from the end as slug, series id and comic id;
			// "/series/comic_issue/saga/3/17" requests .../series/3/comic/17.json with request
			// type 3, which onReceiveResult maps to ComicCache and ComicActivity.
			Intent svc = new Intent(Intent.ACTION_SYNC, null, this.getApplicationContext(), ApiRequestService.class);
			long comicSeriesId = -1;
			long comicId = -1;
			String comicSeriesTitle = "";
			String comicUrl = "";
			comicId = Long.parseLong(pathTokens[pathTokens.length - 1]);
			comicSeriesId = Long.parseLong(pathTokens[pathTokens.length - 2]);
			comicSeriesTitle = pathTokens[pathTokens.length - 3];
			comicSeriesTitle = comicSeriesTitle.replaceAll("-", " ");
			comicSeriesTitle = ComicFanUtil.capitalize(comicSeriesTitle);
			comicUrl = "http://api.catalog.example/comicfan/series/" + comicSeriesId + "/comic/" + comicId + ".json";				
			svc.putExtra("requestType", 3);
			// analytics code
			tracker.send(new HitBuilders.EventBuilder()
				.setCategory("comics")
				.setCustomDimension(9, String.valueOf(comicId))
				.setCustomDimension(8, comicSeriesTitle + " Deep Link Comic Issue")
				.build());
			// The tracker event just sent for an issue has category "comics" and sets no action,
			// while the other item branches set one.
			bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "comic");
			bundle.putLong(FirebaseAnalytics.Param.ITEM_ID, comicId);
			app.getFirebaseAnalytics().logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
			svc.putExtra("url", comicUrl);
			svc.putExtra("receiver", apiReceiver);
			startService(svc);
		} else if (path.startsWith(NEW_EPISODES_DEEP_LINK)) {
			
			// Section links fetch nothing; they log a fixed event and open the section activity
			// directly. FLAG_ACTIVITY_CLEAR_TOP brings forward a copy already in the task and
			// closes the activities above it.
			tracker.send(new HitBuilders.EventBuilder()
				.setCategory("tvshows")
				.setAction("deep_link")
				.setLabel("tvshows")
				.build());
			Intent intent = new Intent(this, TvShowsSectionActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// This extra is all that tells TvShowsSectionActivity the user came from the
			// new-episodes link; the plain /tvshows branch sends the same tracker event without
			// it.
			intent.putExtra("new_episodes_deep_link", true);
			startActivity(intent);
		} else if (path.startsWith(NEW_RELEASES_DEEP_LINK)){
						
			tracker.send(new HitBuilders.EventBuilder()
				.setCategory("comics")
				.setAction("deep_link")
				.setLabel("comics")
				.build());
			Intent intent = new Intent(this, ComicsSectionActivity.class);
			// Same as the new-episodes case: ComicsSectionActivity learns of the new-releases link
			// only through this extra.
			intent.putExtra("new_releases_deep_link", true);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		} else if (path.startsWith(TVSHOWS_DEEP_LINK)){
			
			tracker.send(new HitBuilders.EventBuilder()
				.setCategory("tvshows")
				.setAction("deep_link")
				.setLabel("tvshows")
				.build());
			Intent intent = new Intent(this, TvShowsSectionActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}  else if (path.startsWith(TEAMS_DEEP_LINK)){
			
			tracker.send(new HitBuilders.EventBuilder()
				.setCategory("teams")
				.setAction("deep_link")
				.setLabel("teams")
				.build());
			Intent intent = new Intent(this, TeamsSectionActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		} else if (path.startsWith(MOVIES_DEEP_LINK)){
			
			tracker.send(new HitBuilders.EventBuilder()
				.setCategory("movies")
				.setAction("deep_link")
				.setLabel("movies")
				.build());
			Intent intent = new Intent(this, MoviesSectionActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}  else if (path.startsWith(GAMES_DEEP_LINK)){
			
			tracker.send(new HitBuilders.EventBuilder()
				.setCategory("games")
				.setAction("deep_link")
				.setLabel("games")
				.build());
			Intent intent = new Intent(this, GamesSectionActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		} else if (path.startsWith(COMICS_DEEP_LINK)){
			
			tracker.send(new HitBuilders.EventBuilder()
				.setCategory("comics")
				.setAction("deep_link")
				.setLabel("comics")
				.build());
			Intent intent = new Intent(this, ComicsSectionActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		} else if (path.startsWith(CHARACTERS_DEEP_LINK)){
			
			tracker.send(new HitBuilders.EventBuilder()
				.setCategory("characters")
				.setAction("deep_link")
				.setLabel("characters")
				.build());
			Intent intent = new Intent(this, CharactersSectionActivity.class);					
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		} else if (path.startsWith(NEWS_DEEP_LINK)){
			
			tracker.send(new HitBuilders.EventBuilder()
				.setCategory("news")
				.setAction("deep_link")
				.setLabel("news")
				.build());
			// Because the test is startsWith, any path beginning with "/news" opens this screen.
			Intent intent = new Intent(this, NewsActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		} else if (path.startsWith(WALLPAPER_DEEP_LINK)){
			
			tracker.send(new HitBuilders.EventBuilder()
				.setCategory("wallpaper")
				.setAction("deep_link")
				.setLabel("wallpaper")
				.build());
			Intent intent = new Intent(this, WallpaperActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		} else if (path.startsWith(WATCH_NOW_DEEP_LINK)){
			
			tracker.send(new HitBuilders.EventBuilder()
				.setCategory("watch_now")
				.setAction("deep_link")
				.setLabel("watch_now")
				.build());
			Intent intent = new Intent(this, WatchNowActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		} else if (path.startsWith(BUY_NOW_DEEP_LINK)){
			
			tracker.send(new HitBuilders.EventBuilder()
				.setCategory("buy_now")
				.setAction("deep_link")
				.setLabel("buy_now")
				.build());
			Intent intent = new Intent(this, BuyNowActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		} else if (path.startsWith(TVSHOW_DEEP_LINK)){
			
			// Single-id item links (show, team, movie, game, series, character) end in a slug and
			// then an id; only the id reaches the URL. For example, "/tvshow/gotham/12" gives id
			// 12 and URL .../tvshow/12.json.
			Intent svc = new Intent(Intent.ACTION_SYNC, null, this.getApplicationContext(), ApiRequestService.class);
			long id = -1;
			String title = "";
			String url = "";
			id = Long.parseLong(pathTokens[pathTokens.length - 1]);
			// With no slug, as in "/tvshow/12", the token at length minus 2 is "tvshow" itself, so
			// the analytics title becomes the section name while the id still parses.
			title = pathTokens[pathTokens.length - 2];
			title = title.replaceAll("-", " ");
			title = ComicFanUtil.capitalize(title);
			url = "http://api.catalog.example/comicfan/tvshow/" + id + ".json";				
			// Request type 8 pairs with TvShowCache and TvShowActivity in onReceiveResult.
			svc.putExtra("requestType", 8);
			// analytics code
			tracker.send(new HitBuilders.EventBuilder()
				.setCategory("tvshows")
				.setAction("deep_link")					
				.setCustomDimension(9, String.valueOf(id))
				.setCustomDimension(8, title)
				.build());
			bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "tvshow");
			bundle.putLong(FirebaseAnalytics.Param.ITEM_ID, id);
			app.getFirebaseAnalytics().logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
			svc.putExtra("url", url);
			svc.putExtra("receiver", apiReceiver);
			startService(svc);
		} else if (path.startsWith(TEAM_DEEP_LINK)){
			
			// Team link: URL .../team/<id>.json with request type 7, paired with TeamCache and
			// TeamActivity.
			Intent svc = new Intent(Intent.ACTION_SYNC, null, this.getApplicationContext(), ApiRequestService.class);
			long id = -1;
			String title = "";
			String url = "";
			id = Long.parseLong(pathTokens[pathTokens.length - 1]);
			title = pathTokens[pathTokens.length - 2];
			title = title.replaceAll("-", " ");
			title = ComicFanUtil.capitalize(title);
			url = "http://api.catalog.example/comicfan/team/" + id + ".json";				
			svc.putExtra("requestType", 7);
			// analytics code
			tracker.send(new HitBuilders.EventBuilder()
				.setCategory("teams")
				.setAction("deep_link")
				.setCustomDimension(9, String.valueOf(id))
				.setCustomDimension(8, title)
				.build());
			bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "team");
			bundle.putLong(FirebaseAnalytics.Param.ITEM_ID, id);
			app.getFirebaseAnalytics().logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
			svc.putExtra("url", url);
			svc.putExtra("receiver", apiReceiver);
			startService(svc);
		} else if (path.startsWith(MOVIE_DEEP_LINK)){
			
			// Movie link: URL .../movie/<id>.json with request type 5, paired with MovieCache and
			// MovieActivity.
			Intent svc = new Intent(Intent.ACTION_SYNC, null, this.getApplicationContext(), ApiRequestService.class);
			long id = -1;
			String title = "";
			String url = "";
			id = Long.parseLong(pathTokens[pathTokens.length - 1]);
			title = pathTokens[pathTokens.length - 2];
			title = title.replaceAll("-", " ");
			title = ComicFanUtil.capitalize(title);
			url = "http://api.catalog.example/comicfan/movie/" + id + ".json";				
			svc.putExtra("requestType", 5);
			// analytics code
			tracker.send(new HitBuilders.EventBuilder()
				.setCategory("movies")
				.setAction("deep_link")
				.setCustomDimension(9, String.valueOf(id))
				.setCustomDimension(8, title)
				.build());
			bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "movie");
			bundle.putLong(FirebaseAnalytics.Param.ITEM_ID, id);
			app.getFirebaseAnalytics().logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
			svc.putExtra("url", url);
			svc.putExtra("receiver", apiReceiver);
			startService(svc);
		} else if (path.startsWith(GAME_DEEP_LINK)){
			
			// Game link: URL .../game/<id>.json with request type 4, paired with GameCache and
			// GameActivity.
			Intent svc = new Intent(Intent.ACTION_SYNC, null, this.getApplicationContext(), ApiRequestService.class);
			long id = -1;
			String title = "";
			String url = "";
			id = Long.parseLong(pathTokens[pathTokens.length - 1]);
			title = pathTokens[pathTokens.length - 2];
			title = title.replaceAll("-", " ");
			title = ComicFanUtil.capitalize(title);
			url = "http://api.catalog.example/comicfan/game/" + id + ".json";				
			svc.putExtra("requestType", 4);
			// analytics code
			tracker.send(new HitBuilders.EventBuilder()
				.setCategory("games")
				.setAction("deep_link")
				.setCustomDimension(9, String.valueOf(id))
				.setCustomDimension(8, title)
				.build());
			bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "game");
			bundle.putLong(FirebaseAnalytics.Param.ITEM_ID, id);
			app.getFirebaseAnalytics().logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
			svc.putExtra("url", url);
			svc.putExtra("receiver", apiReceiver);
			startService(svc);
		} else if (path.startsWith(COMIC_SERIES_DEEP_LINK)){
			
			// Series link: checked after COMIC_ISSUE_DEEP_LINK, which it is a prefix of; URL
			// .../series/<id>.json with request type 6, paired with SeriesCache and
			// SeriesActivity.
			Intent svc = new Intent(Intent.ACTION_SYNC, null, this.getApplicationContext(), ApiRequestService.class);
			long id = -1;
			String title = "";
			String url = "";
			id = Long.parseLong(pathTokens[pathTokens.length - 1]);
			title = pathTokens[pathTokens.length - 2];
			title = title.replaceAll("-", " ");
			title = ComicFanUtil.capitalize(title);
			url = "http://api.catalog.example/comicfan/series/" + id + ".json";				
			svc.putExtra("requestType", 6);
			// analytics code
			tracker.send(new HitBuilders.EventBuilder()
				.setCategory("comics")
				.setAction("click")						
				.setCustomDimension(9, String.valueOf(id))
				.setCustomDimension(8, title)
				.build());
			// The tracker event for a series link uses action "click", where the other item
			// branches use "deep_link".
			bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "series");
			bundle.putLong(FirebaseAnalytics.Param.ITEM_ID, id);
			app.getFirebaseAnalytics().logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
			svc.putExtra("url", url);
			svc.putExtra("receiver", apiReceiver);
			startService(svc);
		} else if (path.startsWith(CHARACTER_DEEP_LINK)){
			
			// Character link: URL .../character/<id>.json with request type 2, paired with
			// CharacterCache and CharacterActivity.
			Intent svc = new Intent(Intent.ACTION_SYNC, null, this.getApplicationContext(), ApiRequestService.class);
			long id = -1;
			String title = "";
			String url = "";
			id = Long.parseLong(pathTokens[pathTokens.length - 1]);
			title = pathTokens[pathTokens.length - 2];
			title = title.replaceAll("-", " ");
			title = ComicFanUtil.capitalize(title);
			url = "http://api.catalog.example/comicfan/character/" + id + ".json";				
			svc.putExtra("requestType", 2);
			// analytics code
			tracker.send(new HitBuilders.EventBuilder()
				.setCategory("characters")
				.setAction("deep_link")
				.setCustomDimension(9, String.valueOf(id))
				.setCustomDimension(8, title)
				.build());
			bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "character");
			bundle.putLong(FirebaseAnalytics.Param.ITEM_ID, id);
			app.getFirebaseAnalytics().logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
			svc.putExtra("url", url);
			svc.putExtra("receiver", apiReceiver);
			startService(svc);
		}
	}
	
	/**
	 * The root id comes only from the first ApiResult in the "results" list; when the list is
	 * missing or empty it stays at -1, so a finished request then ends in finish() instead of
	 * opening a screen.
	 */
	@Override
	public void onReceiveResult(int resultCode, Bundle resultData) {

		long rootId = -1;
		int requestType = -1;
		Intent intent;
		List<Parcelable> results = resultData.getParcelableArrayList("results");
		
		if (results != null && !results.isEmpty()){
			
			ApiResult result = (ApiResult) results.get(0);
			rootId = result.getRootId();
		}
		
		// Dialog handling runs first through the one-argument overload, then the progress-bar
		// state and navigation below; result codes other than STATUS_RUNNING and STATUS_FINISHED
		// change nothing in either switch.
		onReceiveResult(resultCode);
		
		switch (resultCode){
		case ApiRequestService.STATUS_RUNNING:

			setProgressBarIndeterminateVisibility(true);
			break;
		case ApiRequestService.STATUS_FINISHED:
		
			setProgressBarIndeterminateVisibility(false);
			// This is the number openDeepLink put on the service intent, read back from the result
			// bundle; if the key is absent, getInt returns 0, which matches no branch below.
			requestType = resultData.getInt("requestType");
			
			// A root id of 0 passes this test; only the -1 default fails it.
			if (rootId > -1){
				
				// Every branch follows one shape: build the detail intent with the id and a type
				// string, look the entity up in its cache by rootId, start the activity only on a
				// hit, and otherwise show a warning unless the activity is finishing. For example,
				// rootId 42 with a cached character opens CharacterActivity with id 42 and type
				// "character".
				if (requestType == 2){
					
					intent = new Intent(this, CharacterActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("id", rootId);
					intent.putExtra("type", "character");
					// Written fully qualified because the plain name Character would resolve to
					// java.lang.Character, which is imported implicitly.
					com.jalmelio.comicfan.model.Character character = CharacterCache.getInstance().get(rootId);
					if (character == null){
						
						intent.putExtra("errors", true);
						if (!isFinishing()){
							
							// The OK button only closes the alert; on a cache miss no detail
							// screen opens.
							new AlertDialog.Builder(DeepLinkActivity.this)
									.setTitle("Warning")
									.setMessage("There is no additional information for the "
											+ "selected character.")
									.setPositiveButton("OK",
											new DialogInterface.OnClickListener(){

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
										}

									})
									.show();
						}
					} else {
						
						startActivity(intent);
					}
				} else if (requestType == 4){
					
					// Request type 4: same shape with GameCache and GameActivity.
					intent = new Intent(this, GameActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("id", rootId);
					intent.putExtra("type", "game");
					Game game = GameCache.getInstance().get(rootId);
					if (game == null){
						
						intent.putExtra("errors", true);
						if (!isFinishing()){
							
							new AlertDialog.Builder(DeepLinkActivity.this)
									.setTitle("Warning")
									.setMessage("There is no additional information for the "
											+ "selected game.")
									.setPositiveButton("OK",
											new DialogInterface.OnClickListener(){

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
										}

									})
									.show();
						}
					} else {
						
						startActivity(intent);
					}
				} else if (requestType == 5){
					
					// Request type 5: same shape with MovieCache and MovieActivity.
					intent = new Intent(this, MovieActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("id", rootId);
					intent.putExtra("type", "movie");
					Movie movie = MovieCache.getInstance().get(rootId);
					if (movie == null){
						
						intent.putExtra("errors", true);
						if (!isFinishing()){
							
							new AlertDialog.Builder(DeepLinkActivity.this)
									.setTitle("Warning")
									.setMessage("There is no additional information for the "
											+ "selected movie.")
									.setPositiveButton("OK",
											new DialogInterface.OnClickListener(){

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
										}

									})
									.show();
						}
					} else {
						
						startActivity(intent);
					}
				} else if (requestType == 6){
					
					// Request type 6: same shape with SeriesCache and SeriesActivity.
					intent = new Intent(this, SeriesActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("id", rootId);
					intent.putExtra("type", "series");
					Series series = SeriesCache.getInstance().get(rootId);
					if (series == null){
						
						intent.putExtra("errors", true);
						if (!isFinishing()){
							
							new AlertDialog.Builder(DeepLinkActivity.this)
									.setTitle("Warning")
									.setMessage("There is no additional information for the "
											+ "selected comic book series.")
									.setPositiveButton("OK",
											new DialogInterface.OnClickListener(){

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
										}

									})
									.show();
						}
					} else {
						
						startActivity(intent);
					}
				} else if (requestType == 7){
					
					// Request type 7: same shape with TeamCache and TeamActivity.
					intent = new Intent(this, TeamActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("id", rootId);
					intent.putExtra("type", "team");
					Team team = TeamCache.getInstance().get(rootId);
					if (team == null){
						
						intent.putExtra("errors", true);
						if (!isFinishing()){
							
							new AlertDialog.Builder(DeepLinkActivity.this)
								.setTitle("Warning")
								.setMessage("There is no additional information for the "
										+ "selected team.")
								.setPositiveButton("OK",
										new DialogInterface.OnClickListener(){

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
											}

								})
								.show();
						}
					} else {
						
						startActivity(intent);
					}
				} else if (requestType == 8){
					
					// Request type 8: same shape with TvShowCache and TvShowActivity.
					intent = new Intent(this, TvShowActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);	
					intent.putExtra("id", rootId);
					intent.putExtra("type", "tvshow");
					TvShow tvShow = TvShowCache.getInstance().get(rootId);
					if (tvShow == null){
						
						intent.putExtra("errors", true);
						if (!isFinishing()){
							
							new AlertDialog.Builder(DeepLinkActivity.this)
									.setTitle("Warning")
									.setMessage("There is no additional information for the "
											+ "selected TV show.")
									.setPositiveButton("OK",
											new DialogInterface.OnClickListener(){

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
										}

									})
									.show();
						}
					} else {
						
						startActivity(intent);
					}
				} else if (requestType == 12){
					
					// Request type 12: same shape with EpisodeCache and EpisodeActivity.
					intent = new Intent(this, EpisodeActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("id", rootId);
					intent.putExtra("type", "episode");
					Episode episode = EpisodeCache.getInstance().get(rootId);
					if (episode == null){
						
						intent.putExtra("errors", true);
						if (!isFinishing()){
							
							new AlertDialog.Builder(DeepLinkActivity.this)
									.setTitle("Warning")
									.setMessage("There is no additional information for the "
											+ "selected episode.")
									.setPositiveButton("OK",
											new DialogInterface.OnClickListener(){

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
										}

									})
									.show();
						}
					} else {
						
						startActivity(intent);
					}
				} else if (requestType == 3){
					
					// Request type 3 is the last one handled; any other value, such as 0 when the
					// bundle has no "requestType", opens nothing and shows no alert.
					intent = new Intent(this, ComicActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("id", rootId);
					intent.putExtra("type", "comic");
					Comic comic = ComicCache.getInstance().get(rootId);
					if (comic == null){
						
						intent.putExtra("errors", true);
						if (!isFinishing()){
							
							new AlertDialog.Builder(DeepLinkActivity.this)
								.setTitle("Warning")
								.setMessage("There is no additional information for the "
										+ "selected comic book issue.")
								.setPositiveButton("OK",
										new DialogInterface.OnClickListener(){

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
											}

								})
								.show();
						}
					} else {
						
						startActivity(intent);
					}
				}
			} else {
				
				// With no root id the activity only finishes; no alert is shown.
				finish();
			}
			break;
		}
	}
	
	/**
	 * Maps service status to dialog actions only; both actions are posted as messages to
	 * dialogHandler, never applied to the dialog directly, so they run in the order posted.
	 */
	public void onReceiveResult(int resultCode) {
		
		switch (resultCode){
		case ApiRequestService.STATUS_RUNNING:
			showProgressDialog();
			break;
		case ApiRequestService.STATUS_FINISHED:
			dismissProgressDialog();
			break;
		}
	}
	
	/**
	 * Posts a "show" message; whether a dialog actually opens is decided in the handler from
	 * waiting, and the request is dropped if onCreate has not yet created the handler.
	 */
	private void showProgressDialog(){
		
		Bundle bundle = new Bundle();
		bundle.putString("dialog", "show");
		Message msg = new Message();
		msg.setData(bundle);
		if (dialogHandler != null) dialogHandler.sendMessage(msg);
	}
	
	/**
	 * Posts "dismiss"; it takes effect only while a dialog is tracked and showing.
	 */
	private void dismissProgressDialog(){
		
		Bundle bundle = new Bundle();
	    bundle.putString("dialog", "dismiss");
	    Message msg = new Message();
	    msg.setData(bundle);
	    if (dialogHandler != null) dialogHandler.sendMessage(msg);
	}
	
	/**
	 * Closes a dialog that is still showing when the activity is destroyed, so it does not outlive
	 * the activity. Unlike the handler, it does not check isFinishing first, and it resets waiting
	 * and dialog the same way.
	 */
	@Override
	public void onDestroy(){
		
		super.onDestroy();
		
		if (dialog != null && dialog.get() != null && dialog.get().isShowing()){
			
			try {
				dialog.get().dismiss();
			} catch (IllegalArgumentException e){
				
				// dialog is trying to be dismissed when activity is closed
				Log.e("ComicfanActivity", "Error", e);
			}
			dialog.clear();
			waiting = false;
			dialog = null;
		}
	}
	
	/**
	 * onPause and onStop only call the superclass; all dialog cleanup lives in onDestroy and the
	 * handler.
	 */
	@Override
	public void onPause(){
		
		super.onPause();
	}
	
	@Override
	public void onStop(){
		
		super.onStop();
	}
}
