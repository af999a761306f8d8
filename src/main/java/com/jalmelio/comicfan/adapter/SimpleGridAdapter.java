/*
 * Shows an array of strings as single-text rows from the simple_list_item layout. Each bind finds
 * the text1 view in the row and sets the string at that position.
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

public class SimpleGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private String[] data;
	private ComicfanBaseActivity activity;
	
	public SimpleGridAdapter(String[] data, ComicfanBaseActivity activity) {
		this.data = data;
		this.activity = activity;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,	int viewType) {
		View rowView = ((LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.simple_list_item, parent, false);
		return new SimpleItemViewHolder(rowView);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// The holder caches no views, so text1 is looked up on every bind; the position indexes
		// the array directly.
		String title = data[position];
		((TextView) holder.itemView.findViewById(R.id.text1)).setText(title);
	}

	@Override
	public int getItemCount() {
		// The count follows the array given to the constructor, which the adapter keeps as passed.
		return data.length;
	}

	@Override
	public int getItemViewType(int position) {
		return 0;
	}
	private static class SimpleItemViewHolder extends RecyclerView.ViewHolder {		 
	     public SimpleItemViewHolder(View itemView) {
	        super(itemView);
	     }
	 }
}
