/*
 * Shows game search results carried in the host intent's "results" bundle as a list, with the
 * intent's "query" string as the activity title. onAttach splits the "Games" list into pages of
 * ten, and onViewCreated shows the first page through SearchResultsListAdapter, or the error
 * section when there is none.
 */
package com.jalmelio.comicfan.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalmelio.comicfan.ComicfanApplication;
import com.jalmelio.comicfan.ComicfanBaseActivity;
import com.jalmelio.comicfan.R;
import com.jalmelio.comicfan.adapter.MetaDataListAdapter;
import com.jalmelio.comicfan.adapter.SearchResultsListAdapter;
import com.jalmelio.comicfan.model.ApiResult;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.List;

public class GameSearchResultsFragment extends Fragment {
    private ComicfanBaseActivity activity;
    private ComicfanApplication application;
    private Tracker tracker;
    private SparseArray<List<ApiResult>> pages;
    private MetaDataListAdapter adapter;
    private CardView more;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host must be a ComicfanBaseActivity; pages are built here, before any view exists,
        // so onViewCreated can read them.
        activity = (ComicfanBaseActivity) getActivity();
        Bundle data = activity.getIntent().getBundleExtra("results");
        application = (ComicfanApplication) activity.getApplication();
        tracker = application.getTracker(0);
        String query = activity.getIntent().getStringExtra("query");
        activity.setTitle(query);
        if(data != null) {
            List<ApiResult> results = data.getParcelableArrayList("Games");

            if (results != null && !results.isEmpty()) {
                pages = new SparseArray<>();
                int start = 0;

                // pages of 10 results, keyed by the index of their first result
                while (start < results.size()) {
                    List<ApiResult> page = new ArrayList<>();
                    // end is clamped to the list size, so 23 results give pages at keys 0, 10 and
                    // 20 holding 10, 10 and 3 results.
                    int end = start + 10 > results.size() ? results.size() : start + 10;

                    for (int j = start; j < end; j++) {
                        page.add(results.get(j));
                    }

                    pages.put(start, page);
                    start += 10;
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the view to container.
        return inflater.inflate(R.layout.list_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Only the page at key 0 is shown. pages stays null when there is no bundle or the list is
        // null or empty, and the error section is shown instead.
        List<ApiResult> results = pages == null ? null : pages.get(0);
        // The error section is hidden first, so it shows only when the else branch finds no
        // results.
        view.findViewById(R.id.error_section).setVisibility(View.GONE);
        if(results != null && !results.isEmpty()) {
            RecyclerView recyclerView = view.findViewById(R.id.list);
            recyclerView.setLayoutManager(new LinearLayoutManager(activity));
            recyclerView.setAdapter(new SearchResultsListAdapter(results, activity));
        } else {
            view.findViewById(R.id.error_section).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
