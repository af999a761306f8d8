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

/**
 * Lists the first page of movie search results, taken from the host intent's "results" bundle
 * under "Movies", with the query as the title.
 */
public class MovieSearchResultsFragment extends Fragment {

    private ComicfanBaseActivity activity;
    private CardView more;
    private MetaDataListAdapter adapter;
    private ComicfanApplication application;
    private Tracker tracker;

    private SparseArray<List<ApiResult>> map;

    public MovieSearchResultsFragment() {
    }

    @Override
    public void onAttach(Context context){
        super.onAttach(context);

        activity = (ComicfanBaseActivity)getActivity();
        Bundle b = activity.getIntent().getBundleExtra("results");

        application = (ComicfanApplication) activity.getApplication();
        tracker = application.getTracker(0);

        String query = activity.getIntent().getStringExtra("query");
        activity.setTitle(query);

        if(b != null){

            List<ApiResult> findings = b.getParcelableArrayList("Movies");

            if(findings != null && !findings.isEmpty()){
                // map stays null when the bundle or the list is missing or empty. onViewCreated
                // then shows the error section.
                map = new SparseArray<List<ApiResult>>();

                int page = 10;

                // pages are keyed by the index of their first result
                for(int i = 0; i < findings.size(); i+=page){//10 per page
                    // Pages are keyed by the index of their first result, and the last page is
                    // clamped. For example, 23 results give keys 0, 10 and 20 holding 10, 10 and 3
                    // results.
                    int max = i+page > findings.size()? findings.size(): i+page;

                    List<ApiResult> uiList = new ArrayList<>();
                    for(int j = i; j < max; j++)
                        uiList.add(findings.get(j));

                    map.put(i, uiList);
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

        // Only the page at key 0 is shown.
        List<ApiResult> finds = map == null ? null: map.get(0);

        // Hidden first, so it shows only when there is nothing to list.
        view.findViewById(R.id.error_section).setVisibility(View.GONE);

        if(finds == null || finds.isEmpty()){
            view.findViewById(R.id.error_section).setVisibility(View.VISIBLE);
        }else{
            RecyclerView list = view.findViewById(R.id.list);
            list.setLayoutManager(new LinearLayoutManager(activity));
            list.setAdapter(new SearchResultsListAdapter(finds, activity));
        }

    }




}
