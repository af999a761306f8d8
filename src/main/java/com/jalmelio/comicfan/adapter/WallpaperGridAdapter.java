/*
 * Shows a grid of GridItems held in a SparseArray keyed by adapter position. getItemViewType gives
 * each row one of three types: an item with a null item type is an ad slot, an item type of "TV
 * Show" (any case) is landscape, and anything else is portrait. onCreateViewHolder sizes the
 * thumbnail cell from ImageUtil's dimensions for that type, or asks ComicFanUtil for a banner ad
 * view. onBindViewHolder fills in the click listener, title and image for the two image types
 * only. data stays null until setData is called, and getItemCount reports 0 until then.
 */
package com.jalmelio.comicfan.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalmelio.comicfan.ComicfanBaseActivity;
import com.jalmelio.comicfan.R;
import com.jalmelio.comicfan.listener.GalleryOnClickListener;
import com.jalmelio.comicfan.model.GridItem;
import com.jalmelio.comicfan.model.ImageDimensions;
import com.jalmelio.comicfan.util.ComicFanUtil;
import com.jalmelio.comicfan.util.ImageUtil;
import com.facebook.drawee.view.SimpleDraweeView;

public class WallpaperGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final static String TAG = "WallpaperGridAdapter";
    /**
     * Rows are read by key with data.get(position), so the keys must run 0..n-1. remove keeps them
     * that way.
     */
    private SparseArray<GridItem> data;
    private ComicfanBaseActivity activity;
    /**
     * Passed to each click listener and used to pick the placeholder. Only "Character" and "Team"
     * show a title under the image.
     */
    private String gridType;

    public WallpaperGridAdapter(ComicfanBaseActivity activity, String gridType) {
        this.gridType = gridType;
        this.activity = activity;
    }

    private static class LandscapeViewHolder extends RecyclerView.ViewHolder {

        public LandscapeViewHolder(View view) {
            super(view);
        }
    }


    private static class PortraitViewHolder extends RecyclerView.ViewHolder {

        public PortraitViewHolder(View view) {
            super(view);
        }
    }

    private static class AdViewHolder extends RecyclerView.ViewHolder {

        public AdViewHolder(View view) {
            super(view);
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {

        LayoutInflater inflater = (LayoutInflater)parent.getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View view = null;
        RecyclerView.ViewHolder viewHolder = null;
        ImageDimensions dimensions = null;
        // viewType comes from getItemViewType, which only returns these three constants.
        switch (viewType) {
            case GridItem.PORTRAIT:
                // Portrait
                dimensions = ImageUtil.getImageDimensions(activity, GridItem.PORTRAIT);
                view = inflater.inflate(R.layout.full_width_thumbnail, parent, false);
                // This cast only works if the RecyclerView uses a GridLayoutManager. The params
                // come from the parent when the view is inflated with it and attachToRoot is
                // false.
                GridLayoutManager.LayoutParams layoutParams = (GridLayoutManager.LayoutParams) view.getLayoutParams();
                // The cell gets a fixed width and height from the type's dimensions, so the grid
                // has its size before the image loads.
                layoutParams.width = dimensions.getWidth();
                layoutParams.height = dimensions.getHeight();
                view.setLayoutParams(layoutParams);
                viewHolder = new PortraitViewHolder(view);
                break;
            case GridItem.LANDSCAPE:
                // TV Show Landscape
                dimensions = ImageUtil.getImageDimensions(activity, GridItem.LANDSCAPE);
                view = inflater.inflate(R.layout.full_width_thumbnail, parent, false);
                layoutParams = (GridLayoutManager.LayoutParams) view.getLayoutParams();
                layoutParams.width = dimensions.getWidth();
                layoutParams.height = dimensions.getHeight();
                view.setLayoutParams(layoutParams);
                viewHolder = new LandscapeViewHolder(view);
                break;
            case GridItem.AD_POSITION:
                // Advertisement
                view = ComicFanUtil.getBannerAd(activity, null);
                viewHolder = new AdViewHolder(view);
                break;
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        GridItem gridItem = data.get(position);
        int viewHolderType = getItemViewType(position);
        View v = null;
        ImageDimensions dimensions = null;
        switch (viewHolderType) {
            case GridItem.PORTRAIT:
                // The cast matches the holder because the same getItemViewType value chose the
                // holder class in onCreateViewHolder.
                v = ((PortraitViewHolder) holder).itemView;
                dimensions = ImageUtil.getImageDimensions(activity, GridItem.PORTRAIT);
                break;
            case GridItem.LANDSCAPE:
                v = ((LandscapeViewHolder) holder).itemView;
                dimensions = ImageUtil.getImageDimensions(activity, GridItem.LANDSCAPE);
                break;
            case GridItem.AD_POSITION:
                v = ((AdViewHolder)holder).itemView;
                break;
        }

        // The layout may have no meta data view, as with an ad view, so the lookup is checked
        // before it is hidden.
        if (v.findViewById(R.id.gallery_item_meta_data) != null) {
            v.findViewById(R.id.gallery_item_meta_data).setVisibility(View.GONE);
        }
        // dimensions stays null only for ad rows, so ads get no click listener, title or image.
        if (dimensions != null) {
            v.setOnClickListener(new GalleryOnClickListener(activity, gridType, 0, gridItem.getRootId()));
            // For other grid types the title is hidden. It has to be set to GONE on each bind
            // because the view is not recreated.
            if (gridType.equals("Character") || gridType.equals("Team")) {
                TextView title = v.findViewById(R.id.title);
                title.setText(gridItem.getName());
            } else {
                v.findViewById(R.id.title).setVisibility(View.GONE);
            }

            // The placeholder depends on both the row's item type and the grid type, and the image
            // is sized to the same cell dimensions.
            ImageUtil.setUrlDrawable((SimpleDraweeView) v.findViewById(R.id.thumbnail), gridItem.getImage(),
                    ComicFanUtil.getPlaceholder(gridItem.getItemType(), gridType), ImageUtil.IMAGE_TYPE_MAIN, dimensions);
        }
    }

    @Override
    public int getItemViewType(int position) {

        // Example: item type null gives AD_POSITION, "tv show" gives LANDSCAPE, and "Movie" gives
        // PORTRAIT.
        return data.get(position).getItemType() == null ? GridItem.AD_POSITION :
                data.get(position).getItemType() != null && data.get(position).getItemType().equalsIgnoreCase("TV Show") ?
                        GridItem.LANDSCAPE : GridItem.PORTRAIT;
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    public void setData(SparseArray<GridItem> gridItems) {
        // The clone means a later put or remove on the caller's array does not change the
        // adapter's rows. The GridItem objects are still shared.
        data = gridItems.clone();
    }

    /**
     * Removes by index and moves the later items down one key, so keys keep running 0..n-1 as
     * getItemViewType and onBindViewHolder expect.
     */
    public void remove(int position) {
        // This uses index-based valueAt/setValueAt, which match keys while keys are 0..n-1.
        // Example: with keys 0..4, remove(1) copies 2→1, 3→2 and 4→3, then drops index 4, leaving
        // keys 0..3.
        for (int i = position; i < data.size() - 1; i++) {
            data.setValueAt(i, data.valueAt(i + 1));
        }
        data.removeAt(data.size() - 1);
    }

    /**
     * Clears the adapter's own clone in place. The array passed to setData is not touched.
     */
    public void removeAll() {
        if (data != null) {
            data.clear();
        }
    }
}
