/*
 * Binds a list of Episode objects into landscape_list_item rows for a RecyclerView. Each bind
 * fills the title, a season-and-episode subtitle or the air date, an optional description and an
 * optional thumbnail, then sets a click listener built from the episode's root id. Every row
 * shares one view type, and the item count is the size of the list given to the constructor.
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
import com.jalmelio.comicfan.listener.EpisodeOnClickListener;
import com.jalmelio.comicfan.model.Episode;
import com.jalmelio.comicfan.model.ImageDimensions;
import com.jalmelio.comicfan.util.ImageUtil;
import com.facebook.drawee.view.SimpleDraweeView;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A basic {@link RecyclerView.Adapter} for Episode objects, rendered as a standard list.
 */

public class EpisodeListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The holder keeps only itemView, so each bind looks its child views up by id again.
     */
    private static class EpisodeViewHolder extends RecyclerView.ViewHolder {
        public EpisodeViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Held as passed in; count and binding read this list directly, so changes to it need a notify
     * call to show.
     */
    private List<Episode> episodes;
    private ComicfanBaseActivity activity;

    public EpisodeListAdapter(List<Episode> episodes, ComicfanBaseActivity activity) {
        this.episodes = episodes;
        this.activity = activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) parent.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.landscape_list_item, parent, false);
        return new EpisodeViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Episode epi = episodes.get(position);
        View v = holder.itemView;
        // The target size comes from the landscape gallery dimensions and is handed to ImageUtil
        // with the image URL.
        ImageDimensions imageDimensions = new ImageDimensions();

        TextView title = v.findViewById(R.id.title);
        TextView subtitle = v.findViewById(R.id.subtitle);
        TextView metadata = v.findViewById(R.id.metadata);
        SimpleDraweeView thumbnail = holder.itemView.findViewById(R.id.thumbnail);
        View ratingBar = v.findViewById(R.id.ratingbar);

        // The rating bar is hidden on every row whatever the episode holds.
        ratingBar.setVisibility(View.GONE);

        // A new formatter is built on each bind; fixing the US locale and UTC makes the air date
        // print the same on any device, as a full weekday name, short month, day and four-digit
        // year.
        SimpleDateFormat formatter = new SimpleDateFormat("EEEE, MMM d, yyyy", Locale.US);
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));

        imageDimensions.setWidth(activity.getResources().getDimensionPixelSize(
                R.dimen.image_gallery_landscape_width));
        imageDimensions.setHeight(activity.getResources().getDimensionPixelSize(
                R.dimen.image_gallery_landscape_height));

        // A null or empty title both fall back to the placeholder text.
        if (epi.getTitle()!=null && !epi.getTitle().isEmpty()) {
            title.setText(epi.getTitle());
        } else {
            title.setText("No Episode Title");
        }
        //If the season number is 0 then this episode does not belong to a season.
        //In this case show the original air date as the subtitle.
        if (epi.getSeasonNumber()==0) {
            subtitle.setText(formatter.format(epi.getOriginalAirDate()));
        } else {
            // A season 2, episode 5 item reads "S2 E5".
            subtitle.setText("S"
                    +epi.getSeasonNumber()+" E"+epi.getEpisodeNumber());
        }

        // Only null is checked, so an empty description still leaves the metadata view visible.
        if (epi.getShortDescription()!=null) {
            metadata.setText(epi.getShortDescription());
            // Visibility is set in both branches because rows are recycled and may carry the state
            // of an earlier episode.
            metadata.setVisibility(View.VISIBLE);
        } else {
            metadata.setVisibility(View.GONE);
        }

        if (epi.getImage()!=null) {
            // GONE in the other branch collapses the thumbnail's space rather than leaving a gap.
            thumbnail.setVisibility(View.VISIBLE);
            ImageUtil.setUrlDrawable(thumbnail, epi.getImage(), null, ImageUtil.IMAGE_TYPE_MAIN, imageDimensions);
        } else {
            thumbnail.setVisibility(View.GONE);
        }
        // The listener is replaced on every bind so a recycled row opens the episode it now shows.
        v.setOnClickListener(new EpisodeOnClickListener(activity, epi.getRootId()));
    }

    @Override
    public int getItemCount() {
        return episodes.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the same view type, so onCreateViewHolder ignores viewType.
        return 0;
    }

}
