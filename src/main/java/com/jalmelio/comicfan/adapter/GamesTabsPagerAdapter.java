/*
 * Supplies the two pages of a tabbed pager, a featured page at position 0 and a most-popular page
 * at position 1, titled from the tabs array. getItem records each new fragment in the shared
 * fragments map; switchFragment swaps a stored fragment, and because getItemPosition always
 * returns POSITION_NONE the pager then asks getItem again, which hands back the stored
 * replacement.
 */
package com.jalmelio.comicfan.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.SparseArray;

import com.jalmelio.comicfan.fragment.FeaturedFragment;
import com.jalmelio.comicfan.fragment.MostPopularFragment;

public class GamesTabsPagerAdapter extends ComicFanFragmentPagerAdapter {

    private boolean switchFragment = false;
    private FragmentManager fm = null;
    private String[] tabs;

    public GamesTabsPagerAdapter(FragmentManager fm, String[] tabs) {
        super(fm);
        super.setFragments(new SparseArray<Fragment>(tabs.length));
        this.fm = fm;
        this.tabs = tabs;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;

        // Set by switchFragment; the next getItem call, whatever its position, returns the stored
        // fragment and clears the flag.
        if(switchFragment) {
            fragment = super.getFragments().get(position);
            switchFragment = false;
        } else {
            // Positions other than 0 and 1 return null.
            switch(position) {
                case 0:
                    fragment = new FeaturedFragment();
                    super.getFragments().put(0, fragment);
                    break;
                case 1:
                    fragment = new MostPopularFragment();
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

    public void switchFragment(int index, Fragment fragment) {

        switchFragment = true;
        // commitNow removes the old fragment synchronously, before the replacement is stored and
        // the pager refreshes.
        fm.beginTransaction().remove(getFragments().get(index)).commitNow();
        super.getFragments().put(index, fragment);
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
