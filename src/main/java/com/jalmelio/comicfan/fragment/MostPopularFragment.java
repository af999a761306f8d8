/*
 * Fetches the most popular entries for the section the host activity represents and shows them as
 * a RecyclerView grid, with a full-width placeholder after every two rows. Six section activities
 * are recognised by instanceof checks, and each check picks the request "type", the item type, the
 * title and, for TV shows, landscape cells instead of portrait. onViewCreated starts the request,
 * onReceiveResult routes the result to onComplete, and onComplete stores the item map in the host
 * intent under "bundle"/"popular". It fills the adapter only while the section reports "popular"
 * as current. onResume refills the adapter from the stored map and onPause empties it.
 */
package com.jalmelio.comicfan.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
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

public class MostPopularFragment extends Fragment implements ApiRequestReceiver.Receiver {

    private View view;
    private RecyclerView gridView;
    private int spanCount;
    private ComicfanBaseActivity activity;

    private ApiRequestReceiver receiver;
    private Tracker tracker;
    private ComicfanApplication application;

    public MostPopularFragment() {
    }

    @Override
    public void onAttach(Context context){
        super.onAttach(context);

        // The cast throws ClassCastException unless the host is a ComicfanBaseActivity.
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

        // The root is kept because onComplete finds error_section and grid_view through this
        // field.
        view = inflater.inflate(R.layout.full_grid_layout, container, false);

        return view;

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        String[] paramNames =  { "items", "type"};
        // Masking screenLayout leaves only the screen size bucket, which sets how many items are
        // requested.
        int layoutSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

        // serviceType stays null if the host is none of the six section activities.
        String serviceType = null;
        // Small and normal screens ask for 15 items, large for 25 and extra-large for 35.
        int items = 15;

        if(activity instanceof CharactersSectionActivity){
            serviceType = "characters";

        }else if(activity instanceof ComicsSectionActivity){
            serviceType = "series";
        }else if(activity instanceof MoviesSectionActivity){
            serviceType = "movies";
        }else if(activity instanceof GamesSectionActivity){
            serviceType = "games";
        }else if(activity instanceof TvShowsSectionActivity){
            serviceType = "tvshows";
        }else if(activity instanceof TeamsSectionActivity){
            serviceType = "teams";
        }

        switch (layoutSize){

            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                items = 25;
                break;
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                items = 35;
                break;
        }

        // Values are stored as strings under the same names listed in paramNames.
        Bundle data = new Bundle();
        data.putString("items", String.valueOf(items));
        data.putString("type", serviceType);

        // This replaces the receiver from onCreateView, so it is the one onSaveInstanceState
        // writes.
        receiver = new ApiRequestReceiver(new Handler());
        receiver.setReceiver(this);
        Intent serviceIntent = new Intent(Intent.ACTION_SYNC, null, getContext(), ApiRequestService.class);
        serviceIntent.putExtra("url", "http://api.appsite.example/comicfan/most-popular.json");
        serviceIntent.putExtra("receiver", receiver);
        serviceIntent.putExtra("paramNames", paramNames);
        serviceIntent.putExtra("params", data);
        // onReceiveResult passes a finished result to onComplete only when its requestType is 0.
        serviceIntent.putExtra("requestType", 0);
        // The activity is told a request is running before the service starts, because
        // onReceiveResult here has no STATUS_RUNNING case.
        activity.onReceiveResult(ApiRequestService.STATUS_RUNNING);
        activity.startService(serviceIntent);


    }

    /**
     * Called with the result list on success and with null on STATUS_ERROR; null or empty shows
     * "No popular " plus the section title, such as "No popular games." for GamesSectionActivity.
     */
    public void onComplete(List<ApiResult> results){

        // spanCount is the number of columns for the section's cell shape; TV shows use landscape
        // cells and every other section portrait.
        spanCount = ImageUtil.getGridSpan(activity, (activity instanceof  TvShowsSectionActivity)? GridItem.LANDSCAPE : GridItem.PORTRAIT);


        SparseArray<Parcelable> map = new SparseArray<Parcelable>();

        GridLayoutManager manager = new GridLayoutManager(activity, spanCount);


        int i = 0;
        // count is the number of items in two rows, for example 8 when spanCount is 4.
        int count = spanCount*2;
        String title = null;
        String type = null;

        if(activity instanceof CharactersSectionActivity) {
            type = "character";
            title = "characters";
        }else if(activity instanceof ComicsSectionActivity){
            type = "series";
            title = "comic series";
        }else if(activity instanceof MoviesSectionActivity){
            type = "movie";
            title = "movies";
        }else if(activity instanceof GamesSectionActivity){
            type = "game";
            title = "games";
        }else if(activity instanceof TvShowsSectionActivity){
            type = "tvshow";
            title = "TV shows";
        }else if(activity instanceof TeamsSectionActivity){
            type = "team";
            title = "teams";
        }


        if(results == null || results.isEmpty()){
            view.findViewById(R.id.error_section).setVisibility(View.VISIBLE);
            ((TextView)view.findViewById(R.id.error)).setText("No popular "+title+".");
        }else {

            int viewType = (activity instanceof TvShowsSectionActivity ? GridItem.LANDSCAPE : GridItem.PORTRAIT);

            gridView = view.findViewById(R.id.grid_view);
            gridView.setVisibility(View.VISIBLE);

            for (ApiResult result : results) {

                GridItem item = new GridItem();

                item.setRootId(result.getRootId());
                item.setImage(result.getImage());
                item.setItemType(type);
                item.setType(viewType);
                item.setName(result.getName());
                // Characters, teams, TV shows and movies use a non-empty description and otherwise
                // fall back to a non-empty metaData. Comic series and games always use metaData,
                // and an item with neither keeps no metadata.
                if((activity instanceof CharactersSectionActivity || activity instanceof TeamsSectionActivity || activity instanceof TvShowsSectionActivity || activity instanceof MoviesSectionActivity) && result.getDescription() != null && !result.getDescription().isEmpty())
                    item.setMetadata(result.getDescription());
                else if(result.getMetaData() != null && !result.getMetaData().isEmpty())
                    item.setMetadata(result.getMetaData());

                item.setType(viewType);

                // insert a full-width row every two rows of items
                if (i % count == 0 && i > 0) {
                    // With count 8, placeholders come before items i=8 and i=16, giving keys 0-7
                    // items, 8 placeholder and 9-16 items; the i > 0 test keeps one out of
                    // position 0.
                    GridItem emptyItem = new GridItem();
                    emptyItem.setType(GridItem.AD_POSITION);
                    map.put(map.size(), emptyItem);
                }

                // Keys are always map.size(), so they run 0..n-1 and match adapter positions.
                map.put(map.size(), item);

                i++;
            }

            manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Placeholder positions fill the whole row and all other items take one
                    // column; this depends on GridAdapter reporting AD_POSITION as the view type
                    // of placeholder items.
                    return gridView.getAdapter().getItemViewType(position)  == GridItem.AD_POSITION && position > 0 ? spanCount : 1;
                }
            });

            gridView.setLayoutManager(manager);
            // The adapter starts empty and gets its items only through loadData.
            gridView.setAdapter(new GridAdapter(activity, type));

            Bundle data = null;

            // The existing bundle is reused so arrays stored by other fragments, such as
            // "in_theaters", stay in it; putExtra writes it back.
            if(activity.getIntent().getBundleExtra("bundle") == null)
                data = new Bundle();
            else
                data = activity.getIntent().getBundleExtra("bundle");

            data.putSparseParcelableArray("popular", map);
            activity.getIntent().putExtra("bundle", data);

            // The same six-way check appears in onResume. Only a host that reports "popular" as
            // its current fragment fills the adapter now; otherwise onResume fills it later.
            if((activity instanceof CharactersSectionActivity && ((CharactersSectionActivity)activity).getCurrentFragment().equalsIgnoreCase("popular")) ||
                    (activity instanceof ComicsSectionActivity && ((ComicsSectionActivity)activity).getCurrentFragment().equalsIgnoreCase("popular")) ||
                    (activity instanceof GamesSectionActivity && ((GamesSectionActivity)activity).getCurrentFragment().equalsIgnoreCase("popular")) ||
                    (activity instanceof MoviesSectionActivity && ((MoviesSectionActivity)activity).getCurrentFragment().equalsIgnoreCase("popular")) ||
                         (activity instanceof TeamsSectionActivity && ((TeamsSectionActivity)activity).getCurrentFragment().equalsIgnoreCase("popular"))||
                            (activity instanceof TvShowsSectionActivity && ((TvShowsSectionActivity)activity).getCurrentFragment().equalsIgnoreCase("popular")))
                    loadData();
        }
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {

        switch (resultCode) {

            // Each finished response raises the activity's shared request count, and the activity
            // gets STATUS_FINISHED once that count equals its tab count.
            case ApiRequestService.STATUS_FINISHED:
                int requestType = resultData.getInt("requestType");
                List<ApiResult> results = resultData.getParcelableArrayList("results");

                activity.setRequestCount(activity.getRequestCount() + 1);

                if(activity.getRequestCount() == activity.getTabCount())
                    activity.onReceiveResult(resultCode);

                if(0 == requestType){
                    onComplete(results);
                }
                break;

            // Errors skip the request count and show the error section.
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
     * Fills the adapter from the stored "popular" map only when the adapter is empty, so calls
     * from both onComplete and onResume do not duplicate items.
     */
    public void loadData(){

        SparseArray<GridItem> map = null;

        if(activity.getIntent().getBundleExtra("bundle") != null)
            map = activity.getIntent().getBundleExtra("bundle").getSparseParcelableArray("popular");

        // gridView is null until onComplete gets a non-empty list, so earlier calls do nothing.
        if(map != null && gridView != null && gridView.getAdapter() != null && gridView.getAdapter().getItemCount() == 0){
            ((GridAdapter)gridView.getAdapter()).setData(map);
            gridView.getAdapter().notifyItemRangeInserted(0, map.size());
            gridView.getAdapter().notifyDataSetChanged();
        }

    }

    @Override
    public void onResume() {
            super.onResume();

            if((activity instanceof CharactersSectionActivity && ((CharactersSectionActivity)activity).getCurrentFragment().equalsIgnoreCase("popular")) ||
                    (activity instanceof ComicsSectionActivity && ((ComicsSectionActivity)activity).getCurrentFragment().equalsIgnoreCase("popular")) ||
                    (activity instanceof GamesSectionActivity && ((GamesSectionActivity)activity).getCurrentFragment().equalsIgnoreCase("popular")) ||
                    (activity instanceof MoviesSectionActivity && ((MoviesSectionActivity)activity).getCurrentFragment().equalsIgnoreCase("popular")) ||
                    (activity instanceof TeamsSectionActivity && ((TeamsSectionActivity)activity).getCurrentFragment().equalsIgnoreCase("popular"))||
                    (activity instanceof TvShowsSectionActivity && ((TvShowsSectionActivity)activity).getCurrentFragment().equalsIgnoreCase("popular")))
                loadData();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Only the adapter is cleared while the stored map stays in the intent, so the next
        // onResume refills the grid through loadData.
        SparseArray<Parcelable> map = null;

        if (activity.getIntent().getBundleExtra("bundle") != null)
            map = activity.getIntent().getBundleExtra("bundle").getSparseParcelableArray("popular");

        if (map != null && gridView != null && gridView.getAdapter() != null) {
            ((GridAdapter) gridView.getAdapter()).removeAll();
            // map.size() is used as the removed range because the adapter was filled from this
            // same map.
            gridView.getAdapter().notifyItemRangeRemoved(0, map.size());
            gridView.getAdapter().notifyDataSetChanged();
        }

    }

}
