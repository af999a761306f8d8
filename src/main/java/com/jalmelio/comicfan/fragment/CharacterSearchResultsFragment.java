/*
 * Shows the first page of character search results passed in through the activity intent. onAttach
 * sets the activity title from the "query" extra. It takes the "Characters" list from the
 * "results" bundle extra and splits it into pages of ten, each keyed by its start index.
 * onViewCreated lists only the page at key 0 with SearchResultsListAdapter, or shows the error
 * section when there is no such page.
 */
package com.jalmelio.comicfan.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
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

public class CharacterSearchResultsFragment extends Fragment {
    private ComicfanBaseActivity activity;
    private ComicfanApplication application;
    private Tracker tracker;
    private CardView more;
    private MetaDataListAdapter adapter;
    private SparseArray<List<ApiResult>> pages;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (ComicfanBaseActivity) getActivity();
        // The bundle may be absent. In that case pages stays null, and onViewCreated shows the
        // error section.
        Bundle bundle = activity.getIntent().getBundleExtra("results");
        application = (ComicfanApplication) activity.getApplication();
        tracker = application.getTracker(0);
        String query = activity.getIntent().getStringExtra("query");
        activity.setTitle(query);
        if (bundle != null) {
            List<ApiResult> results = bundle.getParcelableArrayList("Characters");
            if (results != null && !results.isEmpty()) {
                // Split the results into pages of ten, keyed by their start index
                pages = new SparseArray<>();
                // With 23 results, i takes the values 0, 10 and 20, giving pages of 10, 10 and 3
                // results under keys 0, 10 and 20.
                for (int i = 0; i < results.size(); i += 10) {
                    List<ApiResult> page = new ArrayList<>();
                    int upper = 10 + i;
                    // The page end is clamped to the list size, so the last page may be shorter
                    // than ten.
                    int end = upper > results.size() ? results.size() : upper;
                    for (int j = i; j < end; j++) {
                        page.add(results.get(j));
                    }
                    pages.put(i, page);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.list_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Only the page stored under key 0, the first ten results at most, is displayed.
        final List<ApiResult> results = pages == null ? null : pages.get(0);

        // The error section is hidden first and turned back on only when there is nothing to show.
        view.findViewById(R.id.error_section).setVisibility(View.GONE);

        if (results != null && !results.isEmpty()) {
            RecyclerView recyclerView = view.findViewById(R.id.list);
            recyclerView.setLayoutManager(new LinearLayoutManager(activity));
            recyclerView.setAdapter(new SearchResultsListAdapter(results, activity));
        } else {
            view.findViewById(R.id.error_section).setVisibility(View.VISIBLE);
        }
    }
}
