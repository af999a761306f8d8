/*
 * Shows a "buy now" list of either games or comic series, depending on the type argument. Once the
 * view exists, the fragment starts ApiRequestService with a URL and a result receiver.
 * onReceiveResult counts each finished or failed request on the activity, then onComplete routes
 * the results to processGames or processComics. Each of those builds its data, sets an adapter,
 * and stores the data under the activity intent's "bundle" extra. loadData then reads that data
 * back from the bundle and pushes it into the adapter. The activity intent's "type" and "bundle"
 * extras and the activity's request counter are state shared with other tabs.
 */
package com.jalmelio.comicfan.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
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
import com.jalmelio.comicfan.adapter.BuyNowComicAdapter;
import com.jalmelio.comicfan.adapter.BuyNowGameAdapter;
import com.jalmelio.comicfan.cache.ComicCache;
import com.jalmelio.comicfan.cache.GameCache;
import com.jalmelio.comicfan.model.ApiResult;
import com.jalmelio.comicfan.model.Comic;
import com.jalmelio.comicfan.model.Game;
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
 * Results from the service come back through the Receiver callback onReceiveResult. The view field
 * must be set in onViewCreated before any result is processed, because every process and load
 * method looks views up through it.
 */
public class BuyNowFragment extends Fragment implements ApiRequestReceiver.Receiver {
    private static final String TAG = "BuyNowFragment";
    private ComicfanApplication application;
    private ComicfanBaseActivity activity;
    private Tracker tracker;
    private String type;
    /**
     * The receiver is handed to the service as an intent extra and saved in onSaveInstanceState.
     */
    private ApiRequestReceiver receiver;
    private View view;

    public static BuyNowFragment newInstance(String type) {
        BuyNowFragment f = new BuyNowFragment();
        Bundle args = new Bundle();
        args.putString("type", type);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (ComicfanBaseActivity) getActivity();
        application = (ComicfanApplication) activity.getApplication();
        tracker = application.getTracker(0);
        type = getArguments().getString("type");
        // This writes the same shared "type" extra as other tabs, so the last fragment to attach
        // decides its value.
        activity.getIntent().putExtra("type", type);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The receiver is restored from saved state when possible. If the stored parcelable is not
        // an ApiRequestReceiver, the ClassCastException is caught and a new receiver is built.
        // onViewCreated later replaces this receiver with a fresh one.
        if (savedInstanceState != null) {
            try {
                receiver = savedInstanceState.getParcelable("receiver");
            } catch (ClassCastException e) {
                receiver = new ApiRequestReceiver(new Handler());
            }
        } else {
            receiver = new ApiRequestReceiver(new Handler());
        }
        receiver.setReceiver(this);

        View view;
        // Matching is exact and case-sensitive here. "Game" gets list_layout, whose list id is
        // list; any other type gets expandable_list_layout, whose list id is expandable_list.
        // loadData and clearData look up the same ids by the same test.
        if(type.equals("Game")) {
            view = inflater.inflate(R.layout.list_layout, container, false);
        } else  {
            view = inflater.inflate(R.layout.expandable_list_layout, container, false);
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        String url;

        // Any type other than exactly "Game" falls through to the series URL.
        if(type.equals("Game")) {
            url = "http://api.vendor.example/comicfan/games/buy-now.json";
        } else {
            url = "http://api.vendor.example/comicfan/series/buy-now.json";
        }

        this.view = view;
        // Handler() binds to the Looper of the calling thread, here the main thread, so result
        // callbacks run on the UI thread.
        this.receiver = new ApiRequestReceiver(new Handler());
        this.receiver.setReceiver(this);
        // This is an explicit Intent to ApiRequestService. The URL, the receiver and request type
        // 18 travel as extras.
        Intent intent = new Intent(Intent.ACTION_SYNC, null, this.getContext(), ApiRequestService.class);
        intent.putExtra("url", url);
        intent.putExtra("receiver", this.receiver);
        intent.putExtra("requestType", 18);
        Log.d(TAG, url);

        activity.startService(intent);
    }

    /**
     * results is null when the service reported an error, and both process methods show their
     * empty-state message for null.
     */
    public void onComplete(List<ApiResult> results) {
        if(type.equals("Game")) {
            processGames(results);
        } else {
            processComics(results);
        }
    }

    /**
     * Builds date groups of cached comics and shows them in an expandable list. Results that are
     * not in ComicCache are skipped. If none are cached, the empty recycler is shown with no
     * adapter. Otherwise the comics are grouped by UTC cover day and handed to BuyNowComicAdapter.
     * One NewReleaseItem per day is stored in the intent bundle for loadData.
     */
    public void processComics(List<ApiResult> results) {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat formatter = new SimpleDateFormat("EEEE, MMM d, yyyy", Locale.US);

        TextView error = view.findViewById(R.id.error);
        RecyclerView recycler = view.findViewById(R.id.expandable_list);

        final SparseArray<NewReleaseItem> items = new SparseArray<>();

        // The progress views are hidden before any branch, so they disappear whether or not data
        // was found.
        view.findViewById(R.id.progress_bar).setVisibility(View.GONE);
        view.findViewById(R.id.progress_bar_text).setVisibility(View.GONE);

        if(results == null || results.isEmpty()) {
            TextView errorText = view.findViewById(R.id.error);
            errorText.setText(activity.getString(R.string.no_buy_now_comics));
            view.findViewById(R.id.error_section).setVisibility(View.VISIBLE);
            view.findViewById(R.id.error).setVisibility(View.VISIBLE);
            view.findViewById(R.id.progress_bar).setVisibility(View.GONE);
            view.findViewById(R.id.progress_bar_text).setVisibility(View.GONE);
            return;
        }

        Map<String, List<Comic>> groups = new TreeMap<>();
        List<Comic> comics = new ArrayList<>();
        for (ApiResult result : results) {
            // Only the root id is taken from each result. The comic details come from ComicCache,
            // so results the cache does not hold are dropped silently.
            Comic comic = ComicCache.getInstance().get(result.getRootId());
            if(comic != null) {
                comics.add(comic);
            }
        }

        error.setVisibility(View.GONE);

        // All results were present but none were cached. The list is shown empty, without the
        // error message.
        if (comics.isEmpty()) {
            view.findViewById(R.id.error_section).setVisibility(View.GONE);
            recycler.setVisibility(View.VISIBLE);
            return;
        }
        // Sorting first means each day's list receives its comics in ascending SeriesCoverDate
        // order.
        Collections.sort(comics, Comic.OrderBy.SeriesCoverDate.ascending());

        LongSparseArray<List<Comic>> comicMap = new LongSparseArray<>();
        // The calendar uses UTC so grouping does not depend on the device time zone.
        calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        for (Comic comic : comics) {
            calendar.setTimeInMillis(comic.getCoverDate().getTime());
            // Each cover date is normalised to 12:00:00.000 UTC of its day. Covers at 02:00 and at
            // 23:30 UTC on the same date therefore both map to noon of that date and land in one
            // group.
            calendar.set(Calendar.HOUR_OF_DAY, 12);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);

            List<Comic> list;
            // When a list already exists for that day, it is reused so that same-day comics
            // accumulate. Putting it back stores the same reference again.
            if (comicMap.get(calendar.getTimeInMillis()) != null) {
                list = comicMap.get(calendar.getTimeInMillis());
            } else {
                list = new ArrayList<>();
            }
            list.add(comic);
            comicMap.put(calendar.getTimeInMillis(), list);
            // groups is keyed by the decimal string of the millis. TreeMap therefore orders the
            // keys as strings, which matches numeric order only while all keys have the same
            // number of digits.
            groups.put(String.valueOf(calendar.getTimeInMillis()), list);
        }

        recycler.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));

        for(String label: groups.keySet()) {
            // NewReleaseItems are packed at indices 0..n-1 in the key order of groups, each
            // labelled with the millis string of its day.
            items.put(items.size(), new NewReleaseItem(0, label, null));
        }

        recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

            }
        });
        if (comicMap == null || comicMap.size() == 0) {
            view.findViewById(R.id.error_section).setVisibility(View.VISIBLE);
        } else {
            // The adapter is built with the grouped comicMap, and loadData later passes it
            // newReleaseItems through setData.
            recycler.setAdapter(new BuyNowComicAdapter(comicMap, activity));

            Bundle bundle;
            // An existing bundle is reused so that entries written by other tabs, such as "games",
            // are kept when "newReleaseItems" is added.
            if (activity.getIntent().getBundleExtra("bundle") == null) {
                bundle = new Bundle();
            } else {
                bundle = activity.getIntent().getBundleExtra("bundle");
            }
            bundle.putSparseParcelableArray("newReleaseItems", items);
            activity.getIntent().putExtra("bundle", bundle);

            // loadData must run after setAdapter, since it only updates a recycler that already
            // has an adapter.
            loadData();
        }
        view.findViewById(R.id.error_section).setVisibility(View.GONE);
        recycler.setVisibility(View.VISIBLE);
    }

    /**
     * Keeps only cached games whose inventory list is non-null and non-empty, and packs them at
     * contiguous indices 0..n-1.
     */
    public void processGames(List<ApiResult> results) {
        // All status views are hidden first. The else branch re-shows the error section when there
        // is nothing to list.
        view.findViewById(R.id.error).setVisibility(View.GONE);
        view.findViewById(R.id.error_section).setVisibility(View.GONE);
        view.findViewById(R.id.progress_bar).setVisibility(View.GONE);
        view.findViewById(R.id.progress_bar_text).setVisibility(View.GONE);

        if (results != null && !results.isEmpty()) {
            final SparseArray<Game> games = new SparseArray<>();
            for (ApiResult result : results) {
                Game game = GameCache.getInstance().get(result.getRootId());
                if(game != null && game.getInventoryItems() != null && !game.getInventoryItems().isEmpty()) {
                    games.put(games.size(), game);
                }
            }
            RecyclerView recycler = view.findViewById(R.id.list);
            recycler.setLayoutManager(new LinearLayoutManager(activity));
            // The adapter starts empty. The games reach it only through the intent bundle and
            // loadData below.
            recycler.setAdapter(new BuyNowGameAdapter(activity));

            Bundle bundle;
            // The shared bundle is reused so that "newReleaseItems" from a comics tab survives
            // alongside "games".
            if (activity.getIntent().getBundleExtra("bundle") == null) {
                bundle = new Bundle();
            } else {
                bundle = activity.getIntent().getBundleExtra("bundle");
            }
            bundle.putSparseParcelableArray("games", games);
            activity.getIntent().putExtra("bundle", bundle);

            loadData();
        } else {
            // This branch runs for a null result list, which is what an error produces, and for an
            // empty result list.
            TextView errorText = view.findViewById(R.id.error);
            errorText.setText(activity.getString(R.string.no_buy_now_games));
            view.findViewById(R.id.error_section).setVisibility(View.VISIBLE);
            view.findViewById(R.id.error).setVisibility(View.VISIBLE);
            view.findViewById(R.id.progress_bar).setVisibility(View.GONE);
            view.findViewById(R.id.progress_bar_text).setVisibility(View.GONE);
        }
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        switch (resultCode) {
            // Running notifications are forwarded every time, without touching the counter.
            case ApiRequestService.STATUS_RUNNING:
                activity.onReceiveResult(resultCode);
                break;
            case ApiRequestService.STATUS_FINISHED:
                List<ApiResult> results = resultData.getParcelableArrayList("results");
                // Counts finished requests on the activity, failed ones (code 2) too. The code is
                // forwarded only when the count equals the tab count, so the activity hears it
                // once, after every tab has reported.
                activity.setRequestCount(activity.getRequestCount() + 1);
                if(activity.getRequestCount() == activity.getTabCount()) {
                    activity.onReceiveResult(resultCode);
                }
                // The activity is told before this tab's list is built, and every finished request
                // reaches onComplete whether or not the counts matched.
                onComplete(results);
                break;
            case ApiRequestService.STATUS_ERROR:
                // An error is counted exactly like a finished request. onComplete(null) then shows
                // the "no buy now" message.
                activity.setRequestCount(activity.getRequestCount() + 1);
                if(activity.getRequestCount() == activity.getTabCount()) {
                    activity.onReceiveResult(resultCode);
                }
                onComplete(null);
                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // This parcel is what onCreateView tries to read back after recreation.
        outState.putParcelable("receiver", this.receiver);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * Reads "games" and "newReleaseItems" from the shared intent bundle and feeds the one matching
     * this fragment's type into its adapter. It only acts when the recycler already has an
     * adapter. In that case the matching array must be present, because its size() is read for the
     * insert notification.
     */
    public void loadData() {
        SparseArray<Game> games;

        SparseArray<NewReleaseItem> newReleaseItems;

        if (activity.getIntent().getBundleExtra("bundle") != null) {
            games = activity.getIntent().getBundleExtra("bundle")
                    .getSparseParcelableArray("games");
        } else {
            games = null;
        }

        if (activity.getIntent().getBundleExtra("bundle") != null) {
            newReleaseItems = activity.getIntent().getBundleExtra("bundle")
                    .getSparseParcelableArray("newReleaseItems");
        } else {
            newReleaseItems = null;
        }

        // Uses the same exact "Game" test as onCreateView, so the id looked up matches the
        // inflated layout.
        if(type.equals("Game")) {
            RecyclerView recycler = view.findViewById(R.id.list);
            if (recycler != null && recycler.getAdapter() != null) {
                ((BuyNowGameAdapter) recycler.getAdapter()).setData(games);
                recycler.getAdapter().notifyItemRangeInserted(0, games.size());
                recycler.getAdapter().notifyDataSetChanged();
            }
        } else {
            RecyclerView recycler = view.findViewById(R.id.expandable_list);
            if (recycler != null && recycler.getAdapter() != null) {
                ((BuyNowComicAdapter) recycler.getAdapter()).setData(newReleaseItems);
                recycler.getAdapter().notifyItemRangeInserted(0, newReleaseItems.size());
                recycler.getAdapter().notifyDataSetChanged();
            }
        }
    }

    /**
     * Empties this fragment's adapter and reports the removal. Each item count is captured before
     * removeAll, because afterwards the adapter holds nothing to count.
     */
    public void clearData() {
        SparseArray<Game> games;

        if (activity.getIntent().getBundleExtra("bundle") != null) {
            games = activity.getIntent().getBundleExtra("bundle")
                    .getSparseParcelableArray("games");
        } else {
            games = null;
        }

        if (type.equals("Game")) {
            RecyclerView recycler = view.findViewById(R.id.list);
            if (recycler != null && recycler.getAdapter() != null) {
                // For games, the count comes from the bundle's "games" array rather than from the
                // adapter.
                int size = games.size();
                ((BuyNowGameAdapter) recycler.getAdapter()).removeAll();
                recycler.getAdapter().notifyItemRangeRemoved(0, size);
                recycler.getAdapter().notifyDataSetChanged();
            }
        } else {
            RecyclerView recycler = view.findViewById(R.id.expandable_list);
            if (recycler != null && recycler.getAdapter() != null) {
                // For comics, the count comes from the adapter itself.
                int size = recycler.getAdapter().getItemCount();
                ((BuyNowComicAdapter) recycler.getAdapter()).removeAll();
                recycler.getAdapter().notifyItemRangeRemoved(0, size);
                recycler.getAdapter().notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
