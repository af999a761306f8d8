package com.jalmelio.comicfan.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;

/**
 * Base of the tab pager adapters. It keeps the fragments the subclasses build, under the keys each
 * subclass chooses, so that a subclass can swap a tab's fragment later.
 */
public abstract class ComicFanFragmentPagerAdapter extends FragmentPagerAdapter {

    private SparseArray<Fragment> fragments;

    public ComicFanFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public SparseArray<Fragment> getFragments() {
        return fragments;
    }

    public void setFragments(SparseArray<Fragment> fragments) {
        this.fragments = fragments;
    }
}
