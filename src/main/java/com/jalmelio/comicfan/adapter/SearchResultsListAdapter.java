/*
 * Shows a list of ApiResult search hits in RecyclerView rows built from the browse_list_item
 * layout. onCreateViewHolder inflates a row and caches its views in SearchResultViewHolder.
 * onBindViewHolder then fills the title and subtitle, hides the metadata line, loads the image
 * into either the landscape or the portrait view, and attaches a click listener picked by the
 * result's type string. The activity given to the constructor supplies resources for image sizing
 * and is handed to each click listener.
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
import com.jalmelio.comicfan.listener.CharacterOnClickListener;
import com.jalmelio.comicfan.listener.ComicOnClickListener;
import com.jalmelio.comicfan.listener.GameOnClickListener;
import com.jalmelio.comicfan.listener.MovieOnClickListener;
import com.jalmelio.comicfan.listener.SeriesOnClickListener;
import com.jalmelio.comicfan.listener.TeamOnClickListener;
import com.jalmelio.comicfan.listener.TvShowOnClickListener;
import com.jalmelio.comicfan.model.ApiResult;
import com.jalmelio.comicfan.model.ImageDimensions;
import com.jalmelio.comicfan.util.ComicFanUtil;
import com.jalmelio.comicfan.util.ImageUtil;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class SearchResultsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	/**
	 * Read by position on each bind and for the count. The adapter keeps the caller's list itself,
	 * so later changes to it show only after the RecyclerView is notified.
	 */
	private List<ApiResult> data;
	private ComicfanBaseActivity activity;
	
	public SearchResultsListAdapter(List<ApiResult> data, ComicfanBaseActivity activity) {
		this.data = data;
		this.activity = activity;
	}
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		  // With attachToRoot false, the RecyclerView adds the row itself while the parent's
		  // layout params still apply.
		  View rowView = ((LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.browse_list_item, parent, false);
		  return new SearchResultViewHolder(rowView);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		ApiResult datum = data.get(position);
		SearchResultViewHolder viewHolder = (SearchResultViewHolder) holder;
		
		viewHolder.getTitle().setText(datum.getName());
		viewHolder.getSubtitle().setText(datum.getDescription());
		// Every bind hides the metadata line, and nothing in this adapter shows it again.
		viewHolder.getMetadata().setVisibility(View.GONE);
		// Matching ignores case, so "tv show" takes this branch too. Both image views get their
		// visibility set on each bind because a recycled holder may come from the other branch.
		if(datum.getType().equalsIgnoreCase("TV Show")) {
			viewHolder.getPortrait().setVisibility(View.GONE);
			viewHolder.getLandscape().setVisibility(View.VISIBLE);
			// The two trailing arguments are the only difference in the size request between the
			// branches: 1, 1 here and 1, 0 for portrait.
			ImageDimensions imageDims = ImageUtil.getImageDimensions(activity.getResources(), 1, 1);
			// The placeholder is picked from the same type string, and the image from
			// datum.getImage() loads at the requested dimensions.
			ImageUtil.setUrlDrawable(viewHolder.getLandscape(), datum.getImage(), ComicFanUtil.getPlaceholder(datum.getType()), ImageUtil.IMAGE_TYPE_MAIN, imageDims);
		} else {
			viewHolder.getLandscape().setVisibility(View.GONE);
			viewHolder.getPortrait().setVisibility(View.VISIBLE);
			ImageDimensions imageDims = ImageUtil.getImageDimensions(activity.getResources(), 1, 0);
			ImageUtil.setUrlDrawable(viewHolder.getPortrait(), datum.getImage(), ComicFanUtil.getPlaceholder(datum.getType()), ImageUtil.IMAGE_TYPE_MAIN, imageDims);
		}
		
		// Each known type gets its own listener built with the result's root id. For example, a
		// result of type "Team" with root id 7 gets a TeamOnClickListener for 7. A type matching
		// none of the seven strings gets no listener in this call.
		if(datum.getType().equalsIgnoreCase("Character")) {
			viewHolder.itemView.setOnClickListener(new CharacterOnClickListener(activity, datum.getRootId()));
		} else if(datum.getType().equalsIgnoreCase("Team")) {
			viewHolder.itemView.setOnClickListener(new TeamOnClickListener(activity, datum.getRootId()));
		} else if(datum.getType().equalsIgnoreCase("Comic Series")) {
			viewHolder.itemView.setOnClickListener(new SeriesOnClickListener(activity, datum.getRootId()));
		} else if(datum.getType().equalsIgnoreCase("Comic Issue")) {
			viewHolder.itemView.setOnClickListener(new ComicOnClickListener(activity, datum.getRootId()));
		} else if(datum.getType().equalsIgnoreCase("Movie")) {
			viewHolder.itemView.setOnClickListener(new MovieOnClickListener(activity, datum.getRootId()));
		} else if(datum.getType().equalsIgnoreCase("TV Show")) {
			viewHolder.itemView.setOnClickListener(new TvShowOnClickListener(activity, datum.getRootId()));
		} else if(datum.getType().equalsIgnoreCase("Game")) {
			viewHolder.itemView.setOnClickListener(new GameOnClickListener(activity, datum.getRootId()));
		}
	}

	@Override
	public int getItemCount() {
		return data.size();
	}

	@Override
	public int getItemViewType(int position) {
		// All rows share one layout, so there is a single view type, 0.
		return 0;
	}
	/**
	 * Holds the row's views once per inflated row, so binding does no repeated lookups.
	 */
	private static class SearchResultViewHolder extends RecyclerView.ViewHolder {
		 private SimpleDraweeView portrait, landscape;
		 private TextView title, subtitle, metadata;
		 private String type;
	     public SearchResultViewHolder(View itemView) {
	        super(itemView);
	        title = itemView.findViewById(R.id.title);
	        subtitle = itemView.findViewById(R.id.subtitle);
	        metadata = itemView.findViewById(R.id.metadata);
	        landscape = itemView.findViewById(R.id.landscape_image);
	        portrait = itemView.findViewById(R.id.portrait_image);
	     }
		public SimpleDraweeView getPortrait() {
			return portrait;
		}
		public void setPortrait(SimpleDraweeView portrait) {
			this.portrait = portrait;
		}
		public SimpleDraweeView getLandscape() {
			return landscape;
		}
		public void setLandscape(SimpleDraweeView landscape) {
			this.landscape = landscape;
		}
		public TextView getTitle() {
			return title;
		}
		public void setTitle(TextView title) {
			this.title = title;
		}
		public TextView getSubtitle() {
			return subtitle;
		}
		public void setSubtitle(TextView subtitle) {
			this.subtitle = subtitle;
		}
		public TextView getMetadata() {
			return metadata;
		}
		public void setMetadata(TextView metadata) {
			this.metadata = metadata;
		}
		public String getType() {
			return type;
		}
		public void setType(String type) {
			this.type = type;
		}
	 }
}
