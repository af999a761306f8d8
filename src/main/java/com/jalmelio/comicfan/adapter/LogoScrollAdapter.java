/*
 * Fills a list of logo images from a LongSparseArray, one row per entry taken in index order.
 * Every row has the same view type, the one passed to the constructor. onCreateViewHolder uses
 * that type to pick the layout, and onBindViewHolder uses it to pick which ImageView in that
 * layout gets the picture. The picture is loaded through ImageUtil.setUrlDrawable with the
 * activity's resources.
 */
package com.jalmelio.comicfan.adapter;

import android.content.Context;
import android.support.v4.util.LongSparseArray;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalmelio.comicfan.ComicfanBaseActivity;
import com.jalmelio.comicfan.R;
import com.jalmelio.comicfan.model.Image;
import com.jalmelio.comicfan.util.ImageUtil;

public class LogoScrollAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The constructor's type argument is matched against these two values in both
     * onCreateViewHolder and onBindViewHolder.
     */
    public static final int TYPE_BUY_NOW = 0;
    public static final int TYPE_WATCH_NOW = 1;

    private ComicfanBaseActivity activity;
    private LongSparseArray<Image> logos;
    /**
     * The one view type shared by every position, returned by getItemViewType.
     */
    private int type;

    public LogoScrollAdapter(LongSparseArray<Image> logos, ComicfanBaseActivity activity, int type) {
        this.logos = logos;
        this.activity = activity;
        this.type = type;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = null;

        LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        switch (viewType) {
            case TYPE_BUY_NOW:
                v = inflater.inflate(R.layout.buy_now_logo, parent, false);
                break;
            case TYPE_WATCH_NOW:
                v = inflater.inflate(R.layout.watch_now_logo, parent, false);
                break;
        }
        return new LogoItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // valueAt reads the sparse array by index, not by key, so position 0 is the entry with the
        // smallest key, whatever the key values are.
        Image item = logos.valueAt(position);
        ImageView logo = null;

        switch (getItemViewType(position)) {
            case TYPE_BUY_NOW:
                logo = holder.itemView.findViewById(R.id.logo);
                break;
            case TYPE_WATCH_NOW:
                // The watch-now layout holds three ImageViews, and the lowercased alt text chooses
                // one of them. Each branch sets all three visibilities so that a recycled row does
                // not keep another logo's view showing.
                if (item.getAlt().toLowerCase().contains("amazon")) {
                    logo = holder.itemView.findViewById(R.id.logo_large);
                    holder.itemView.findViewById(R.id.logo_large).setVisibility(View.VISIBLE);
                    holder.itemView.findViewById(R.id.logo_small).setVisibility(View.GONE);
                    holder.itemView.findViewById(R.id.logo).setVisibility(View.GONE);
                } else if (item.getAlt().toLowerCase().contains("itunes")) {
                    logo = holder.itemView.findViewById(R.id.logo_small);
                    holder.itemView.findViewById(R.id.logo_small).setVisibility(View.VISIBLE);
                    holder.itemView.findViewById(R.id.logo_large).setVisibility(View.GONE);
                    holder.itemView.findViewById(R.id.logo).setVisibility(View.GONE);
                } else {
                    logo = holder.itemView.findViewById(R.id.logo);
                    holder.itemView.findViewById(R.id.logo).setVisibility(View.VISIBLE);
                    holder.itemView.findViewById(R.id.logo_large).setVisibility(View.GONE);
                    holder.itemView.findViewById(R.id.logo_small).setVisibility(View.GONE);
                }
                break;
        }

        // Loads the item's image into whichever ImageView the switch above selected.
        ImageUtil.setUrlDrawable(activity.getResources(), item, null, logo, ImageUtil.IMAGE_TYPE_MAIN);
    }

    @Override
    public int getItemViewType(int position) {
        // Position is ignored: every row shares the type fixed at construction, so any holder can
        // be reused for any position.
        return type;
    }

    @Override
    public int getItemCount() {
        return logos.size();
    }

    /**
     * The holder keeps only itemView, so onBindViewHolder looks views up by id on each bind.
     */
    private static class LogoItemViewHolder extends RecyclerView.ViewHolder {

        public LogoItemViewHolder(View itemView) {
            super(itemView);
        }

    }
}
