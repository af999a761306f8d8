/*
 * Loads the comments plugin page for the item named in the intent. On every resume it reports a
 * screen view to the tracker and a view_item event to Firebase Analytics, then calls
 * ComicfanApplication's screen-view and interstitial hooks.
 */
package com.jalmelio.comicfan;

import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalmelio.comicfan.util.ComicFanUtil;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * Shows the Facebook comments of an item in a WebView. The comments plugin keys the thread by the
 * item's "postUrl"; "name", "type", "id", "category" and "postId" describe the item for the
 * title and analytics.
 */
public class FacebookCommentsActivity extends ComicfanBaseActivity {

    private static final String COMMENTS_PLUGIN_URL = "https://www.facebook.com/plugins/comments.php";
    private Tracker tracker;
    private ComicfanApplication application;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_facebook_comments);
        setTitle(getIntent().getStringExtra("name"));
        enableHomeUpButton(this);

        application = (ComicfanApplication) getApplication();
        tracker = application.getTracker(0);

        WebView comments = findViewById(R.id.facebook_comments);
        // The plugin page builds the comment thread with JavaScript, and links it opens stay in
        // this view.
        comments.getSettings().setJavaScriptEnabled(true);
        comments.setWebViewClient(new WebViewClient());

        String postUrl = getIntent().getStringExtra("postUrl");
        // Without a postUrl the WebView stays blank. Uri.encode percent-encodes the whole URL, so
        // its own ? and & stay inside the href value instead of ending it.
        if (postUrl != null) {
            comments.loadUrl(ComicFanUtil.toApiUrl(COMMENTS_PLUGIN_URL + "?href=" + Uri.encode(postUrl)
                    + "&numposts=10"));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The extras are read again on each resume; a missing id is reported as 0 and missing
        // strings as null.
        long id = getIntent().getLongExtra("id", 0);
        String name = getIntent().getStringExtra("name");
        tracker.setScreenName("comments");
        tracker.send(new HitBuilders.ScreenViewBuilder()
                .setCustomDimension(9, String.valueOf(id))
                .setCustomDimension(8, name)
                .build());

        Bundle bundle = new Bundle();
        bundle.putString("item_name", name);
        bundle.putLong("item_id", id);
        bundle.putString("item_category", getIntent().getStringExtra("category"));
        bundle.putString("content_type", getIntent().getStringExtra("type"));
        bundle.putString("post_id", getIntent().getStringExtra("postId"));
        bundle.putString("page_type", "comments");
        // Each resume logs another view_item, so coming back to this screen from elsewhere counts
        // as a new view.
        application.getFirebaseAnalytics().logEvent("view_item", bundle);
        application.getFirebaseAnalytics().setCurrentScreen(this, "comments", null);
        ComicfanApplication.addScreenView();
        ComicfanApplication.showInterstitial();
    }

    @Override
    public void onDestroy() {
        tracker = null;
        super.onDestroy();
    }
}
