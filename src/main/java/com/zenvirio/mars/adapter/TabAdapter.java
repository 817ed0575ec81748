/*
 * Fragment pager adapter over a fixed list of page fragments, where a position is simply a list
 * index.
 */
package com.zenvirio.mars.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * The pages of a pager, one fragment each, as children of the fragment that holds the pager.
 */
public class TabAdapter extends FragmentPagerAdapter {

	private final List<Fragment> fragments;

	public TabAdapter(FragmentManager fm, List<Fragment> fragments, Fragment parent) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		// The base class calls getItem only when its manager has no fragment for that position
		// yet, so each position keeps one instance.
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
