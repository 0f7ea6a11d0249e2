/*
 * FragmentPagerAdapter backed by a replaceable list: getItem and getCount read the list directly,
 * and setFragment swaps it, treating null as empty, then notifies the pager.
 */
package com.zendarel.utility;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Pages of a ViewPager, one fragment each, in the order given to setFragment.
 */
public class MyFragmentPageAdapter extends FragmentPagerAdapter {

	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();

	public MyFragmentPageAdapter(FragmentManager fm) {
		super(fm);
	}

	public void setFragment(ArrayList<Fragment> fragments) {
		this.fragments = (fragments != null) ? fragments : new ArrayList<Fragment>();
		notifyDataSetChanged();
	}

	@Override
	public Fragment getItem(int position) {
		// A position outside the list throws IndexOutOfBoundsException.
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
