/*
 * Serves two tab pages, featured and most popular, and lets a caller replace a page's fragment at
 * run time. switchFragment removes the old fragment, stores the new one in the base class's
 * SparseArray and raises a flag. The next getItem call returns the stored fragment instead of
 * building one, then clears the flag. getItemPosition reports every page as changed, so the pager
 * asks for its pages again.
 */
package com.jalmelio.comicfan.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.SparseArray;

import com.jalmelio.comicfan.fragment.FeaturedFragment;
import com.jalmelio.comicfan.fragment.MostPopularFragment;

public class TeamsTabsPagerAdapter extends ComicFanFragmentPagerAdapter {
	private String[] tabs;
	private boolean switchFragment = false;
	private FragmentManager fm = null;
	
	public TeamsTabsPagerAdapter(FragmentManager fm, String[] tabs) {
		super(fm);
		super.setFragments(new SparseArray<Fragment>(tabs.length));
		this.fm = fm;
		this.tabs = tabs;
	}
	@Override
	public Fragment getItem(int position) {
		Fragment item = null;
		
		if(switchFragment){
			item = super.getFragments().get(position);
			switchFragment = false;
		} else {
			switch(position) {
				case 0:
					item = new FeaturedFragment();
					super.getFragments().put(0, item);
					break;
				case 1:
					item = new MostPopularFragment();
					super.getFragments().put(1, item);
					break;
			}
		}
		return item;
	}

	@Override
	public int getCount() {
		return tabs.length;
	}
	
	public void switchFragment(int position, Fragment item){
		switchFragment = true;
		// commitNow removes the old fragment before the replacement takes its position in the
		// store.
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
		// POSITION_NONE makes the pager drop and re-request each page after notifyDataSetChanged
		// instead of keeping it.
		return POSITION_NONE;
	}
}
