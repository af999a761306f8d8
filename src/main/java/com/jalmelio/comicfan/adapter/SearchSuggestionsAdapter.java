/*
 * Binds search-suggestion rows from a Cursor whose columns follow SearchManager's suggestion
 * column names. newView inflates a row, builds an ApiResult from the current cursor row, wires
 * click listeners to it and stores it as the view's tag. bindView then refreshes the visible texts
 * and rewrites that same tagged ApiResult from whatever row the view now shows. The intent extra
 * column carries the type and the id joined by a colon.
 */
package com.jalmelio.comicfan.adapter;

import android.app.SearchManager;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalmelio.comicfan.ComicfanBaseActivity;
import com.jalmelio.comicfan.R;
import com.jalmelio.comicfan.listener.ApiResultOnClickListener;
import com.jalmelio.comicfan.model.ApiResult;

public class SearchSuggestionsAdapter extends CursorAdapter {
	private ComicfanBaseActivity activity;
	private LayoutInflater inflater;
	
	private static final String TAG = SearchSuggestionsAdapter.class
			.getSimpleName();
	

	public SearchSuggestionsAdapter(ComicfanBaseActivity activity, Cursor c, int flags) {
		super(activity, c, flags);
		this.activity = activity;
		// The inflater is fetched once here and reused by each newView call.
		this.inflater =  (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// "Character:42" gives type "Character" and id 42. A null extra leaves type null and id
		// 0.
		String type = null, tempTypeAndId= cursor
				.getString(cursor
						.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_EXTRA_DATA));
		
		if (tempTypeAndId != null) {
			type = tempTypeAndId.split(":")[0];
		}
		Long id = 0L;
		if (tempTypeAndId != null) {
			// The text after the first colon must parse as a long. A non-null extra with no colon
			// throws at the [1] index.
			id = Long.parseLong(tempTypeAndId.split(":")[1]);
		}
		String imageUrl = cursor.getString(cursor
				.getColumnIndex(SearchManager.SUGGEST_COLUMN_ICON_1));
		String description = cursor.getString(cursor
				.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_2));

		// Populate fields with extracted properties

		TextView title = view.findViewById(R.id.title);
		TextView subtitle = view.findViewById(R.id.subtitle);
		TextView metadata = view.findViewById(R.id.metadata);
		
		title.setText(cursor.getString(cursor
				.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)));

		// A null or empty description sets the subtitle to GONE. Its text is also cleared, so a
		// recycled row shows no earlier description.
		if (description != null && !description.isEmpty()) {
			subtitle.setText(description);
			subtitle.setVisibility(View.VISIBLE);
		} else {
			subtitle.setText(null);
			subtitle.setVisibility(View.GONE);
		}

		// The type prefix from the extra becomes the metadata text; with a null extra this sets
		// null.
		metadata.setText(type);

		// The listeners newView set share this item, so it now names the row the view shows.
		ApiResult item = (ApiResult) view.getTag();
		item.setName(cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)));
		item.setType(type);
		item.setRootId(id);
		item.setDescription(description);
	}
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View listItem = inflater.inflate(
				R.layout.search_suggestion_item,
				parent, false);
		
		// Click listeners are attached only here. They share one item, kept as the view's tag,
		// which bindView fills with the row the view shows.
		String type = null, tempTypeAndId= cursor
				.getString(cursor
						.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_EXTRA_DATA));
		
		if (tempTypeAndId != null) {
			type = tempTypeAndId.split(":")[0];
		}
		// As in bindView, a null extra leaves the id at 0.
		Long id = 0L;
		// The extra is split a second time here; the text after the colon must be a whole number,
		// as in bindView.
		if (tempTypeAndId != null) {
			id = Long.parseLong(tempTypeAndId.split(":")[1]);
		}
		String name = cursor.getString(cursor
				.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)), description = cursor.getString(cursor
						.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_2));
		
		ApiResult item = new ApiResult();
		item.setName(name);
		item.setType(type);
		item.setRootId(id);
		item.setDescription(description);
		
		// Logs the cursor position and the built item at debug level.
		Log.d(TAG, cursor.getPosition()+":"+item.toString());
		
		// Listeners on each child as well as on the row send taps on any of these views to the
		// same item.
		listItem.findViewById(R.id.title).setOnClickListener(new ApiResultOnClickListener(activity, item));
		listItem.findViewById(R.id.subtitle).setOnClickListener(new ApiResultOnClickListener(activity, item));
		listItem.findViewById(R.id.metadata).setOnClickListener(new ApiResultOnClickListener(activity, item));
		listItem.findViewById(R.id.content).setOnClickListener(new ApiResultOnClickListener(activity, item));
		listItem.setOnClickListener(new ApiResultOnClickListener(activity, item));
		// The tag must be set here, because bindView, which CursorAdapter calls after newView,
		// casts it back to ApiResult.
		listItem.setTag(item);
		
		return listItem;
	}
}
