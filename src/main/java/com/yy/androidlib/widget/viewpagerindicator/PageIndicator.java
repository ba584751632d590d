package com.yy.androidlib.widget.viewpagerindicator;

import android.support.v4.view.ViewPager;

/**
 * A PageIndicator is responsible to show an visual indicator on the total views
 * number and the current visible view.
 * 
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {

	void setViewPager(ViewPager view);

	/**
	 * Starts the indicator at the given page rather than the pager's current one.
	 */
	void setViewPager(ViewPager view, int initialPosition);

	void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

	/**
	 * Set the current page of both the ViewPager and indicator.
	 */
	void setCurrentItem(int item);

	/**
	 * Rebuilds the indicator after the page count changes.
	 */
	void notifyDataSetChanged();

}
