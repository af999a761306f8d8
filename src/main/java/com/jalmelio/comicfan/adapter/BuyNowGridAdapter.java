/*
 * Binds a list of retailer inventory entries into tiles using the watch_now_item layout. Each tile
 * shows the retailer logo sized to 150 by 60 dp, a price, a condition label and, only on a
 * GameActivity, the platform. Some labels depend on the activity's type. Clicking a tile passes
 * the entry and its position to BuyNowOnClickListener. The list given to the constructor is read
 * directly, so getItemCount follows its current size.
 */
package com.jalmelio.comicfan.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalmelio.comicfan.ComicActivity;
import com.jalmelio.comicfan.ComicfanBaseActivity;
import com.jalmelio.comicfan.GameActivity;
import com.jalmelio.comicfan.R;
import com.jalmelio.comicfan.listener.BuyNowOnClickListener;
import com.jalmelio.comicfan.model.ImageDimensions;
import com.jalmelio.comicfan.model.Inventory;
import com.jalmelio.comicfan.util.ComicFanUtil;
import com.jalmelio.comicfan.util.ImageUtil;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

/**
 * This is the adapter for Inventory list.
 */
public class BuyNowGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<Inventory> inventoryItems;
    private ComicfanBaseActivity activity;

    public BuyNowGridAdapter(List<Inventory> inventoryItems, ComicfanBaseActivity activity) {
        this.inventoryItems = inventoryItems;
        this.activity = activity;
    }

    private static class InventoryItemViewHolder extends RecyclerView.ViewHolder {
        public InventoryItemViewHolder(View itemView) {
            super(itemView);
        }
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        itemView = inflater.inflate(R.layout.watch_now_item, parent, false);

        return new InventoryItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Inventory item = inventoryItems.get(position);
        View view = holder.itemView;
        ImageDimensions logoImage = new ImageDimensions();
        // The logo's target box is converted from dp to pixels for the current screen density.
        logoImage.setWidth(ComicFanUtil.convertDpToPixels(150, activity.getResources()));
        logoImage.setHeight(ComicFanUtil.convertDpToPixels(60, activity.getResources()));

        ImageUtil.setUrlDrawable((SimpleDraweeView) view.findViewById(R.id.thumbnail), item.getRetailer().getImage(), null, ImageUtil.IMAGE_TYPE_MAIN, logoImage);

        long comicId = activity.getIntent().getLongExtra("id", 0);
        String comicName = activity.getIntent().getStringExtra("name");

        // Every bind copies the intent's name extra into inventoryItemName; when there is no name
        // extra, null is stored.
        activity.getIntent().putExtra("inventoryItemName", comicName);

        view.setOnClickListener(new BuyNowOnClickListener(activity, item, position));

        TextView watchNowPrice = view.findViewById(R.id.watch_now_price);
        TextView watchNowQuality = view.findViewById(R.id.watch_now_quality);
        TextView platform = view.findViewById(R.id.watch_now_platform);

        // Letters are stripped from the price, so "USD 4.99" becomes " 4.99" with its leading
        // space kept. A null price or "Rental" shows "eBook" on a ComicActivity and leaves the
        // text unset on any other activity.
        if (item.getPrice() != null && !item.getPrice().equals("Rental")) {
            watchNowPrice.setText(item.getPrice().replaceAll("[a-zA-Z]", ""));
        } else if (activity instanceof ComicActivity) {
            watchNowPrice.setText("eBook");
        }

        if (item.getCondition() != null && !item.getCondition().isEmpty()) {
            watchNowQuality.setText(item.getCondition());
            watchNowQuality.setVisibility(View.VISIBLE);
            watchNowQuality.setBackgroundResource(R.color.label_quality);
            // Condition is compared case-insensitively. Any value other than Used or New still
            // shows its text, on the layout's quality background.
            if (item.getCondition().equalsIgnoreCase("Used")) {
                watchNowQuality.setBackgroundColor(activity.getResources().getColor(R.color._dark_gold));
            } else if (item.getCondition().equalsIgnoreCase("New")) {
                watchNowQuality.setBackgroundResource(R.drawable.section_header_gradient);
            }
        } else {
            watchNowQuality.setVisibility(View.GONE);
        }

        // The platform is shown only on a GameActivity; on every other activity the view is
        // hidden.
        if (activity instanceof GameActivity) {
            platform.setText(item.getPlatform());
        } else {
            platform.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // The list must be non-null, since its size is read directly.
        return inventoryItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }
}
