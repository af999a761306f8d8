/*
 * Fetches a section's featured items through ApiRequestService and shows them in a grid. The
 * section is chosen by which section activity hosts the fragment. onViewCreated builds the
 * request, with an item count sized to the screen, and starts the service; the answer comes back
 * through an ApiRequestReceiver, and onReceiveResult hands a finished request of type 1 to
 * onComplete. onComplete turns the results into GridItems, stores them under "featured" in the
 * "bundle" extra of the activity's intent, and installs the adapter. loadData then copies the
 * stored items into the adapter when the host's current fragment is "featured", onResume repeats
 * that, and onPause empties the adapter.
 */
package com.jalmelio.comicfan.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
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

import com.jalmelio.comicfan.CharactersSectionActivity;
import com.jalmelio.comicfan.ComicfanApplication;
import com.jalmelio.comicfan.ComicfanBaseActivity;
import com.jalmelio.comicfan.ComicsSectionActivity;
import com.jalmelio.comicfan.GamesSectionActivity;
import com.jalmelio.comicfan.MoviesSectionActivity;
import com.jalmelio.comicfan.R;
import com.jalmelio.comicfan.TeamsSectionActivity;
import com.jalmelio.comicfan.TvShowsSectionActivity;
import com.jalmelio.comicfan.adapter.GridAdapter;
import com.jalmelio.comicfan.model.ApiResult;
import com.jalmelio.comicfan.model.GridItem;
import com.jalmelio.comicfan.receiver.ApiRequestReceiver;
import com.jalmelio.comicfan.service.ApiRequestService;
import com.jalmelio.comicfan.util.ImageUtil;
import com.google.android.gms.analytics.Tracker;

import java.util.List;

public class FeaturedFragment extends Fragment implements ApiRequestReceiver.Receiver {
    /**
     * The inflated root, kept so onComplete can find the grid and error views once the request
     * returns, long after onCreateView.
     */
    private View view;
    private RecyclerView gridView;
    private ComicfanBaseActivity activity;
    private ComicfanApplication application;
    private ApiRequestReceiver receiver;
    /**
     * Column count from ImageUtil.getGridSpan, set in onComplete and read by the span-size lookup
     * so separator rows fill a whole row.
     */
    private int spanCount;
    private Tracker tracker;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // getActivity() is cast, so attaching to a host that is not a ComicfanBaseActivity throws
        // ClassCastException; activity and application are used by every later callback.
        activity = (ComicfanBaseActivity) getActivity();
        application = (ComicfanApplication) activity.getApplication();
        tracker = application.getTracker(0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // A receiver saved by onSaveInstanceState is restored; if the saved value has another
        // type, the cast throws ClassCastException and a fresh receiver on this thread's Handler
        // is used instead.
        if (savedInstanceState != null) {
            try {
                receiver = savedInstanceState.getParcelable("receiver");
            } catch (ClassCastException cce) {
                receiver = new ApiRequestReceiver(new Handler());
            }
        } else {
            receiver = new ApiRequestReceiver(new Handler());
        }
        // Results reach this fragment through its Receiver.onReceiveResult.
        receiver.setReceiver(this);
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        view = inflater.inflate(R.layout.full_grid_layout, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        int count = 15;
        int layoutSize = getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;

        // The API type string for the host section; it stays null for any host other than the six
        // section activities, and that null is put into the params bundle.
        String itemType = null;
        if (activity instanceof CharactersSectionActivity) {
            itemType = "characters";
        } else if (activity instanceof ComicsSectionActivity) {
            itemType = "series";
        } else if (activity instanceof MoviesSectionActivity) {
            itemType = "movies";
        } else if (activity instanceof GamesSectionActivity) {
            itemType = "games";
        } else if (activity instanceof TvShowsSectionActivity) {
            itemType = "tvshows";
        } else if (activity instanceof TeamsSectionActivity) {
            itemType = "teams";
        }

        // Bigger screens ask for more items: XLARGE 35, LARGE 25, and NORMAL or any other size,
        // such as SMALL or undefined, 15.
        switch (layoutSize) {
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                count = 35;
                break;
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                count = 25;
                break;
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
            default:
                count = 15;
        }

        // paramNames lists the two keys stored in paramData below; the count is put as a string,
        // like the type.
        String[] paramNames = {"items", "type"};

        Bundle paramData = new Bundle();
        paramData.putString("items", String.valueOf(count));
        paramData.putString("type", itemType);
        // This receiver replaces the one made in onCreateView, and it is the instance placed in
        // the intent and later saved by onSaveInstanceState.
        receiver = new ApiRequestReceiver(new Handler());
        receiver.setReceiver(this);

        Intent intent = new Intent(Intent.ACTION_SYNC, null, getContext(), ApiRequestService.class);
        intent.putExtra("url", "http://api.sample-host.example/comicfan/featured.json");
        intent.putExtra("receiver", receiver);
        intent.putExtra("paramNames", paramNames);
        intent.putExtra("params", paramData);
        // onReceiveResult calls onComplete only when the finished data carries requestType 1, so
        // this value and that check must match.
        intent.putExtra("requestType", 1);
        // The host is told a request is running before the service starts; the matching finished
        // status reaches the host from onReceiveResult only when the request count reaches the tab
        // count.
        activity.onReceiveResult(ApiRequestService.STATUS_RUNNING);
        activity.startService(intent);
    }

    /**
     * Builds the grid from the API results, or shows the error section naming the section when
     * results is null or empty.
     */
    public void onComplete(List<ApiResult> results) {
        // ImageUtil.getGridSpan is asked with LANDSCAPE for TV shows and PORTRAIT otherwise. The
        // value is the column count.
        spanCount = ImageUtil.getGridSpan(activity,
                activity instanceof TvShowsSectionActivity ? GridItem.LANDSCAPE : GridItem.PORTRAIT);
        SparseArray<GridItem> items = new SparseArray<>();
        GridLayoutManager layout = new GridLayoutManager(activity, spanCount);
        String section = null;
        int count = 0;
        // Two rows of items; with 3 columns this is 6, so separators go before items 6, 12, 18 and
        // so on.
        int headerInterval = spanCount * 2;
        // itemType is the singular name put on each GridItem and given to GridAdapter, while
        // section is the plural used in the error text; both stay null for other hosts.
        String itemType = null;
        if (activity instanceof CharactersSectionActivity) {
            itemType = "character";
            section = "characters";
        } else if (activity instanceof ComicsSectionActivity) {
            itemType = "series";
            section = "comic series";
        } else if (activity instanceof MoviesSectionActivity) {
            itemType = "movie";
            section = "movies";
        } else if (activity instanceof GamesSectionActivity) {
            itemType = "game";
            section = "games";
        } else if (activity instanceof TvShowsSectionActivity) {
            itemType = "tvshow";
            section = "TV shows";
        } else if (activity instanceof TeamsSectionActivity) {
            itemType = "team";
            section = "teams";
        }
        if (results != null && !results.isEmpty()) {
            // The view type given to every real item: LANDSCAPE for TV shows, PORTRAIT otherwise.
            int type = activity instanceof TvShowsSectionActivity ? GridItem.LANDSCAPE : GridItem.PORTRAIT;
            // Found here rather than in onCreateView, so gridView stays null until a non-empty
            // result arrives; loadData and onPause check for that.
            gridView = view.findViewById(R.id.grid_view);
            gridView.setVisibility(View.VISIBLE);

            for (ApiResult result : results) {
                GridItem item = new GridItem();
                item.setRootId(result.getRootId());
                item.setImage(result.getImage());
                item.setItemType(itemType);
                item.setType(type);
                item.setName(result.getName());
                // Characters, teams, TV shows and movies show the description when it is
                // non-empty; other sections, and those four with an empty description, fall back
                // to non-empty metadata, else metadata stays unset.
                if ((activity instanceof CharactersSectionActivity || activity instanceof TeamsSectionActivity
                        || activity instanceof TvShowsSectionActivity || activity instanceof MoviesSectionActivity)
                        && result.getDescription() != null && !result.getDescription().isEmpty()) {
                    item.setMetadata(result.getDescription());
                } else if (result.getMetaData() != null && !result.getMetaData().isEmpty()) {
                    item.setMetadata(result.getMetaData());
                }
                item.setType(type);
                // a full-width empty row after every two rows of items
                if (count % headerInterval == 0 && count > 0) {
                    GridItem emptyItem = new GridItem();
                    emptyItem.setType(GridItem.AD_POSITION);
                    // Keys are items.size(), so they run 0, 1, 2 with no gaps and separators take
                    // positions too: with 3 columns, the separator is key 6 and item 6 lands at
                    // key 7.
                    items.put(items.size(), emptyItem);
                }
                items.put(items.size(), item);

                count++;
            }
            layout.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // A separator spans all columns and every other position spans one; position 0
                    // is never a separator because none is added before the first item.
                    return gridView.getAdapter().getItemViewType(position) == GridItem.AD_POSITION && position > 0 ? spanCount : 1;
                }
            });

            gridView.setLayoutManager(layout);
            // The adapter is created without the items; they are handed over later by loadData
            // from the intent bundle.
            gridView.setAdapter(new GridAdapter(activity, itemType));

            Bundle data;
            // Reuses the activity's existing bundle so entries stored there under other keys, such
            // as "future_releases" from FutureReleasesFragment, are kept.
            if (activity.getIntent().getBundleExtra("bundle") == null) {
                data = new Bundle();
            } else {
                data = activity.getIntent().getBundleExtra("bundle");
            }
            data.putSparseParcelableArray("featured", items);
            // Putting the bundle back matters when it was newly made; keeping the items in the
            // intent lets them outlive the adapter contents, which onPause clears.
            activity.getIntent().putExtra("bundle", data);

            // True only when the host is one of the six section activities and reports "featured",
            // in any case, as its current fragment; otherwise the items wait in the bundle for
            // onResume.
            boolean attached = (activity instanceof CharactersSectionActivity &&
                    ((CharactersSectionActivity) activity).getCurrentFragment().equalsIgnoreCase("featured")) ||
                    (activity instanceof ComicsSectionActivity &&
                            ((ComicsSectionActivity) activity).getCurrentFragment().equalsIgnoreCase("featured")) ||
                    (activity instanceof GamesSectionActivity &&
                            ((GamesSectionActivity) activity).getCurrentFragment().equalsIgnoreCase("featured")) ||
                    (activity instanceof MoviesSectionActivity &&
                            ((MoviesSectionActivity) activity).getCurrentFragment().equalsIgnoreCase("featured")) ||
                    (activity instanceof TeamsSectionActivity &&
                            ((TeamsSectionActivity) activity).getCurrentFragment().equalsIgnoreCase("featured")) ||
                    (activity instanceof TvShowsSectionActivity &&
                            ((TvShowsSectionActivity) activity).getCurrentFragment().equalsIgnoreCase("featured"));

            if (attached) {
                loadData();
            }
        } else {
            // With a characters host the message reads "No featured characters."; for other hosts
            // section is null and the text shows "null".
            view.findViewById(R.id.error_section).setVisibility(View.VISIBLE);
            TextView error = view.findViewById(R.id.error);
            error.setText("No featured " + section + ".");
        }
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle data) {
        // Only STATUS_FINISHED is handled; any other status from the service is ignored here.
        switch (resultCode) {
            case ApiRequestService.STATUS_FINISHED:
                List<ApiResult> results = data.getParcelableArrayList("results");
                int requestType = data.getInt("requestType");
                // The request count is shared by the host's tab fragments; with three tabs the
                // host hears about completion on the third finished request.
                activity.setRequestCount(activity.getRequestCount() + 1);
                if (activity.getRequestCount() == activity.getTabCount()) {
                    activity.onReceiveResult(resultCode);
                }

                // results is null when the data has no "results" list, and onComplete then shows
                // the error section.
                if (1 == requestType) {
                    onComplete(results);
                }
                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        // Saved so onCreateView can restore the same receiver after the fragment is recreated.
        state.putParcelable("receiver", receiver);
        super.onSaveInstanceState(state);
    }

    public void loadData() {
        SparseArray<GridItem> items = null;

        if (activity.getIntent().getBundleExtra("bundle") != null) {
            items = activity.getIntent().getBundleExtra("bundle")
                    .getSparseParcelableArray("featured");
        }

        // Fills only an adapter that is still empty, so repeated calls from onComplete and
        // onResume never add the items twice; before onComplete has built the grid, nothing
        // happens.
        if (items != null && gridView != null && gridView.getAdapter() != null &&
                gridView.getAdapter().getItemCount() == 0) {
            ((GridAdapter) gridView.getAdapter()).setData(items);
            // A range insert for the new positions is sent, then a full refresh.
            gridView.getAdapter().notifyItemRangeInserted(0, items.size());
            gridView.getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Same check as in onComplete: the grid is refilled on resume only when this is the host's
        // current tab, since onPause emptied the adapter.
        boolean attached = (activity instanceof CharactersSectionActivity &&
                ((CharactersSectionActivity) activity).getCurrentFragment().equalsIgnoreCase("featured")) ||
                (activity instanceof ComicsSectionActivity &&
                        ((ComicsSectionActivity) activity).getCurrentFragment().equalsIgnoreCase("featured")) ||
                (activity instanceof GamesSectionActivity &&
                        ((GamesSectionActivity) activity).getCurrentFragment().equalsIgnoreCase("featured")) ||
                (activity instanceof MoviesSectionActivity &&
                        ((MoviesSectionActivity) activity).getCurrentFragment().equalsIgnoreCase("featured")) ||
                (activity instanceof TeamsSectionActivity &&
                        ((TeamsSectionActivity) activity).getCurrentFragment().equalsIgnoreCase("featured")) ||
                (activity instanceof TvShowsSectionActivity &&
                        ((TvShowsSectionActivity) activity).getCurrentFragment().equalsIgnoreCase("featured"));

        if (attached) {
            loadData();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Bundle data = null;
        // The stored items are read only for their count, which sizes the removal notice.
        SparseArray<GridItem> featuredItems = null;
        if (activity.getIntent().getBundleExtra("bundle") != null) {
            data = activity.getIntent().getBundleExtra("bundle");
            featuredItems = data.getSparseParcelableArray("featured");
        }

        if (gridView != null && gridView.getAdapter() != null) {
            ((GridAdapter) gridView.getAdapter()).removeAll();
            gridView.getAdapter().notifyItemRangeRemoved(0, featuredItems.size());
            gridView.getAdapter().notifyDataSetChanged();
        }
    }
}
