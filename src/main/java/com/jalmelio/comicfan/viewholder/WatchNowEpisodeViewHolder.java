package com.jalmelio.comicfan.viewholder;

import android.view.View;

/**
 * Child row of the watch now episodes list, inflated from watch_now_episode_list_item. The
 * adapter looks its views up through itemView.
 */
public class WatchNowEpisodeViewHolder extends ChildViewHolder {

    public WatchNowEpisodeViewHolder(View itemView) {
        super(itemView);
    }
}
