/*
 * Lists a publisher's characters, comic series or teams, chosen by the gridType extra, under a
 * header built from the cached publisher. onCreate reads publisherId, gridType and total from the
 * intent, fills the header and picks the matching list URL. It then hands that URL and total to a
 * FastScrollListener on a RecyclerView whose adapter, layout manager and FastScroller are wired
 * together. onResume reports the screen, named after the grid type, to both analytics services.
 */
package com.jalmelio.comicfan;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.jalmelio.comicfan.adapter.FastScrollIndexAdapter;
import com.jalmelio.comicfan.cache.PublisherCache;
import com.jalmelio.comicfan.listener.FastScrollListener;
import com.jalmelio.comicfan.model.Publisher;
import com.jalmelio.comicfan.util.ImageUtil;
import com.jalmelio.comicfan.widget.CircleImageView;
import com.jalmelio.comicfan.widget.FastScrollLayoutManager;
import com.jalmelio.comicfan.widget.FastScroller;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class PublisherContentActivity extends ComicfanBaseActivity {

	private Publisher publisher;
	private Tracker tracker;
	private ComicfanApplication application;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		long publisherId;
		String gridType;
		int total;
		
		// These extras come from PublisherActivity's buttons: the publisher's root id, the grid
		// label and that list's total, which is 0 if absent.
		publisherId = getIntent().getLongExtra("publisherId", 0);
		publisher = PublisherCache.getInstance().get(publisherId);
		gridType = getIntent().getStringExtra("gridType");
		total = getIntent().getIntExtra("total", 0);
		
		application = (ComicfanApplication) getApplication();
		tracker = application.getTracker(0);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publisher_content);
		setTitle(gridType);
		enableHomeUpButton(this);
		CircleImageView thumbnail = findViewById(R.id.thumbnail);
		TextView title = findViewById(R.id.title);
		TextView subtitle = findViewById(R.id.subtitle);
		String subtitleString = null;

		title.setText(publisher.getName());
		// Same year-range rule as the profile screen: "1939 — Present" when there is no end year,
		// hidden when there is no start year.
		if (publisher.getStartYear() > 0) {
			subtitleString = String.valueOf(publisher.getStartYear());
		}
		if (subtitleString != null && publisher.getEndYear() > 0) {
			subtitleString += " " + Html.fromHtml("&mdash;") + " "
					+ String.valueOf(publisher.getEndYear());
		} else if (subtitleString != null) {
			subtitleString += " " + Html.fromHtml("&mdash;") + " Present";
		}
		if (subtitleString != null) {
			subtitle.setText(subtitleString);
		} else {
			subtitle.setVisibility(View.INVISIBLE);
		}
		if (publisher.getImage() != null) {
			ImageUtil.setUrlDrawable(getResources(), publisher.getImage(), null,
					thumbnail, ImageUtil.IMAGE_TYPE_THUMBNAIL);
		} else {
			thumbnail.setVisibility(View.GONE);
		}

		
		String url = null;
		// gridType is matched case-insensitively; any other value leaves url null.
		if (gridType.equalsIgnoreCase("Character")) {
			url = "http://api.comics.example/comicfan/publisher/"
					+ publisher.getRootId() + "/characters.json";
		} else if (gridType.equalsIgnoreCase("Comic Series")) {
			url = "http://api.comics.example/comicfan/publisher/"
					+ publisher.getRootId() + "/series.json";
		} else if (gridType.equalsIgnoreCase("Team")) {
			url = "http://api.comics.example/comicfan/publisher/"
					+ publisher.getRootId() + "/teams.json";
		} 

		RecyclerView recyclerView = findViewById(R.id.fast_scroll_list);
		FastScroller fastScroller = findViewById(R.id.fast_scroller);
		FastScrollIndexAdapter fastScrollAdapter = new FastScrollIndexAdapter(
				this);

		// The scroller, adapter, scroll listener and layout manager share the same FastScroller
		// and adapter instances; only the listener receives url and total.
		fastScroller.setRecyclerView(recyclerView);
		fastScroller.setViewsToUse(R.layout.fast_scroller,
				R.id.fast_scroller_bubble, R.id.fast_scroller_handle);
		recyclerView.setAdapter(fastScrollAdapter);
		recyclerView.addOnScrollListener(new FastScrollListener(this,
				fastScroller, fastScrollAdapter, url, total));
		recyclerView.setLayoutManager(new FastScrollLayoutManager(this,
				LinearLayoutManager.VERTICAL, false, fastScroller,
				fastScrollAdapter));
	}

	@Override
	public void onResume() {
		super.onResume();
		String gridType = getIntent().getStringExtra("gridType");
		// The screen name appends the grid label, for example "publisher_content_Team".
		tracker.setScreenName("publisher_content_"
				+ gridType);
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
		application.getFirebaseAnalytics().setCurrentScreen(this, "publisher_content_" + gridType, null);
		ComicfanApplication.addScreenView();
        ComicfanApplication.showInterstitial();

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
	
	@Override
	public void onRestart() {
		super.onRestart();
	}
	
	@Override
	public void onDestroy() {
		// The tracker reference is dropped before the base teardown runs.
		tracker = null;
		super.onDestroy();
	}

	
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
}
