package com.jalmelio.comicfan.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Base holder for the child rows (view type 1) of an
 * {@link com.jalmelio.comicfan.adapter.ExpandableListAdapter}.
 */
public class ChildViewHolder extends RecyclerView.ViewHolder {

    public ChildViewHolder(View itemView) {
        super(itemView);
    }
}
