/*
 * Supplies one BrowseFragment per browse category to a tabbed pager, and takes page titles from
 * the tabs array passed in. Each fragment getItem creates is also stored in the parent adapter's
 * SparseArray under its position. That array is created with a capacity equal to the number of
 * tabs.
 */
package com.jalmelio.comicfan.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.SparseArray;

import com.jalmelio.comicfan.fragment.BrowseFragment;

/**
 * This fragment pager adapter to display the fragment on selected tabs on the Browse tab layout.
 */
public class BrowseTabsPagerAdapter extends ComicFanFragmentPagerAdapter {
    private String[] tabs;

    public BrowseTabsPagerAdapter(FragmentManager fragmentManager, String[] tabs) {
        super(fragmentManager);
        super.setFragments(new SparseArray<Fragment>(tabs.length));

        this.tabs = tabs;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;

        // Positions 0 to 5 map to fixed categories in a fixed order, so the tabs array must list
        // its titles in that same order. With more than six tabs, getItem returns null for
        // position 6 and above.
        switch(position) {
            case 0:
                fragment = BrowseFragment.newInstance("Character");
                super.getFragments().put(0, fragment);
                break;
            case 1:
                fragment = BrowseFragment.newInstance("Comic Series");
                super.getFragments().put(1, fragment);
                break;
            case 2:
                fragment = BrowseFragment.newInstance("Game");
                super.getFragments().put(2, fragment);
                break;
            case 3:
                fragment = BrowseFragment.newInstance("Movie");
                super.getFragments().put(3, fragment);
                break;
            case 4:
                fragment = BrowseFragment.newInstance("Team");
                super.getFragments().put(4, fragment);
                break;
            case 5:
                fragment = BrowseFragment.newInstance("TV Show");
                super.getFragments().put(5, fragment);
                break;
        }

        return fragment;
    }

    @Override
    public int getCount() {
        return tabs.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The position must lie within the tabs array, or an ArrayIndexOutOfBoundsException is
        // thrown.
        return tabs[position];
    }
}
