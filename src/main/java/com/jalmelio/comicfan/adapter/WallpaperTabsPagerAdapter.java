/*
 * A fragment pager for the wallpaper tabs. getItem creates a WallpaperFragment for a fixed
 * category at each position (0 Character, 1 Game, 2 Movie, 3 TV Show) and records it in the base
 * class's fragment array. The tab count and titles come from the tabs array.
 */
package com.jalmelio.comicfan.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.SparseArray;

import com.jalmelio.comicfan.fragment.WallpaperFragment;

public class WallpaperTabsPagerAdapter extends ComicFanFragmentPagerAdapter {

    private String[] tabs = {};

    public WallpaperTabsPagerAdapter(FragmentManager fm, String[] tabs) {
        super(fm);
        // The array is sized to the tab count as its initial capacity. It is set before any
        // getItem call puts fragments into it.
        setFragments(new SparseArray<Fragment>(tabs.length));
        this.tabs = tabs;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;

        // Titles in tabs are matched to these categories only by position. Any position past 3
        // returns a null fragment.
        switch (position) {
            case 0:
                fragment = WallpaperFragment.newInstance("Character");
                super.getFragments().put(position, fragment);
                break;
            case 1:
                fragment = WallpaperFragment.newInstance("Game");
                super.getFragments().put(position, fragment);
                break;
            case 2:
                fragment = WallpaperFragment.newInstance("Movie");
                super.getFragments().put(position, fragment);
                break;
            case 3:
                fragment = WallpaperFragment.newInstance("TV Show");
                super.getFragments().put(position, fragment);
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
        return tabs[position];
    }
}
