/*
 * Loads new and upcoming comic releases through ApiRequestService and shows them in a
 * RecyclerView, grouped by UTC cover day. onViewCreated shows the loading state and starts the
 * service with a receiver that calls back into onReceiveResult. A finished result with request
 * type 15 reaches onComplete, which looks up each result's root id in ComicCache, sorts the comics
 * found by series cover date and buckets them by day for NewReleasesAdapter. The receiver is saved
 * in the instance state and restored in onCreateView. The hosting activity's request count is
 * shared across tabs to decide when all loading is finished.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalmelio.comicfan.ComicfanApplication;
import com.jalmelio.comicfan.ComicfanBaseActivity;
import com.jalmelio.comicfan.R;
import com.jalmelio.comicfan.adapter.NewReleasesAdapter;
import com.jalmelio.comicfan.cache.ComicCache;
import com.jalmelio.comicfan.model.ApiResult;
import com.jalmelio.comicfan.model.Comic;
import com.jalmelio.comicfan.model.NewReleaseItem;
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

/**
 * Fragment to show new and coming releases
 */
public class NewReleasesFragment extends Fragment implements ApiRequestReceiver.Receiver {

    /**
     * Hosting activity, cast in onAttach; it starts the service and holds the request and tab
     * counts used in onReceiveResult.
     */
    private ComicfanBaseActivity activity;
    private ComicfanApplication application;
    private Tracker tracker;
    private View view;
    private ApiRequestReceiver receiver;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (ComicfanBaseActivity) getActivity();
        // The application is needed only to obtain the tracker.
        application = (ComicfanApplication) activity.getApplication();
        tracker = application.getTracker(0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Restores the receiver parcelled by onSaveInstanceState, or makes a new one on a Handler
        // for the calling thread when the saved value is of another type, then routes its
        // callbacks to this fragment.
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
        // Kept so that onComplete, called later from the receiver, can reach the error, progress
        // and list views.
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

        // get new comic releases
        Intent intent = new Intent(Intent.ACTION_SYNC, null, getContext(), ApiRequestService.class);
        intent.putExtra("url", "http://api.comics-host.example/comicfan/series/new-releases.json");
        intent.putExtra("receiver", receiver);
        // onReceiveResult checks for this same request type before handing results to onComplete.
        intent.putExtra("requestType", 15);
        activity.startService(intent);
    }

    /**
     * Display new and upcoming releases
     * @param results A list of results
     */
    public void onComplete(List<ApiResult> results) {

        Calendar c = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("EEEE, MMM d, yyyy", Locale.US);

        TextView error = view.findViewById(R.id.error);
        RecyclerView rv = view.findViewById(R.id.expandable_list);

        List<NewReleaseItem> newReleaseItems = new ArrayList<>();

        // The progress views are hidden on every path before results are examined.
        view.findViewById(R.id.progress_bar).setVisibility(View.GONE);
        view.findViewById(R.id.progress_bar_text).setVisibility(View.GONE);

        // A null list comes from the error branch of onReceiveResult, so a failed request and an
        // empty result both show the no-new-releases message and return early.
        if (results == null || results.isEmpty()) {
            error.setText(activity.getString(R.string.no_new_releases));
            view.findViewById(R.id.error_section).setVisibility(View.VISIBLE);
            view.findViewById(R.id.error).setVisibility(View.VISIBLE);
            view.findViewById(R.id.progress_bar).setVisibility(View.GONE);
            view.findViewById(R.id.progress_bar_text).setVisibility(View.GONE);
            return;
        }
        else {
            // Keyed by the day's millisecond value as a string; TreeMap orders these keys as text,
            // which matches numeric order while the values have the same number of digits.
            Map<String, List<Comic>> groups = new TreeMap<>();

            List<Comic> comicList = new ArrayList<>();
            List<Comic> dateList = new ArrayList<>();

            error.setVisibility(View.GONE);

            Comic comic;
            for (ApiResult result : results) {
                // Results whose root id is not in ComicCache are skipped, so comicList can be
                // shorter than results.
                comic = ComicCache.getInstance().get(result.getRootId());
                if (comic != null) {
                    comicList.add(comic);
                }
            }

            if (!comicList.isEmpty()) {
                // sort list by date
                Collections.sort(comicList, Comic.OrderBy.SeriesCoverDate.ascending());

                // group comics by series cover date
                LongSparseArray<List<Comic>> dateMap = new LongSparseArray<>();

                // The day is worked out in UTC, so a comic lands on the same day on every device.
                c.setTimeZone(TimeZone.getTimeZone("UTC"));
                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

                for (Comic releasedComic : comicList) {
                    c.setTimeInMillis(releasedComic.getCoverDate().getTime());
                    // Setting the time to noon UTC gives every cover time on one UTC day the same
                    // key: 00:00 and 18:45 on the same UTC date both become 12:00:00.000 of that
                    // date.
                    c.set(Calendar.HOUR_OF_DAY,12);
                    c.set(Calendar.MINUTE,0);
                    c.set(Calendar.SECOND,0);
                    c.set(Calendar.MILLISECOND,0);

                    // An existing bucket for the day is reused, otherwise a new list is started;
                    // the same list object goes into both dateMap and groups, so they stay in
                    // step.
                    if (dateMap.get(c.getTimeInMillis()) != null) {
                        dateList = dateMap.get(c.getTimeInMillis());
                    }
                    else {
                        dateList = new ArrayList<>();
                    }
                    dateList.add(releasedComic);
                    dateMap.put(c.getTimeInMillis(), dateList);
                    groups.put(String.valueOf(c.getTimeInMillis()), dateList);
                }

                rv.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));

                // Adds one release item per distinct day, in the text order of the groups keys,
                // for the adapter to use alongside dateMap.
                for (String key : groups.keySet()) {
                    newReleaseItems.add(new NewReleaseItem(0, key, null));
                }

                rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView rv, int dx, int dy) {
                    }
                });

                if (dateMap != null && dateMap.size() != 0) {
                    rv.setAdapter(new NewReleasesAdapter(dateMap, newReleaseItems, activity));
                }
                else {
                    view.findViewById(R.id.error_section).setVisibility(View.VISIBLE);
                }
            }
        }
        // Every path that gets past the early return ends here, hiding the error section and
        // showing the list; this includes the case where no result was found in ComicCache.
        view.findViewById(R.id.error_section).setVisibility(View.GONE);
        rv.setVisibility(View.VISIBLE);
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {

        // Every status is forwarded to the activity here, before the switch and in addition to the
        // forwarding done inside its cases.
        activity.onReceiveResult(resultCode);

        switch (resultCode) {
            case ApiRequestService.STATUS_RUNNING:
                activity.onReceiveResult(resultCode);
                break;
            case ApiRequestService.STATUS_FINISHED:
                List<ApiResult> apiResults = resultData.getParcelableArrayList("results");
                int requestType = resultData.getInt("requestType");

                // The count lives on the activity and is shared by every tab's fragment; the
                // activity gets the extra FINISHED call only when the count equals the tab count,
                // for example on the second finished request when there are two tabs.
                activity.setRequestCount(activity.getRequestCount() + 1);

                // only fully complete when all requests are complete
                if (activity.getRequestCount() == activity.getTabCount()) {
                    activity.onReceiveResult(resultCode);
                }
                // Results of other request types are counted but not displayed here.
                if (15 == requestType) {
                    onComplete(apiResults);
                }
                break;
            case ApiRequestService.STATUS_ERROR:
                // An error is shown as the empty-result message through onComplete(null).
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
