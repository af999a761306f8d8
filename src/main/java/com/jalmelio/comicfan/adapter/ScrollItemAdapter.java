/*
 * Shows scroll items in a RecyclerView, loading them in batches of ten. The full list is sorted
 * once in the constructor, and items holds the prefix currently shown. addItems extends that
 * prefix by up to another batch. Each row shows a circular thumbnail, a title and a subtitle. Its
 * click target depends on the item's type: cast rows open a gallery built from the hosting
 * activity's intent, and credit rows open the matching detail by root id.
 */
package com.jalmelio.comicfan.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalmelio.comicfan.ComicfanBaseActivity;
import com.jalmelio.comicfan.R;
import com.jalmelio.comicfan.listener.CharacterOnClickListener;
import com.jalmelio.comicfan.listener.ComicOnClickListener;
import com.jalmelio.comicfan.listener.EpisodeOnClickListener;
import com.jalmelio.comicfan.listener.GalleryOnClickListener;
import com.jalmelio.comicfan.listener.GameOnClickListener;
import com.jalmelio.comicfan.listener.MovieOnClickListener;
import com.jalmelio.comicfan.listener.PublisherOnClickListener;
import com.jalmelio.comicfan.listener.SeriesOnClickListener;
import com.jalmelio.comicfan.listener.TeamOnClickListener;
import com.jalmelio.comicfan.listener.TvShowOnClickListener;
import com.jalmelio.comicfan.model.ScrollItem;
import com.jalmelio.comicfan.util.ImageUtil;
import com.jalmelio.comicfan.widget.CircleImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ScrollItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ComicfanBaseActivity activity;
    /**
     * The complete sorted list. items always holds its first items.size() elements in the same
     * order.
     */
    private List<ScrollItem> data;
    private List<ScrollItem> items;
    /**
     * The number of rows the constructor shows first and that each addItems call adds.
     */
    private static final int BATCH_SIZE = 10;

    public ScrollItemAdapter(List<ScrollItem> data, ComicfanBaseActivity activity) {
        // Type 0 is sorted by billing order, type 7 keeps its given order, all others by title
        if (data.get(0).getType() == ScrollItem.CAST) {
            Collections.sort(data, ScrollItem.OrderBy.BillingOrder.ascending());
        } else if (data.get(0).getType() != ScrollItem.COMIC_CREDIT) {
            Collections.sort(data, ScrollItem.OrderBy.Title.ascending());
        }
        this.data = data;
        this.activity = activity;
        items = new ArrayList<>();

        // The first batch holds at most BATCH_SIZE items, so 7 items give 7 rows and 25 give 10.
        int lastIndex = data.size() < BATCH_SIZE ? data.size() : BATCH_SIZE;

        for (int i = 0; i < lastIndex; i++) {
            items.add(data.get(i));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.scroll_item, parent, false);
        return new ScrollItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        // items is a prefix of data, so position here indexes data as well.
        ScrollItem scrollItem = items.get(position);
        View itemView = viewHolder.itemView;
        CircleImageView thumbnailView = itemView.findViewById(R.id.thumbnail);
        TextView titleView = itemView.findViewById(R.id.title);
        TextView subtitleView = itemView.findViewById(R.id.subtitle);

        ImageUtil.setUrlDrawable(itemView, scrollItem.getImage(), null, thumbnailView, ImageUtil.IMAGE_TYPE_THUMBNAIL);
        titleView.setText(scrollItem.getTitle());
        subtitleView.setText(scrollItem.getSubtitle());

        // Cast rows pass the hosting activity's "type" and "id" extras (id 0 when absent) and the
        // row position, not the item's own root id.
        if (getItemViewType(position) == ScrollItem.CAST) {
            itemView.setOnClickListener(new GalleryOnClickListener(activity, activity.getIntent().getStringExtra("type"), position, activity.getIntent().getLongExtra("id", 0), true));
        } else if (getItemViewType(position) == ScrollItem.CHARACTER_CREDIT) {
            itemView.setOnClickListener(new CharacterOnClickListener(activity, scrollItem.getRootId()));
        } else if (getItemViewType(position) == ScrollItem.TEAM_CREDIT) {
            itemView.setOnClickListener(new TeamOnClickListener(activity, scrollItem.getRootId()));
        } else if (getItemViewType(position) == ScrollItem.SERIES_CREDIT) {
            itemView.setOnClickListener(new SeriesOnClickListener(activity, scrollItem.getRootId()));
        } else if (getItemViewType(position) == ScrollItem.MOVIE_CREDIT) {
            itemView.setOnClickListener(new MovieOnClickListener(activity, scrollItem.getRootId()));
        } else if (getItemViewType(position) == ScrollItem.TV_CREDIT) {
            itemView.setOnClickListener(new TvShowOnClickListener(activity, scrollItem.getRootId()));
        } else if (getItemViewType(position) == ScrollItem.GAME_CREDIT) {
            itemView.setOnClickListener(new GameOnClickListener(activity, scrollItem.getRootId()));
        } else if (getItemViewType(position) == ScrollItem.COMIC_CREDIT) {
            itemView.setOnClickListener(new ComicOnClickListener(activity, scrollItem.getRootId()));
        } else if (getItemViewType(position) == ScrollItem.EPISODE_CREDIT) {
            itemView.setOnClickListener(new EpisodeOnClickListener(activity, scrollItem.getRootId()));
        } else if (getItemViewType(position) == ScrollItem.PUBLISHER_CREDIT) {
            itemView.setOnClickListener(new PublisherOnClickListener(activity, scrollItem.getRootId()));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is the item's own type. onCreateViewHolder inflates the same layout for
        // every type.
        return items.get(position).getType();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    // Appends the next batch of items from data
    public void addItems() {
        // Does nothing once every item in data is shown.
        if (items.size() < data.size()) {
            // Adds at most BATCH_SIZE more items. With 25 items, successive calls grow items from
            // 10 to 20, then from 20 to 25.
            int lastIndex = items.size()+BATCH_SIZE < data.size() ? items.size()+BATCH_SIZE : data.size();
            for (int i = items.size(); i < lastIndex; i++) {
                items.add(data.get(i));
            }
        }
    }

    private static class ScrollItemViewHolder extends RecyclerView.ViewHolder {

        public ScrollItemViewHolder(View itemView) {
            super(itemView);
        }
    }
}
