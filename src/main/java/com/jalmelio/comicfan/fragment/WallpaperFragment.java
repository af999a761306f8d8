/*
 * Fetches and shows a grid of featured wallpapers for one category label, such as "Character" or
 * "Comic Series", passed in through `newInstance`. `onAttach` reads the label, and `onCreateView`
 * builds or restores the `ApiRequestReceiver` that carries the service's answer back to this
 * fragment. `onViewCreated` maps the label to a category path segment, picks a page size from the
 * screen size and starts `ApiRequestService`. When the answer arrives, `onReceiveResult` counts
 * the request on the activity and hands the results to `onComplete`. `onComplete` turns them into
 * `GridItem`s, with a full-width ad slot after every two rows, and parks them in the activity's
 * intent under a key derived from the label. `loadData` and `onPause` fill and empty the adapter
 * from that parked copy, but only while this tab is the activity's current fragment.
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
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalmelio.comicfan.ComicfanApplication;
import com.jalmelio.comicfan.ComicfanBaseActivity;
import com.jalmelio.comicfan.R;
import com.jalmelio.comicfan.WallpaperActivity;
import com.jalmelio.comicfan.adapter.WallpaperGridAdapter;
import com.jalmelio.comicfan.model.ApiResult;
import com.jalmelio.comicfan.model.GridItem;
import com.jalmelio.comicfan.receiver.ApiRequestReceiver;
import com.jalmelio.comicfan.service.ApiRequestService;
import com.jalmelio.comicfan.util.ImageUtil;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.List;

public class WallpaperFragment extends Fragment implements ApiRequestReceiver.Receiver {

    private static final String TAG = WallpaperFragment.class.getSimpleName();
    /**
     * Category label as given to newInstance; lowercased with spaces removed it also serves as the
     * intent-extra key and log tag, e.g. "Comic Series" becomes "comicseries".
     */
    private String type;
    private ComicfanBaseActivity activity;
    private ComicfanApplication application;
    private Tracker tracker;
    /**
     * Assigned only in onComplete's non-empty branch, so it stays null until results arrive;
     * loadData and onPause check for that.
     */
    private RecyclerView gridView;
    private ApiRequestReceiver receiver;
    private View view;

    /**
     * The label travels in the arguments Bundle, so it is still there when the framework recreates
     * the fragment; onAttach reads it back.
     */
    public static WallpaperFragment newInstance(String type) {
        WallpaperFragment fragment = new WallpaperFragment();
        Bundle args = new Bundle();
        args.putString("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a ComicfanBaseActivity, or this cast throws; onComplete and loadData
        // further require it to be a WallpaperActivity.
        activity = (ComicfanBaseActivity) getActivity();
        application = (ComicfanApplication) activity.getApplication();
        tracker = application.getTracker(0);
        type = getArguments().getString("type");
        Log.d(TAG, "wallpaper fragment: " + type.toLowerCase().replaceAll(" ", "") + " :on attach");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Log.d(TAG, "wallpaper fragment: " + type.toLowerCase().replaceAll(" ", "") + " :on createview");
        // A receiver saved in onSaveInstanceState is reused after recreation, so a request still
        // running keeps its reply path; a saved value of the wrong type falls back to a new
        // receiver.
        if (savedInstanceState != null) {
            try {
                receiver = savedInstanceState.getParcelable("receiver");
            } catch (ClassCastException ex) {
                receiver = new ApiRequestReceiver(new Handler());
            }
        } else {
            receiver = new ApiRequestReceiver(new Handler());
        }
        // Binds the receiver (new or restored) to this fragment instance so results reach the
        // current object rather than a destroyed one.
        receiver.setReceiver(this);
        view = inflater.inflate(R.layout.full_grid_layout, container, false);
        return view;
    }

    @SuppressWarnings("ResourceType")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Names the keys of the params Bundle built below, for the service to read.
        String paramNames[] = {"items", "type"};
        int screenLayout = getResources().getConfiguration().screenLayout;
        // Keeps only the size bits of screenLayout so the switch can compare against the
        // SCREENLAYOUT_SIZE constants.
        screenLayout &= Configuration.SCREENLAYOUT_SIZE_MASK;
        // Default page size; it stays 15 for any size the switch does not list, such as an
        // undefined size.
        int items = 15;
        Log.d(TAG, "wallpaper fragment: " + type.toLowerCase().replaceAll(" ", "") + " :on viewcreated");
        String uri = null;
        // Maps the label to the path segment sent as the "type" parameter; a label outside these
        // six leaves uri null.
        if (type.equalsIgnoreCase("Character"))
            uri = "characters";
        else if (type.equalsIgnoreCase("Comic Series"))
            uri = "series";
        else if (type.equalsIgnoreCase("Movie"))
            uri = "movies";
        else if (type.equalsIgnoreCase("Game"))
            uri = "games";
        else if (type.equalsIgnoreCase("TV Show"))
            uri = "tvshows";
        else if (type.equalsIgnoreCase("Team"))
            uri = "teams";
        // Larger screens request more items per call: small and normal ask for 15, large for 25,
        // xlarge for 35.
        switch (screenLayout) {
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                items = 15;
                break;
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                items = 15;
                break;
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                items = 25;
                break;
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                items = 35;
                break;
        }

        Bundle params = new Bundle();
        params.putString("items", String.valueOf(items));
        params.putString("type", uri);

        Intent requestServiceIntent = new Intent(Intent.ACTION_SYNC, null, getContext(),
                ApiRequestService.class);

        requestServiceIntent.putExtra("url", "http://api.sample-studio.example/comicfan/featured/wallpaper.json");
        // The receiver travels with the intent so the service can post its status codes back to
        // onReceiveResult.
        requestServiceIntent.putExtra("receiver", receiver);
        requestServiceIntent.putExtra("paramNames", paramNames);
        requestServiceIntent.putExtra("params", params);
        // Request type 1 is the only one onReceiveResult passes on to onComplete.
        requestServiceIntent.putExtra("requestType", 1);
        // The activity is put into its running state before the service starts, so the status is
        // set before any reply can arrive.
        activity.onReceiveResult(ApiRequestService.STATUS_RUNNING);
        activity.startService(requestServiceIntent);
    }

    /**
     * Builds the grid from a finished request; TV shows use landscape cells and every other label
     * uses portrait cells, which sets how many columns ImageUtil returns.
     */
    public void onComplete(List<ApiResult> resultLists) {
        int spanCount = ImageUtil.getGridSpan(activity, type.equalsIgnoreCase("TV Show") ? GridItem.LANDSCAPE : GridItem.PORTRAIT);
        SparseArray<GridItem> sparseArray = new SparseArray<>();
        GridLayoutManager gridLayoutManager =
                new GridLayoutManager(activity, spanCount);
        Log.d(TAG, "wallpaper fragment: " + type.toLowerCase().replaceAll(" ", "") + " :on complete");
        // One page is two rows, so with 3 columns an ad slot is due every 6 items.
        int pageNum = spanCount * 2;

        String uri = null;
        if (type.equalsIgnoreCase("Character"))
            uri = "characters";
        else if (type.equalsIgnoreCase("Comic Series"))
            uri = "series";
        else if (type.equalsIgnoreCase("Movie"))
            uri = "movies";
        else if (type.equalsIgnoreCase("Game"))
            uri = "games";
        else if (type.equalsIgnoreCase("TV Show"))
            uri = "tvshows";
        else if (type.equalsIgnoreCase("Team"))
            uri = "teams";
        // Null or empty results show the error section with a message naming the category, e.g.
        // "No featured series.".
        if (resultLists == null || resultLists.isEmpty()) {
            view.findViewById(R.id.error_section).setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.error)).setText("No featured " + uri + ".");
        } else {
            // The first result's image becomes the activity background, but only for characters.
            if (type.equalsIgnoreCase("Character") && resultLists.get(0).getImage() != null)
                ((WallpaperActivity) activity).setBackgroundImage(resultLists.get(0).getImage());
            int parallaxItemType = GridItem.PORTRAIT;
            int i = 0; //item count; a parallax item is inserted every pageNum items
            if (type.equalsIgnoreCase("TV Show"))
                parallaxItemType = GridItem.LANDSCAPE;
            gridView = view.findViewById(R.id.grid_view);
            gridView.setVisibility(View.VISIBLE);
            for (ApiResult apiResult : resultLists) {
                GridItem gridItem = new GridItem();
                gridItem.setRootId(apiResult.getRootId());
                gridItem.setImage(apiResult.getImage());
                gridItem.setItemType(type);
                gridItem.setName(apiResult.getName());
                gridItem.setUserRating(apiResult.getUserRating());
                gridItem.setUserRatingVotes(apiResult.getUserRatingVotes());
                gridItem.setMetadata(apiResult.getMetaData());
                // For Character, Team, TV Show and Movie, a non-empty description replaces the
                // metadata set just above; other labels keep the result's metadata.
                if (!type.equalsIgnoreCase("Character") && !type.equalsIgnoreCase("Team") && !type.equalsIgnoreCase
                        ("TV Show") && !type.equalsIgnoreCase("Movie"))
                    if (apiResult.getMetaData() != null && !apiResult.getMetaData().isEmpty())
                        gridItem.setMetadata(apiResult.getMetaData());
                    else {
                    } else if (apiResult.getDescription() != null && !apiResult.getDescription().isEmpty())
                    gridItem.setMetadata(apiResult.getDescription());
                gridItem.setType(parallaxItemType);
                // An AD_POSITION item goes before every pageNum-th result except the first. With
                // pageNum 6 and 13 results, keys 0-5 hold results, 6 the ad, 7-12 results, 13 the
                // ad and 14 the last result.
                if (i % pageNum == 0 && i > 0) {
                    GridItem emptyItem = new GridItem();
                    emptyItem.setType(GridItem.AD_POSITION);
                    sparseArray.put(sparseArray.size(), emptyItem);
                }
                // Keying by the current size keeps the keys contiguous from 0, so each key doubles
                // as the adapter position.
                sparseArray.put(sparseArray.size(), gridItem);
                i++;
            }
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Type 2 items span all spanCount columns, and everything else takes one cell. The
                    // adapter is read at layout time, after setAdapter below.
                    if (gridView.getAdapter().getItemViewType(position) == GridItem.AD_POSITION && position > 0)
                        return spanCount;
                    return 1;
                }
            });
            gridView.setLayoutManager(gridLayoutManager);
            gridView.setAdapter(new WallpaperGridAdapter(activity, type));
            // The grid data is parked in the activity's intent under the per-label key, so it
            // outlives this view and lets loadData refill the adapter after onPause empties it.
            Bundle bundle = new Bundle();
            bundle.putSparseParcelableArray("data", sparseArray);
            activity.getIntent().putExtra(type.toLowerCase().replaceAll(" ", ""), bundle);
            // The adapter is still empty here, so this fills it right away if this tab is current;
            // otherwise onResume does it later.
            loadData();
        }
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        // Code 1 carries "results" and "requestType", and code 2 shows the empty state. Both
        // raise the activity's request count, and the activity is told the code when that count
        // equals the tab count.
        switch (resultCode) {
            case ApiRequestService.STATUS_FINISHED:
                ArrayList<ApiResult> results = resultData.getParcelableArrayList("results");
                int requestType = resultData.getInt("requestType");
                activity.setRequestCount(activity.getRequestCount() + 1);
                if (activity.getRequestCount() == activity.getTabCount())
                    activity.onReceiveResult(resultCode);
                // Results of any other request type still count toward the tab total but build no
                // grid.
                if (1 == requestType) {
                    onComplete(results);
                }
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
        super.onSaveInstanceState(outState);
        Log.d(TAG, "wallpaper fragment: " + type.toLowerCase().replaceAll(" ", "") + " : on save instance state");
        // Stored so that onCreateView can pick up the same receiver after recreation.
        outState.putParcelable("receiver", receiver);
    }

    /**
     * Fills the adapter from the parked data only when the activity's current fragment matches
     * this label (ignoring case) and the adapter holds nothing, so repeated onResume calls do not
     * add the items twice.
     */
    public void loadData() {
        if (((WallpaperActivity) activity).getCurrentFragment().equalsIgnoreCase(type)) {
            SparseArray<GridItem> sparseArray = null;
            if (activity.getIntent().getBundleExtra(type.toLowerCase().replaceAll(" ", "")) != null)
                sparseArray = activity.getIntent().getBundleExtra(type.toLowerCase().replaceAll(" ", ""))
                        .getSparseParcelableArray("data");
            if (sparseArray != null && gridView != null && gridView.getAdapter() != null && gridView
                    .getAdapter().getItemCount() == 0) {
                ((WallpaperGridAdapter) gridView.getAdapter()).setData(sparseArray);
                gridView.getAdapter().notifyItemRangeInserted(0, sparseArray.size());
                gridView.getAdapter().notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "wallpaper fragment: " + type.toLowerCase().replaceAll(" ", "") + " :on resume");
        // Refills the adapter that onPause emptied, using the data parked in the intent.
        loadData();
    }

    @Override
    public void onPause() {
        super.onPause();

        Log.d(TAG, "wallpaper fragment: " + type.toLowerCase().replaceAll(" ", "") + " :on pause");

        // Empties the adapter while this fragment is paused, leaving the data parked in the
        // intent, so loadData can restore it on the next resume.
        SparseArray<GridItem> sparseArray = null;
        if (activity.getIntent().getBundleExtra(type.toLowerCase().replaceAll(" ", "")) != null)
            sparseArray = activity.getIntent().getBundleExtra(type.toLowerCase().replaceAll(" ", ""))
                    .getSparseParcelableArray("data");
        if (sparseArray != null && gridView != null && gridView.getAdapter() != null) {
            ((WallpaperGridAdapter) gridView.getAdapter()).removeAll();
            gridView.getAdapter().notifyItemRangeRemoved(0, sparseArray.size());
            gridView.getAdapter().notifyDataSetChanged();
        }
    }
}
