package com.jalmelio.comicfan.listener;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.jalmelio.comicfan.adapter.ScrollItemAdapter;

/**
 * Endless-scroll trigger for the scroll item rows: asks the adapter to add items as the user nears
 * the end. The RecyclerView must use a LinearLayoutManager and a ScrollItemAdapter, or the casts
 * below fail.
 */
public class ScrollItemListener extends RecyclerView.OnScrollListener {

    private boolean loading;
    private int visibleThreshold;
    private int previousTotal;

    public ScrollItemListener() {
        // Starts true, so nothing is added until the item count first rises above previousTotal.
        this.loading = true;
        this.visibleThreshold = 3;
    }

    @Override
    public void onScrolled(final RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        int visibleItemCount = recyclerView.getChildCount();
        int totalItemCount = recyclerView.getLayoutManager().getItemCount();
        int firstVisibleItem = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();

        // If the item count grew past the previous total, the last load has finished, so allow loading again
        if (loading && totalItemCount > previousTotal) {
            loading = false;
            previousTotal = totalItemCount;
        }

        // If not loading and the number of items to load plus the first visible item are more than
        // the total, then retrieve more items
        if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
            // addItems does not notify the adapter. Both run after the current scroll pass, since
            // the RecyclerView may not be told of changes while it is scrolling or laying out.
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    ScrollItemAdapter adapter = (ScrollItemAdapter) recyclerView.getAdapter();
                    int before = adapter.getItemCount();
                    adapter.addItems();
                    if (adapter.getItemCount() > before) {
                        adapter.notifyItemRangeInserted(before, adapter.getItemCount() - before);
                    }
                }
            });
            // Set at once so repeated scroll events call addItems only once per growth in item
            // count.
            loading = true;
        }
    }
}
