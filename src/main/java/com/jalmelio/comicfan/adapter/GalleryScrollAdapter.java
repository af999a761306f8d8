/*
 * Binds one entity's gallery entries to RecyclerView cells, each either a still image or a video
 * thumbnail under a play overlay. The constructor reads the entity's type and id from the
 * launching intent, fetches the entity from the matching cache, and copies the first batch of
 * entries into items; addItems later grows that copy. onBindViewHolder sizes each cell as a
 * square, takes the image or video path through getItemViewType, and wires click listeners that
 * receive the entity's type label, the tapped position and the entity's root id.
 */
package com.jalmelio.comicfan.adapter;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalmelio.comicfan.ComicfanBaseActivity;
import com.jalmelio.comicfan.R;
import com.jalmelio.comicfan.cache.CharacterCache;
import com.jalmelio.comicfan.cache.EpisodeCache;
import com.jalmelio.comicfan.cache.GameCache;
import com.jalmelio.comicfan.cache.MovieCache;
import com.jalmelio.comicfan.cache.TvShowCache;
import com.jalmelio.comicfan.listener.GalleryOnClickListener;
import com.jalmelio.comicfan.listener.VideoOnClickListener;
import com.jalmelio.comicfan.model.BaseEntity;
import com.jalmelio.comicfan.model.Comic;
import com.jalmelio.comicfan.model.Episode;
import com.jalmelio.comicfan.model.GalleryItem;
import com.jalmelio.comicfan.model.Game;
import com.jalmelio.comicfan.model.ImageDimensions;
import com.jalmelio.comicfan.model.Movie;
import com.jalmelio.comicfan.model.Series;
import com.jalmelio.comicfan.model.Team;
import com.jalmelio.comicfan.model.TvShow;
import com.jalmelio.comicfan.util.ImageUtil;
import com.facebook.drawee.view.SimpleDraweeView;

public class GalleryScrollAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Number of entries copied into items per step, both at construction and on each addItems
     * call.
     */
    private static final int BATCH_SIZE = 10;

    private ComicfanBaseActivity activity;
    /**
     * Prefix of data under keys 0..n-1; it starts with up to BATCH_SIZE entries and grows through
     * addItems.
     */
    private SparseArray<GalleryItem> items;
    /**
     * All gallery entries keyed by position; binding, view types and the item count all read from
     * here.
     */
    private SparseArray<GalleryItem> data;
    /**
     * Entity whose gallery is shown; binding reads its class for the type label and its root id
     * for the click listeners.
     */
    private BaseEntity entity;

    public GalleryScrollAdapter(SparseArray<GalleryItem> data, ComicfanBaseActivity activity) {
        // The intent must carry a "type" extra, since equalsIgnoreCase is called on it below; the
        // id defaults to 0 when absent.
        String type = activity.getIntent().getStringExtra("type");
        long id = activity.getIntent().getLongExtra("id", 0);

        this.data = data;
        this.activity = activity;

        items = new SparseArray<>();
        // Caps the first batch, e.g. 25 entries give keys 0..9 and 4 entries give keys 0..3.
        int size = data.size() < BATCH_SIZE ? data.size() : BATCH_SIZE;

        for(int i = 0; i < size; i++) {
            this.items.put(i, data.get(i));
        }

        // Only these five labels load an entity; any other type leaves entity null, and binding
        // calls entity.getRootId(), so the intent's type must be one of them.
        if(type.equalsIgnoreCase("Character")) {
            entity = CharacterCache.getInstance().get(id);
        } else if(type.equalsIgnoreCase("Game")) {
            entity = GameCache.getInstance().get(id);
        } else if(type.equalsIgnoreCase("Movie")) {
            entity = MovieCache.getInstance().get(id);
        } else if(type.equalsIgnoreCase("TV Show")) {
            entity = TvShowCache.getInstance().get(id);
        } else if(type.equalsIgnoreCase("Episode")) {
            entity = EpisodeCache.getInstance().get(id);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view;

        // Every cell uses the same layout whatever its view type; the image or video difference is
        // applied in onBindViewHolder.
        view = inflater.inflate(R.layout.gallery_scroll_item, parent, false);
        return new GalleryItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        GalleryItem item = data.get(position);
        View view = holder.itemView;
        ImageDimensions dimensions = new ImageDimensions();
        SimpleDraweeView image;
        String type;

        image = view.findViewById(R.id.image);
        // Width and height both come from the portrait width dimension, so the cell and the image
        // inside it are square.
        dimensions.setHeight(activity.getResources().getDimensionPixelSize(R.dimen.image_activity_portrait_width));
        dimensions.setWidth(activity.getResources().getDimensionPixelSize(R.dimen.image_activity_portrait_width));
        view.getLayoutParams().width = dimensions.getWidth();
        view.getLayoutParams().height = dimensions.getHeight();
        image.getLayoutParams().width = dimensions.getWidth();
        image.getLayoutParams().height = dimensions.getHeight();
        // Anchors cropping at the top centre, so tall images keep their upper part.
        image.getHierarchy().setActualImageFocusPoint(new PointF(.5f, 0));

        // Maps the entity's class to the label the click listeners receive; an entity of none of
        // these classes yields null.
        if(entity instanceof com.jalmelio.comicfan.model.Character) {
            type = "Character";
        } else if(entity instanceof Comic) {
            type = "Comic Issue";
        } else if(entity instanceof Episode) {
            type = "Episode";
        } else if(entity instanceof Game) {
            type = "Game";
        } else if(entity instanceof Movie) {
            type = "Movie";
        } else if(entity instanceof Series) {
            type = "Comic Series";
        } else if(entity instanceof Team) {
            type = "Team";
        } else if(entity instanceof TvShow) {
            type = "TV Show";
        } else if(entity instanceof Episode) {
            type = "Episode";
        } else {
            type = null;
        }

        // View type 0 means the entry has an image; any other entry is treated as a video whose
        // thumbnail is shown under a play overlay.
        if(getItemViewType(position) == 0) {//Insert image
            ImageUtil.setUrlDrawable(image, item.getImage(), null, ImageUtil.IMAGE_TYPE_MAIN, dimensions);
            view.setOnClickListener(new GalleryOnClickListener(activity, type, position, entity.getRootId()));
        } else {//Insert video thumbnail
            // The overlay is sized to the square cell so it covers the whole thumbnail.
            view.findViewById(R.id.transparent_overlay).getLayoutParams().height = dimensions.getHeight();
            view.findViewById(R.id.transparent_overlay).getLayoutParams().width = dimensions.getWidth();
            view.findViewById(R.id.transparent_overlay).setVisibility(View.VISIBLE);
            view.findViewById(R.id.play_button).setVisibility(View.VISIBLE);
            // The cell and its play button get separate listener instances with the same
            // arguments, so a tap on either opens the same video.
            view.setOnClickListener(new VideoOnClickListener(activity, type, position, entity.getRootId()));
            view.findViewById(R.id.play_button).setOnClickListener(new VideoOnClickListener(activity, type, position, entity.getRootId()));

            // A video without its own thumbnail falls back to the image of a Movie or Game entity;
            // for other entity types the video's image is passed as it is.
            if(item.getVideo().getImage() == null && entity instanceof Movie) {
                ImageUtil.setUrlDrawable(image, ((Movie)entity).getImage(), null, ImageUtil.IMAGE_TYPE_THUMBNAIL, dimensions);
            }else if(item.getVideo().getImage() == null && entity instanceof Game) {
                ImageUtil.setUrlDrawable(image, ((Game)entity).getImage(), null, ImageUtil.IMAGE_TYPE_THUMBNAIL, dimensions);
            } else {
                ImageUtil.setUrlDrawable(image, item.getVideo().getImage(), null, ImageUtil.IMAGE_TYPE_THUMBNAIL, dimensions);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {

        return data.get(position).getImage() != null ? 0 : 1; //0 represents an image, 1 represents a video thumbnail
    }

    @Override
    public int getItemCount() {

        // Counts every entry in data, not only those copied into items so far.
        return data.size();
    }

    /**
     * Copies the next batch of up to BATCH_SIZE entries from data into items. With 25 entries,
     * items grows from 10 to 20 and then to 25; once it holds all of data, further calls change
     * nothing. No notify call is made here.
     */
    public void addItems() {
        if(this.items.size() < data.size()) {
            int size = this.items.size() + BATCH_SIZE < data.size() ? this.items.size() + BATCH_SIZE : data.size();
            for(int i = this.items.size(); i < size; i++) {
                this.items.put(i, this.data.get(i));
            }
        }
    }

    private static class GalleryItemViewHolder extends RecyclerView.ViewHolder {

        public GalleryItemViewHolder(View itemView) {
            super(itemView);
        }
    }
}
