/*
 * Serves three TV show tab pages, in the order new episodes, featured, most popular. getItem
 * normally builds a new fragment per position and records it in the base class's SparseArray.
 * After switchFragment, it hands back the stored replacement once. getItemPosition returns
 * POSITION_NONE, so the pager requests its pages again after notifyDataSetChanged.
 */
package com.jalmelio.comicfan.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.SparseArray;

import com.jalmelio.comicfan.fragment.FeaturedFragment;
import com.jalmelio.comicfan.fragment.MostPopularFragment;
import com.jalmelio.comicfan.fragment.NewEpisodesFragment;

public class TvShowsTabsPagerAdapter extends ComicFanFragmentPagerAdapter {
	private String[] tabs;
	private boolean switchFragment = false;
	private FragmentManager fm = null;
	
	public TvShowsTabsPagerAdapter(FragmentManager fm, String[] tabs) {
		super(fm);
		super.setFragments(new SparseArray<Fragment>(tabs.length));
		this.fm = fm;
		this.tabs = tabs;
	}
	@Override
	public Fragment getItem(int position) {
		Fragment item = null;
		
		// Right after switchFragment, one getItem call returns the stored replacement.
		if(switchFragment){
			switchFragment = false;
			return super.getFragments().get(position);
		}
		// A position above 2 returns null and stores nothing.
		switch(position) {
			case 0:
				item = new NewEpisodesFragment();
				super.getFragments().put(0, item);
				break;
			case 1:
				item = new FeaturedFragment();
				super.getFragments().put(1, item);
				break;
			case 2:
				item = new MostPopularFragment();
				super.getFragments().put(2, item);
				break;
		}
		 
		return item;
	}

	@Override
	public int getCount() {
		return tabs.length;
	}
	/**
	 * The position must already hold a fragment. The flag makes the next getItem return the
	 * replacement.
	 */
	public void switchFragment(int position, Fragment item){
		switchFragment = true;
		// commitNow removes the old fragment at once, before the store is updated and the pager is
		// notified.
		fm.beginTransaction().remove(getFragments().get(position)).commitNow();		
		super.getFragments().put(position, item);
		notifyDataSetChanged();
	}
	
	@Override
	public CharSequence getPageTitle(int position) {
		return tabs[position];
	}
	@Override
	public int getItemPosition(Object object) {
		// Every page counts as changed, so notifyDataSetChanged makes the pager call getItem
		// again.
		return POSITION_NONE;
	}
}
