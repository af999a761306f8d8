/*
 * Builds one EpisodesFragment per season tab and passes the tab text under the "season" argument,
 * so tabs {"Season 1", "Season 2"} gives the page at position 1 the argument "Season 2". Each
 * fragment is stored in the superclass's SparseArray by position. switchFragment removes the
 * stored fragment from the manager, stores a replacement and raises a flag that makes the next
 * getItem call return it instead of building a new one.
 */
package com.jalmelio.comicfan.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.SparseArray;

import com.jalmelio.comicfan.fragment.EpisodesFragment;

/**
 * Pager adapter that separates episodes by season, one tab per season.
 */

public class EpisodeGuideTabsAdapter extends ComicFanFragmentPagerAdapter {
    private String[] tabs;
    private boolean switchFragment = false;
    private FragmentManager fm = null;

    public EpisodeGuideTabsAdapter(FragmentManager fm, String[] tabs) {
        super(fm);
        super.setFragments(new SparseArray<Fragment>(tabs.length));
        this.fm = fm;
        this.tabs = tabs;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        Bundle bundle = new Bundle();
        if (switchFragment) {
            fragment = super.getFragments().get(position);
            switchFragment = false;
            return fragment;
        } else {
            fragment = new EpisodesFragment();
            bundle.putString("season", tabs[position]);
            fragment.setArguments(bundle);
            // Storing the fragment here is what lets switchFragment later find and remove it at
            // that position.
            super.getFragments().put(position, fragment);
        }
        return fragment;
    }


    @Override
    public int getCount() {
        return tabs.length;
    }

    public void switchFragment(int position, Fragment fragment) {
        switchFragment = true;
        fm.beginTransaction().remove(super.getFragments().get(position)).commitNow();
        super.getFragments().put(position, fragment);
        notifyDataSetChanged();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabs[position];
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes notifyDataSetChanged rebuild every page, so a switched page is asked
        // for again.
        return POSITION_NONE;
    }
}
