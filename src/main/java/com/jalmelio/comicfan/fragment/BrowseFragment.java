/*
 * Shows a fast-scrolling list for one content type chosen when the fragment is created.
 * newInstance stores the type in the fragment arguments. onAttach reads it back, keeps the host
 * activity, application and tracker, and copies the type into the activity intent. onViewCreated
 * maps the type to a JSON URL and shows the banner ad. It then wires one FastScrollIndexAdapter
 * into the RecyclerView, the FastScroller, a FastScrollListener that receives the URL, and a
 * FastScrollLayoutManager, so all of them share the same adapter instance.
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

import com.jalmelio.comicfan.ComicfanApplication;
import com.jalmelio.comicfan.ComicfanBaseActivity;
import com.jalmelio.comicfan.R;
import com.jalmelio.comicfan.adapter.FastScrollIndexAdapter;
import com.jalmelio.comicfan.listener.FastScrollListener;
import com.jalmelio.comicfan.util.ComicFanUtil;
import com.jalmelio.comicfan.widget.FastScrollLayoutManager;
import com.jalmelio.comicfan.widget.FastScroller;
import com.google.android.gms.analytics.Tracker;

public class BrowseFragment extends Fragment {
    private ComicfanBaseActivity activity;
    private Tracker tracker;
    private ComicfanApplication application;
    private String type;

    /**
     * The type must be one of the strings matched in onViewCreated, or the list gets a null URL.
     * Keeping it in the arguments bundle lets the framework hand it back when the fragment is
     * recreated.
     */
    public static BrowseFragment newInstance(String type) {
        BrowseFragment f = new BrowseFragment();
        Bundle args = new Bundle();
        args.putString("type", type);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a ComicfanBaseActivity, or this cast throws ClassCastException.
        activity = (ComicfanBaseActivity) getActivity();
        application = (ComicfanApplication) activity.getApplication();
        tracker = application.getTracker(0);
        // getArguments is only filled when the fragment is built through newInstance.
        type = getArguments().getString("type");
        // Every attach writes the same "type" extra on the shared activity intent, so when several
        // such fragments attach, the last one's type is what the intent holds.
        activity.getIntent().putExtra("type", type);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fast_scroll_recycler_view, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        String url = null;
        // Matching ignores case, so "movie" and "Movie" both select the movies URL. A type that
        // matches none of the six leaves url null, and that null is passed unchanged to
        // FastScrollListener.
        if (type.equalsIgnoreCase("Character")) {
            url = "http://api.vendor.example/comicfan/characters.json";
        } else if (type.equalsIgnoreCase("Comic Series")) {
            url = "http://api.vendor.example/comicfan/series.json";
        } else if (type.equalsIgnoreCase("Game")) {
            url = "http://api.vendor.example/comicfan/games.json";
        } else if (type.equalsIgnoreCase("Movie")) {
            url = "http://api.vendor.example/comicfan/movies.json";
        } else if (type.equalsIgnoreCase("Team")) {
            url = "http://api.vendor.example/comicfan/teams.json";
        } else if (type.equalsIgnoreCase("TV Show")) {
            url = "http://api.vendor.example/comicfan/tvshows.json";
        }

        ComicFanUtil.getBannerAd(activity, view.findViewById(R.id.banner_ad));

        // The loading indicator is hidden at once rather than after data arrives.
        view.findViewById(R.id.loading).setVisibility(View.GONE);

        // The inflated layout must contain both fast_scroll_list and fast_scroller, since both are
        // used without null checks below.
        RecyclerView recyclerView = view.findViewById(R.id.fast_scroll_list);
        FastScroller fastScroller = view.findViewById(R.id.fast_scroller);

        //First we create our adapter as we normally would.
        FastScrollIndexAdapter adapter = new FastScrollIndexAdapter(activity);

        //Connect the recycler to the scroller (to let the scroller scroll the list)
        fastScroller.setRecyclerView(recyclerView);

        //Set the custom built view for the fast scroller
        fastScroller.setViewsToUse(R.layout.fast_scroller, R.id.fast_scroller_bubble, R.id.fast_scroller_handle);

        //Connect the adapter to the recycler (to let the recycler scroll the adapter's data)
        recyclerView.setAdapter(adapter);

        //Connect the recycler to the scroller (to let the recycler scroll the scroller's handle)
        recyclerView.addOnScrollListener(new FastScrollListener(
                activity, fastScroller, adapter, url, 0));

        //Set the layout to be used by the recycler.
        recyclerView.setLayoutManager(new FastScrollLayoutManager(activity, LinearLayoutManager.VERTICAL, false, fastScroller, adapter));
    }
}
