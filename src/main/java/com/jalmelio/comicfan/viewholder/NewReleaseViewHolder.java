package com.jalmelio.comicfan.viewholder;

import android.view.View;
import android.widget.TextView;

import com.jalmelio.comicfan.R;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Child row of the new releases and buy now comic lists, inflated from new_release_list_item or
 * buy_now_list_item: cover thumbnail, title and subtitle.
 */
public class NewReleaseViewHolder extends ChildViewHolder {

    private SimpleDraweeView image;
    private TextView title;
    private TextView subtitle;

    public NewReleaseViewHolder(View itemView) {
        super(itemView);
        image = itemView.findViewById(R.id.thumbnail);
        title = itemView.findViewById(R.id.title);
        subtitle = itemView.findViewById(R.id.subtitle);
    }

    public SimpleDraweeView getImage() {
        return image;
    }

    public TextView getTitle() {
        return title;
    }

    public TextView getSubtitle() {
        return subtitle;
    }
}
