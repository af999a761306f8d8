package com.jalmelio.comicfan.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalmelio.comicfan.R;

/**
 * Holder for the header rows (view type 0) of an
 * {@link com.jalmelio.comicfan.adapter.ExpandableListAdapter}, inflated from list_header: the
 * header text and the expand/collapse icon.
 */
public class ParentViewHolder extends RecyclerView.ViewHolder {

    private TextView headerTitle;
    private ImageView icon;

    public ParentViewHolder(View itemView) {
        super(itemView);
        headerTitle = itemView.findViewById(R.id.title);
        icon = itemView.findViewById(R.id.icon);
    }

    public TextView getHeaderTitle() {
        return headerTitle;
    }

    public ImageView getIcon() {
        return icon;
    }
}
