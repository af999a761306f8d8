/*
 * Lists recent activities in a RecyclerView, with even rows on a left layout and odd rows on a
 * right one. Each bind finds the first linked entity the activity holds. That entity supplies the
 * default thumbnail and the click target that opens its detail. An image on the activity itself
 * replaces the entity's thumbnail. The row also shows the description and a relative time, such as
 * seconds, minutes, hours or days ago, and switches to a calendar date after 30 days.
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
import com.jalmelio.comicfan.listener.GameOnClickListener;
import com.jalmelio.comicfan.listener.MovieOnClickListener;
import com.jalmelio.comicfan.listener.PublisherOnClickListener;
import com.jalmelio.comicfan.listener.SeriesOnClickListener;
import com.jalmelio.comicfan.listener.TeamOnClickListener;
import com.jalmelio.comicfan.listener.TvShowOnClickListener;
import com.jalmelio.comicfan.model.Image;
import com.jalmelio.comicfan.model.ImageDimensions;
import com.jalmelio.comicfan.model.RecentActivity;
import com.jalmelio.comicfan.util.ImageUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class RecentActivityListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ComicfanBaseActivity activity;
    private List<RecentActivity> recentActivityList;
    /**
     * Local view types: getItemViewType gives LEFT to even positions and RIGHT to odd ones.
     */
    private static final int LEFT = 0;
    private static final int RIGHT = 1;

    public RecentActivityListAdapter(List<RecentActivity> recentActivityList, ComicfanBaseActivity activity) {
        this.recentActivityList = recentActivityList;
        this.activity = activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for any other type, which getItemViewType never returns.
        RecyclerView.ViewHolder viewHolder = null;
        View view;
        LayoutInflater inflater = (LayoutInflater) parent.getContext()
                                                         .getSystemService(
                                                                 Context.LAYOUT_INFLATER_SERVICE);

        switch (viewType) {
            case LEFT:
                view = inflater.inflate(R.layout.recent_activity_item_left, parent, false);
                viewHolder = new LeftViewHolder(view);
                break;
            case RIGHT:
                view = inflater.inflate(R.layout.recent_activity_item_right, parent, false);
                viewHolder = new RightViewHolder(view);
                break;
            default:
                break;
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        ImageDimensions size = new ImageDimensions();
        // Used only for activities older than 30 days. The fixed US locale keeps the month
        // abbreviation in English.
        SimpleDateFormat sdf = new SimpleDateFormat("MMM d, yyyy", Locale.US);
        RecentActivity recentActivity = recentActivityList.get(position);
        Image image = null;
        // The current instant. The zone does not change the millisecond difference below, because
        // both sides are epoch milliseconds.
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        View itemView = null;

        // No default is needed, because position % 2 yields only LEFT or RIGHT for any valid
        // position.
        switch (getItemViewType(position)) {
            case LEFT:
                itemView = ((LeftViewHolder) viewHolder).itemView;
                break;
            case RIGHT:
                itemView = ((RightViewHolder) viewHolder).itemView;
                break;
        }

        // Linked entities are checked in a fixed order and the first non-null one wins. For
        // example, an activity that holds both a comic and a movie takes the comic's image and
        // opens the comic.
        if (recentActivity.getCharacter() != null) {
            image = recentActivity.getCharacter().getImage();
            itemView.setOnClickListener(new CharacterOnClickListener(this.activity, recentActivity.getCharacter().getRootId()));
        } else if (recentActivity.getComic() != null) {
            image = recentActivity.getComic().getImage();
            itemView.setOnClickListener(new ComicOnClickListener(this.activity, recentActivity.getComic().getRootId()));
        } else if (recentActivity.getGame() != null) {
            image = recentActivity.getGame().getImage();
            itemView.setOnClickListener(new GameOnClickListener(this.activity, recentActivity.getGame().getRootId()));
        } else if (recentActivity.getMovie() != null) {
            image = recentActivity.getMovie().getImage();
            itemView.setOnClickListener(new MovieOnClickListener(this.activity, recentActivity.getMovie().getRootId()));
        } else if (recentActivity.getSeries() != null) {
            image = recentActivity.getSeries().getImage();
            itemView.setOnClickListener(new SeriesOnClickListener(this.activity, recentActivity.getSeries().getRootId()));
        } else if (recentActivity.getPublisher() != null) {
            image = recentActivity.getPublisher().getImage();
            itemView.setOnClickListener(new PublisherOnClickListener(this.activity, recentActivity.getPublisher().getRootId()));
        } else if (recentActivity.getEpisode() != null) {
            image = recentActivity.getEpisode().getImage();
            itemView.setOnClickListener(new EpisodeOnClickListener(this.activity, recentActivity.getEpisode().getRootId()));
        } else if (recentActivity.getTeam() != null) {
            image = recentActivity.getTeam().getImage();
            itemView.setOnClickListener(new TeamOnClickListener(this.activity, recentActivity.getTeam().getRootId()));
        } else if (recentActivity.getTvshow() != null) {
            image = recentActivity.getTvshow().getImage();
            itemView.setOnClickListener(new TvShowOnClickListener(this.activity, recentActivity.getTvshow().getRootId()));
        }

        ((TextView)itemView.findViewById(R.id.description)).setText(recentActivity.getActivityDescription());

        // The activity's own image takes precedence over the linked item's image
        if (recentActivity.getImage() != null) {
            image = recentActivity.getImage();
        }

        // Visibility is set in both branches because a recycled row may still show an earlier
        // item's thumbnail.
        if (image != null) {
            itemView.findViewById(R.id.thumbnail).setVisibility(View.VISIBLE);
            ImageUtil.setUrlDrawable(itemView, image, null, itemView.findViewById(R.id.thumbnail), ImageUtil.IMAGE_TYPE_MAIN);
        } else {
            itemView.findViewById(R.id.thumbnail).setVisibility(View.GONE);
        }

        // Without a modification date, fall back to one minute ago
        long timeDiff = (recentActivity.getLastModifiedDate() != null ? cal.getTime().getTime() - recentActivity.getLastModifiedDate().getTime() : 60 * 1000);
        // Each conversion truncates. For example, a difference of 5,400,000 ms (90 minutes) gives
        // second 5400, minute 90, hour 1 and day 0, which selects "1 hour ago".
        long day = TimeUnit.MILLISECONDS.toDays(timeDiff);
        long hour = TimeUnit.MILLISECONDS.toHours(timeDiff);
        long minute = TimeUnit.MILLISECONDS.toMinutes(timeDiff);
        long second = TimeUnit.MILLISECONDS.toSeconds(timeDiff);

        // The checks run from the smallest unit up: seconds under one minute, minutes under one
        // hour, hours under 24, days under 30. The one-minute fallback gives second 60 and minute
        // 1, so it shows "1 minutes ago". The final date branch is reached only with a real
        // modification date, because the fallback never exceeds 60 seconds.
        if (second < 60) {
            ((TextView)itemView.findViewById(R.id.time)).setText(second+" seconds ago");
        } else if (minute < 60) {
            ((TextView)itemView.findViewById(R.id.time)).setText(minute+" minutes ago");
        } else if (hour == 1) {
            ((TextView)itemView.findViewById(R.id.time)).setText(hour+" hour ago");
        } else if (hour < 24) {
            ((TextView)itemView.findViewById(R.id.time)).setText(hour+" hours ago");
        } else if (day == 1) {
            ((TextView)itemView.findViewById(R.id.time)).setText(day+" day ago");
        } else if (day < 30) {
            ((TextView)itemView.findViewById(R.id.time)).setText(day+" days ago");
        } else {
            ((TextView)itemView.findViewById(R.id.time)).setText(sdf.format(recentActivity.getLastModifiedDate()));
        }
    }

    @Override
    public int getItemViewType(int position) {
        return position%2 == 0 ? LEFT : RIGHT;
    }

    @Override
    public int getItemCount() {
        // recentActivityList must be non-null, and it is never reassigned.
        return recentActivityList.size();
    }

    /**
     * The two holder classes only carry the root view. The cast in onBindViewHolder matches the
     * class chosen for each type.
     */
    private static class LeftViewHolder extends RecyclerView.ViewHolder {

        public LeftViewHolder(View itemView) {
            super(itemView);
        }
    }

    private static class RightViewHolder extends RecyclerView.ViewHolder {

        public RightViewHolder(View itemView) {
            super(itemView);
        }
    }

}
