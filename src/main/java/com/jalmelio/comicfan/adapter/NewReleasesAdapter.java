/*
 * Applies the same expand-by-date scheme to new comic releases. Header rows hold timestamp text
 * that keys into comics. expand inserts one child per comic after the header and collapse removes
 * them, while names mirrors data so that indexOf finds a header's row. Child rows show a cover, a
 * title, a cover date and a click listener that opens the comic by its root id.
 */
package com.jalmelio.comicfan.adapter;

import android.content.Context;
import android.os.Build;
import android.support.v4.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalmelio.comicfan.ComicfanBaseActivity;
import com.jalmelio.comicfan.R;
import com.jalmelio.comicfan.listener.ComicOnClickListener;
import com.jalmelio.comicfan.model.Comic;
import com.jalmelio.comicfan.model.ExpandableListItem;
import com.jalmelio.comicfan.model.ImageDimensions;
import com.jalmelio.comicfan.model.NewReleaseItem;
import com.jalmelio.comicfan.util.ImageUtil;
import com.jalmelio.comicfan.viewholder.NewReleaseViewHolder;
import com.jalmelio.comicfan.viewholder.ParentViewHolder;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Adapter class to provide new comic release data to {@link NewReleasesFragment}.
 * Data rendered in section headers and items ({@link ExpandableListItem}) using {@link NewReleaseViewHolder}.
 *
 */
public class NewReleasesAdapter extends ExpandableListAdapter<NewReleaseViewHolder> {

    private List<NewReleaseItem> data;
    /**
     * Comics keyed by the long that a header's text parses to.
     */
    private LongSparseArray<List<Comic>> comics = null;
    private ComicfanBaseActivity activity;
    /**
     * Mirrors data index for index: header text for header rows and the comic root id, as a
     * string, for child rows.
     */
    private List<String> names;

    public NewReleasesAdapter(LongSparseArray<List<Comic>> comics, List<NewReleaseItem> data, ComicfanBaseActivity activity) {
        this.data = data;
        this.activity = activity;
        this.comics = comics;
        this.names = new LinkedList<>();

        // One entry is added per initial item, so names and data start out the same length.
        for (NewReleaseItem item : data) {
            names.add(item.getText());
        }
    }

    @Override
    public NewReleaseViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.new_release_list_item, parent, false);
        return new NewReleaseViewHolder(v);
    }


    @Override
    public int getItemViewType(int position) {
        return data.get(position).getType();
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public void onBindParentView(ParentViewHolder viewHolder, ExpandableListItem item) {
        super.onBindParentView(viewHolder, item);

        Date date = new Date();
        // The header text is formatted as a UTC date; for example, "86400000" gives "Friday, Jan
        // 2, 1970".
        date.setTime(Long.parseLong(item.getText()));

        SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE, MMM d, yyyy", Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        viewHolder.getHeaderTitle().setText(dateFormat.format(date));
    }

    @Override
    public ExpandableListItem getItem(int position) {
        return data.get(position);
    }

    public List<Comic> getChildren(String id) {
        // Text that is not a number makes Long.parseLong throw NumberFormatException.
        return comics.get(Long.parseLong(id));
    }

    @Override
    public void expand(ParentViewHolder header, ExpandableListItem item) {

        List<Comic> children = getChildren(item.getText());
        // Insertion starts one row past the header's current row, which is found through names.
        int start = names.indexOf(item.getText()) + 1; // where to start insertion
        int end = children.size();
        item.setExpanded(true);

        for (Comic comic : children) {
            NewReleaseItem child = new NewReleaseItem(1, null, comic);
            data.add(start, child);
            // Mirrors the data insert at the same index, so both lists stay aligned.
            names.add(start, String.valueOf(comic.getRootId()));
            notifyItemInserted(start);
            notifyDataSetChanged();
            start++;
        }

        header.getIcon().setImageResource(R.drawable.ic_expand_less_white_24dp);
    }

    @Override
    public void collapse(ParentViewHolder header, ExpandableListItem item) {

        List<Comic> children = getChildren(item.getText());
        int start = names.indexOf(item.getText()) + 1; // first child position
        // With the header at row 0 and three comics, rows 1 to 3 are removed, last first, so the
        // lower indices stay valid.
        int end = start + children.size() - 1;
        item.setExpanded(false);

        for (int i = end; i >= start; i--) {
            data.remove(i);
            names.remove(i);
            notifyItemRemoved(i);
            notifyDataSetChanged();
        }

        header.getIcon().setImageResource(R.drawable.ic_expand_more_white_24dp);
    }

    @Override
    public void onBindChildView(NewReleaseViewHolder holder, ExpandableListItem item) {
        NewReleaseItem releaseItem = (NewReleaseItem) item;

        SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE, MMM d, yyyy", Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        ImageDimensions dimensions = new ImageDimensions();
        // Covers are sized from the portrait dimension resources.
        dimensions.setHeight(holder.itemView.getResources().getDimensionPixelSize(R.dimen.image_activity_portrait_height));
        dimensions.setWidth(holder.itemView.getResources().getDimensionPixelSize(R.dimen.image_activity_portrait_width));

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            holder.itemView.setBackgroundColor(activity.getResources().getColor(R.color._white));
        } else {
            holder.itemView.setBackgroundColor(activity.getResources().getColor(R.color._white, null));
        }


        // Falls back to the series image when the comic has no image of its own; both requests use
        // the comic placeholder.
        if (releaseItem.getComic().getImage() != null) {
            ImageUtil.setUrlDrawable(holder.getImage(), releaseItem.getComic().getImage(), ImageUtil.COMIC_PLACEHOLDER,
                    ImageUtil.IMAGE_TYPE_MAIN, dimensions);
        } else {
            ImageUtil.setUrlDrawable(holder.getImage(), releaseItem.getComic().getSeries().getImage(), ImageUtil.COMIC_PLACEHOLDER,
                    ImageUtil.IMAGE_TYPE_MAIN, dimensions);
        }

        // Without a name, the title is built from the series name and issue number; for example,
        // series "X" with number 12 gives "X Issue 12".
        if (releaseItem.getComic().getName() != null && !releaseItem.getComic().getName().isEmpty()) {
            holder.getTitle().setText(releaseItem.getComic().getName());
        } else {
            holder.getTitle().setText(releaseItem.getComic().getSeries().getName() + " Issue "
                    + releaseItem.getComic().getNumber());
        }

        // The cover date is hidden when the comic has none, and set visible otherwise because a
        // recycled holder may have hidden it.
        if (releaseItem.getComic().getCoverDate() != null) {
            holder.getSubtitle().setText(dateFormat.format(releaseItem.getComic().getCoverDate()));
            holder.getSubtitle().setVisibility(View.VISIBLE);
        } else {
            holder.getSubtitle().setVisibility(View.GONE);
        }

        // A new listener on each bind replaces the previous one and opens the comic by its root
        // id.
        holder.itemView.setOnClickListener(new ComicOnClickListener(activity, releaseItem.getComic().getRootId()));
    }

}
