/*
 * Supplies the four movie tab pages and lets a caller replace the page at a given position.
 * getItem creates a fresh fragment for positions 0 to 3 and records it in the base class's
 * SparseArray under its position. switchFragment removes the stored fragment from the
 * FragmentManager, stores the replacement, sets a one-shot flag and calls notifyDataSetChanged.
 * The next getItem call then returns the stored fragment and clears the flag. Tab count and titles
 * come from the tabs array.
 */
package com.jalmelio.comicfan.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.SparseArray;

import com.jalmelio.comicfan.fragment.FeaturedFragment;
import com.jalmelio.comicfan.fragment.FutureReleasesFragment;
import com.jalmelio.comicfan.fragment.InTheatersFragment;
import com.jalmelio.comicfan.fragment.MostPopularFragment;

public class MoviesTabsPagerAdapter extends ComicFanFragmentPagerAdapter {

    private String[] tabs; // holds tab titles
    /**
     * One-shot flag that is true only between switchFragment and the next getItem call. That call
     * serves the stored fragment instead of creating a new one.
     */
    private boolean switchFragment = false;
    private FragmentManager fm = null;

    public MoviesTabsPagerAdapter(FragmentManager fm, String[] tabs) {
        super(fm);
        // The capacity is sized to the tab count, and entries are keyed by page position.
        super.setFragments(new SparseArray<Fragment>(tabs.length));
        this.fm = fm;
        this.tabs = tabs;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;

        if (switchFragment) {
            fragment = super.getFragments().get(position);
            this.switchFragment = false;
        } else {
            // Fixed page order: in theaters, future releases, featured, most popular.
            switch (position) {
                // Each fragment is stored under its position.
                case 0:
                    fragment = new InTheatersFragment();
                    super.getFragments().put(0, fragment);
                    break;
                case 1:
                    fragment = new FutureReleasesFragment();
                    super.getFragments().put(1, fragment);
                    break;
                case 2:
                    fragment = new FeaturedFragment();
                    super.getFragments().put(2, fragment);
                    break;
                case 3:
                    fragment = new MostPopularFragment();
                    super.getFragments().put(3, fragment);
                    break;
            }
        }

        return fragment;
    }

    @Override
    public int getCount() {
        // The page count follows the titles array rather than the cases in getItem.
        return tabs.length;
    }

    /**
     * A fragment must already be stored at this position, because it is passed to remove before
     * the replacement is stored.
     */
    public void switchFragment(int position, Fragment fragment) {
        this.switchFragment = true;
        // The fragment under this key is removed before the new one replaces it. commitNow() has
        // it gone before the pager asks for the page again.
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
