package com.jalmelio.comicfan.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalmelio.comicfan.R;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Child row of the new episodes list, inflated from browse_episode_list_item: episode title,
 * season and episode line, the show's landscape image, its network logo and the favorite mark.
 */
public class NewEpisodeViewHolder extends ChildViewHolder {

    private TextView title;
    private TextView subtitle;
    private SimpleDraweeView landscape;
    private ImageView network;
    private ImageView favorite;

    public NewEpisodeViewHolder(View itemView) {
        super(itemView);
        title = itemView.findViewById(R.id.title);
        subtitle = itemView.findViewById(R.id.subtitle);
        landscape = itemView.findViewById(R.id.landscape_image);
        network = itemView.findViewById(R.id.network);
        favorite = itemView.findViewById(R.id.favorite);
    }

    public TextView getTitle() {
        return title;
    }

    public TextView getSubtitle() {
        return subtitle;
    }

    public SimpleDraweeView getLandscape() {
        return landscape;
    }

    public ImageView getNetwork() {
        return network;
    }

    public ImageView getFavorite() {
        return favorite;
    }
}
