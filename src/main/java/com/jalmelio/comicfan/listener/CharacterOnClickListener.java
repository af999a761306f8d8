/*
 * Each instance is bound to one host activity and one character id, both set in the constructor
 * and reused on every tap. A tap sends a Google Analytics event carrying the id as custom
 * dimension 9 and a Firebase select_content event before it navigates.
 */
package com.jalmelio.comicfan.listener;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.jalmelio.comicfan.CharacterActivity;
import com.jalmelio.comicfan.ComicfanApplication;
import com.jalmelio.comicfan.ComicfanBaseActivity;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * Opens the character screen for the given character id.
 */
public class CharacterOnClickListener implements View.OnClickListener {
	
	private ComicfanBaseActivity activity;
	private long id;

	public CharacterOnClickListener(ComicfanBaseActivity activity, long id) {
		this.activity = activity;
		this.id = id;
	}
	
	/**
	 * Logs the character selection and starts the {@link CharacterActivity}
	 */
	public void onClick(View v) {
		Bundle params = new Bundle();
		
		ComicfanApplication application = ((ComicfanApplication) this.activity.getApplication());
		Tracker tracker = application.getTracker(0);
		// Only the id dimension is sent here, since this listener has no name to report.
		tracker.send(new HitBuilders.EventBuilder()
							.setCategory("characters")
							.setCustomDimension(9, String.valueOf(this.id))
							.build());
		
		params.putString("content_type", "character");
		params.putLong("item_id", this.id);
		
		// Log event
		application.getFirebaseAnalytics().logEvent("select_content", params);
		
		// Unlike ApiResultOnClickListener, no cache check is made and no CLEAR_TOP flag is set, so
		// the screen opens even when nothing is cached for the id.
		Intent characterIntent = new Intent(this.activity, CharacterActivity.class);
		characterIntent.putExtra("id", this.id);
		characterIntent.putExtra("type", "character");
		this.activity.startActivity(characterIntent);
	}

}
