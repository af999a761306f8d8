package com.jalmelio.comicfan.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalmelio.comicfan.adapter.FastScrollIndexAdapter;

/**
 * A LinearLayoutManager that, after each layout, shows the {@link FastScroller} only when the
 * adapter holds more items than fit on screen, and moves its handle to the new position.
 */
public class FastScrollLayoutManager extends LinearLayoutManager {

    private FastScroller fastScroller;
    private FastScrollIndexAdapter adapter;

    public FastScrollLayoutManager(Context context, int orientation, boolean reverseLayout,
                                   FastScroller fastScroller, FastScrollIndexAdapter adapter) {
        super(context, orientation, reverseLayout);
        this.fastScroller = fastScroller;
        this.adapter = adapter;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        super.onLayoutChildren(recycler, state);

        int firstVisibleItemPosition = findFirstVisibleItemPosition();
        if (firstVisibleItemPosition == RecyclerView.NO_POSITION) {
            // Nothing laid out: an empty list has nothing to scroll.
            fastScroller.setVisibility(View.GONE);
            return;
        }
        if (firstVisibleItemPosition == 0) {
            // From the top, the scroller is needed only when the last item is not on screen.
            int itemsShown = findLastVisibleItemPosition() - firstVisibleItemPosition + 1;
            fastScroller.setVisibility(adapter.getItemCount() > itemsShown ? View.VISIBLE : View.GONE);
        } else {
            fastScroller.setVisibility(View.VISIBLE);
        }
        fastScroller.updateBubbleAndHandlePosition();
    }
}
