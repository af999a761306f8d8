package com.jalmelio.comicfan.listener;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.jalmelio.comicfan.ComicfanBaseActivity;
import com.jalmelio.comicfan.adapter.FastScrollIndexAdapter;
import com.jalmelio.comicfan.receiver.ApiRequestReceiver;
import com.jalmelio.comicfan.service.ApiRequestService;
import com.jalmelio.comicfan.widget.FastScroller;
import com.facebook.FacebookSdk;

import java.util.List;

/**
 * Paged loader for a fast-scroll list. It fetches MAX items at a time from url through
 * ApiRequestService, appends them to the adapter, and keeps the scroller bubble in step with
 * scrolling.
 */
public class FastScrollListener extends RecyclerView.OnScrollListener implements ApiRequestReceiver.Receiver {

    /**
     * Page size, sent as the "max" parameter on every request.
     */
    private static final int MAX = 75;
    private int previousTotal;
    private boolean loading;
    private int visibleThreshold;
    private int offset;
    private int total;

    private String url;

    private FastScroller fastScroller;

    private FastScrollIndexAdapter adapter;

    private ComicfanBaseActivity activity;

    public FastScrollListener(ComicfanBaseActivity activity, FastScroller fastScroller, FastScrollIndexAdapter adapter, String url, int total) {
        this.activity = activity;

        this.adapter = adapter;

        this.fastScroller = fastScroller;

        // Starts true because the constructor fires the first page request at once. onScrolled
        // clears it only after the item count grows.
        this.loading = true;
        this.visibleThreshold = 3;

        // A total of 0 means unknown. Paging keeps going until a response supplies a total.
        this.total = total;

        this.offset = 0;

        this.url = url;

        getListItems();
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        int visibleItemCount = recyclerView.getChildCount();
        int totalItemCount = recyclerView.getLayoutManager().getItemCount();
        int firstVisibleItem = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();

        // If the item count grew past the previous total, the last load has finished, so allow loading again
        if(loading && totalItemCount > previousTotal) {
            loading = false;
            previousTotal  = totalItemCount;
        }

        // If not loading and the total is greater than the total currently loaded
        // and the number of items to load plus the first visible item are more than
        // the total, then retrieve more items
        if(!loading && (this.total > this.offset || this.total == 0) && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
            // Fires when the items beyond the visible window are within visibleThreshold of the
            // first visible position. For example, 75 loaded, 8 visible and first visible 64 gives
            // 75 - 8 = 67 <= 64 + 3, so the next page is requested.
            getListItems();
            activity.onReceiveResult(ApiRequestService.STATUS_RUNNING);
            // Set right after the request so further scroll events do not request the same page
            // again.
            loading = true;
        }

        // Updates scroll bubble to reflect current item
        fastScroller.updateBubbleAndHandlePosition();
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {

        activity.onReceiveResult(resultCode);

        switch(resultCode) {
            case ApiRequestService.STATUS_RUNNING:

                activity.onReceiveResult(resultCode);

                break;

            case ApiRequestService.STATUS_FINISHED:

                activity.onReceiveResult(resultCode);

                List listItems = resultData.getParcelableArrayList("results");

                if(this.total == 0) {
                    // Only the first response sets the total; later responses cannot change it.
                    this.total = resultData.getInt("total");
                }

                // A missing or empty page leaves offset unchanged, so the next request asks for
                // the same range.
                if(listItems != null && !listItems.isEmpty()) {

                    // The next request starts after the items received so far; the adapter's ad
                    // rows do not count. For example, 75 received plus 75 new gives offset 150.
                    this.offset = this.offset + listItems.size();

                    // Get the current size of the adapter
                    int curSize = adapter.getItemCount();

                    // Pass status to activity
                    activity.onReceiveResult(ApiRequestService.STATUS_FINISHED);

                    // Add the list of items to the adapter
                    adapter.addListItems(listItems);

                    // Notify adapter of new items
                    adapter.notifyItemRangeInserted(curSize, listItems.size());
                    adapter.notifyDataSetChanged();
                }

                break;
        }

    }

    private void getListItems() {

        Bundle apiParams = new Bundle();
        String[] paramNames = {"offset", "max"};

        final ApiRequestReceiver receiver = new ApiRequestReceiver(new Handler());
        receiver.setReceiver(this);

        // Offset and max travel as strings; paramNames lists the keys placed in apiParams.
        apiParams.putString("offset", String.valueOf(offset));
        apiParams.putString("max", String.valueOf(MAX));

        Intent listItemsIntent = new Intent(Intent.ACTION_SYNC, null, FacebookSdk.getApplicationContext(), ApiRequestService.class);

        listItemsIntent.putExtra("url", url);
        listItemsIntent.putExtra("receiver", receiver);
        listItemsIntent.putExtra("paramNames", paramNames);
        listItemsIntent.putExtra("params", apiParams);

        activity.startService(listItemsIntent);
    }

}
