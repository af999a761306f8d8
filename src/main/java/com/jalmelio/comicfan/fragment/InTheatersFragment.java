/*
 * Fetches the movies now showing near the device's postal code through ApiRequestService and shows
 * them as a RecyclerView grid, with a full-width placeholder item after every two rows.
 * onViewCreated starts the request, onReceiveResult receives the callbacks, and on success
 * onComplete builds the item map. That map is stored in the host activity's intent under
 * "bundle"/"in_theaters" and handed to the adapter only while the activity reports "in_theaters"
 * as its current fragment. onResume refills the adapter from the stored map and onPause empties
 * it, so the data outlives the adapter contents. The host must be a ComicfanBaseActivity, and
 * onComplete and onResume also cast it to MoviesSectionActivity.
 */
package com.jalmelio.comicfan.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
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
import com.jalmelio.comicfan.listener.GPSTracker;
import com.jalmelio.comicfan.model.ApiResult;
import com.jalmelio.comicfan.model.GridItem;
import com.jalmelio.comicfan.receiver.ApiRequestReceiver;
import com.jalmelio.comicfan.service.ApiRequestService;
import com.jalmelio.comicfan.util.ImageUtil;
import com.google.android.gms.analytics.Tracker;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class InTheatersFragment extends Fragment implements ApiRequestReceiver.Receiver {

    private View view;
    private RecyclerView gridView;
    private int spanCount;
    private ComicfanBaseActivity activity;
    private List<ApiResult> results;

    private ApiRequestReceiver receiver;
    private Tracker tracker;
    private ComicfanApplication application;

    public InTheatersFragment() {
    }

    @Override
    public void onAttach(Context context){
        super.onAttach(context);

        // The cast throws ClassCastException if the host activity is not a ComicfanBaseActivity;
        // every later method relies on this field being set here.
        activity = (ComicfanBaseActivity)getActivity();
        application = (ComicfanApplication) activity.getApplication();
        tracker = application.getTracker(0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if(savedInstanceState != null){
            try {
                receiver = savedInstanceState.getParcelable("receiver");
            }catch (ClassCastException ex){
                receiver = new ApiRequestReceiver(new Handler());
            }
        }else{
            receiver = new ApiRequestReceiver(new Handler());
        }

        receiver.setReceiver(this);

        // The root is kept because onComplete looks up error_section and grid_view through this
        // field, not through the onViewCreated parameter.
        view = inflater.inflate(R.layout.full_grid_layout, container, false);

        return view;

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        String zipcode = null;

        // The postal code falls back to "90028" when GPS tracking is off or the lookup returns
        // null or an empty string.
        GPSTracker gps = new GPSTracker(activity);

        if(gps.getIsGPSTrackingEnabled())
            zipcode = gps.getPostalCode(activity);

        if(zipcode == null || zipcode.isEmpty())
            zipcode = "90028";

        // For example, zipcode "90028" gives ".../now-showing/90028.json".
        String url = "http://api.appsite.example/comicfan/movies/now-showing/" + zipcode +".json";
        // This replaces the receiver from onCreateView, so the one sent with the request is also
        // the one onSaveInstanceState writes.
        receiver = new ApiRequestReceiver(new Handler());
        receiver.setReceiver(this);
        Intent serviceIntent = new Intent(Intent.ACTION_SYNC, null, getContext(), ApiRequestService.class);
        serviceIntent.putExtra("url", url);
        serviceIntent.putExtra("receiver", receiver);
        // onReceiveResult passes a finished result to onComplete only when its requestType is 9.
        serviceIntent.putExtra("requestType", 9);
        activity.startService(serviceIntent);

    }

    /**
     * Called with the result list on success and with null on STATUS_ERROR; null or empty shows
     * the error section instead of the grid.
     */
    public void onComplete(List<ApiResult> results){

        DateFormat sdf = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

        // spanCount is the number of portrait columns; the span lookup and the placeholder spacing
        // both depend on it.
        spanCount = ImageUtil.getGridSpan(activity, GridItem.PORTRAIT);

        SparseArray<Parcelable> map = new SparseArray<Parcelable>();

        GridLayoutManager manager = new GridLayoutManager(activity, spanCount);

        int i = 0;
        // count is the number of items in two rows; with spanCount 3 it is 6.
        int count = spanCount*2;

        if(results == null || results.isEmpty()){
            view.findViewById(R.id.error_section).setVisibility(View.VISIBLE);
            ((TextView)view.findViewById(R.id.error)).setText("No future releases at this time.");
        }else {

            gridView = view.findViewById(R.id.grid_view);
            gridView.setVisibility(View.VISIBLE);

            // Keys are always map.size(), so they run 0..n-1 with placeholders interleaved,
            // matching adapter positions.
            for (ApiResult result : results) {

                GridItem item = new GridItem();
                item.setRootId(result.getRootId());
                item.setImage(result.getImage());
                item.setItemType("movie");
                item.setName(result.getName());

                item.setType(GridItem.PORTRAIT);

                // insert a full-width row every two rows of items
                if (i % count == 0 && i > 0) {
                    // With count 6, placeholders come before items i=6 and i=12, giving keys 0-5
                    // items, 6 placeholder, 7-12 items, 13 placeholder; the i > 0 test keeps one
                    // out of position 0.
                    GridItem emptyItem = new GridItem();
                    emptyItem.setType(GridItem.AD_POSITION);
                    map.put(map.size(), emptyItem);
                }

                map.put(map.size(), item);

                i++;
            }

            manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Placeholder positions fill the whole row and every other item takes one
                    // column; this depends on GridAdapter reporting AD_POSITION as the view type
                    // of placeholder items.
                    return gridView.getAdapter().getItemViewType(position) == GridItem.AD_POSITION && position > 0 ? spanCount : 1;
                }
            });

            gridView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                }
            });

            gridView.setLayoutManager(manager);
            // The adapter starts empty; items reach it only through loadData.
            gridView.setAdapter(new GridAdapter(activity, "movie"));

            Bundle data = null;

            // The existing bundle is reused so arrays stored by other fragments stay in it, and
            // putExtra writes it back to the intent.
            if(activity.getIntent().getBundleExtra("bundle") == null)
                data = new Bundle();
            else
                data = activity.getIntent().getBundleExtra("bundle");

            data.putSparseParcelableArray("in_theaters", map);
            activity.getIntent().putExtra("bundle", data);

            // Only the tab the activity reports as current fills its adapter now; the others fill
            // when onResume calls loadData.
            if(((MoviesSectionActivity)activity).getCurrentFragment().equalsIgnoreCase("in_theaters"))
                loadData();
        }
    }

    /**
     * STATUS_RUNNING is forwarded to the activity. Each STATUS_FINISHED raises the activity's
     * shared request count, and the activity gets STATUS_FINISHED when that count equals its tab
     * count; with 3 tabs, the third finished response triggers it. STATUS_ERROR skips the count
     * and shows the error section.
     */
    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {

        switch (resultCode) {

            case ApiRequestService.STATUS_RUNNING:
                activity.onReceiveResult(resultCode);
                break;
            case ApiRequestService.STATUS_FINISHED:
                int requestType = resultData.getInt("requestType");
                List<ApiResult> results = resultData.getParcelableArrayList("results");

                activity.setRequestCount(activity.getRequestCount() + 1);

                if(activity.getRequestCount() == activity.getTabCount())
                    activity.onReceiveResult(resultCode);

                if(9 == requestType){
                    onComplete(results);
                }

                break;

            case ApiRequestService.STATUS_ERROR:
                onComplete(null);

                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saved so onCreateView can restore the receiver after recreation.
        outState.putParcelable("receiver", receiver);
        super.onSaveInstanceState(outState);
    }


    /**
     * Fills the adapter from the stored "in_theaters" map only when the adapter is empty, so calls
     * from both onComplete and onResume do not add the items twice.
     */
    public void loadData(){

        SparseArray<GridItem> map = null;

        if (activity.getIntent().getBundleExtra("bundle") != null)
            map = activity.getIntent().getBundleExtra("bundle").getSparseParcelableArray("in_theaters");

        // gridView stays null until onComplete gets a non-empty list, so an onResume before that
        // does nothing.
        if (map != null && gridView != null && gridView.getAdapter() != null && gridView.getAdapter().getItemCount() == 0) {
            ((GridAdapter) gridView.getAdapter()).setData(map);
            gridView.getAdapter().notifyItemRangeInserted(0, map.size());
            gridView.getAdapter().notifyDataSetChanged();
        }
    }


    @Override
    public void onResume() {
        super.onResume();

        if(((MoviesSectionActivity)activity).getCurrentFragment().equalsIgnoreCase("in_theaters"))
            loadData();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Only the adapter is cleared; the stored map stays in the intent, so the next loadData
        // finds an empty adapter and refills it.
        SparseArray<Parcelable> map = null;

        if (activity.getIntent().getBundleExtra("bundle") != null)
            map = activity.getIntent().getBundleExtra("bundle").getSparseParcelableArray("in_theaters");

        if (map != null && gridView != null && gridView.getAdapter() != null) {
            ((GridAdapter) gridView.getAdapter()).removeAll();
            // map.size() is used as the removed range because the adapter was filled from this
            // same map.
            gridView.getAdapter().notifyItemRangeRemoved(0, map.size());
            gridView.getAdapter().notifyDataSetChanged();

        }
    }


}
