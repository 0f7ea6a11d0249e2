/*
 * PagerAdapter whose page objects are the views themselves. instantiateItem adds the stored view
 * to the container and returns it, and destroyItem removes it. isViewFromObject compares by
 * identity.
 */
package com.zendarel.utility;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Pages of a ViewPager, one per view, in the order given to setViews.
 */
public class MyViewPagerAdapter extends PagerAdapter {
	private ArrayList<View> mListViews = new ArrayList<View>();

	public MyViewPagerAdapter() {
	}

	/**
	 * Sets the pages.
	 */
	public void setViews(ArrayList<View> views) {
		// Null is stored as an empty list, so getCount never fails.
		mListViews = views != null ? views : new ArrayList<View>();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mListViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = mListViews.get(position);
		// A page view handed from an earlier adapter may still sit in the pager.
		if (view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		// Adding requires a view with no parent, which the removal above ensures.
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
