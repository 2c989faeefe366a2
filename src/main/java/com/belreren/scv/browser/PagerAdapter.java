/*
 * Hands a ViewPager the fragments from a list given by the caller, one per tab position; the list
 * is kept by reference, not copied, so its order and size decide the pages.
 */
package com.belreren.scv.browser;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages of the file browser tabs: one fragment per tab.
 */
public class PagerAdapter extends FragmentPagerAdapter {

	private final List<Fragment> mFragments;

	public PagerAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		mFragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return mFragments.get(position);
	}

	@Override
	public int getCount() {
		return mFragments.size();
	}
}
