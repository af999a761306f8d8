/*
 * Lists games in a RecyclerView using the buy-now row layout, with a single view type. setData
 * stores a clone of a SparseArray of games. Each bind looks up a game by its position, fills the
 * title, a rating subtitle, the thumbnail and a horizontal strip of retailer logos, and opens the
 * game when the row is clicked. removeAll empties the stored copy, so getItemCount becomes 0.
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
import com.jalmelio.comicfan.listener.GameOnClickListener;
import com.jalmelio.comicfan.model.Game;
import com.jalmelio.comicfan.model.Image;
import com.jalmelio.comicfan.model.Inventory;
import com.jalmelio.comicfan.util.ImageUtil;
import com.facebook.drawee.view.SimpleDraweeView;


public class BuyNowGameAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private SparseArray<Game> data;
    private ComicfanBaseActivity activity;

    public BuyNowGameAdapter(final ComicfanBaseActivity activity){
        this.activity = activity;

        activity.getIntent().putExtra("scrollTo", "buy_now");
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        itemView = inflater.inflate(R.layout.buy_now_list_item, parent, false);

        return new BuyNowGameViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        View convertView = holder.itemView;
        // SparseArray.get looks up by key, not by index, so the games must be keyed 0 to size - 1.
        // A missing key returns null.
        Game newGameRelease = data.get(position);

        LongSparseArray<Image> logos = new LongSparseArray<Image>();

        RecyclerView logoView = convertView.findViewById(R.id.provider_scroll);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            convertView.setBackgroundColor(activity.getResources().getColor(R.color._white));
        } else {
            convertView.setBackgroundColor(activity.getResources().getColor(R.color._white, null));
        }

        ((TextView) convertView.findViewById(R.id.title)).setText(newGameRelease.getName());

        // A null or empty rating hides the subtitle; otherwise the rating text is shown as it is.
        if (newGameRelease.getOriginalRating() != null && !newGameRelease.getOriginalRating().isEmpty()) {
            ((TextView) convertView.findViewById(R.id.subtitle)).setText(newGameRelease.getOriginalRating());
            convertView.findViewById(R.id.subtitle).setVisibility(View.VISIBLE);
        } else {
            convertView.findViewById(R.id.subtitle).setVisibility(View.GONE);
        }

        if (newGameRelease.getImage() != null) {
            convertView.findViewById(R.id.thumbnail).setVisibility(View.VISIBLE);
            ImageUtil.setUrlDrawable((SimpleDraweeView) convertView.findViewById(R.id.thumbnail), newGameRelease.getImage(), null, ImageUtil.IMAGE_TYPE_MAIN, null);
        } else {
            convertView.findViewById(R.id.thumbnail).setVisibility(View.GONE);
        }

        // Clearing the adapter first keeps a recycled row from showing the previous game's logos
        // when this game has no inventory.
        logoView.setAdapter(null);
        if (newGameRelease.getInventoryItems() != null && !newGameRelease.getInventoryItems().isEmpty()) {
            for (Inventory inventoryItem : newGameRelease.getInventoryItems()) {
                // Logos are keyed by the retailer's root id, so repeated retailers collapse to a
                // single logo, and the last entry's image wins.
                logos.put(inventoryItem.getRetailer().getRootId(), inventoryItem.getRetailer().getImage());
            }
            logoView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
            logoView.setAdapter(new LogoScrollAdapter(logos, activity, LogoScrollAdapter.TYPE_BUY_NOW));
        }

        convertView.setOnClickListener(new GameOnClickListener(activity, newGameRelease.getRootId()));

    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    public void setData(final SparseArray<Game> data) {
        // Cloning means later changes to the caller's array do not change the rows, though the
        // Game objects themselves are shared. A null argument throws NullPointerException.
        this.data = data.clone();
    }

    public void removeAll() {
        // Keeps the cloned array but empties it; before any setData call, data is null and this
        // does nothing.
        if (this.data != null) {
            this.data.clear();
        }
    }

    public class BuyNowGameViewHolder extends RecyclerView.ViewHolder {

        public BuyNowGameViewHolder(View itemView) {
            super(itemView);
        }
    }
}
