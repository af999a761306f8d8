/*
 * Shows watch-now content for one label: "TV Show" gets episodes grouped by air day, and any other
 * label gets movies. `onCreateView` picks a plain or expandable list layout by label.
 * `onViewCreated` starts `ApiRequestService` on the matching feed with a fresh
 * `ApiRequestReceiver`. `onReceiveResult` counts the request on the activity and passes results
 * through `onComplete` to `processMovies` or `processEpisodes`. Both look up the full objects in
 * `MovieCache` or `EpisodeCache` by root id and keep only those that have videos. They store the
 * prepared items in the activity intent's shared "bundle" extra under "movies" or "episodeItems",
 * and `loadData` then pushes them into the list adapter. `clearData` removes the adapter's items
 * again, leaving the stored copy in place.
 */
package com.jalmelio.comicfan.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.util.LongSparseArray;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalmelio.comicfan.ComicfanApplication;
import com.jalmelio.comicfan.ComicfanBaseActivity;
import com.jalmelio.comicfan.R;
import com.jalmelio.comicfan.adapter.WatchNowEpisodesAdapter;
import com.jalmelio.comicfan.adapter.WatchNowMoviesAdapter;
import com.jalmelio.comicfan.cache.EpisodeCache;
import com.jalmelio.comicfan.cache.MovieCache;
import com.jalmelio.comicfan.model.ApiResult;
import com.jalmelio.comicfan.model.Episode;
import com.jalmelio.comicfan.model.EpisodeGuideItem;
import com.jalmelio.comicfan.model.Movie;
import com.jalmelio.comicfan.receiver.ApiRequestReceiver;
import com.jalmelio.comicfan.service.ApiRequestService;
import com.google.android.gms.analytics.Tracker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

public class WatchNowFragment extends Fragment implements ApiRequestReceiver.Receiver {
    private static final String TAG = WatchNowFragment.class.getSimpleName();
    private ComicfanBaseActivity activity;
    private ComicfanApplication application;
    private Tracker tracker;
    private View view;
    private ApiRequestReceiver receiver;
    /**
     * Compared case-sensitively with "Movie" for the layout and with "TV Show" for the feed and
     * processing path.
     */
    private String type;

    public static WatchNowFragment newInstance(String type) {
        WatchNowFragment fragment = new WatchNowFragment();
        Bundle args = new Bundle();
        args.putString("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (ComicfanBaseActivity) getActivity();
        application = (ComicfanApplication) activity.getApplication();
        tracker = application.getTracker(0);
        type = getArguments().getString("type");
        // Also exposes the label to the activity as the "type" extra; each attaching fragment
        // replaces it, so it holds the most recently attached one.
        activity.getIntent().putExtra("type", type);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        // Same restore pattern as a new receiver: reuse the saved receiver after recreation, or
        // build a new one if the saved value has the wrong type.
        if (savedInstanceState != null) {
            try {
                receiver = savedInstanceState.getParcelable("receiver");
            } catch (ClassCastException ex) {
                receiver = new ApiRequestReceiver(new Handler());
            }
        } else {
            receiver = new ApiRequestReceiver(new Handler());
        }
        receiver.setReceiver(this);
        // Only the exact label "Movie" gets list_layout, with R.id.list; every other label gets
        // expandable_list_layout, with R.id.expandable_list, which loadData and clearData look up
        // by label.
        if (type.equals("Movie"))
            view = inflater.inflate(R.layout.list_layout, container, false);
        else view = inflater.inflate(R.layout.expandable_list_layout, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        final String url;
        // Any label other than "TV Show" fetches the movie feed.
        if (type.equals("TV Show"))
            url = "http://api.sample-studio.example/comicfan/tvshows/watch-now.json";
        else url = "http://api.sample-studio.example/comicfan/movies/watch-now.json";
        // Kept so the process methods, loadData and clearData can find child views after the
        // request returns.
        this.view = view;
        // The receiver handed to the service is this new one, bound to the current fragment,
        // whatever onCreateView set up.
        receiver = new ApiRequestReceiver(new Handler());
        receiver.setReceiver(this);

        Intent requestServiceIntent = new Intent(Intent.ACTION_SYNC, null, getContext(),
                ApiRequestService.class);
        requestServiceIntent.putExtra("url", url);
        requestServiceIntent.putExtra("receiver", receiver);
        // Request type 17 is sent, but onReceiveResult here passes every finished result on
        // without checking the type.
        requestServiceIntent.putExtra("requestType", 17);
        Log.d(TAG, url);
        activity.startService(requestServiceIntent);
    }

    public void onComplete(List<ApiResult> resultLists) {
        if (type.equals("TV Show"))
            processEpisodes(resultLists);
        else processMovies(resultLists);
    }

    /**
     * Builds the movie list: it hides error and progress views first, then shows the no-movies
     * message on null or empty input. Otherwise each result is resolved through MovieCache by root
     * id, only movies with at least one online video are kept, and they are sorted and stored
     * under keys 0 to n-1.
     */
    public void processMovies(List<ApiResult> resultLists) {
        Calendar currentTime = Calendar.getInstance();
        List<Movie> movieList = new ArrayList<>();
        view.findViewById(R.id.error).setVisibility(View.GONE);
        view.findViewById(R.id.error_section).setVisibility(View.GONE);
        view.findViewById(R.id.progress_bar).setVisibility(View.GONE);
        view.findViewById(R.id.progress_bar_text).setVisibility(View.GONE);
        if (resultLists == null || resultLists.isEmpty()) {
            ((TextView) view.findViewById(R.id.error)).setText(activity.getString(R.string.no_watch_now_movies));
            view.findViewById(R.id.error_section).setVisibility(View.VISIBLE);
            view.findViewById(R.id.error).setVisibility(View.VISIBLE);
            view.findViewById(R.id.progress_bar).setVisibility(View.GONE);
            view.findViewById(R.id.progress_bar_text).setVisibility(View.GONE);
        } else {
            Bundle bundle;
            SparseArray<Movie> sparseArray = new SparseArray<>();
            for (ApiResult apiResult : resultLists) {
                // The cached Movie is used directly, so every result's root id must be present in
                // MovieCache.
                Movie movie = MovieCache.getInstance().get(apiResult.getRootId());
                if (movie.getOnlineVideos() != null && !movie.getOnlineVideos().isEmpty())
                    movieList.add(movie);
            }
            // Orders the kept movies with the comparator from
            // Movie.OrderBy.ReleaseYear.descending() before they are numbered.
            Collections.sort(movieList, Movie.OrderBy.ReleaseYear.descending());
            for (int i = 0; i < movieList.size(); i++) {
                sparseArray.put(i, movieList.get(i));
            }
            RecyclerView listView = view.findViewById(R.id.list);
            listView.setLayoutManager(new LinearLayoutManager(activity));
            listView.setAdapter(new WatchNowMoviesAdapter(activity));
            // Reuses the shared "bundle" extra when present, so movie and episode entries can live
            // side by side; it is written back after the update.
            if (activity.getIntent().getBundleExtra("bundle") == null)
                bundle = new Bundle();
            else bundle = activity.getIntent().getBundleExtra("bundle");
            bundle.putSparseParcelableArray("movies", sparseArray);
            activity.getIntent().putExtra("bundle", bundle);
            loadData();
        }
    }

    /**
     * Builds the episode guide: episodes found in EpisodeCache are sorted by date, then grouped by
     * their UTC air day. Only episodes with videos join a group, and one header item per day is
     * stored for loadData.
     */
    public void processEpisodes(List<ApiResult> resultLists) {
        Calendar currentTime = Calendar.getInstance();
        SimpleDateFormat formatter = new SimpleDateFormat("EEEE, MMM d, yyyy", Locale.US);
        SparseArray<EpisodeGuideItem> sparseArray = new SparseArray<>();
        if (resultLists == null || resultLists.isEmpty() || view == null) {
            ((TextView) view.findViewById(R.id.error)).setText(activity.getString(R.string.no_watch_now_episodes));
            view.findViewById(R.id.error_section).setVisibility(View.VISIBLE);
            view.findViewById(R.id.error).setVisibility(View.VISIBLE);
            view.findViewById(R.id.progress_bar).setVisibility(View.GONE);
            view.findViewById(R.id.progress_bar_text).setVisibility(View.GONE);
        } else {
            RecyclerView expandableListView = view.findViewById(R.id.expandable_list);
            TextView error = view.findViewById(R.id.error);
            // Day keys are the decimal strings of noon timestamps, so the TreeMap orders them as
            // text and the headers follow that order.
            Map<String, List<Episode>> stringListMap = new TreeMap<>();
            List<Episode> groupList = new ArrayList<>();
            List<Episode> selectedGroup = new ArrayList<>();
            error.setVisibility(View.GONE);
            for (ApiResult apiResult : resultLists) {
                // Root ids missing from the cache are skipped rather than failing.
                Episode episode = EpisodeCache.getInstance().get(apiResult.getRootId());
                if (episode != null)
                    groupList.add(episode);
            }
            if (groupList != null && !groupList.isEmpty()) {
                //sort episode by date
                Collections.sort(groupList, Episode.OrderBy.Date.ascending());
                LongSparseArray<List<Episode>> sparseArrayList = new LongSparseArray<>();
                // Normalizing in UTC makes the same air time fall on the same day on every device,
                // whatever its time zone.
                currentTime.setTimeZone(TimeZone.getTimeZone("UTC"));
                formatter.setTimeZone(TimeZone.getTimeZone("UTC"));

                for (Episode episode : groupList) {
                    //get time in milliseconds of episode and set to 12pm in calendar object
                    currentTime.setTimeInMillis(episode.getOriginalAirDate().getTime());
                    currentTime.set(Calendar.HOUR_OF_DAY, 12);
                    currentTime.set(Calendar.MINUTE, 0);
                    currentTime.set(Calendar.SECOND, 0);
                    currentTime.set(Calendar.MILLISECOND, 0);
                    // Continues the list already started for that day, or starts a new one.
                    if (sparseArrayList.get(currentTime.getTimeInMillis()) != null)
                        selectedGroup = sparseArrayList.get(currentTime.getTimeInMillis());
                    else selectedGroup = new ArrayList<>();
                    // A day whose episodes all lack videos gets no entry in either map, so it
                    // never gets a header.
                    if (episode.getVideos() != null && !episode.getVideos().isEmpty()) {
                        selectedGroup.add(episode);
                        sparseArrayList.put(currentTime.getTimeInMillis(), selectedGroup);
                        stringListMap.put(String.valueOf(currentTime.getTimeInMillis()), selectedGroup);
                    }

                }

                expandableListView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
                // Adds one header per day, numbered from 0, each built from 0, the day key and
                // null.
                for (String key : stringListMap.keySet())
                    sparseArray.put(sparseArray.size(), new EpisodeGuideItem(0, key, null));
                // Reached when episodes exist but none has videos, giving the same message as an
                // empty response.
                if (sparseArrayList == null || sparseArrayList.size() == 0) {
                    ((TextView) view.findViewById(R.id.error)).setText(activity.getString(R.string.no_watch_now_episodes));
                    view.findViewById(R.id.error_section).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.error).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.progress_bar).setVisibility(View.GONE);
                    view.findViewById(R.id.progress_bar_text).setVisibility(View.GONE);
                } else {
                    // The adapter receives the day-to-episodes map, while the intent stores only
                    // the header list under "episodeItems".
                    expandableListView.setAdapter(new WatchNowEpisodesAdapter(sparseArrayList, activity));
                    view.findViewById(R.id.error_section).setVisibility(View.GONE);
                    expandableListView.setVisibility(View.VISIBLE);
                    Bundle bundle;
                    if (activity.getIntent().getBundleExtra("bundle") == null)
                        bundle = new Bundle();
                    else bundle = activity.getIntent().getBundleExtra("bundle");
                    bundle.putSparseParcelableArray("episodeItems", sparseArray);
                    activity.getIntent().putExtra("bundle", bundle);
                    loadData();
                }
            }
        }
    }


    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        // Code 0 is forwarded to the activity as is. Codes 1 and 2 count the request and tell the
        // activity when the count reaches the tab count, then code 1 shows the results and code 2
        // the empty state.
        switch (resultCode) {
            case ApiRequestService.STATUS_RUNNING:
                activity.onReceiveResult(resultCode);
                break;
            case ApiRequestService.STATUS_FINISHED:
                ArrayList<ApiResult> results = resultData.getParcelableArrayList("results");
                activity.setRequestCount(activity.getRequestCount() + 1);
                if (activity.getRequestCount() == activity.getTabCount())
                    activity.onReceiveResult(resultCode);
                onComplete(results);
                break;
            case ApiRequestService.STATUS_ERROR:
                activity.setRequestCount(activity.getRequestCount() + 1);
                if (activity.getRequestCount() == activity.getTabCount())
                    activity.onReceiveResult(resultCode);
                onComplete(null);
                break;


        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the receiver used in onCreateView's restore path.
        outState.putParcelable("receiver", receiver);
        super.onSaveInstanceState(outState);
    }

    /**
     * Reads both stored arrays from the shared "bundle" and pushes the one matching the label into
     * its adapter. The adapter must already be set, which the process methods do just before
     * calling this; unlike the item-count check in WallpaperFragment, nothing here checks what the
     * adapter already holds.
     */
    public void loadData() {

        Bundle bundle = activity.getIntent().getBundleExtra("bundle");
        SparseArray<Movie> sparseArrayMovies = null;
        SparseArray<EpisodeGuideItem> sparseArrayEpisode = null;

        if (bundle != null)
            sparseArrayMovies = activity.getIntent().getBundleExtra("bundle").getSparseParcelableArray("movies");

        if (activity.getIntent().getBundleExtra("bundle") != null)
            sparseArrayEpisode = activity.getIntent().getBundleExtra("bundle").getSparseParcelableArray("episodeItems");

        if (type.equals("TV Show")) {
            RecyclerView expandableListView = view.findViewById(R.id.expandable_list);
            if (expandableListView != null && expandableListView.getAdapter() != null) {
                ((WatchNowEpisodesAdapter) expandableListView.getAdapter()).setData(sparseArrayEpisode);
                expandableListView.getAdapter().notifyItemRangeInserted(0, sparseArrayEpisode.size());
                expandableListView.getAdapter().notifyDataSetChanged();
            }
        } else {
            RecyclerView listView = view.findViewById(R.id.list);
            if (listView != null && listView.getAdapter() != null) {
                ((WatchNowMoviesAdapter) listView.getAdapter()).setData(sparseArrayMovies);
                listView.getAdapter().notifyItemRangeInserted(0, sparseArrayMovies.size());
                listView.getAdapter().notifyDataSetChanged();
            }
        }
    }

    /**
     * Empties the adapter matching the label and reports the removed range. For episodes the size
     * is read from the adapter's count before removeAll, and for movies it is the stored array's
     * size.
     */
    public void clearData() {

        SparseArray<Movie> sparseArrayMovies = null;

        if (activity.getIntent().getBundleExtra("bundle") != null)
            sparseArrayMovies = activity.getIntent().getBundleExtra("bundle").getSparseParcelableArray("movies");

        if (type.equals("TV Show")) {
            RecyclerView expandableListView = view.findViewById(R.id.expandable_list);
            if (expandableListView != null && expandableListView.getAdapter() != null) {
                int size = expandableListView.getAdapter().getItemCount();
                ((WatchNowEpisodesAdapter) expandableListView.getAdapter()).removeAll();
                expandableListView.getAdapter().notifyItemRangeRemoved(0, size);
                expandableListView.getAdapter().notifyDataSetChanged();
            }
        } else {
            RecyclerView listView = view.findViewById(R.id.list);
            if (listView != null && listView.getAdapter() != null) {
                int size = sparseArrayMovies.size();
                ((WatchNowMoviesAdapter) listView.getAdapter()).removeAll();
                listView.getAdapter().notifyItemRangeRemoved(0, size);
                listView.getAdapter().notifyDataSetChanged();
            }
        }
    }

    /**
     * No reload on resume: data is pushed into the adapter only when the process methods finish.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
