/*
 * Loads new episodes through ApiRequestService and shows them in a RecyclerView, grouped by UTC
 * air day. onViewCreated shows the loading state and starts the service with a receiver that calls
 * back into onReceiveResult on this fragment. A finished result with request type 11 reaches
 * onComplete, which looks up each result's root id in EpisodeCache, sorts the episodes found by
 * date and buckets them by day. The receiver is saved in the instance state and restored in
 * onCreateView. A request count kept on the hosting activity is shared with the other tabs to
 * decide when all loading is finished.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalmelio.comicfan.ComicfanBaseActivity;
import com.jalmelio.comicfan.R;
import com.jalmelio.comicfan.adapter.NewEpisodesAdapter;
import com.jalmelio.comicfan.cache.EpisodeCache;
import com.jalmelio.comicfan.model.ApiResult;
import com.jalmelio.comicfan.model.Episode;
import com.jalmelio.comicfan.model.EpisodeGuideItem;
import com.jalmelio.comicfan.receiver.ApiRequestReceiver;
import com.jalmelio.comicfan.service.ApiRequestService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

/**
 * Fragment to display new episodes
 */
public class NewEpisodesFragment extends Fragment implements ApiRequestReceiver.Receiver {

    /**
     * Hosting activity, cast in onAttach; it starts the service and holds the request and tab
     * counts that onReceiveResult compares.
     */
    private ComicfanBaseActivity activity;
    private View view;
    private ApiRequestReceiver receiver;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (ComicfanBaseActivity) getActivity();
    }

    /**
     * Restores the receiver parcelled by onSaveInstanceState, or makes a new one on a Handler for
     * the calling thread when the saved value is of another type, then points it at this fragment
     * so results come back here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            try {
                receiver = savedInstanceState.getParcelable("receiver");
            } catch (ClassCastException e) {
                receiver = new ApiRequestReceiver(new Handler());
            }
        }
        else {
            receiver = new ApiRequestReceiver(new Handler());
        }
        receiver.setReceiver(this);
        return inflater.inflate(R.layout.expandable_list_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Kept so that onComplete, which runs later from the receiver, can find the error,
        // progress and list views.
        this.view = view;

        // show loading view
        view.findViewById(R.id.error_section).setVisibility(View.VISIBLE);
        view.findViewById(R.id.error).setVisibility(View.GONE);
        view.findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
        view.findViewById(R.id.progress_bar_text).setVisibility(View.VISIBLE);

        // A new receiver is created here and sent with the intent, so results arrive at this
        // instance whatever onCreateView restored.
        receiver = new ApiRequestReceiver(new Handler());
        receiver.setReceiver(this);

        // get new episodes and display them in a RecyclerView
        Intent intent = new Intent(Intent.ACTION_SYNC, null, getContext(), ApiRequestService.class);
        intent.putExtra("url", "http://api.comics-host.example/comicfan/tvshows/new-episodes.json");
        intent.putExtra("receiver", receiver);
        // onReceiveResult checks for this same request type before it passes results to
        // onComplete.
        intent.putExtra("requestType", 11);
        activity.startService(intent);
    }

    /**
     * Display new episodes
     * @param results A list of results
     */
    public void onComplete(List<ApiResult> results) {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("EEEE, MMM d, yyyy", Locale.US);

        List<EpisodeGuideItem> guideItems = new ArrayList<>();
        // A null list is what the error branch of onReceiveResult passes, so a failed request and
        // an empty result both end with the no-new-episodes message and the progress views hidden.
        if (results == null || results.isEmpty() || view == null) {
            Log.w("NewEpisodesFragment", "No results");
            ((TextView) view.findViewById(R.id.error)).setText(activity.getString(R.string.no_new_episodes));
            view.findViewById(R.id.error_section).setVisibility(View.VISIBLE);
            view.findViewById(R.id.error).setVisibility(View.VISIBLE);
            view.findViewById(R.id.progress_bar).setVisibility(View.GONE);
            view.findViewById(R.id.progress_bar_text).setVisibility(View.GONE);

        }
        else {
            RecyclerView rv = view.findViewById(R.id.expandable_list);
            TextView error = view.findViewById(R.id.error);

            // Keyed by the day's millisecond value as a string; TreeMap orders these keys as text,
            // which matches numeric order while the values have the same number of digits.
            Map<String, List<Episode>> groups = new TreeMap<>();

            List<Episode> episodeList = new ArrayList<>();
            List<Episode> dateList = new ArrayList<>();

            error.setVisibility(View.GONE);

            Episode episode;
            for (ApiResult result : results) {
                // Results whose root id is not in EpisodeCache are dropped, so episodeList can be
                // shorter than results.
                episode = EpisodeCache.getInstance().get(result.getRootId());
                if (episode != null) {
                    episodeList.add(episode);
                }
            }

            // When none of the results are cached, the method returns here and the loading views
            // set in onViewCreated stay as they are.
            if (episodeList == null || episodeList.isEmpty()) {
                return;
            }

            // sort list by date
            Collections.sort(episodeList, Episode.OrderBy.Date.ascending());

            // group episodes by original air date
            LongSparseArray<List<Episode>> dateMap = new LongSparseArray<>();

            // The day is worked out in UTC, so an episode falls on the same day on every device
            // whatever its local time zone.
            c.setTimeZone(TimeZone.getTimeZone("UTC"));
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

            for (Episode ep : episodeList) {
                c.setTimeInMillis(ep.getOriginalAirDate().getTime());
                // Setting the time to noon UTC gives every air time on one UTC day the same key:
                // 01:00 and 23:30 on the same UTC date both become 12:00:00.000 of that date.
                c.set(Calendar.HOUR_OF_DAY,12);
                c.set(Calendar.MINUTE,0);
                c.set(Calendar.SECOND,0);
                c.set(Calendar.MILLISECOND,0);

                // An existing bucket for the day is reused, otherwise a new list is started; the
                // same list object goes into both dateMap and groups, so the two stay in step.
                if (dateMap.get(c.getTimeInMillis()) != null) {
                    dateList = dateMap.get(c.getTimeInMillis());
                }
                else {
                    dateList = new ArrayList<>();
                }
                dateList.add(ep);
                dateMap.put(c.getTimeInMillis(), dateList);
                groups.put(String.valueOf(c.getTimeInMillis()), dateList);
            }

            rv.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));

            // Adds one guide item per distinct day, in the text order of the groups keys; the
            // adapter receives these items together with dateMap.
            for (String key : groups.keySet()) {
                guideItems.add(new EpisodeGuideItem(0, key, null));
            }

            // With at least one day bucket, the adapter is installed, the error section is hidden
            // and the list is made visible.
            if (dateMap != null && dateMap.size() != 0) {
                rv.setAdapter(new NewEpisodesAdapter(dateMap, guideItems, activity));
                view.findViewById(R.id.error_section).setVisibility(View.GONE);
                rv.setVisibility(View.VISIBLE);
            }
            else {
                error.setText(activity.getString(R.string.no_new_episodes));
                view.findViewById(R.id.error_section).setVisibility(View.VISIBLE);
                view.findViewById(R.id.error).setVisibility(View.VISIBLE);
                view.findViewById(R.id.progress_bar).setVisibility(View.GONE);
                view.findViewById(R.id.progress_bar_text).setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        // Called through ApiRequestReceiver for each status the service reports.
        switch (resultCode) {
            case ApiRequestService.STATUS_RUNNING:
                activity.onReceiveResult(resultCode);
                break;
            case ApiRequestService.STATUS_FINISHED:
                List<ApiResult> apiResults = resultData.getParcelableArrayList("results");
                int requestType = resultData.getInt("requestType");

                // The count lives on the activity and is shared by every tab's fragment; the
                // activity is told FINISHED only when the count equals the tab count, for example
                // on the third finished request when there are three tabs.
                activity.setRequestCount(activity.getRequestCount() + 1);

                // only fully complete when all requests are complete
                if (activity.getRequestCount() == activity.getTabCount()) {
                    activity.onReceiveResult(resultCode);
                }
                // Results of other request types are still counted above but are not displayed by
                // this fragment.
                if (11 == requestType) {
                    onComplete(apiResults);
                }
                break;
            // An error is shown as the empty-result message through onComplete(null).
            case ApiRequestService.STATUS_ERROR:
                // handle the error
                onComplete(null);
                break;
            default:
                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Saving the receiver lets onCreateView reuse it after the fragment is recreated.
        savedInstanceState.putParcelable("receiver", receiver);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
