/*
 * Shows comics grouped under date headers in an expandable list. data holds the visible rows in
 * order, and names holds each row's text at the same index, so a header's position is found by
 * searching names. comics maps a header's key, a millisecond timestamp parsed from the header
 * text, to that date's comics. setData fills the header rows, expand inserts a header's comics
 * after it as rows created with type 1, and collapse removes the same number of rows. Bound comic
 * rows show a title, issue number, thumbnail and retailer logos, and open the comic when clicked.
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

import com.jalmelio.comicfan.BuyNowActivity;
import com.jalmelio.comicfan.ComicfanBaseActivity;
import com.jalmelio.comicfan.R;
import com.jalmelio.comicfan.listener.ComicOnClickListener;
import com.jalmelio.comicfan.model.Comic;
import com.jalmelio.comicfan.model.ExpandableListItem;
import com.jalmelio.comicfan.model.Image;
import com.jalmelio.comicfan.model.Inventory;
import com.jalmelio.comicfan.model.NewReleaseItem;
import com.jalmelio.comicfan.util.ImageUtil;
import com.jalmelio.comicfan.viewholder.NewReleaseViewHolder;
import com.jalmelio.comicfan.viewholder.ParentViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class BuyNowComicAdapter extends ExpandableListAdapter<NewReleaseViewHolder> {

    /**
     * Rows currently shown, headers and expanded comics mixed. It stays null until setData is
     * first given non-null data, and getItemCount treats null as 0.
     */
    private List<NewReleaseItem> data;
    private LongSparseArray<List<Comic>> comics = null;
    /**
     * Kept in step with data, index for index; expand and collapse depend on both lists having the
     * same order and length.
     */
    private List<String> names;
    private ComicfanBaseActivity activity;

    /**
     * The first comic of the first group supplies the background, so the caller must pass at least
     * one group with at least one comic. When that comic has an image, the activity must be a
     * BuyNowActivity, or the cast fails.
     */
    public BuyNowComicAdapter(final LongSparseArray<List<Comic>> comics, final ComicfanBaseActivity activity) {
        this.activity = activity;

        this.comics = comics;
        this.names = new LinkedList<>();

        activity.getIntent().putExtra("scrollTo", "buy_now");

        Image background;
        background = comics.get(comics.keyAt(0)).get(0).getImage();

        if (background != null) {
            ((BuyNowActivity) activity).setBackgroundImage(background);
        }
    }


    @Override
    public NewReleaseViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        itemView = inflater.inflate(R.layout.buy_now_list_item, parent, false);

        return new NewReleaseViewHolder(itemView);
    }

    @Override
    public int getItemViewType(int position) {
        return data.get(position).getType();
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public void onBindParentView(ParentViewHolder holder, ExpandableListItem item) {
        super.onBindParentView(holder, item);
        Date date = new Date();
        // The header text must be a decimal millisecond count, or parseLong throws
        // NumberFormatException. For example, "0" formats as "Thursday, Jan 1, 1970".
        date.setTime(Long.parseLong(item.getText()));

        SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE, MMM d, yyyy", Locale.US);
        // Formatting in UTC keeps the shown day from shifting with the device's time zone.
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        holder.getHeaderTitle().setText(dateFormat.format(date));
    }

    @Override
    public ExpandableListItem getItem(int position) {
        return data.get(position);
    }

    /**
     * The key is a header's text. A key with no group returns null, and expand and collapse would
     * then fail on children.size().
     */
    public List<Comic> getChildren(String key) {
        return comics.get(Long.parseLong(key));
    }

    @Override
    public void expand(ParentViewHolder parent, ExpandableListItem item) {
        List<Comic> children = getChildren(item.getText());
        // names.indexOf returns the first match, so when two rows share this text the children go
        // after the first one. For example, a header at index 2 gets its comics inserted at 3, 4
        // and so on.
        int index = names.indexOf(item.getText()) + 1;
        int count = children.size();

        item.setExpanded(true);
        for (Comic child : children) {
            NewReleaseItem childItem = new NewReleaseItem(1, null, child);

            data.add(index, childItem);
            names.add(index, childItem.getText());

            notifyItemInserted(index);
            notifyDataSetChanged();
            index++;
        }
        parent.getIcon().setImageResource(R.drawable.ic_expand_less_white_24dp);
    }

    @Override
    public void collapse(ParentViewHolder parent, ExpandableListItem item) {
        List<Comic> children = getChildren(item.getText());
        // Assumes the children sit directly after the header, at index through index + count - 1.
        int index = names.indexOf(item.getText()) + 1;
        int count = children.size();

        item.setExpanded(false);
        // Removing from the last position backwards keeps the earlier positions from shifting
        // before they are removed. For example, with index 3 and count 2, row 4 goes first and
        // then row 3. Positions past the end of data are skipped.
        for (int last = index + count - 1; last >= index; last--) {
            if (data.size() > last) {
                data.remove(last);
                names.remove(last);
                notifyItemRemoved(last);
                notifyDataSetChanged();
            }
        }
        parent.getIcon().setImageResource(R.drawable.ic_expand_more_white_24dp);
    }

    @Override
    public void onBindChildView(NewReleaseViewHolder holder, ExpandableListItem item) {
        View convertView = holder.itemView;
        NewReleaseItem newComicRelease = (NewReleaseItem) item;

        LongSparseArray<Image> logos = new LongSparseArray<Image>();

        RecyclerView logoView = convertView.findViewById(R.id.provider_scroll);

        // Resources.getColor(int, Theme) exists only from API 23, so older devices use the
        // single-argument form.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            convertView.setBackgroundColor(activity.getResources().getColor(R.color._white));
        } else {
            convertView.setBackgroundColor(activity.getResources().getColor(R.color._white, null));
        }


        // The series name is preferred over the comic's own name when a series is present.
        if (newComicRelease.getComic().getSeries() != null) {
            ((TextView) convertView.findViewById(R.id.title)).setText(newComicRelease.getComic().getSeries().getName());
        } else {
            ((TextView) convertView.findViewById(R.id.title)).setText(newComicRelease.getComic().getName());
        }

        // A null issue number or "0" hides the subtitle. Any other value is shown as, for example,
        // "Issue #12".
        if (newComicRelease.getComic().getNumber() != null && !"0".equalsIgnoreCase(newComicRelease.getComic().getNumber())) {
            ((TextView) convertView.findViewById(R.id.subtitle)).setText("Issue #" + newComicRelease.getComic().getNumber());
            convertView.findViewById(R.id.subtitle).setVisibility(View.VISIBLE);
        } else {
            convertView.findViewById(R.id.subtitle).setVisibility(View.GONE);
        }

        if (newComicRelease.getComic().getImage() != null) {
            convertView.findViewById(R.id.thumbnail).setVisibility(View.VISIBLE);
            ImageUtil.setUrlDrawable((SimpleDraweeView) convertView.findViewById(R.id.thumbnail), newComicRelease.getComic().getImage(), null, ImageUtil.IMAGE_TYPE_MAIN, null);
        } else {
            convertView.findViewById(R.id.thumbnail).setVisibility(View.GONE);
        }

        // Clearing the adapter first keeps a recycled row from showing the previous comic's logos
        // when this comic has no inventory.
        logoView.setAdapter(null);
        if (newComicRelease.getComic().getInventoryItems() != null && !newComicRelease.getComic().getInventoryItems().isEmpty()) {
            for (Inventory inventoryItem : newComicRelease.getComic().getInventoryItems()) {
                // Logos are keyed by the retailer's root id, so several inventory entries from one
                // retailer give a single logo, and the last entry's image wins.
                logos.put(inventoryItem.getRetailer().getRootId(), inventoryItem.getRetailer().getImage());
            }
            logoView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
            logoView.setAdapter(new LogoScrollAdapter(logos, activity, LogoScrollAdapter.TYPE_BUY_NOW));
        }

        convertView.setOnClickListener(new ComicOnClickListener(activity, newComicRelease.getComic().getRootId()));
    }

    /**
     * Clears any existing rows first, then copies the values in the SparseArray's key order; the
     * keys themselves are not used. If data is null after an earlier set, the list stays empty
     * rather than becoming null.
     */
    public void setData(final SparseArray<NewReleaseItem> data) {
        if (this.data != null) {
            int size = this.data.size();
            this.data.clear();
            this.names.clear();
            notifyItemRangeRemoved(0, size);
            notifyDataSetChanged();
        }

        if (data != null) {
            this.data = new ArrayList<NewReleaseItem>(data.size());
            for (int i = 0; i < data.size(); i++) {
                this.data.add(i, data.valueAt(i));
                this.names.add(i, data.valueAt(i).getText());
            }
        }

        notifyItemRangeInserted(0, this.data == null ? 0 : this.data.size());
        notifyDataSetChanged();
    }

    /**
     * Empties both parallel lists together, so expand and collapse never see lists of different
     * lengths.
     */
    public void removeAll() {
        if (this.data != null) {
            int size = this.data.size();
            this.data.clear();
            this.names.clear();
            notifyItemRangeRemoved(0, size);
            notifyDataSetChanged();
        }
    }
}
