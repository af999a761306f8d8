package com.jalmelio.comicfan.adapter;

import android.content.Context;
import android.graphics.PointF;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalmelio.comicfan.ComicfanBaseActivity;
import com.jalmelio.comicfan.R;
import com.jalmelio.comicfan.listener.ApiResultOnClickListener;
import com.jalmelio.comicfan.model.ApiResult;
import com.jalmelio.comicfan.model.ImageDimensions;
import com.jalmelio.comicfan.util.ComicFanUtil;
import com.jalmelio.comicfan.util.ImageUtil;
import com.jalmelio.comicfan.widget.FastScroller;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Adapts ApiResult data into a DraweeView inflated with the fast_scroller_list_item.
 */

public class FastScrollIndexAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements FastScroller.BubbleTextGetter {
    private static final String TAG = "FastScrollIndexAdapter";
    /**
     * The view types getItemViewType returns.
     */
    private static final int ENTITY = 0;
    private static final int AD = 1;

    // Cache the position of each section head view
    private SparseArray<String> headers;
    private int total;

    private ComicfanBaseActivity activity;
    private List<ApiResult> results;

    public FastScrollIndexAdapter(final ComicfanBaseActivity activity) {
        this.activity = activity;
        results = new ArrayList<ApiResult>();
        headers = new SparseArray<>();
    }

    private static class FastScrollItemViewHolder extends RecyclerView.ViewHolder {
        public FastScrollItemViewHolder(View itemView) {
            super(itemView);
        }
    }

    private static class AdViewHolder extends RecyclerView.ViewHolder {
        public AdViewHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) parent.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case ENTITY:
                View v = inflater.inflate(R.layout.fast_scroller_list_item, parent, false);
                viewHolder = new FastScrollItemViewHolder(v);
                break;
            case AD:
                // Called with null to build a new ad view; onBindViewHolder calls it again with
                // that view.
                View adView = ComicFanUtil.getBannerAd(activity, null);
                viewHolder = new AdViewHolder(adView);
                break;
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // getItemViewType must agree with the holder's type, or the casts below throw
        // ClassCastException.
        final ApiResult result = results.get(position);
        int type = getItemViewType(position);
        View v;
        ImageDimensions imageDimensions = new ImageDimensions();
        if (type == ENTITY) {
            v = ((FastScrollItemViewHolder) holder).itemView;
            v.setOnClickListener(new ApiResultOnClickListener(activity, result));
            final SimpleDraweeView thumbnail = v.findViewById(R.id.thumbnail);
            TextView sectionTitle = v.findViewById(R.id.section_title);
            TextView title = v.findViewById(R.id.title);
            TextView subtitle = v.findViewById(R.id.subtitle);
            TextView metadata = v.findViewById(R.id.metadata);

            //Bind every view, except for the SectionTitle. We deal with that below.
            title.setText(result.getName());
            // The subtitle is hidden when absent or when it repeats the name, compared ignoring
            // case and the description's outer spaces. Name "Batman" with description " batman "
            // hides it.
            if (result.getDescription()!=null && !result.getDescription().trim().equalsIgnoreCase(result.getName())) {
                subtitle.setText(result.getDescription());
                subtitle.setVisibility(View.VISIBLE);
            } else {
                subtitle.setVisibility(View.GONE);
            }

            // Null and empty metadata both hide the line.
            if (result.getMetaData()!=null && !result.getMetaData().isEmpty()) {
                metadata.setText(result.getMetaData());
                metadata.setVisibility(View.VISIBLE);
            } else {
                metadata.setVisibility(View.GONE);
            }

            //If no image available for ApiResult, set the Visibility to invisible as a placeholder.
            //Otherwise, render the thumbnail.
            if (result
                    .getImage() != null) {
                imageDimensions.setWidth(activity.getResources().getDimensionPixelSize(
                                R.dimen.image_activity_portrait_width));
                        imageDimensions.setHeight(activity.getResources().getDimensionPixelSize(
                                R.dimen.image_activity_portrait_height));
                thumbnail.getLayoutParams().width = imageDimensions.getWidth();
                thumbnail.getLayoutParams().height = imageDimensions.getHeight();
                thumbnail.getHierarchy().setActualImageFocusPoint(new PointF(0.5f, 0.0f));
                thumbnail.setVisibility(View.VISIBLE);
                ImageUtil.setUrlDrawable(thumbnail, result.getImage(), null, ImageUtil.IMAGE_TYPE_MAIN, imageDimensions);

            } else {
                // INVISIBLE rather than GONE keeps the thumbnail's space in the layout.
                thumbnail.setVisibility(View.INVISIBLE);
            }

            //Set the ScrollIndicator to the first character of the name.
            //If that character is not a letter, the title will be set to #
            String sectionLetter = result.getName().substring(0, 1);
            // Only ASCII letters count; an accented first letter also becomes "#".
            if (!sectionLetter.matches("[a-zA-Z]{1}")) {
                sectionLetter = "#";
            }
            sectionTitle.setText(sectionLetter.toUpperCase());

            //Use a flag to determine if we have seen the header already.
            boolean headerSeen = false;
            // headers is keyed by adapter position, so scanning indices 0 to size-1 covers every
            // recorded section.
            for (int i = 0; i < results.size(); i++) {
                if (headers.get(i) != null) {
                    if (headers.get(i).equalsIgnoreCase(sectionLetter)) {
                        headerSeen = true;
                        break;
                    }
                }
            }
            //If we have not yet seen the header, set the sectionTitle Header Visibility to
            //be visible, then add the header to the list of already observed headers.
            //If we have already seen the header, it stays visible only at the position
            //where it was first recorded and is invisible elsewhere.
            if (headerSeen == false) {
                sectionTitle.setVisibility(View.VISIBLE);
                headers.put(position, sectionLetter);
            } else {
                if (headers.get(position) != null && headers.get(position).equalsIgnoreCase(sectionLetter)) {
                    sectionTitle.setVisibility(View.VISIBLE);
                } else {
                    sectionTitle.setVisibility(View.INVISIBLE);
                }
            }
        } else {
            v = ((AdViewHolder) holder).itemView;
            // Reloads the ad into the recycled view instead of building a new one.
            ComicFanUtil.getBannerAd(activity, v);
            Log.d(TAG, "Ad position "+position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        int type = ENTITY;
        ApiResult result = results.get(position);
        // getType must be non-null; "ad" in any case marks an ad row, and everything else is an
        // entity.
        if (result.getType().equalsIgnoreCase("ad")) {
            type = AD;
        }
        return type;
    }

    @Override
    public int getItemCount() {
        return results.size();
    }

    @Override
    @NonNull
    public String getTextToShowInBubble(int pos) {
        // Same first-character rule as the section title, but not uppercased here, so "x-men"
        // shows "x" in the bubble.
        String title = results.get(pos).getName().substring(0, 1);
        if (!title.matches("[a-zA-Z]{1}")) {
            title = "#";
        }
        return title;
    }

    /**
     * Adds the given items to the list and keeps it sorted by name.
     * @param items
     */
    public void addListItems(List<ApiResult> items) {
        ApiResult adResult = new ApiResult();
        // A null list is ignored. A non-null list must not be empty, because the last item's name
        // is read. The whole list is re-sorted ascending by name after the append, and no change
        // is notified here, so callers must call notifyDataSetChanged.
        if (items!=null) {
            results.addAll(items);
            results.add(adResult);
            adResult.setType("ad");
            adResult.setName(items.get(items.size()-1).getName());
            Collections.sort(results, ApiResult.OrderBy.Name.ascending());
        }
    }

}
