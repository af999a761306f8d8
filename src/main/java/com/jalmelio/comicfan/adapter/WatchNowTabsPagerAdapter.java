/*
 * A pager with two tabs: position 0 is a Movie WatchNowFragment and position 1 is a TV Show one.
 * switchFragment swaps the fragment at a position: it removes the old fragment at once, stores the
 * new one, sets a one-shot flag and notifies the pager. Because getItemPosition returns
 * POSITION_NONE, the pager re-requests its pages, and the next getItem call returns the stored
 * fragment instead of building a new one.
 */
package com.jalmelio.comicfan.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.SparseArray;

import com.jalmelio.comicfan.fragment.WatchNowFragment;

public class WatchNowTabsPagerAdapter extends ComicFanFragmentPagerAdapter {

    /**
     * Set by switchFragment and cleared by the next getItem call, whatever position that call asks
     * for.
     */
    private boolean switchFragment = false;
    private String[] tabs = {};
    private FragmentManager fm = null;

    public WatchNowTabsPagerAdapter(FragmentManager fm, String[] tabs) {
        super(fm);
        setFragments(new SparseArray<Fragment>(tabs.length));
        this.fm = fm;
        this.tabs = tabs;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;

        // Only the first getItem call after a switch reads the stored fragment. Later calls create
        // fresh fragments and overwrite the stored entry.
        if (switchFragment) {
            fragment = super.getFragments().get(position);
            switchFragment = false;
        } else {
            switch (position) {
                case 0:
                    fragment = WatchNowFragment.newInstance("Movie");
                    super.getFragments().put(0, fragment);
                    break;
                case 1:
                    fragment = WatchNowFragment.newInstance("TV Show");
                    super.getFragments().put(1, fragment);
                    break;
            }
        }

        return fragment;
    }

    @Override
    public int getCount() {
        return tabs.length;
    }

    /**
     * Removes the current fragment at position, stores the replacement under position, then
     * refreshes the pager.
     */
    public void switchFragment(int position, Fragment fragment) {
        switchFragment = true;
        // commitNow removes the old fragment synchronously before the pager is notified. A
        // fragment must already be stored at this position, which means getItem has run for it.
        fm.beginTransaction().remove(getFragments().get(position)).commitNow();
        super.getFragments().put(position, fragment);
        notifyDataSetChanged();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabs[position];
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager treat every page as changed on notifyDataSetChanged, so it
        // calls getItem again.
        return POSITION_NONE;
    }
}
