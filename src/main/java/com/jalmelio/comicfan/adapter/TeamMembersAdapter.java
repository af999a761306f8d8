/*
 * Lists Credit entries in browse_list_item rows, the same layout the search results list uses.
 * Each bind sets the name and short description and hides the metadata and landscape views. It
 * then loads the member image into the portrait view at a fixed gallery size and makes the row
 * open a character using the member's root id.
 */
package com.jalmelio.comicfan.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalmelio.comicfan.ComicfanBaseActivity;
import com.jalmelio.comicfan.R;
import com.jalmelio.comicfan.listener.CharacterOnClickListener;
import com.jalmelio.comicfan.model.Credit;
import com.jalmelio.comicfan.model.ImageDimensions;
import com.jalmelio.comicfan.util.ComicFanUtil;
import com.jalmelio.comicfan.util.ImageUtil;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class TeamMembersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private List<Credit> members;
	private ComicfanBaseActivity activity;
	
	public TeamMembersAdapter(List<Credit> members, ComicfanBaseActivity activity) {
		this.members = members;
		this.activity = activity;
	}
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		  View rowView = ((LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.browse_list_item, parent, false);
		  return new MemberViewHolder(rowView);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		Credit member = members.get(position);
		MemberViewHolder viewHolder = (MemberViewHolder) holder;
		
		viewHolder.title.setText(member.getName());
		viewHolder.subtitle.setText(member.getShortDescription());
		viewHolder.metadata.setVisibility(View.GONE);
		
		// The size comes from the portrait gallery dimension resources, in pixels, and not from
		// ImageUtil.getImageDimensions as in the search results list.
		ImageDimensions imageDims = new ImageDimensions();
		imageDims.setHeight(viewHolder.itemView.getResources().getDimensionPixelSize(R.dimen.image_gallery_portrait_height));
		imageDims.setWidth(viewHolder.itemView.getResources().getDimensionPixelSize(R.dimen.image_gallery_portrait_width));
		// The placeholder is always the character one, whatever the credit.
		ImageUtil.setUrlDrawable(viewHolder.portrait, member.getImage(), ComicFanUtil.getPlaceholder("character"), ImageUtil.IMAGE_TYPE_MAIN, imageDims);
		viewHolder.landscape.setVisibility(View.GONE);
		// A new listener is set on every bind, replacing the one a recycled row carried.
		viewHolder.getItemView().setOnClickListener(new CharacterOnClickListener(activity, member.getRootId()));
	}

	@Override
	public int getItemCount() {
		return members.size();
	}

	@Override
	public int getItemViewType(int position) {
		return 0;
	}
	
	private static class MemberViewHolder extends RecyclerView.ViewHolder {
		 private SimpleDraweeView portrait;
		 /**
		  * The landscape view is only hidden here, so the plain ImageView type is enough.
		  */
		 private ImageView landscape;
		 private TextView title, subtitle, metadata;
	     public MemberViewHolder(View itemView) {
	        super(itemView);
	        title = itemView.findViewById(R.id.title);
	        subtitle = itemView.findViewById(R.id.subtitle);
	        metadata = itemView.findViewById(R.id.metadata);
	        landscape = itemView.findViewById(R.id.landscape_image);
	        portrait = itemView.findViewById(R.id.portrait_image);
	     }
		public View getItemView() {
			return itemView;
		}
	 }
}
