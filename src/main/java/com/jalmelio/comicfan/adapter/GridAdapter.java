/*
 * Fills a grid of entity thumbnails in portrait or landscape cells, with null entries standing for
 * banner ads. The gridType string chosen at construction decides the layout variant, whether a
 * favourite heart may show, whether a title is shown and which click listener opens the item. Data
 * arrives through setData, grows through add and shrinks through remove, all keyed 0..n-1, and is
 * cleared when the adapter is detached. getItemViewType drives both onCreateViewHolder and
 * onBindViewHolder, so the holder class cast while binding matches the one created for that type.
 */
package com.jalmelio.comicfan.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalmelio.comicfan.ComicfanBaseActivity;
import com.jalmelio.comicfan.R;
import com.jalmelio.comicfan.listener.CharacterOnClickListener;
import com.jalmelio.comicfan.listener.ComicOnClickListener;
import com.jalmelio.comicfan.listener.GameOnClickListener;
import com.jalmelio.comicfan.listener.MovieOnClickListener;
import com.jalmelio.comicfan.listener.SeriesOnClickListener;
import com.jalmelio.comicfan.listener.TeamOnClickListener;
import com.jalmelio.comicfan.listener.TvShowOnClickListener;
import com.jalmelio.comicfan.model.GridItem;
import com.jalmelio.comicfan.model.ImageDimensions;
import com.jalmelio.comicfan.util.ComicFanUtil;
import com.jalmelio.comicfan.util.ImageUtil;
import com.jalmelio.comicfan.util.UserUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.firebase.auth.FirebaseAuth;

public class GridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private static final String TAG = GridAdapter.class.getSimpleName();

    /**
     * Entries keyed by position 0..n-1, where a null value marks an ad slot; it stays null until
     * setData is called, so setData must run before add or remove.
     */
    private SparseArray<GridItem> data;
    private ComicfanBaseActivity activity;
    /**
     * Category string such as "character" or "gallery", compared with equals throughout, so it
     * must not be null.
     */
    private String gridType;

    public GridAdapter(ComicfanBaseActivity activity, String gridType) {
        this.gridType = gridType;
        this.activity = activity;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Clearing the data leaves getItemCount at 0, so reattaching shows nothing until data is
        // set or added again.
        removeAll();
        Log.d(TAG, "Recycler view detached");
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view;

        switch(viewType) {
            case GridItem.PORTRAIT://Portrait
                ImageDimensions dimensions = ImageUtil.getImageDimensions(activity, GridItem.PORTRAIT);

                // The full-width layout is the default; the gallery-like grid types below inflate
                // the gallery item layout in its place.
                view = inflater.inflate(R.layout.full_width_thumbnail, parent, false);

                if(gridType.equals("gallery") || gridType.equals("cast") || gridType.equals("preview") || gridType.equals("comic")) {
                    view = inflater.inflate(R.layout.portrait_gallery_grid_item, parent, false);
                }

                // The cast holds only when the RecyclerView uses a GridLayoutManager, whose
                // generated layout params are of this class.
                GridLayoutManager.LayoutParams layoutParams = (GridLayoutManager.LayoutParams) view.getLayoutParams();

                layoutParams.width = dimensions.getWidth();
                layoutParams.height = dimensions.getHeight();
                view.setLayoutParams(layoutParams);
                holder = new PortraitViewHolder(view);

                break;
            case GridItem.LANDSCAPE:
                dimensions = ImageUtil.getImageDimensions(activity, GridItem.LANDSCAPE);
                view = inflater.inflate(R.layout.full_width_thumbnail, parent, false);

                // Unlike the portrait case, "comic" is not in this list, so comic landscape cells
                // keep the full-width layout.
                if (gridType.equals("gallery") || gridType.equals("cast") || gridType.equals("preview")) {
                    view = inflater.inflate(R.layout.landscape_gallery_grid_item, parent, false);
                }
                layoutParams = (GridLayoutManager.LayoutParams) view.getLayoutParams();

                layoutParams.width = dimensions.getWidth();
                layoutParams.height = dimensions.getHeight();
                view.setLayoutParams(layoutParams);
                holder = new LandscapeViewHolder(view);

                break;
            case GridItem.AD_POSITION:
                // Ad cells take the banner view from ComicFanUtil as it is, with no size set here.
                View adView = ComicFanUtil.getBannerAd(activity, null);

                holder = new AdViewHolder(adView);
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        GridItem item = data.get(position);
        View view = null;
        ImageDimensions dimensions = new ImageDimensions();
        SimpleDraweeView image;
        FirebaseAuth.getInstance().getCurrentUser();

        // Binding switches on the view type the holder was created for; a null item is an ad.
        switch(getItemViewType(position)) {
            case GridItem.PORTRAIT://Portrait
                view = ((PortraitViewHolder)holder).itemView;
                dimensions = ImageUtil.getImageDimensions(activity, GridItem.PORTRAIT);

                break;
            case GridItem.LANDSCAPE://Landscape
                view = ((LandscapeViewHolder)holder).itemView;
                dimensions = ImageUtil.getImageDimensions(activity, GridItem.LANDSCAPE);

                break;
            case GridItem.AD_POSITION://Ad banner
                view = ((AdViewHolder)holder).itemView;
                // A null dimensions value marks the ad case and skips the click, title and image
                // binding below.
                dimensions = null;

                break;
        }

        // The heart is offered only for entity grids, not for gallery, cast, preview or comic, and
        // only when the user has this root id among the favourites of the grid type.
        if((!gridType.equals("gallery") && !gridType.equals("cast") && !gridType.equals("preview") && !gridType.equals("comic"))
                && item != null && UserUtil.getInstance().isFavorite(gridType, item.getRootId())) {
            Drawable drawable = ((ImageView)view.findViewById(R.id.favorite)).getDrawable();
            // Below API 23 the one-argument getColor is used; from API 23 on, the overload that
            // also takes a theme, here null.
            if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
                // mutate() gives this view its own drawable state, so the red tint does not spread
                // to other views sharing the same drawable.
                drawable.mutate().setColorFilter(activity.getResources().getColor(R.color.md_red_A700), PorterDuff.Mode.MULTIPLY);
            } else {
                drawable.mutate().setColorFilter(activity.getResources().getColor(R.color.md_red_A700, null), PorterDuff.Mode.MULTIPLY);
            }
            view.findViewById(R.id.favorite).setVisibility(View.VISIBLE);
        } else if (view.findViewById(R.id.favorite) != null) {
            // A reused row bound to an item that is no favorite hides the heart again.
            view.findViewById(R.id.favorite).setVisibility(View.GONE);
        }

        if(view.findViewById(R.id.gallery_item_meta_data) != null) {
            view.findViewById(R.id.gallery_item_meta_data).setVisibility(View.GONE);
        }

        if(dimensions != null) {
            // Each entity grid type gets a listener that opens the item by its root id; "gallery",
            // "cast" and "preview" get none here.
            if(gridType.equals("comic")) {
                view.setOnClickListener(new ComicOnClickListener(activity, item.getRootId()));
            } else if(gridType.equals("character")) {
                view.setOnClickListener(new CharacterOnClickListener(activity, item.getRootId()));
            } else if(gridType.equals("game")) {
                view.setOnClickListener(new GameOnClickListener(activity, item.getRootId()));
            } else if(gridType.equals("tvshow")) {
                view.setOnClickListener(new TvShowOnClickListener(activity, item.getRootId()));
            } else if(gridType.equals("movie")) {
                view.setOnClickListener(new MovieOnClickListener(activity, item.getRootId()));
            } else if(gridType.equals("team")) {
                view.setOnClickListener(new TeamOnClickListener(activity, item.getRootId()));
            } else if (gridType.equals("series")) {
                view.setOnClickListener(new SeriesOnClickListener(activity, item.getRootId()));
            }

            // Only character, team and cast cells show the item's name; all other grid types hide
            // the title view.
            if(gridType.equals("character") || gridType.equals("team") || gridType.equals("cast")) {
                ((TextView) view.findViewById(R.id.title)).setText(item.getName());
            } else {
                view.findViewById(R.id.title).setVisibility(View.GONE);
            }

            image = view.findViewById(R.id.thumbnail);
            // The placeholder depends on both the item's own type and the grid type.
            ImageUtil.setUrlDrawable(image, item.getImage(),
                    ComicFanUtil.getPlaceholder(item.getItemType(), gridType), ImageUtil.IMAGE_TYPE_MAIN, dimensions);
        }
    }

    @Override
    public int getItemViewType(int position) {

        // Example: entries {0: item of type PORTRAIT, 1: null, 2: item of type LANDSCAPE} give
        // PORTRAIT, AD_POSITION and LANDSCAPE.
        return data.get(position) == null ? GridItem.AD_POSITION : data.get(position).getType();
    }

    @Override
    public int getItemCount() {

        // Returns 0 before setData and after removeAll.
        return data == null ? 0 : data.size();
    }

    public void setData(SparseArray<GridItem> items) {

        // Copies the map so later puts or removals on the caller's array do not change the
        // adapter's; the GridItem objects themselves are shared.
        this.data = items.clone();
    }

    /**
     * Appends in the order of the given array at keys from data.size() upward: with 6 entries
     * present, three new items land at keys 6, 7 and 8. A null argument adds nothing, and no
     * notify call is made.
     */
    public void add(SparseArray<GridItem> items) {

        if(items != null) {
            for (int i = 0; i < items.size(); i++) {
                data.put(data.size(), items.valueAt(i));
            }
        }
    }

    public void remove(int position) {

        // Removes by index and moves the later items down one key, so keys keep running 0..n-1
        // as getItemViewType, onBindViewHolder and add expect.
        for (int i = position; i < data.size() - 1; i++) {
            data.setValueAt(i, data.valueAt(i + 1));
        }
        // After the shift the last index holds a copy of its neighbour, so dropping it leaves n-1
        // entries; removing position 1 from four entries moves the values at indexes 2 and 3 down
        // and drops index 3.
        data.removeAt(data.size() - 1);
    }

    public void removeAll() {

        // Does nothing when setData was never called.
        if(data != null) {
            data.clear();
        }
    }

    private static class PortraitViewHolder extends RecyclerView.ViewHolder{

        public PortraitViewHolder(View itemView) {
            super(itemView);
        }
    }

    private static class LandscapeViewHolder extends RecyclerView.ViewHolder{

        public LandscapeViewHolder(View itemView) {
            super(itemView);
        }
    }

    private static class AdViewHolder extends RecyclerView.ViewHolder{

        public AdViewHolder(View itemView) {
            super(itemView);
        }
    }
}
