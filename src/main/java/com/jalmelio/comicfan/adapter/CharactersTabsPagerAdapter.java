/*
 * Supplies two character pages to a pager, a FeaturedFragment at position 0 and a
 * MostPopularFragment at position 1, and records each new fragment in the superclass's SparseArray
 * by position. Page count and titles come from the tabs array, so a tabs array longer than two
 * gives positions whose getItem returns null. switchFragment drops the old fragment from the
 * manager, stores the replacement and raises a flag, and the rebuild forced by POSITION_NONE reads
 * that stored fragment back through getItem.
 */
package com.jalmelio.comicfan.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.SparseArray;

import com.jalmelio.comicfan.fragment.FeaturedFragment;
import com.jalmelio.comicfan.fragment.MostPopularFragment;

/**
 * Pager adapter for the character tabs.
 */

public class CharactersTabsPagerAdapter extends ComicFanFragmentPagerAdapter {
    private String[] tabs;
    private boolean switchFragment = false;
    private FragmentManager fm = null;

    public CharactersTabsPagerAdapter(FragmentManager fm, String[] tabs) {
        super(fm);
        super.setFragments(new SparseArray<Fragment>(tabs.length));
        this.fm = fm;
        this.tabs = tabs;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        // The flag is cleared by the first getItem call after a switch, whatever position that
        // call asks for, so only that one call returns a stored fragment and later calls build new
        // ones.
        if (switchFragment) {
            fragment = super.getFragments().get(position);
            switchFragment = false;
            return fragment;
        } else {
            switch (position) {
                case 0:
                    fragment = new FeaturedFragment();
                    super.getFragments().put(0, fragment);
                    return fragment;
                case 1:
                    fragment = new MostPopularFragment();
                    super.getFragments().put(1, fragment);
                    return fragment;
            }
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return tabs.length;
    }

    public void switchFragment(int position, Fragment fragment) {
        switchFragment = true;
        // commitNow() has the old fragment gone before the pager asks for the page again.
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
