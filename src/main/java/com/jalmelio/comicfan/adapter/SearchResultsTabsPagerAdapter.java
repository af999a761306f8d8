/*
 * Supplies the search screen's tab pages. Each position maps to a new results fragment for one
 * content kind, and that fragment is also recorded in the SparseArray the base class holds. Page
 * titles and the page count come from the tabs array, so its entries must follow the fragment
 * order in getItem.
 */
package com.jalmelio.comicfan.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.SparseArray;

import com.jalmelio.comicfan.fragment.CharacterSearchResultsFragment;
import com.jalmelio.comicfan.fragment.GameSearchResultsFragment;
import com.jalmelio.comicfan.fragment.MovieSearchResultsFragment;
import com.jalmelio.comicfan.fragment.SeriesSearchResultsFragment;
import com.jalmelio.comicfan.fragment.TeamSearchResultsFragment;
import com.jalmelio.comicfan.fragment.TvShowSearchResultsFragment;

public class SearchResultsTabsPagerAdapter extends ComicFanFragmentPagerAdapter {
	private String[] tabs;
	
	public SearchResultsTabsPagerAdapter(FragmentManager fm, String[] tabs) {
		super(fm);
		// The fragment store is sized to the tab count before any page is requested; getItem fills
		// it by position.
		super.setFragments(new SparseArray<Fragment>(tabs.length));
		this.tabs = tabs;
	}
	@Override
	public Fragment getItem(int position) {
		Fragment item = null;
		
		// Order is characters, series, games, movies, teams, TV shows. A position above 5 leaves
		// item null, and nothing is stored.
		switch(position) {
			case 0:
				item = new CharacterSearchResultsFragment();
				super.getFragments().put(0, item);
				break;
			case 1:
				item = new SeriesSearchResultsFragment();
				super.getFragments().put(1, item);
				break;
			case 2:
				item = new GameSearchResultsFragment();
				super.getFragments().put(2, item);
				break;
			case 3:
				item = new MovieSearchResultsFragment();
				super.getFragments().put(3, item);
				break;
			case 4:
				item = new TeamSearchResultsFragment();
				super.getFragments().put(4, item);
				break;
			case 5:
				item = new TvShowSearchResultsFragment();
				super.getFragments().put(5, item);
				break;
		}
		 
		return item;
	}

	@Override
	public int getCount() {
		return tabs.length;
	}
	@Override
	public CharSequence getPageTitle(int position) {
		return tabs[position];
	}
}
