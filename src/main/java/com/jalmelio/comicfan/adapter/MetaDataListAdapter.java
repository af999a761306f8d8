/*
 * Builds browse-list rows from ApiResult objects and reuses convertView when the ListView supplies
 * one. The row's type string sets the layout details: TV shows use the landscape image and every
 * other type uses the portrait one, teams are center-cropped, and characters never show metadata.
 * The chosen image view is sized from ImageUtil.getImageDimensions before its image is requested
 * with a placeholder picked for the type. addChildren appends to the same list the ArrayAdapter
 * was built on and then refreshes the list.
 */
package com.jalmelio.comicfan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalmelio.comicfan.R;
import com.jalmelio.comicfan.model.ApiResult;
import com.jalmelio.comicfan.model.ImageDimensions;
import com.jalmelio.comicfan.util.ComicFanUtil;
import com.jalmelio.comicfan.util.ImageUtil;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

/**
 * {@link ArrayAdapter} to provide meta-data results in browse section
 *
 */
public class MetaDataListAdapter extends ArrayAdapter<ApiResult> {

    private Context context;
    /**
     * This is the same list object handed to the ArrayAdapter superclass, so the superclass's
     * count and getView both see entries added by addChildren.
     */
    private List<ApiResult> results;

    public MetaDataListAdapter(Context context, List<ApiResult> data) {
        super(context, R.layout.browse_list, data);
        this.context = context;
        this.results = data;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View item = convertView;
        ApiResult result = results.get(position);
        String type = result.getType();

        // A new row is inflated only when there is no recycled view to reuse.
        if (item == null) {
            // make a new row
            LayoutInflater inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            item = inflator.inflate(R.layout.browse_list_item, parent, false);
        }

        // Both images are made visible first because a recycled row may have had either one hidden
        // by an earlier bind. The branch below then hides the unused one.
        item.findViewById(R.id.portrait_image).setVisibility(View.VISIBLE);
        item.findViewById(R.id.landscape_image).setVisibility(View.VISIBLE);
        SimpleDraweeView image;
        ImageDimensions dimensions;

        // Only the exact string "TV Show" selects the landscape image; any other type string falls
        // through to the portrait image.
        if (type.equals("TV Show")) {
            item.findViewById(R.id.portrait_image).setVisibility(View.GONE);
            image = item.findViewById(R.id.landscape_image);
            dimensions = ImageUtil.getImageDimensions(context.getResources(), 2, 1);
        } else {
            item.findViewById(R.id.landscape_image).setVisibility(View.GONE);
            image = item.findViewById(R.id.portrait_image);
            dimensions = ImageUtil.getImageDimensions(context.getResources(), 2, 0);
        }

        // Set the correct height/width of the image view.
        image.getLayoutParams().width = dimensions.getWidth();
        image.getLayoutParams().height = dimensions.getHeight();

        if (type.equals("Team")) {
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }

        ImageUtil.setUrlDrawable(image, result.getImage(), ComicFanUtil.getPlaceholder(type), ImageUtil.IMAGE_TYPE_MAIN, dimensions);

        TextView title = item.findViewById(R.id.title);
        title.setText(result.getName());

        // The subtitle is shown only when a description exists. The explicit GONE in the else
        // branch clears any visibility left over on a recycled row.
        if (result.getDescription() != null) {
            TextView desc = item.findViewById(R.id.subtitle);
            desc.setText(result.getDescription());
            desc.setVisibility(View.VISIBLE);
        } else {
            item.findViewById(R.id.subtitle).setVisibility(View.GONE);
        }

        // Metadata is hidden for characters even when the result has some.
        if (result.getMetaData() != null && !type.equals("Character")) {
            TextView metadata = item.findViewById(R.id.metadata);
            metadata.setText(result.getMetaData());
            metadata.setVisibility(View.VISIBLE);
        } else {
            item.findViewById(R.id.metadata).setVisibility(View.GONE);
        }

        return item;
    }

    /**
     * Add more children/meta-data to this adapter and inform data set has changed.
     *
     * @param children additional meta-data results
     */
    public void addChildren(List<ApiResult> children) {
        // Inserting at results.size() appends at the end. notifyDataSetChanged then makes the
        // ListView rebind its visible rows.
        results.addAll(results.size(), children);
        notifyDataSetChanged();
    }
}
