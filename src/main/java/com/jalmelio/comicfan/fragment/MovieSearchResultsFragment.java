/*
 * Shows movie search results passed in the host activity's intent. onAttach sets the title from
 * "query" and splits the "Movies" list from the "results" bundle into pages of ten, and
 * onViewCreated lists the page at key 0 or shows the error section when there is none.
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

public class MovieSearchResultsFragment extends Fragment {

    private ComicfanBaseActivity activity;
    private CardView more;
    private MetaDataListAdapter adapter;
    private ComicfanApplication application;
    private Tracker tracker;

    private SparseArray<List<ApiResult>> pages;

    public MovieSearchResultsFragment() {
    }

    @Override
    public void onAttach(Context context){
        super.onAttach(context);

        activity = (ComicfanBaseActivity)getActivity();
        // The "results" bundle and the "query" string are read from the intent that started the
        // host activity.
        Bundle b = activity.getIntent().getBundleExtra("results");

        application = (ComicfanApplication) activity.getApplication();
        tracker = application.getTracker(0);

        String query = activity.getIntent().getStringExtra("query");
        activity.setTitle(query);

        if(b != null){

            List<ApiResult> results = b.getParcelableArrayList("Movies");

            if(results != null && !results.isEmpty()){
                // pages stays null when the bundle or the list is missing or empty. onViewCreated
                // then shows the error section.
                pages = new SparseArray<List<ApiResult>>();

                int pageSize = 10;

                // pages are keyed by the index of their first result
                for(int i = 0; i < results.size(); i+=pageSize){//10 per page
                    // end is capped at the list size; 23 results give pages at keys 0, 10 and 20
                    // holding 10, 10 and 3 results.
                    int end = i+pageSize > results.size()? results.size(): i+pageSize;

                    List<ApiResult> page = new ArrayList<>();
                    for(int j = i; j < end; j++)
                        page.add(results.get(j));

                    pages.put(i, page);
                }
            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.list_layout, container, false);


    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // Only the page at key 0 is read; a null pages map is treated like an empty first page.
        List<ApiResult> results = pages == null ? null: pages.get(0);

        // The error section is hidden first, then shown again only when there is nothing to list.
        view.findViewById(R.id.error_section).setVisibility(View.GONE);

        if(results == null || results.isEmpty()){
            view.findViewById(R.id.error_section).setVisibility(View.VISIBLE);
        }else{
            RecyclerView list = view.findViewById(R.id.list);
            list.setLayoutManager(new LinearLayoutManager(activity));
            // The list shows at most the first ten results.
            list.setAdapter(new SearchResultsListAdapter(results, activity));
        }

    }




}
