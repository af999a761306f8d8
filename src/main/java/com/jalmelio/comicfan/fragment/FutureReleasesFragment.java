/*
 * Requests upcoming movie releases from ApiRequestService and shows them in a portrait grid inside
 * MoviesSectionActivity. onViewCreated starts the request with type 10. onReceiveResult passes
 * running status to the host, turns an error into the empty-list message, and hands a finished
 * type-10 request to onComplete. onComplete builds GridItems with full-width separator rows and
 * stores them under "future_releases" in the intent's "bundle" extra, which other tab fragments
 * also use. loadData moves them into the adapter when the host's current fragment is
 * "future_releases", onResume repeats that, and onPause empties the adapter.
 */
package com.jalmelio.comicfan.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalmelio.comicfan.ComicfanApplication;
import com.jalmelio.comicfan.ComicfanBaseActivity;
import com.jalmelio.comicfan.MoviesSectionActivity;
import com.jalmelio.comicfan.R;
import com.jalmelio.comicfan.adapter.GridAdapter;
import com.jalmelio.comicfan.model.ApiResult;
import com.jalmelio.comicfan.model.GridItem;
import com.jalmelio.comicfan.receiver.ApiRequestReceiver;
import com.jalmelio.comicfan.service.ApiRequestService;
import com.jalmelio.comicfan.util.ImageUtil;
import com.google.android.gms.analytics.Tracker;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class FutureReleasesFragment extends Fragment implements ApiRequestReceiver.Receiver {
    private View view;
    private RecyclerView gridView;
    private ComicfanBaseActivity activity;
    private ComicfanApplication application;
    private List<ApiResult> results;
    private ApiRequestReceiver receiver;
    private int spanCount;
    private Tracker tracker;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a ComicfanBaseActivity, and later methods also cast it to
        // MoviesSectionActivity.
        activity = (ComicfanBaseActivity) getActivity();
        application = (ComicfanApplication) activity.getApplication();
        tracker = application.getTracker(0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Restores the receiver saved in onSaveInstanceState, falling back to a new one on this
        // thread's Handler when the saved value has another type.
        if (savedInstanceState != null) {
            try {
                receiver = savedInstanceState.getParcelable("receiver");
            } catch (ClassCastException cce) {
                receiver = new ApiRequestReceiver(new Handler());
            }
        } else {
            receiver = new ApiRequestReceiver(new Handler());
        }

        receiver.setReceiver(this);
        view = inflater.inflate(R.layout.full_grid_layout, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Replaces the receiver from onCreateView; this instance goes into the intent and is what
        // onSaveInstanceState saves.
        receiver = new ApiRequestReceiver(new Handler());
        receiver.setReceiver(this);

        Intent intent = new Intent(Intent.ACTION_SYNC, null, getContext(), ApiRequestService.class);
        intent.putExtra("url", "http://api.sample-host.example/comicfan/movies/future-releases.json");
        intent.putExtra("receiver", receiver);
        // Must match the check for 10 in onReceiveResult, which is the only path to onComplete on
        // success.
        intent.putExtra("requestType", 10);
        activity.startService(intent);
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle data) {
        switch(resultCode) {
            case ApiRequestService.STATUS_RUNNING:
                // The running status is forwarded so the host can show progress for this request.
                activity.onReceiveResult(resultCode);
                break;
            case ApiRequestService.STATUS_ERROR:
                // A failed request goes through the empty-results branch of onComplete, which
                // shows the error message.
                onComplete(null);
                break;
            case ApiRequestService.STATUS_FINISHED:
                List<ApiResult> results = data.getParcelableArrayList("results");
                int requestType = data.getInt("requestType");
                // Bumps the host's request count shared across tabs; the host gets STATUS_FINISHED
                // only when the count equals its tab count.
                activity.setRequestCount(activity.getRequestCount() + 1);
                if(activity.getRequestCount() == activity.getTabCount()) {
                    activity.onReceiveResult(resultCode);
                }

                if(10 == requestType) {
                    onComplete(results);
                }
                break;
        }
    }

    public void onComplete(List<ApiResult> results) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Always portrait, since every item here is a movie poster.
        spanCount = ImageUtil.getGridSpan(activity, GridItem.PORTRAIT);
        String itemType = "movie";
        SparseArray<GridItem> items = new SparseArray<>();
        GridLayoutManager layout = new GridLayoutManager(activity, spanCount);
        int count = 0;
        // Two rows of items; with 2 columns this is 4, so separators go before items 4, 8 and so
        // on.
        int headerInterval = spanCount * 2;
        if(results != null && !results.isEmpty()) {
            gridView = view.findViewById(R.id.grid_view);
            gridView.setVisibility(View.VISIBLE);

            for(ApiResult result : results) {
                GridItem item = new GridItem();
                item.setRootId(result.getRootId());
                item.setImage(result.getImage());
                item.setItemType(itemType);
                item.setName(result.getName());
                item.setType(GridItem.PORTRAIT);
                // a full-width empty row after every two rows of items
                if(count % headerInterval == 0 && count > 0) {
                    GridItem emptyItem = new GridItem();
                    emptyItem.setType(GridItem.AD_POSITION);
                    // Keys follow items.size(), so with 2 columns the separator takes key 4 and
                    // item 4 moves to key 5.
                    items.put(items.size(), emptyItem);
                }
                items.put(items.size(), item);

                count++;
            }

            layout.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Separators span every column; position 0 never holds one because the first
                    // separator needs count above zero.
                    return gridView.getAdapter().getItemViewType(position) == GridItem.AD_POSITION && position > 0 ? spanCount : 1;
                }
            });

            gridView.addOnScrollListener(
                    new RecyclerView.OnScrollListener() {
                        @Override
                        public void onScrolled(RecyclerView recyclerView, final int dx, final int dy) {
                        }
                    }
            );
            gridView.setLayoutManager(layout);
            gridView.setAdapter(new GridAdapter(activity, itemType));

            Bundle data;
            // The existing bundle is reused so other fragments' entries, such as "featured",
            // survive next to "future_releases".
            if(activity.getIntent().getBundleExtra("bundle") == null) {
                data = new Bundle();
            } else {
                data = activity.getIntent().getBundleExtra("bundle");
            }
            data.putSparseParcelableArray("future_releases", items);
            activity.getIntent().putExtra("bundle", data);

            // Casting to MoviesSectionActivity throws ClassCastException on any other host; the
            // grid is filled now only if this tab is current.
            if(((MoviesSectionActivity) activity).getCurrentFragment().equalsIgnoreCase("future_releases")) {
                loadData();
            }
        } else {
            view.findViewById(R.id.error_section).setVisibility(View.VISIBLE);
            TextView error = view.findViewById(R.id.error);
            error.setText("No future releases at this time.");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        state.putParcelable("receiver", receiver);
        super.onSaveInstanceState(state);
    }

    public void loadData() {
        SparseArray<GridItem> items = null;

        if(activity.getIntent().getBundleExtra("bundle") != null) {
            items = activity.getIntent().getBundleExtra("bundle")
                    .getSparseParcelableArray("future_releases");
        }

        // Items are handed over only into an empty adapter, so calls from both onComplete and
        // onResume never duplicate them.
        if(items != null && gridView != null && gridView.getAdapter() != null &&
                gridView.getAdapter().getItemCount() == 0) {
            ((GridAdapter) gridView.getAdapter()).setData(items);
            gridView.getAdapter().notifyItemRangeInserted(0, items.size());
            gridView.getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refills the grid that onPause emptied, but only when this tab is the current one.
        if(((MoviesSectionActivity) activity).getCurrentFragment().equalsIgnoreCase("future_releases")) {
            loadData();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        SparseArray<GridItem> items = null;
        if(activity.getIntent().getBundleExtra("bundle") != null) {
            items = activity.getIntent().getBundleExtra("bundle")
                    .getSparseParcelableArray("future_releases");
        }

        // The stored list is needed for the removal count, so nothing is cleared when it is
        // missing.
        if(items != null && gridView != null && gridView.getAdapter() != null) {
            ((GridAdapter) gridView.getAdapter()).removeAll();
            gridView.getAdapter().notifyItemRangeRemoved(0, items.size());
            gridView.getAdapter().notifyDataSetChanged();
        }
    }
}
