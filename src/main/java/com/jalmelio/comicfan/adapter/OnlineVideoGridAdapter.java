/*
 * Shows a fixed list of online videos in a RecyclerView that uses a single row layout. Each bind
 * loads the provider's image at a set 150 by 60 dp size and attaches a click listener for the
 * video. It then sorts the video's viewing options by license, quality and price and describes the
 * first one. A price label shows the purchase price, "Rental" or "Subscription", and a quality
 * label shows HD+, HD or SD, each with its own background.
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
import com.jalmelio.comicfan.listener.WatchNowOnClickListener;
import com.jalmelio.comicfan.model.ImageDimensions;
import com.jalmelio.comicfan.model.OnlineVideo;
import com.jalmelio.comicfan.model.OvdViewingOption;
import com.jalmelio.comicfan.util.ComicFanUtil;
import com.jalmelio.comicfan.util.ImageUtil;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.Collections;
import java.util.List;

public class OnlineVideoGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<OnlineVideo> videos;
    /**
     * Supplies resources for the dp conversion and colour lookup, and is handed to the click
     * listener.
     */
    private ComicfanBaseActivity activity;

    public OnlineVideoGridAdapter(List<OnlineVideo> videos, ComicfanBaseActivity activity) {
        this.videos = videos;
        this.activity = activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) parent.getContext()
                                                         .getSystemService(
                                                                 Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.watch_now_item, parent, false);
        return new OnlineVideoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        OnlineVideo video = videos.get(position);
        View itemView = viewHolder.itemView;
        ImageDimensions size = new ImageDimensions();
        // 150 by 60 dp are converted to pixels for the current screen density and given to the
        // image loader as the target size.
        size.setWidth(ComicFanUtil.convertDpToPixels(150, activity.getResources()));
        size.setHeight(ComicFanUtil.convertDpToPixels(60, activity.getResources()));
        ImageUtil.setUrlDrawable((SimpleDraweeView)itemView.findViewById(R.id.thumbnail), video.getProvider().getImage(), null, ImageUtil.IMAGE_TYPE_MAIN, size);
        itemView.setOnClickListener(new WatchNowOnClickListener(activity, video, position));

        // Show the first option after sorting by license, quality and price
        List<OvdViewingOption> viewingOptions = video.getViewingOptions();
        // Sorts the list returned by getViewingOptions in place. That list must hold at least one
        // option, because get(0) follows.
        Collections.sort(viewingOptions, OvdViewingOption.OrderBy.LicenseQualityPrice.ascending());
        OvdViewingOption option = viewingOptions.get(0);
        TextView priceTextView = itemView.findViewById(R.id.watch_now_price);
        TextView qualityTextView = itemView.findViewById(R.id.watch_now_quality);
        TextView platform = itemView.findViewById(R.id.watch_now_platform);
        // The platform label is hidden on every bind.
        platform.setVisibility(View.GONE);

        // getLicense must be non-null. Letters are stripped from the price, so "USD 3.99" becomes
        // " 3.99", with the space kept.
        if (option.getLicense().equalsIgnoreCase("purchase") && option.getPrice() != null) {
            priceTextView.setText(option.getPrice().replaceAll("[a-zA-Z]", ""));
            priceTextView.setBackgroundResource(R.color.label_price);
        } else if (option.getLicense().equalsIgnoreCase("rental")){
            priceTextView.setText("Rental");
            priceTextView.setBackgroundResource(R.drawable.watch_now_subscription);
        } else {
            // Any license other than purchase or rental ends here, and so does a purchase whose
            // price is null.
            priceTextView.setText("Subscription");
            priceTextView.setBackgroundResource(R.drawable.watch_now_subscription);
        }

        // The comparison starts from the literal, so a null quality does not throw and falls
        // through to SD. Each branch sets VISIBLE so a recycled row always shows the label.
        if ("HD+".equalsIgnoreCase(option.getQuality())) {
            qualityTextView.setText("HD+");
            qualityTextView.setVisibility(View.VISIBLE);
            qualityTextView.setBackgroundResource(R.drawable.section_header_gradient);
        } else if ("HD".equalsIgnoreCase(option.getQuality())) {
            qualityTextView.setText("HD");
            qualityTextView.setVisibility(View.VISIBLE);
            qualityTextView.setBackgroundResource(R.color.label_quality);
        } else {
            qualityTextView.setText("SD");
            qualityTextView.setVisibility(View.VISIBLE);
            qualityTextView.setBackgroundColor(activity.getResources().getColor(R.color._dark_gold));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Every row shares one layout, so a single type is enough.
        return 0;
    }

    @Override
    public int getItemCount() {
        // videos must be non-null, and it is never reassigned after construction.
        return videos.size();
    }

    private static class OnlineVideoViewHolder extends RecyclerView.ViewHolder {

        public OnlineVideoViewHolder(View itemView) {
            super(itemView);
        }
    }
}
