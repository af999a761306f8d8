/*
 * Runs a search request through ApiRequestService and shows the results in six tabs. onCreate logs
 * analytics, builds a service Intent carrying the URL, the receiver, parameters and request type
 * 14, and starts the service. Replies come back through ApiRequestReceiver into onReceiveResult. A
 * finished type-14 reply is sorted, grouped per tab by populateResultMap, stored on the activity's
 * intent under "results", and then the pager and tabs are built. populateResultMap also queues
 * one-shot layout listeners that load a header image, and they share the imageSet flag so only the
 * first of them loads one.
 */
package com.jalmelio.comicfan;

import android.content.Intent;
import android.graphics.PointF;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.ViewTreeObserver;

import com.jalmelio.comicfan.adapter.SearchResultsTabsPagerAdapter;
import com.jalmelio.comicfan.model.ApiResult;
import com.jalmelio.comicfan.model.ImageDimensions;
import com.jalmelio.comicfan.receiver.ApiRequestReceiver;
import com.jalmelio.comicfan.service.ApiRequestService;
import com.jalmelio.comicfan.util.ComicFanUtil;
import com.jalmelio.comicfan.util.ImageUtil;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class SearchResultsActivity extends ComicfanBaseActivity implements
        ApiRequestReceiver.Receiver {

    /**
     * Carries service callbacks back to this activity; it is held in a field so that a restored
     * instance can be re-bound to the new activity in onCreate.
     */
    private ApiRequestReceiver receiver;
    private Tracker tracker;
    private ComicfanApplication application;
    /**
     * Set inside a layout callback once a header image has been requested; later listeners check
     * it and skip loading.
     */
    private boolean imageSet;

    /**
     * Reads query and types from the launching intent. When types is null or empty, the request
     * goes to the search endpoint with the query as a named parameter and as the title. Otherwise
     * the URL comes from the first comma-separated type, e.g. types "movie,game" gives
     * ".../movie.json".
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        Bundle params = new Bundle();
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_section);
        
        setMenuItem(R.id.menu_search);
        // Marks the intent as a search page; onReceiveResult sets the same value again before it
        // builds the pager.
        getIntent().putExtra("pageType", "search");
        final String query = getIntent().getStringExtra("query");
        final String types = getIntent().getStringExtra("types");
        
        application = (ComicfanApplication) getApplication();
        tracker = application.getTracker(0);

        // Receiver stuff
        if (savedInstanceState != null)
            receiver = savedInstanceState
                    .getParcelable("receiver");
        // A receiver restored from the saved state is reused; otherwise a new one is made on a
        // Handler for this (main) thread. setReceiver(this) then points it at this instance, so
        // replies that arrive after a recreation reach the live activity.
        if (receiver == null)
            receiver = new ApiRequestReceiver(new Handler());
        receiver.setReceiver(this);

        tracker.setScreenName("characters_search_results");
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
		
		params.putString("search_term", query);
		params.putString("item_category", "characters");
		application.getFirebaseAnalytics().logEvent("view_search_results", params);
        application.getFirebaseAnalytics().setCurrentScreen(this, "characters_search_results", null);
        ComicfanApplication.addScreenView();
        ComicfanApplication.showInterstitial();
        
        // typeList stays null when types is null or empty; it is only indexed in the else branch,
        // where types is non-empty.
        String[] typeList = null;
        if (null != types && !types.isEmpty()) {
            typeList = types.split(",");
        }

        Intent service = new Intent(Intent.ACTION_SYNC, null,
                getApplicationContext(), ApiRequestService.class);

        String baseUrl = null;
        String[] paramNames = null;
        // requestParams starts as the analytics bundle and is replaced with a fresh bundle only in
        // the search branch.
        Bundle requestParams = params;
        if ((null == types || types.isEmpty())) {
            baseUrl = "http://api.sampleapps.example/comicfan/" + "search"
                    + ".json";
            paramNames = new String[2];
            paramNames[0] = "query";
            paramNames[1] = "types";
            requestParams = new Bundle();
            requestParams.putString("query", query);
            setTitle(query);
            if (null != types && !types.isEmpty()) {
                requestParams.putString("types",
                        types);
            }
        } else {
            baseUrl = "http://api.sampleapps.example/comicfan/" + typeList[0]
                    + ".json";

        }

        // The receiver is passed as a Parcelable so the service can report progress and results;
        // onReceiveResult only handles finished replies whose requestType is 14.
        service.putExtra("url", baseUrl);
        service.putExtra("receiver", receiver);
        service.putExtra("paramNames", paramNames);
        service.putExtra("params", requestParams);
        service.putExtra("requestType",
                14);
        startService(service);

    }

    /**
     * A running status is passed to the single-argument onReceiveResult overload. A finished reply
     * of type 14 is handled here; other request types and status codes fall through with no
     * action.
     */
    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        // The query is read back from the intent, so grouping and the exact-match test use the
        // text the activity was started with.
        String query = getIntent().getStringExtra("query");
        ViewPager viewPager = findViewById(R.id.view_pager);
        TabLayout tabLayout = findViewById(R.id.tab_layout);
        switch (resultCode) {
        case ApiRequestService.STATUS_RUNNING:
            onReceiveResult(resultCode);
            break;
        case ApiRequestService.STATUS_FINISHED:
            setProgressBarIndeterminateVisibility(false);
            ArrayList<ApiResult> responseResults = resultData
                    .getParcelableArrayList("results");
            int requestType = resultData.getInt("requestType");

            switch (requestType) {
            case 14:
                onReceiveResult(resultCode);

                // Sorting the whole list by type name fixes which duplicate populateResultMap
                // keeps. The fallback header image's results.get(0) also refers to this sorted
                // order.
                if (null != responseResults) {
                    Collections.sort(responseResults,
                            ApiResult.OrderBy.TypeName.ascending());
                }

                // These names must match getHeader's return values, because results are filed
                // under those keys.
                String tabNames[] = { "Characters", "Comics", "Games",
                        "Movies", "Teams", "TV Shows" };

                Bundle resultsMap = populateResultMap(query, responseResults,
                        Arrays.asList(tabNames));

                // The grouped results are stored on the activity's intent before setupViewPager
                // runs.
                getIntent().putExtra("results",
                        resultsMap);
                getIntent().putExtra("query",
                        query);
                getIntent().putExtra("pageType", "search");
                setupViewPager(viewPager, tabLayout);
                Log.d("SearchResultsActivity",
                        "Page type: " + getIntent().getStringExtra("pageType"));

                break;

            }

            break;
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Builds a SearchResultsTabsPagerAdapter over the six titles, attaches it to the pager and
     * links the tab strip. Selecting a tab also logs a screen view for that tab.
     */
    private void setupViewPager(final ViewPager viewPager,
            final TabLayout tabLayout) {
        String[] pageTitles = { "Characters", "Comics", "Games", "Movies",
                "Teams", "TV Shows" };

        SearchResultsTabsPagerAdapter adapter = new SearchResultsTabsPagerAdapter(
                getSupportFragmentManager(), pageTitles);

        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(adapter);
        // With six titles this limit is 5, so every page other than the current one stays
        // retained; it replaces the earlier value of 3.
        viewPager.setOffscreenPageLimit(pageTitles.length - 1);

        tabLayout.setupWithViewPager(viewPager);
        tabLayout
                .addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(
                        viewPager) {
                    @Override
                    public void onTabSelected(TabLayout.Tab tab) {
                        super.onTabSelected(tab);
                        String pageTitle = String.valueOf(tab.getText());
                        String screenTitle = null;
                        String viewType = null;
                        
                        // Keeps the pager in step with the chosen tab after the superclass
                        // handling.
                        viewPager.setCurrentItem(tab.getPosition());
                        // Tab text maps to a singular view type for the screen name and a plural
                        // category for Firebase, e.g. "TV Shows" gives "tvshow_search_results" and
                        // "tvshows". A title outside these six leaves both null.
                        if (pageTitle.equalsIgnoreCase("characters")) {
                            viewType = "character";
                            screenTitle = "characters";
                        } else if (pageTitle.equalsIgnoreCase("comics")) {
                            viewType = "series";
                            screenTitle = "comics";
                        } else if (pageTitle.equalsIgnoreCase("movies")) {
                            viewType = "movie";
                            screenTitle = "movies";
                        } else if (pageTitle.equalsIgnoreCase("games")) {
                            viewType = "game";
                            screenTitle = "games";
                        } else if (pageTitle.equalsIgnoreCase("tv shows")) {
                            viewType = "tvshow";
                            screenTitle = "tvshows";
                        } else if (pageTitle.equalsIgnoreCase("teams")) {
                            viewType = "team";
                            screenTitle = "teams";
                        }

                        // Vital: You need to set the screen name before sending
                        // a screen view.
                        tracker.setScreenName(viewType
                                + "_search_results");

                        // This sends a screenview event for the current tab.
                        // You will need to do this each time a new tab becomes
                        // active.
                        tracker.send(new HitBuilders.ScreenViewBuilder().build());
                        // Logs the same event name as onCreate, with this tab's category in place
                        // of "characters", then calls the same addScreenView and showInterstitial
                        // pair, so each tab switch counts as a screen view.
                        Bundle params = new Bundle();
                		params.putString("search_term", getIntent().getStringExtra("query"));
                		params.putString("item_category", screenTitle);
                		application.getFirebaseAnalytics().logEvent("view_search_results", params);
                        application.getFirebaseAnalytics().setCurrentScreen(SearchResultsActivity.this,
                        		viewType
                                + "_search_results", null);
                        ComicfanApplication.addScreenView();
                        ComicfanApplication.showInterstitial();
                    }

                    @Override
                    public void onTabReselected(TabLayout.Tab tab) {
                        super.onTabReselected(tab);
                    }

                    @Override
                    public void onTabUnselected(TabLayout.Tab tab) {
                        super.onTabUnselected(tab);
                    }
                });

    }

    /**
     * Groups results into one list per tab and returns them as a Bundle keyed by tab name. Null or
     * empty results give a bundle with all six keys mapped to null. Otherwise every tab key is
     * present, possibly with an empty list.
     */
    private Bundle populateResultMap(final String query,
            final List<ApiResult> results, final List<String> tabNames) {
        Map<String, ArrayList<ApiResult>> resultMap = null;
        // Reused for each tab and cleared at the end of every iteration.
        final List<ApiResult> exactMatches = new ArrayList<ApiResult>();
        // Shared by every layout listener queued below; each one overwrites it with the view's
        // current size before loading an image.
        final ImageDimensions imageDimensions = new ImageDimensions();
        final SimpleDraweeView featuredPhoto = findViewById(R.id.background_image);
        ViewTreeObserver viewTreeObserver = featuredPhoto.getViewTreeObserver();
        // For every result received from API, sort it by matching type and add
        // it to the appropriate category for display
        if (null != results && !results.isEmpty()) {
            ArrayList<ApiResult> bucket = null;
            // The key joins name, type, description and metadata, and only the first result with a
            // given key is kept, in sorted order. seenResults is a List, so each lookup scans it
            // in full.
            List<String> seenResults = new ArrayList<String>();

            // Add all tabs to resultMap.
            resultMap = new TreeMap<String, ArrayList<ApiResult>>();
            for (String tabName : tabNames) {
                resultMap.put(tabName, new ArrayList<ApiResult>());
            }

            String header = null;

            for (ApiResult result : results) {
                header = this.getHeader(result);

                // Results whose type getHeader does not recognize are dropped.
                if (null == header) {
                    continue;
                }

                bucket = resultMap.get(header);
                if (null == bucket) {
                    bucket = new ArrayList<ApiResult>();
                }

                String resultKey = result.getName() + "-" + result.getType() + "-"
                        + result.getDescription() + "-" + result.getMetaData();

                if (!seenResults.contains(resultKey)) {
                    bucket.add(result);
                    resultMap.put(header, bucket);
                    seenResults.add(resultKey);
                }
            }
        }

        Bundle resultMapBundle;
        if (null == resultMap || resultMap.isEmpty()) {
            resultMapBundle = new Bundle();
            resultMapBundle.putParcelableArrayList("Characters", null);
            resultMapBundle.putParcelableArrayList("Comics", null);
            resultMapBundle.putParcelableArrayList("Games", null);
            resultMapBundle.putParcelableArrayList("Movies", null);
            resultMapBundle.putParcelableArrayList("Teams", null);
            resultMapBundle.putParcelableArrayList("TV Shows", null);
        } else {
            resultMapBundle = new Bundle();
            
            // Move results that exactly match search query to the beginning of
            // the search results in each category
            for (String key : resultMap.keySet()) {
                ArrayList<ApiResult> tabResults = resultMap.get(key);
                // Movies, Games and Comics list the newest release year first; the other tabs sort
                // by type name ascending.
                if (key.equals("Movies") || key.equals("Games")
                        || key.equals("Comics")) {
                    Collections.sort(tabResults,
                            ApiResult.OrderBy.ReleaseYear.descending());
                } else {
                    Collections.sort(tabResults,
                            ApiResult.OrderBy.TypeName.ascending());
                }

                // Spaces are removed and case is ignored, so a name "Spider Man" matches the query
                // "spiderman".
                for (ApiResult apiResult : tabResults) {
                    if (apiResult
                            .getName()
                            .replaceAll(" ", "")
                            .equalsIgnoreCase(
                                    query.replaceAll(" ", "")))
                        exactMatches.add(apiResult);
                }

                // removeAll then addAll(0, ...) moves the matches: for [A, X, B] where X matches,
                // the list becomes [X, A, B].
                tabResults.removeAll(exactMatches);
                tabResults.addAll(0, exactMatches);
                resultMapBundle.putParcelableArrayList(key, tabResults);
                // A listener is queued only for a tab with an exact match, only while no image has
                // been set, and only when getDevice returns 0.
                if (!exactMatches.isEmpty() && !imageSet
						&& ComicFanUtil.getDevice(this.getResources()) == 0) {
					// exactMatches is cleared before layout, so the listener keeps its own match.
					final ApiResult match = exactMatches.get(0);
					// A layout listener is used because the view's width and height are only known
					// after layout; they fill ImageDimensions for the image request.
					if (viewTreeObserver.isAlive()) {
						viewTreeObserver
								.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

									@Override
									public void onGlobalLayout() {
										imageDimensions.setWidth(featuredPhoto
												.getWidth());
										imageDimensions.setHeight(featuredPhoto
												.getHeight());
										GenericDraweeHierarchy hierarchy = featuredPhoto
												.getHierarchy();
										// Focus point as fractions of the image: centred
										// horizontally and 15% down from the top, which keeps the
										// upper part in view when the image is cropped.
										PointF focusPoint = new PointF(0.5f,
												0.15f);
										hierarchy.setActualImageFocusPoint(focusPoint);
										// Checked again at layout time because several listeners
										// may be queued. The first to run with imageSet false
										// loads its image; the others only set the focus point.
										if (!imageSet) {
											ImageUtil
													.setUrlDrawable(
															featuredPhoto,
															match
																	.getImage(),
															ComicFanUtil
																	.getPlaceholder(match
																			.getType()),
															ImageUtil.IMAGE_TYPE_FULL,
															imageDimensions);
											imageSet = true;
										}

										// Each listener removes itself after one layout pass.
										// Before Jelly Bean, only the older
										// removeGlobalOnLayoutListener name exists.
										if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
											featuredPhoto
													.getViewTreeObserver()
													.removeGlobalOnLayoutListener(
															this);
										} else {
											featuredPhoto
													.getViewTreeObserver()
													.removeOnGlobalLayoutListener(
															this);
										}
									}
								});
					}
				}
                
                // Cleared so that the next tab starts with no matches.
                exactMatches.clear();
            }
            
            // Fallback: imageSet only changes inside layout callbacks, so this listener is queued
            // unless an earlier call already set the image. It loads the first overall result if
            // no other listener got there first.
            if (!imageSet
					&& ComicFanUtil.getDevice(this.getResources()) == 0) {
				if (viewTreeObserver.isAlive()) {
					viewTreeObserver
							.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

								@Override
								public void onGlobalLayout() {
									imageDimensions.setWidth(featuredPhoto
											.getWidth());
									imageDimensions.setHeight(featuredPhoto
											.getHeight());
									GenericDraweeHierarchy hierarchy = featuredPhoto
											.getHierarchy();
									PointF focusPoint = new PointF(0.5f,
											0.15f);
									hierarchy.setActualImageFocusPoint(focusPoint);
									// results.get(0) is the first result after the type-name sort
									// in onReceiveResult, which need not be an exact match.
									if (!imageSet && !results.isEmpty()) {
										ImageUtil
												.setUrlDrawable(
														featuredPhoto,
														results.get(0)
																.getImage(),
														ComicFanUtil
																.getPlaceholder(results
																		.get(0)
																		.getType()),
														ImageUtil.IMAGE_TYPE_FULL,
														imageDimensions);
										imageSet = true;
									}

									if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
										featuredPhoto
												.getViewTreeObserver()
												.removeGlobalOnLayoutListener(
														this);
									} else {
										featuredPhoto
												.getViewTreeObserver()
												.removeOnGlobalLayoutListener(
														this);
									}
								}
							});
				}
			}
        }

        return resultMapBundle;
    }

    /**
     * Maps an API type string to its tab name by exact, case-sensitive comparison. Any other type,
     * including "Comic Issue" or null, returns null, and populateResultMap then skips that result.
     */
    private String getHeader(final ApiResult result) {
        String header = null;
        if ("Character".equals(result.getType())) {
            header = "Characters";
        } else if ("Comic Series".equals(result.getType())) {
            header = "Comics";
        } else if ("Game".equals(result.getType())) {
            header = "Games";
        } else if ("Movie".equals(result.getType())) {
            header = "Movies";
        } else if ("Team".equals(result.getType())) {
            header = "Teams";
        } else if ("TV Show".equals(result.getType())) {
            header = "TV Shows";
        }

        return header;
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
