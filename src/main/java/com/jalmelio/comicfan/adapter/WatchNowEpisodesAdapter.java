/*
 * Shows an expandable list of episodes grouped by air time. Each parent row's text holds an
 * epoch-millisecond air time as a string, and that string parses to the key in episodeGuide whose
 * episode list becomes the child rows. data holds the visible rows, and names holds a parallel key
 * per row: the parent's text, or a child's TMS id. That lets names.indexOf find a parent's row.
 * expand, collapse and setData insert and remove at the same index in both lists.
 */
package com.jalmelio.comicfan.adapter;

import android.content.Context;
import android.os.Build;
import android.support.v4.util.LongSparseArray;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalmelio.comicfan.ComicfanBaseActivity;
import com.jalmelio.comicfan.R;
import com.jalmelio.comicfan.listener.EpisodeOnClickListener;
import com.jalmelio.comicfan.model.Episode;
import com.jalmelio.comicfan.model.EpisodeGuideItem;
import com.jalmelio.comicfan.model.ExpandableListItem;
import com.jalmelio.comicfan.model.Image;
import com.jalmelio.comicfan.model.OnlineVideo;
import com.jalmelio.comicfan.util.ImageUtil;
import com.jalmelio.comicfan.viewholder.ParentViewHolder;
import com.jalmelio.comicfan.viewholder.WatchNowEpisodeViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class WatchNowEpisodesAdapter extends ExpandableListAdapter<WatchNowEpisodeViewHolder> {

    /**
     * The visible rows: parents, plus the children of any expanded parent placed directly after
     * it.
     */
    private List<EpisodeGuideItem> data;
    private ComicfanBaseActivity activity;
    /**
     * Kept index-aligned with data.
     */
    private List<String> names;
    /**
     * Maps an air time in epoch milliseconds to the episodes airing then.
     */
    LongSparseArray<List<Episode>> episodeGuide;

    public WatchNowEpisodesAdapter(LongSparseArray<List<Episode>> episodeGuide, ComicfanBaseActivity activity) {
        super();
        this.activity = activity;
        this.episodeGuide = episodeGuide;
        this.names = new LinkedList<>();
        // Writes the "scrollTo" extra into the host activity's own Intent as soon as the adapter
        // is built.
        this.activity.getIntent().putExtra("scrollTo", "watch_now");
    }

    @Override
    public int getItemViewType(int position) {
        // Children built in expand always have type 1. Parent types come from the items given to
        // setData.
        return data.get(position).getType();
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public ExpandableListItem getItem(int position) {
        return data.get(position);
    }

    @Override
    public WatchNowEpisodeViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater)parent.getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.watch_now_episode_list_item, parent, false);
        return new WatchNowEpisodeViewHolder(view);
    }

    @Override
    public void onBindParentView(ParentViewHolder parentViewHolder, ExpandableListItem item) {
        super.onBindParentView(parentViewHolder, item);
        Date airTime = new Date();
        // The parent text must be a decimal millisecond count, or Long.parseLong throws
        // NumberFormatException.
        airTime.setTime(Long.parseLong(item.getText()));
        SimpleDateFormat sdf = new SimpleDateFormat("EEEE, MMM d, yyyy", Locale.US);
        // The date is formatted in UTC, so it is the same on every device. A midnight-UTC air time
        // is not shown as the previous day in western time zones.
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        parentViewHolder.getHeaderTitle().setText(sdf.format(airTime));
    }

    @Override
    public void onBindChildView(WatchNowEpisodeViewHolder viewHolder, ExpandableListItem item) {

        View view = viewHolder.itemView;
        EpisodeGuideItem episodeGuideItem  = (EpisodeGuideItem) item;
        SimpleDateFormat sdf = new SimpleDateFormat("EEEE, MMM d, yyyy", Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

        LongSparseArray<Image> providerImages = new LongSparseArray<>();
        RecyclerView providerScroll = view.findViewById(R.id.provider_scroll);

        // The two-argument getColor only exists from API 23 (M). Older versions use the
        // one-argument form.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            view.setBackgroundColor(activity.getResources().getColor(R.color._white));
        } else {
            view.setBackgroundColor(activity.getResources().getColor(R.color._white, null));
        }

        // A null or empty title falls back to fixed text.
        if (episodeGuideItem.getEpisode().getTitle() == null || episodeGuideItem.getEpisode().getTitle().isEmpty()) {
            ((TextView) view.findViewById(R.id.title)).setText("No Episode Title");
        } else {
            ((TextView) view.findViewById(R.id.title)).setText(episodeGuideItem.getEpisode().getTitle());
        }

        // Season 0 shows the UTC air date instead. Otherwise season 2, episode 5 is shown as "S2
        // E5".
        if (episodeGuideItem.getEpisode().getSeasonNumber() == 0) {
            ((TextView) view.findViewById(R.id.subtitle)).setText(sdf.format(episodeGuideItem.getEpisode().getOriginalAirDate()));
        } else {
            ((TextView) view.findViewById(R.id.subtitle)).setText("S" + episodeGuideItem.getEpisode().getSeasonNumber() +
                    " E" + episodeGuideItem.getEpisode().getEpisodeNumber());
        }

        if (episodeGuideItem.getEpisode().getTvshow().getImage() != null) {
            view.findViewById(R.id.thumbnail).setVisibility(View.VISIBLE);
            ImageUtil.setUrlDrawable((SimpleDraweeView) view.findViewById(R.id.thumbnail), episodeGuideItem.getEpisode().getTvshow().getImage(),
                    null, ImageUtil.IMAGE_TYPE_MAIN, null);
        } else {
            view.findViewById(R.id.thumbnail).setVisibility(View.GONE);
        }

        // The provider strip is cleared first, so a recycled row does not keep the previous
        // episode's logos when this episode has no videos.
        providerScroll.setAdapter(null);
        if (episodeGuideItem.getEpisode().getVideos() != null && !episodeGuideItem.getEpisode().getVideos().isEmpty()) {
            for(OnlineVideo onlineVideo : episodeGuideItem.getEpisode().getVideos()) {
                // The key is the provider's root id, so several videos from one provider give one
                // logo, and the last image wins.
                providerImages.put(onlineVideo.getProvider().getRootId(), onlineVideo.getProvider().getImage());
            }

            providerScroll.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
            providerScroll.setAdapter(new LogoScrollAdapter(providerImages, activity, LogoScrollAdapter.TYPE_WATCH_NOW));
        }

        view.setOnClickListener(new EpisodeOnClickListener(activity, episodeGuideItem.getEpisode().getRootId()));
    }

    @Override
    public void expand(ParentViewHolder parentViewHolder, ExpandableListItem item) {
        // Example: a parent at names index 3 with 2 episodes makes startPos 4. The children go in
        // at 4 and 5, and the rows after them shift down. A parent text missing from names gives
        // indexOf -1, so the children go in at 0.
        List<Episode> episodes = getChildren(item.getText());
        int startPos = names.indexOf(item.getText());
        startPos++;
        int noOfItems = episodes.size();

        item.setExpanded(true);

        for (Episode episode : episodes) {
            EpisodeGuideItem episodeGuideitem = new EpisodeGuideItem(1, null, episode);

            // The two lists are updated at the same index so indexOf stays valid for every parent.
            data.add(startPos, episodeGuideitem);
            names.add(startPos, episode.getTmsId());
            notifyItemInserted(startPos);
            notifyDataSetChanged();
            startPos++;
        }

        parentViewHolder.getIcon().setImageResource(R.drawable.ic_expand_less_white_24dp);
    }

    @Override
    public void collapse(ParentViewHolder parentViewHolder, ExpandableListItem item) {
        List<Episode> episodes = getChildren(item.getText());
        // The range is recomputed from the episode count. Example: a parent at index 3 with 2
        // episodes gives startPos 4 and endPos 5.
        int startPos = names.indexOf(item.getText());
        startPos++;
        int noOfItems = episodes.size();
        int endPos = startPos + noOfItems;
        endPos -= 1;

        item.setExpanded(false);

        // Rows are removed from the end backwards, so each removal leaves the indexes still to be
        // removed unchanged. Indexes at or past the current size are skipped.
        for (int i = endPos; i >= startPos; i--) {
            if (data.size() > i) {
                data.remove(i);
                names.remove(i);
                notifyItemRemoved(i);
                notifyDataSetChanged();
            }
        }

        parentViewHolder.getIcon().setImageResource(R.drawable.ic_expand_more_white_24dp);
    }

    public void setData(SparseArray<EpisodeGuideItem> expandableItems) {
        // Old rows and names are cleared and announced as removed before the new list is built.
        if (data != null) {
            int noOfItemsRemoved = data.size();
            data.clear();
            names.clear();
            notifyItemRangeRemoved(0, noOfItemsRemoved);
            notifyDataSetChanged();
        }

        if (expandableItems != null) {
            // Rows are copied in the SparseArray's ascending key order, and each row's text is
            // recorded as its name.
            data = new ArrayList<>(expandableItems.size());

            for (int i = 0; i < expandableItems.size(); i++) {
                data.add(i, expandableItems.valueAt(i));
                names.add(i, expandableItems.valueAt(i).getText());
            }
        }

        // With a null argument and no earlier data, nothing is inserted and the count stays 0.
        notifyItemRangeInserted(0, data == null ? 0 : data.size());
        notifyDataSetChanged();
    }

    /**
     * Only data is cleared here. names keeps its entries until the next setData.
     */
    public void removeAll() {
        if (data != null) {
            int noOfItemsRemoved = data.size();
            data.clear();
            notifyItemRangeRemoved(0, noOfItemsRemoved);
            notifyDataSetChanged();
        }
    }

    /**
     * LongSparseArray.get returns null when no episodes are stored under that air time.
     */
    public List<Episode> getChildren(String airTime) {
        return episodeGuide.get(Long.parseLong(airTime));
    }
}
