/*
 * Turns a tap on an ApiResult into a fetch of that item's details, followed by navigation to its
 * detail screen. onClick picks an endpoint URL and a numeric requestType from the result's type
 * string, records the tap in Google Analytics and Firebase, and hands the URL, the requestType and
 * an ApiRequestReceiver to ApiRequestService. The listener registers itself on that receiver, so
 * the service's status codes come back into onReceiveResult. That method relays them to the host
 * activity. On STATUS_FINISHED it opens the matching activity if the item is in its cache, or
 * shows a warning dialog if not. The requestType codes written in onClick and tested in
 * onReceiveResult must stay in step.
 */
package com.jalmelio.comicfan.listener;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.jalmelio.comicfan.CharacterActivity;
import com.jalmelio.comicfan.ComicActivity;
import com.jalmelio.comicfan.ComicfanApplication;
import com.jalmelio.comicfan.ComicfanBaseActivity;
import com.jalmelio.comicfan.EpisodeActivity;
import com.jalmelio.comicfan.GameActivity;
import com.jalmelio.comicfan.MovieActivity;
import com.jalmelio.comicfan.R;
import com.jalmelio.comicfan.SeriesActivity;
import com.jalmelio.comicfan.TeamActivity;
import com.jalmelio.comicfan.TvShowActivity;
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
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * The same instance is both the click handler and the service's result callback, so the tapped
 * result is still at hand when the reply arrives.
 */
public class ApiResultOnClickListener implements View.OnClickListener, ApiRequestReceiver.Receiver {
	
	/**
	 * Host activity. It receives every status code, launches the detail screen and owns any
	 * warning dialog.
	 */
	private ComicfanBaseActivity activity;
	/**
	 * The tapped item. Its type string picks the branch, and its root id is used in the URL, in
	 * analytics and as the id extra of the detail screen.
	 */
	private ApiResult result;
	
	public ApiResultOnClickListener(ComicfanBaseActivity activity, ApiResult result) {
		this.activity = activity;
		this.result = result;
	}

	public void onClick(View v) {
		Bundle params = new Bundle();
		
		ComicfanApplication application = ((ComicfanApplication) this.activity.getApplication());
		Tracker tracker = application.getTracker(0);
		
		// new Handler() is bound to the looper of the thread running onClick, which for a view
		// click is the UI thread. The receiver is then pointed back at this listener.
		ApiRequestReceiver apiRequestReceiver = new ApiRequestReceiver(new Handler());
		apiRequestReceiver.setReceiver(this);
		
		// Stays null when the result type matches none of the branches below (the analytics bundle
		// then has no content_type), or when the comic or episode its URL needs is not cached.
		String url = null;
		
		// The intent names ApiRequestService as its explicit component, so it reaches that service
		// directly; ACTION_SYNC plays no part in resolving it.
		Intent intent = new Intent(Intent.ACTION_SYNC, null, this.activity.getApplicationContext(), ApiRequestService.class);
		
		// Types are matched by exact, case-sensitive string, and getType() must be non-null. For
		// example, type "Movie" with root id 42 yields the path /app/movie/42.json and requestType
		// 5.
		if (this.result.getType().equals("Character")) {
			url = "http://api.backend.example/app/character/" + this.result.getRootId() + ".json";
			intent.putExtra("requestType", 2);
			// Custom dimension 9 carries the item id and dimension 8 its name; every branch sends
			// this same pair.
			tracker.send(new HitBuilders.EventBuilder()
								.setCategory("characters")
								.setAction("click")
								.setCustomDimension(9, String.valueOf(this.result.getRootId()))
								.setCustomDimension(8, this.result.getName())
								.build());
			params.putString("content_type", "character");
		} else if (this.result.getType().equals("Comic Issue")) {
			// The issue URL is nested under its series, so it is built only when the comic is in
			// ComicCache; otherwise url stays null and the missing comic is reported below.
			Comic comic = ComicCache.getInstance().get(this.result.getRootId());
			if (comic != null) {
				url = "http://api.backend.example/app/series/" + comic.getSeries().getRootId() + "/comic/" + this.result.getRootId() + ".json";
			}
			// requestType is set even when url stays null, because the url == null path below
			// relies on it to choose the warning dialog.
			intent.putExtra("requestType", 3);
			tracker.send(new HitBuilders.EventBuilder()
								.setCategory("comics")
								.setCustomDimension(9, String.valueOf(this.result.getRootId()))
								.setCustomDimension(8, this.result.getName())
					 		.build());
			
			params.putString("content_type", "comic");
		} else if (this.result.getType().equals("Episode")) {
			// Likewise, only a cached episode supplies its TV show id.
			Episode episode = EpisodeCache.getInstance().get(this.result.getRootId());
			if (episode != null) {
				url = "http://api.backend.example/app/tvshow/" + episode.getTvshow().getRootId() + "/episode/" + this.result.getRootId() + ".json";
			}
			// Episodes use requestType 12. onReceiveResult must test for the same value to reach
			// EpisodeActivity.
			intent.putExtra("requestType", 12);
			tracker.send(new HitBuilders.EventBuilder()
								.setCategory("tvshows")
								.setAction("click")
								.setCustomDimension(9, String.valueOf(this.result.getRootId()))
								.setCustomDimension(8, this.result.getName())
								.build());
			
			params.putString("content_type", "episode");
		} else if (this.result.getType().equals("Game")) {
			url = "http://api.backend.example/app/game/" + this.result.getRootId() + ".json";
			intent.putExtra("requestType", 4);
			tracker.send(new HitBuilders.EventBuilder()
								.setCategory("games")
								.setAction("click")
								.setCustomDimension(9, String.valueOf(this.result.getRootId()))
								.setCustomDimension(8, this.result.getName())
								.build());
			
			params.putString("content_type", "game");
		} else if (this.result.getType().equals("Movie")) {
			url = "http://api.backend.example/app/movie/" + this.result.getRootId() + ".json";
			intent.putExtra("requestType", 5);
			tracker.send(new HitBuilders.EventBuilder()
								.setCategory("movies")
								.setAction("click")
								.setCustomDimension(9, String.valueOf(this.result.getRootId()))
								.setCustomDimension(8, this.result.getName())
								.build());
			
			params.putString("content_type", "movie");
		}  else if (this.result.getType().equals("Comic Series")) {
			url = "http://api.backend.example/app/series/" + this.result.getRootId() + ".json";
			intent.putExtra("requestType", 6);
			tracker.send(new HitBuilders.EventBuilder()
								.setCategory("comics")
								.setAction("click")
								.setCustomDimension(9, String.valueOf(this.result.getRootId()))
								.setCustomDimension(8, this.result.getName())
								.build());
			
			params.putString("content_type", "series");
		} else if (this.result.getType().equals("Team")) {
			url = "http://api.backend.example/app/team/" + this.result.getRootId() + ".json";
			intent.putExtra("requestType", 7);
			tracker.send(new HitBuilders.EventBuilder()
								.setCategory("teams")
								.setAction("click")
								.setCustomDimension(9, String.valueOf(this.result.getRootId()))
								.setCustomDimension(8, this.result.getName())
								.build());
			
			params.putString("content_type", "team");
		}  else if (this.result.getType().equals("TV Show")) {
			url = "http://api.backend.example/app/tvshow/" + this.result.getRootId() + ".json";
			intent.putExtra("requestType", 8);
			tracker.send(new HitBuilders.EventBuilder()
								.setCategory("tvshows")
								.setAction("click")
								.setCustomDimension(9, String.valueOf(this.result.getRootId()))
								.setCustomDimension(8, this.result.getName())
								.build());
			
			params.putString("content_type", "tvshow");
		}
		
		// item_id is added for every tap, including one whose type matched no branch.
		params.putLong("item_id", this.result.getRootId());
		
		// Log event
		application.getFirebaseAnalytics().logEvent("select_content", params);
				
		intent.putExtra("url", url);
		// The receiver travels inside the intent so the service can report its status codes back
		// to this listener.
		intent.putExtra("receiver", apiRequestReceiver);
		
		// With no url there is nothing to fetch, so the result is answered as one whose model is
		// not cached: the warning dialog for its requestType.
		if (url == null) {
			// Passing the intent's own extras supplies the requestType that onReceiveResult reads.
			// For an unmatched type no requestType was set, so getInt returns 0, no branch
			// matches, and the tap ends with nothing shown.
			onReceiveResult(ApiRequestService.STATUS_FINISHED, intent.getExtras());
			return;
		}
		
		// The activity is put into its running state before the service is started. Later status
		// codes from the service then reach it through onReceiveResult.
		this.activity.onReceiveResult(ApiRequestService.STATUS_RUNNING);
		
		this.activity.startService(intent);
		
	}

	/**
	 * Called by the receiver with the service's status codes, and called directly by onClick when
	 * there is nothing to fetch. Every code is first relayed to the activity unchanged. RUNNING
	 * and FINISHED are then relayed once more inside the switch.
	 */
	public void onReceiveResult(int resultCode, Bundle resultData) {
		this.activity.onReceiveResult(resultCode);
		switch(resultCode) {
			case ApiRequestService.STATUS_RUNNING:
				this.activity.onReceiveResult(ApiRequestService.STATUS_RUNNING);
				break;
			case ApiRequestService.STATUS_FINISHED:
				this.activity.onReceiveResult(ApiRequestService.STATUS_FINISHED);
				// resultData must be non-null here. A missing requestType key reads as 0, which
				// matches no branch, so neither a screen nor a dialog appears.
				int requestType = resultData.getInt("requestType");
				if (requestType == 2) {
					Intent characterIntent = new Intent(this.activity, CharacterActivity.class);
					// With CLEAR_TOP, if a CharacterActivity is already in the task, the
					// activities above it are cleared rather than another copy being stacked on
					// top.
					characterIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					characterIntent.putExtra("id", this.result.getRootId());
					characterIntent.putExtra("type", "character");
					
					// The cache is the only thing checked. The detail screen opens only if the
					// character is present in it when the request finishes.
					com.jalmelio.comicfan.model.Character character = CharacterCache.getInstance().get(this.result.getRootId());
					if (character == null) {
						characterIntent.putExtra("errors", true);
						// A dialog needs a live window to attach to, so no warning is shown while
						// the activity is finishing.
						if (!this.activity.isFinishing()) {
							new AlertDialog.Builder(this.activity, R.style.dialog)
							    .setTitle("Warning")
							    .setMessage("There is no additional information for the selected character.")
							    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
							        // The OK button adds nothing beyond the dialog's default
							        // dismissal.
							        public void onClick(DialogInterface dialog, int which) { 
							        }
							     })
							     .show();
						}
					} else {
						this.activity.startActivity(characterIntent);
					}
				} else if (requestType == 4) {
					// Each remaining branch repeats the character pattern with its own activity,
					// type extra, cache and message. For example, a "Game" tap with root id 42
					// reads GameCache for 42 and, if it is present, opens GameActivity with id 42
					// and type "game".
					Intent gameIntent = new Intent(this.activity, GameActivity.class);
					gameIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					gameIntent.putExtra("id", this.result.getRootId());
					gameIntent.putExtra("type", "game");
					
					Game game = GameCache.getInstance().get(this.result.getRootId());
					if (game == null) {
						gameIntent.putExtra("errors", true);
						if (!this.activity.isFinishing()) {
							new AlertDialog.Builder(this.activity, R.style.dialog)
						    .setTitle("Warning")
						    .setMessage("There is no additional information for the selected game.")
						    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
						        public void onClick(DialogInterface dialog, int which) { 
						        }
							     })
							     .show();
						}
					} else {
						this.activity.startActivity(gameIntent);
					}
				} else if (requestType == 5) {
					Intent movieIntent = new Intent(this.activity, MovieActivity.class);
					movieIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					movieIntent.putExtra("id", this.result.getRootId());
					movieIntent.putExtra("type", "movie");
					
					Movie movie = MovieCache.getInstance().get(this.result.getRootId());
					if (movie == null) {
						movieIntent.putExtra("errors", true);
						if (!this.activity.isFinishing()) {
							new AlertDialog.Builder(this.activity, R.style.dialog)
								    .setTitle("Warning")
								    .setMessage("There is no additional information for the selected movie.")
								    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
								        public void onClick(DialogInterface dialog, int which) { 
								        }
									     })
									     .show();
						}
					} else {
						this.activity.startActivity(movieIntent);
					}
				} else if (requestType == 6) {
					Intent seriesIntent = new Intent(this.activity, SeriesActivity.class);
					seriesIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					seriesIntent.putExtra("id", this.result.getRootId());
					seriesIntent.putExtra("type", "series");
					
					Series series = SeriesCache.getInstance().get(this.result.getRootId());
					if (series == null) {
						seriesIntent.putExtra("errors", true);
						if (!this.activity.isFinishing()) {
							new AlertDialog.Builder(this.activity, R.style.dialog)
								    .setTitle("Warning")
								    .setMessage("There is no additional information for the selected comic book series.")
								    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
								        public void onClick(DialogInterface dialog, int which) { 
								        }
									     })
									     .show();
						}
					} else {
						this.activity.startActivity(seriesIntent);
					}
				} else if (requestType == 7) {
					Intent teamIntent = new Intent(this.activity, TeamActivity.class);
					teamIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					teamIntent.putExtra("id", this.result.getRootId());
					teamIntent.putExtra("type", "team");
					
					Team team = TeamCache.getInstance().get(this.result.getRootId());
					if (team == null) {
						teamIntent.putExtra("errors", true);
						if (!this.activity.isFinishing()) {
							new AlertDialog.Builder(this.activity, R.style.dialog)
								    .setTitle("Warning")
								    .setMessage("There is no additional information for the selected team.")
								    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
								        public void onClick(DialogInterface dialog, int which) { 
								        }
									     })
									     .show();
						}
					} else {
						this.activity.startActivity(teamIntent);
					}
				} else if (requestType == 8) {
					Intent tvShowIntent = new Intent(this.activity, TvShowActivity.class);
					tvShowIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					tvShowIntent.putExtra("id", this.result.getRootId());
					tvShowIntent.putExtra("type", "tvshow");
					
					TvShow tvshow = TvShowCache.getInstance().get(this.result.getRootId());
					if (tvshow == null) {
						tvShowIntent.putExtra("errors", true);
						if (!this.activity.isFinishing()) {
							new AlertDialog.Builder(this.activity, R.style.dialog)
								    .setTitle("Warning")
								    .setMessage("There is no additional information for the selected TV show.")
								    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
								        public void onClick(DialogInterface dialog, int which) { 
								        }
									     })
									     .show();
						}
					} else {
						this.activity.startActivity(tvShowIntent);
					}
				} else if (requestType == 12) {
					// requestType 12 comes from the Episode branch of onClick. If that branch
					// found no cached episode, no request was sent, and this lookup then decides
					// between the dialog and the screen.
					Intent episodeIntent = new Intent(this.activity, EpisodeActivity.class);
					episodeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					episodeIntent.putExtra("id", this.result.getRootId());
					episodeIntent.putExtra("type", "episode");
					
					Episode episode = EpisodeCache.getInstance().get(this.result.getRootId());
					if (episode == null) {
						episodeIntent.putExtra("errors", true);
						if (!this.activity.isFinishing()) {
							new AlertDialog.Builder(this.activity, R.style.dialog)
								    .setTitle("Warning")
								    .setMessage("There is no additional information for the selected episode.")
								    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
								        public void onClick(DialogInterface dialog, int which) { 
								        }
									     })
									     .show();
						}
					} else {
						this.activity.startActivity(episodeIntent);
					}
				} else if (requestType == 3) {
					// requestType 3 is the "Comic Issue" branch. As with episodes, a comic missing
					// from ComicCache at tap time means the request was never sent.
					Intent comicIntent = new Intent(this.activity, ComicActivity.class);
					comicIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					comicIntent.putExtra("id", this.result.getRootId());
					comicIntent.putExtra("type", "comic");
					
					Comic comic = ComicCache.getInstance().get(this.result.getRootId());
					if (comic == null) {
						comicIntent.putExtra("errors", true);
						if (!this.activity.isFinishing()) {
							new AlertDialog.Builder(this.activity, R.style.dialog)
								    .setTitle("Warning")
								    .setMessage("There is no additional information for the selected comic book issue.")
								    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
								        public void onClick(DialogInterface dialog, int which) { 
								        }
									     })
									     .show();
						}
					} else {
						this.activity.startActivity(comicIntent);
					}
				}
				break;
			// Other status codes were already relayed to the activity at the top of the method and
			// need nothing more here.
			default:
				break;
		}
	}

}
