/*
 * Drives an expandable list of new episodes grouped by air date. The data list starts with header
 * items whose text is a millisecond timestamp, and that text is also the key into episodeGuide,
 * which maps each date to its episodes. Expanding a header inserts one child row per episode right
 * after it, and collapsing removes that run. The parallel names list is changed in step so that
 * indexOf on a header's text always finds its current row. Headers are bound as formatted UTC
 * dates, and children show a title, an episode code or air date, a network logo, a show image and
 * a favorite marker.
 */
package com.jalmelio.comicfan.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalmelio.comicfan.ComicfanBaseActivity;
import com.jalmelio.comicfan.R;
import com.jalmelio.comicfan.listener.EpisodeOnClickListener;
import com.jalmelio.comicfan.model.Episode;
import com.jalmelio.comicfan.model.EpisodeGuideItem;
import com.jalmelio.comicfan.model.ExpandableListItem;
import com.jalmelio.comicfan.model.ImageDimensions;
import com.jalmelio.comicfan.util.ImageUtil;
import com.jalmelio.comicfan.util.UserUtil;
import com.jalmelio.comicfan.viewholder.NewEpisodeViewHolder;
import com.jalmelio.comicfan.viewholder.ParentViewHolder;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Adapter to provide data to sections of new episodes in {@link NewEpisodesFragment}.
 * Section headers are dates which expand to show episodes in the list.
 * Each item in section is {@link EpisodeGuideItem} represented with {@link NewEpisodeViewHolder}.
 *
 */
public class NewEpisodesAdapter extends ExpandableListAdapter<NewEpisodeViewHolder> {

    /**
     * Rows in display order, headers and expanded children mixed. The constructor's list is stored
     * as is, so inserts and removals change the caller's list.
     */
    private List<EpisodeGuideItem> data;
    private ComicfanBaseActivity activity;
    /**
     * Mirrors data index for index: header text for header rows and the TMS id for child rows, so
     * indexOf on a header's text gives that header's row.
     */
    private List<String> names;

    /**
     * Episodes keyed by the long value that a header's text parses to.
     */
    LongSparseArray<List<Episode>> episodeGuide;

    public NewEpisodesAdapter(LongSparseArray<List<Episode>> episodeGuide, List<EpisodeGuideItem> data, ComicfanBaseActivity activity) {
        this.data = data;
        this.activity = activity;
        this.episodeGuide = episodeGuide;
        this.names = new LinkedList<>();

        // One entry is added per initial item, so names and data start out the same length.
        for (EpisodeGuideItem item : data) {
            names.add(item.getText());
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The item's own type decides the row kind; children created in expand carry type 1.
        return data.get(position).getType();
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public ExpandableListItem getItem(int position) {
        return data.get(position);
    }

    @Override
    public NewEpisodeViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.browse_episode_list_item, parent, false);
        return new NewEpisodeViewHolder(v);
    }

    @Override
    public void onBindParentView(ParentViewHolder viewHolder, ExpandableListItem item) {
        super.onBindParentView(viewHolder, item);

        Date date = new Date();
        // The header text is parsed as epoch milliseconds; for example, "0" formats as "Thursday,
        // Jan 1, 1970".
        date.setTime(Long.parseLong(item.getText()));

        SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE, MMM d, yyyy", Locale.US);
        // UTC makes the header show the timestamp's UTC day whatever the device's zone is. In a
        // zone west of UTC, a midnight-UTC value would otherwise show the previous day.
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        viewHolder.getHeaderTitle().setText(dateFormat.format(date));

    }

    @Override
    public void onBindChildView(NewEpisodeViewHolder holder, ExpandableListItem item) {
        EpisodeGuideItem episodeGuideItem = (EpisodeGuideItem) item;
        ImageDimensions dimensions = new ImageDimensions();

        SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE, MMM d, yyyy", Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        // getColor(int) is used below API 23 and getColor(int, Theme) from 23 on. The white
        // background is set on every bind.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            holder.itemView.setBackgroundColor(activity.getResources().getColor(R.color._white));
        } else {
            holder.itemView.setBackgroundColor(activity.getResources().getColor(R.color._white, null));
        }

        // A missing or empty title is replaced by fixed placeholder text.
        if (episodeGuideItem.getEpisode().getTitle() != null && !episodeGuideItem.getEpisode().getTitle().isEmpty()) {
            holder.getTitle().setText(episodeGuideItem.getEpisode().getTitle());
        } else {
            holder.getTitle().setText("No Episode Title");
        }

        // If season 0, show dates, else S and E #'s.
        if (episodeGuideItem.getEpisode().getSeasonNumber() == 0) {
            holder.getSubtitle().setText(dateFormat.format(episodeGuideItem.getEpisode().getOriginalAirDate()));
        } else {
            // For example, season 2, episode 5 gives "S2 E5".
            holder.getSubtitle().setText("S" + episodeGuideItem.getEpisode().getSeasonNumber() +
                    " E" + episodeGuideItem.getEpisode().getEpisodeNumber());
        }

        // The network logo and the metadata container show only when the show has a network with
        // an image. Both are set either way, so a recycled holder is reset.
        if (episodeGuideItem.getEpisode().getTvshow().getOriginalNetwork() != null &&
                episodeGuideItem.getEpisode().getTvshow().getOriginalNetwork().getImage() != null) {

            holder.itemView.findViewById(R.id.metadata).setVisibility(View.VISIBLE);
            holder.getNetwork().setVisibility(View.VISIBLE);
            ImageUtil.setUrlDrawable(activity.getResources(),
                    episodeGuideItem.getEpisode().getTvshow().getOriginalNetwork().getImage(), null, holder.getNetwork(), ImageUtil.IMAGE_TYPE_MAIN);
        } else {
            holder.itemView.findViewById(R.id.metadata).setVisibility(View.GONE);
            holder.getNetwork().setVisibility(View.GONE);
        }

        if (episodeGuideItem.getEpisode().getTvshow().getImage() != null) {
            holder.getLandscape().setVisibility(View.VISIBLE);
            // The landscape image is requested at the pixel sizes of the landscape dimension
            // resources.
            dimensions.setHeight(holder.itemView.getResources().getDimensionPixelSize(R.dimen.image_activity_landscape_height));
            dimensions.setWidth(holder.itemView.getResources().getDimensionPixelSize(R.dimen.image_activity_landscape_width));
            ImageUtil.setUrlDrawable(holder.getLandscape(), episodeGuideItem.getEpisode().getTvshow().getImage(), null, ImageUtil.IMAGE_TYPE_MAIN, dimensions);
        } else {
            holder.getLandscape().setVisibility(View.GONE);
        }

        // The favorite marker shows when the episode's show, by its root id, is among the user's
        // tvshow favorites.
        if (UserUtil.getInstance().isFavorite("tvshow",
                episodeGuideItem.getEpisode().getTvshow().getRootId())) {
            Drawable favoriteIcon;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                // newDrawable from the constant state, followed by mutate(), lets the red tint
                // change only this copy and not the drawable shared with other rows.
                favoriteIcon = holder.getFavorite().getDrawable().getConstantState().newDrawable();
            } else {
                favoriteIcon = holder.getFavorite().getDrawable().getConstantState().newDrawable();
            }
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                favoriteIcon.mutate().setColorFilter(activity.getResources().getColor(R.color.md_red_A700), PorterDuff.Mode.MULTIPLY);
            } else {
                favoriteIcon.mutate().setColorFilter(activity.getResources().getColor(R.color.md_red_A700, null), PorterDuff.Mode.MULTIPLY);
            }
            holder.getFavorite().setImageDrawable(favoriteIcon);
            holder.getFavorite().setVisibility(View.VISIBLE);
        } else {
            holder.getFavorite().setVisibility(View.GONE);
        }

        // A new listener on each bind replaces the one from any earlier bind and opens the episode
        // by its root id.
        holder.itemView.setOnClickListener(new EpisodeOnClickListener(activity, episodeGuideItem.getEpisode().getRootId()));
    }

    /**
     * Expands a new episode list item and adds subsequent list of episodes from {@link #episodeGuide} to
     * {@link #data} to be provided to sub-sections in {@link NewEpisodesFragment}
     *
     * @param header header item that is being expanded
     * @param item   item being expanded
     */
    @Override
    public void expand(ParentViewHolder header, ExpandableListItem item) {
        List<Episode> children = getChildren(item.getText());

        // Children go right after the header: with the header at row 3, the first episode goes to
        // row 4, the next to row 5, and so on.
        int start = names.indexOf(item.getText()) + 1; // where to start insertion
        int end = children.size();
        item.setExpanded(true);

        for (Episode episode : children) {
            EpisodeGuideItem child = new EpisodeGuideItem(1, null, episode);
            data.add(start, child);
            // names gets the same insertion, so later indexOf calls on header text still match
            // rows in data.
            names.add(start, episode.getTmsId());
            notifyItemInserted(start);
            notifyDataSetChanged();
            start++;
        }

        // Switches the icon to the collapse arrow once all children are inserted.
        header.getIcon().setImageResource(R.drawable.ic_expand_less_white_24dp);
    }

    /**
     * Collapses a new episode list item and removes list of episodes as a sub-section from {@link #data} in
     * {@link NewEpisodesFragment}.
     *
     * @param header header item that is being collapsed
     * @param item   item being collapsed
     */
    @Override
    public void collapse(ParentViewHolder header, ExpandableListItem item) {
        List<Episode> children = getChildren(item.getText());

        // The rows removed are the children.size() rows after the header. With the header at row 3
        // and four episodes, start is 4 and end is 7.
        int start = names.indexOf(item.getText()) + 1; // first child position
        int end = start + children.size() - 1;
        item.setExpanded(false);

        // Removing from the end backward keeps the lower indices valid while the loop runs.
        for (int i = end; i >= start; i--) {
            data.remove(i);
            names.remove(i);
            notifyItemRemoved(i);
            notifyDataSetChanged();
        }

        header.getIcon().setImageResource(R.drawable.ic_expand_more_white_24dp);
    }

    /**
     * Returns the list of episodes to be rendered in an expanded item subsection.
     *
     * @param id id of {@link EpisodeGuideItem}
     * @return list of episodes used to populate an {@link EpisodeGuideItem}
     */
    public List<Episode> getChildren(String id) {
        // Parses the header text as a long and looks up that date's episode list.
        return episodeGuide.get(Long.parseLong(id));
    }
}
