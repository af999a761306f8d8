/*
 * Supplies three comic pages to a pager: NewReleasesFragment at position 0, FeaturedFragment at 1
 * and MostPopularFragment at 2, each recorded in the superclass's SparseArray under its position
 * when created. The tabs array gives the page count and titles. switchFragment removes the stored
 * fragment from the manager, puts the replacement in the array, raises a one-shot flag and
 * notifies the pager; the next getItem call then hands back the stored replacement rather than a
 * new fragment.
 */
package com.jalmelio.comicfan.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.SparseArray;

import com.jalmelio.comicfan.fragment.FeaturedFragment;
import com.jalmelio.comicfan.fragment.MostPopularFragment;
import com.jalmelio.comicfan.fragment.NewReleasesFragment;

/**
 * Pager adapter for the comic tabs.
 */

public class ComicsTabsPagerAdapter extends ComicFanFragmentPagerAdapter {
    private String[] tabs;
    private boolean switchFragment = false;
    private FragmentManager fm = null;

    public ComicsTabsPagerAdapter(FragmentManager fm, String[] tabs) {
        super(fm);
        super.setFragments(new SparseArray<Fragment>(tabs.length));
        this.fm = fm;
        this.tabs = tabs;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        if (switchFragment) {
            fragment = super.getFragments().get(position);
            switchFragment = false;
            return fragment;
        } else {
            switch (position) {
                //New Release issues
                case 0:
                    fragment = new NewReleasesFragment();
                    super.getFragments().put(0, fragment);
                    return fragment;
                case 1:
                    fragment = new FeaturedFragment();
                    super.getFragments().put(1, fragment);
                    return fragment;
                case 2:
                    fragment = new MostPopularFragment();
                    super.getFragments().put(2, fragment);
                    return fragment;
            }
        }
        // Positions above 2 fall through the switch and return null.
        return fragment;
    }

    @Override
    public int getCount() {
        return tabs.length;
    }

    public void switchFragment(int position, Fragment fragment) {
        switchFragment = true;
        // The old fragment is read from the array and removed before the next line overwrites that
        // entry; swapping the two lines would remove the new fragment instead of the old one.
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
