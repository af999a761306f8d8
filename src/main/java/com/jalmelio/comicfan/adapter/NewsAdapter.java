/*
 * Shows news items in a RecyclerView and alternates two layouts by position, so even rows use the
 * left layout and odd rows the right one. The list arrives after construction through setData and
 * may be null until then, in which case the adapter reports no rows. Each bind fills the title, a
 * UTC-formatted date, the summary, the source's image and the item's thumbnail. It then attaches a
 * click listener that carries the activity, the item and its position.
 */
package com.jalmelio.comicfan.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalmelio.comicfan.ComicfanBaseActivity;
import com.jalmelio.comicfan.R;
import com.jalmelio.comicfan.listener.NewsItemOnClickListener;
import com.jalmelio.comicfan.model.NewsItem;
import com.jalmelio.comicfan.util.ImageUtil;
import com.facebook.drawee.view.SimpleDraweeView;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.TimeZone;

public class NewsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Handed to each row's click listener.
     */
    private ComicfanBaseActivity activity;
    /**
     * Held by reference, not copied, so removeAll empties the same list the caller passed to
     * setData.
     */
    private List<NewsItem> data;

    public NewsAdapter(ComicfanBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for any view type other than LEFT or RIGHT, but getItemViewType returns only
        // those two.
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = (LayoutInflater) parent.getContext()
                                                         .getSystemService(
                                                                 Context.LAYOUT_INFLATER_SERVICE);
        View view;

        switch (viewType) {
            case NewsItem.LEFT:
                view = inflater.inflate(R.layout.news_item_left, parent, false);
                viewHolder = new LeftViewHolder(view);
                break;
            case NewsItem.RIGHT:
                view = inflater.inflate(R.layout.news_item_right, parent, false);
                viewHolder = new RightViewHolder(view);
                break;
            default:
                break;
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        // data is non-null here because getItemCount reports zero rows while it is null.
        NewsItem newsItem = data.get(position);
        // Created on every bind. The pattern gives a full month name, a two-digit day and a
        // four-digit year in the default locale, and UTC keeps the date from shifting with the
        // device's time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("MMMM dd, yyyy");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        View itemView = null;

        // The cast matches the holder built in onCreateViewHolder, because both derive the type
        // from the same position.
        switch (getItemViewType(position)) {
            case NewsItem.LEFT:
                itemView = ((LeftViewHolder) viewHolder).getItemView();
                break;
            case NewsItem.RIGHT:
                itemView = ((RightViewHolder) viewHolder).getItemView();
                break;
            default:
                break;
        }

        Log.d("NewsAdapter", "item View is null: " + String.valueOf(itemView == null));

        ((TextView)itemView.findViewById(R.id.title)).setText(newsItem.getTitle());
        ((TextView)itemView.findViewById(R.id.article_date)).setText(sdf.format(newsItem.getArticleDate()));
        ((TextView)itemView.findViewById(R.id.summary)).setText(newsItem.getSummary());
        // The source image is found by its id inside itemView, while the thumbnail view on the
        // next line is looked up here and passed in directly.
        ImageUtil.setUrlDrawable(itemView, newsItem.getSource().getImage(), null, R.id.source, ImageUtil.IMAGE_TYPE_MAIN);
        ImageUtil.setUrlDrawable((SimpleDraweeView)itemView.findViewById(R.id.thumbnail), newsItem.getImage(), null, ImageUtil.IMAGE_TYPE_MAIN, null);
        // A fresh listener is set on every bind, so a recycled row never keeps the previous item
        // or position.
        itemView.setOnClickListener(new NewsItemOnClickListener(activity, newsItem, position));
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    // Items alternate between left (even) and right (odd) layouts
    @Override
    public int getItemViewType(int position) {
        return position%2 == 0 ? NewsItem.LEFT : NewsItem.RIGHT;
    }

    public void setData(List<NewsItem> data) {
        this.data = data;
    }

    /**
     * Clears the list in place and leaves a null list alone. The adapter keeps the same list
     * reference.
     */
    public void removeAll() {
        if (data != null) {
            data.clear();
        }
    }

    /**
     * Left and right holders differ only by class, so the cast in onBindViewHolder stays tied to
     * the layout inflated for that type.
     */
    private static class LeftViewHolder extends RecyclerView.ViewHolder {

        public LeftViewHolder(View itemView) {
            super(itemView);
        }

        public View getItemView() {
            return itemView;
        }
    }

    private static class RightViewHolder extends RecyclerView.ViewHolder {

        public RightViewHolder(View itemView) {
            super(itemView);
        }

        public View getItemView() {
            return itemView;
        }
    }
}
