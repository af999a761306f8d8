package com.jalmelio.comicfan.adapter;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalmelio.comicfan.R;
import com.jalmelio.comicfan.model.ExpandableListItem;
import com.jalmelio.comicfan.viewholder.ChildViewHolder;
import com.jalmelio.comicfan.viewholder.ParentViewHolder;

/**
 * A Generic abstract class for an Expandable List that manages the inflation and binding
 * of the individual views.
 */

public abstract class ExpandableListAdapter<CH extends ChildViewHolder> extends RecyclerView.Adapter {
    /**
     * View type 0 is a header inflated from list_header, and 1 is a child built by the subclass.
     * The default getItemViewType returns 0 for every row, so subclasses must override it and
     * return only 0 or 1; any other type leaves holder null.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater inflater
                = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            // header
            case 0:
                final View v = inflater.inflate(R.layout.list_header, parent, false);
                holder = new ParentViewHolder(v);
                break;
            // child
            case 1:
                holder = onCreateChildViewHolder(parent, viewType);
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Fetched before the type switch, so getItem must handle header and child positions alike.
        final ExpandableListItem item = getItem(position);

        switch (getItemViewType(position)) {
            case 0:
                onBindParentView((ParentViewHolder) holder, item);
                break;
            case 1:
                // Stripes follow the adapter position, headers included, not the index among a
                // parent's children. With a header at 0 and children at 1 to 3, the children are
                // grey, white, grey.
                if ((position%2)==0) {
                    // Resources.getColor(int) is deprecated from API 23 (M); the two-argument form
                    // takes a theme, null here.
                    if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
                        holder.itemView.setBackgroundColor(holder.itemView.getResources()
                                .getColor(R.color._white));
                    } else {
                        holder.itemView.setBackgroundColor(holder.itemView.getResources()
                                .getColor(R.color._white, null));
                    }
                } else {
                    if (Build.VERSION.SDK_INT <Build.VERSION_CODES.M) {
                        holder.itemView.setBackgroundColor(holder.itemView.getResources()
                                .getColor(R.color.md_grey_300));
                    } else {
                        holder.itemView.setBackgroundColor(holder.itemView.getResources()
                                .getColor(R.color.md_grey_300, null));
                    }
                }
                // Unchecked cast; it holds as long as every view type 1 holder comes from
                // onCreateChildViewHolder.
                onBindChildView((CH) holder, item);
                break;
        }
    }

    /**
     * Called when expanding this parent view and prepares to collapse it.
     * @param holder This holder reference for the inflated view
     * @param item The associated item
     */
    public abstract void collapse(ParentViewHolder holder, ExpandableListItem item);

    /**
     * Called when collapsing this parent view and prepares to expand it.
     * @param holder This holder reference for the inflated view
     * @param item The associated item
     */
    public abstract void expand(ParentViewHolder holder, ExpandableListItem item);

    /**
     * Return the {@link ExpandableListItem} for this position
     */
    public abstract ExpandableListItem getItem(int position);

    /**
     * Called to perform any tasks after the item is bound to the ParentViewHolder's view.
     * @param holder This holder reference for the inflated view
     * @param item The associated item
     */
    public void onBindParentView(final ParentViewHolder holder, final ExpandableListItem item) {
        // The icon reflects the state at bind time: expand-more while collapsed, expand-less while
        // expanded.
        holder.getHeaderTitle().setText(item.getText());
        if (!item.isExpanded()) {
            holder.getIcon().setImageResource(R.drawable.ic_expand_more_white_24dp);
        } else {
            holder.getIcon().setImageResource(R.drawable.ic_expand_less_white_24dp);
        }

        // The listener reads isExpanded at click time and never changes it, so expand and collapse
        // must update the item's state themselves; otherwise every click calls the same method.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!item.isExpanded()) {
                    expand(holder, item);
                } else {
                    collapse(holder, item);
                }
            }
        });
    }

    /**
     * Similar to {@link #onBindViewHolder(RecyclerView.ViewHolder, int)} but called each time {@link #onBindViewHolder(RecyclerView.ViewHolder, int)}
     * is invoked for a child view item (view type 1). Allows for setup of binding of the
     * child view.
     * @param holder ChildViewHolder generic reference
     * @param item The associated item
     */
    public abstract void onBindChildView(CH holder, ExpandableListItem item);

    /**
     * For the case where the view type is a child (view type 1) this method allows for creation
     * of the corresponding ChildViewholder. The children are the items that expand under the parents on
     * click expansion.
     */
    public abstract CH onCreateChildViewHolder(ViewGroup parent, int viewType);
}
