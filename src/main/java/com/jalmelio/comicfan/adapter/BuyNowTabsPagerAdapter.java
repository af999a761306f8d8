/*
 * Supplies the two buy-now pages to a pager: position 0 is a BuyNowFragment built with "Comic
 * Issue" and position 1 one built with "Game", and each new fragment is recorded in the
 * superclass's SparseArray under its position. The tabs array sets both the page count and the
 * titles. switchFragment swaps the stored fragment at a position, raises a one-shot flag and calls
 * notifyDataSetChanged, and the next getItem call returns the stored fragment instead of building
 * one.
 */
package com.jalmelio.comicfan.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.SparseArray;

import com.jalmelio.comicfan.fragment.BuyNowFragment;

/**
 * Pager adapter for the buy now tabs.
 */

public class BuyNowTabsPagerAdapter extends ComicFanFragmentPagerAdapter {
    private String[] tabs;
    private boolean switchFragment = false;
    private FragmentManager fm = null;

    public BuyNowTabsPagerAdapter(FragmentManager fm, String[] tabs) {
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
                case 0:
                    fragment = BuyNowFragment.newInstance("Comic Issue");
                    super.getFragments().put(0, fragment);
                    return fragment;
                case 1:
                    fragment = BuyNowFragment.newInstance("Game");
                    super.getFragments().put(1, fragment);
                    return fragment;
            }
        }
        // Positions other than 0 and 1 reach here with fragment still null.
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
