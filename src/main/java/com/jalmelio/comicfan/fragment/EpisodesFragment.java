/*
 * Lists the episodes of one season or one year of a TV show. onAttach looks up the show in
 * TvShowCache by the intent "id" and reads the "season" argument as a label. It uses an array of
 * episode ids stored on the activity intent under that label. When that array is missing or short,
 * it fetches the ids synchronously from a season or year URL and writes them back to the intent.
 * onViewCreated reads the ids again, resolves them through EpisodeCache, sorts them by date, and
 * shows them, or shows a no-episodes message.
 */
package com.jalmelio.comicfan.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalmelio.comicfan.ComicfanApplication;
import com.jalmelio.comicfan.ComicfanBaseActivity;
import com.jalmelio.comicfan.R;
import com.jalmelio.comicfan.adapter.EpisodeListAdapter;
import com.jalmelio.comicfan.cache.EpisodeCache;
import com.jalmelio.comicfan.cache.TvShowCache;
import com.jalmelio.comicfan.factory.JsonFactory;
import com.jalmelio.comicfan.model.ApiResult;
import com.jalmelio.comicfan.model.Episode;
import com.jalmelio.comicfan.model.TvShow;
import com.jalmelio.comicfan.service.ApiRequestService;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EpisodesFragment extends Fragment {
    private ComicfanBaseActivity activity;
    private ComicfanApplication application;
    private Tracker tracker;
    private TvShow tvshow;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (ComicfanBaseActivity) getActivity();
        // A missing extra gives id 0. The show must be cached for this id, since getSeasons is
        // called on the result directly.
        long id = activity.getIntent().getLongExtra("id", 0);
        tvshow = TvShowCache.getInstance().get(id);
        // A non-zero season count selects the per-season URL. Zero selects the per-year URL.
        boolean itemizedSeasons = tvshow.getSeasons() != 0;
        this.application = (ComicfanApplication) activity.getApplication();
        tracker = application.getTracker(0);

        // The label keys the intent extra and also supplies the URL segment: "Season 3" becomes
        // ".../season/3/episodes.json", and "Year 2010" becomes ".../year/2010/episodes.json".
        String seasonOrYear = getArguments().getString("season");
        List<ApiResult> results = null;
        long[] ids = activity.getIntent().getLongArrayExtra(seasonOrYear);

        // A request is made when no ids are stored or when at most two are stored. Arrays of 0, 1
        // or 2 ids are fetched again, while three or more are reused.
        if (ids == null || (ids != null && ids.length <= 2)) {
            String url;
            if (itemizedSeasons) {
                url = "http://api.vendor.example/comicfan/tvshow/" + tvshow.getRootId() + "/season/" + seasonOrYear.replace("Season ", "") + "/episodes.json";
            } else {
                url = "http://api.vendor.example/comicfan/tvshow/" + tvshow.getRootId() + "/year/" + seasonOrYear.replace("Year ", "") + "/episodes.json";
            }

            // The running and finished signals bracket the request so the activity can show
            // progress.
            activity.onReceiveResult(ApiRequestService.STATUS_RUNNING);
            // The request runs synchronously on the thread calling onAttach and blocks until it
            // returns.
            results = JsonFactory.getInstance().makeSynchronousRequest(url, null);
            // When the request returns null, ids keeps its earlier value, null or the short array,
            // and that value is written back unchanged.
            if (results != null) {
                ids = new long[results.size()];
                for (int i = 0; i < results.size(); i++) {
                    ids[i] = results.get(i).getRootId();
                }
            }
            // The intent serves as a per-label store of ids, so recreating a fragment with the
            // same label skips the request once more than two ids are held.
            activity.getIntent().putExtra(seasonOrYear, ids);
            activity.onReceiveResult(ApiRequestService.STATUS_FINISHED);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.list_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        RecyclerView recyclerView = view.findViewById(R.id.list);

        String seasonOrYear = getArguments().getString("season");
        // These are the ids onAttach stored under the same label, either reused or just fetched.
        long[] ids = activity.getIntent().getLongArrayExtra(seasonOrYear);
        List<Episode> results = getEpisodes(ids);

        if (results != null && !results.isEmpty()) {
            recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
            recyclerView.setAdapter(new EpisodeListAdapter(results, activity));
        } else {
            TextView error = view.findViewById(R.id.error);
            error.setText(R.string.no_episodes);
            view.findViewById(R.id.error_section).setVisibility(View.VISIBLE);
            view.findViewById(R.id.error).setVisibility(View.VISIBLE);
            view.findViewById(R.id.progress_bar).setVisibility(View.GONE);
            view.findViewById(R.id.progress_bar_text).setVisibility(View.GONE);
        }

    }

    /**
     * Returns null for null or empty ids, which leads onViewCreated to the no-episodes message.
     * Otherwise it returns one EpisodeCache lookup per id, in ascending date order.
     */
    private List<Episode> getEpisodes(long[] ids) {
        List<Episode> results = null;
        if (ids != null && ids.length > 0) {
            results = new ArrayList<>(ids.length);
            for (long episodeId : ids) {
                results.add(EpisodeCache.getInstance().get(episodeId));
            }
            Collections.sort(results, Episode.OrderBy.Date.ascending());
        }
        return results;
    }
}
