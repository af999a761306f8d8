/*
 * Shows search results passed in the hosting activity's intent. onAttach reads the list stored
 * under "Comics" in the "results" bundle, sets the activity title to the "query" extra and splits
 * the list into pages of ten. onViewCreated then shows only the page at key 0 in a RecyclerView
 * through SearchResultsListAdapter, or shows the error section when there is no such page.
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

public class SeriesSearchResultsFragment extends Fragment {

    private ComicfanBaseActivity activity;
    private ComicfanApplication application;
    private Tracker tracker;
    private MetaDataListAdapter adapter;

    /**
     * Pages keyed by start index; this stays null when the bundle or its list is missing or empty,
     * and onViewCreated treats that as having no results.
     */
    private SparseArray<List<ApiResult>> pages;

    private CardView more;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // onAttach runs before onCreateView and onViewCreated, so pages is built before the view
        // needs it.
        activity = (ComicfanBaseActivity) getActivity();

        Bundle bundle = activity.getIntent().getBundleExtra("results");

        application = (ComicfanApplication) activity.getApplication();
        tracker = application.getTracker(0);

        String query = activity.getIntent().getStringExtra("query");
        // The query becomes the screen title even when there are no results.
        activity.setTitle(query);

        if (bundle != null) {
            ArrayList<ApiResult> resultSet = bundle.getParcelableArrayList("Comics");
            if (resultSet != null && !resultSet.isEmpty()) {
                pages = new SparseArray<>();
                int end;
                // split the results into pages of ten, keyed by start index
                for (int i = 0; i < resultSet.size(); i = end) {
                    // For example, 23 results give pages at keys 0, 10 and 20 holding 10, 10 and 3
                    // items; end is clamped to the size for the last page.
                    end = i + 10;
                    List<ApiResult> page = new ArrayList<>();
                    if (end > resultSet.size()) {
                        end = resultSet.size();
                    }
                    for (int j = i; j < end; j++) {
                        page.add(resultSet.get(j));
                    }
                    pages.put(i, page);
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.list_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // Only the first page is displayed; this method never reads pages at later keys.
        List<ApiResult> page = pages == null ?  null : pages.get(0);

        // The error section is hidden first and shown again only when there is no first page to
        // display.
        view.findViewById(R.id.error_section).setVisibility(View.GONE);
        if (page != null && !page.isEmpty()) {
            RecyclerView rv = view.findViewById(R.id.list);
            rv.setLayoutManager(new LinearLayoutManager(activity));
            rv.setAdapter(new SearchResultsListAdapter(page, activity));
        }
        else {
            view.findViewById(R.id.error_section).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
