/*
 * Handles search intents: a chosen suggestion opens its detail screen, and a typed query is
 * forwarded to SearchResultsActivity. onCreate and onNewIntent both run handleIntent, and
 * onNewIntent first replaces the stored intent so the new one is read.
 */
package com.jalmelio.comicfan;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;

public class SearchableActivity extends ComicfanBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_searchable);
        handleIntent();
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        setIntent(intent);
        handleIntent();
    }
    
    private void handleIntent() {
        String query = null;
        Intent intent = getIntent();
        // A suggestion click carries a data key read as "type:id", e.g. "Movie:42" gives type
        // Movie and id 42. The detail activity is started only when the id is positive.
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            String intentDataKey = intent.getStringExtra(
                    SearchManager.EXTRA_DATA_KEY);
            query = intentDataKey;
            String type = null;
            long id = 0;
            if (query != null) {
                type = intentDataKey.split(":")[0];
                id = Long.parseLong(intentDataKey.split(":")[1]);
            }
            // handles a click on a search suggestion; launches the matching detail activity
            if (type != null && id > 0) {
               Intent i = new Intent(SearchableActivity.this, 
                       getActivityClass(type));
               i.putExtra("id", id);
               startActivity(i);
            }
        }
        else if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            query = intent.getStringExtra(SearchManager.QUERY);
            String[] searchTypes = null;
        	Intent resultsIntent = new Intent(SearchableActivity.this, SearchResultsActivity.class);
        	resultsIntent.putExtra("query", query);
        	resultsIntent.putExtra("types", searchTypes);
        	resultsIntent.putExtra("type", "search");
        	startActivity(resultsIntent);
        }
    }
	
	/**
	 * Case-insensitive map from a type string to its detail activity; an unrecognized type returns
	 * null.
	 */
	private Class getActivityClass(String type) {
		Class activityClass = null;
        if (type.equalsIgnoreCase("Character"))
            activityClass = CharacterActivity.class;
        else if (type.equalsIgnoreCase("Comic Issue"))
            activityClass = ComicActivity.class;
        else if (type.equalsIgnoreCase("Team"))
            activityClass = TeamActivity.class;
        else if (type.equalsIgnoreCase("Movie"))
            activityClass = MovieActivity.class;
        else if (type.equalsIgnoreCase("TV Show"))
            activityClass = TvShowActivity.class;
        else if (type.equalsIgnoreCase("Comic Series"))
            activityClass = SeriesActivity.class;
        else if (type.equalsIgnoreCase("Game"))
            activityClass = GameActivity.class;
        
        return activityClass;
	}
	   @Override
	    public void onDestroy() {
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
