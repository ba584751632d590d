/*
 * A ViewPager whose finger paging can be switched off at runtime, while children still get
 * touches.
 */
package com.yy.androidlib.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.yy.androidlib.util.logging.Logger;

/**
 * 可设置手指滑动控制的ViewPager
 */
public class SwipeControllableViewPager extends ViewPager {
	private boolean mSwipeEnabled = true;

	public SwipeControllableViewPager(Context context) {
		this(context, null);
	}

	public SwipeControllableViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 设置是否可以滑动切换关联的视图
	 */
	public void setSwipeEnabled(boolean enabled) {
		mSwipeEnabled = enabled;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		try {
			// When swiping is off, the short-circuit skips the parent entirely, so the pager never
			// intercepts and child views handle the gesture. Any exception from the parent is
			// logged and treated as "not intercepted".
			return mSwipeEnabled && super.onInterceptTouchEvent(event);
		}
		catch (Exception e) {
			Logger.error(this, "onInterceptTouchEvent error", e);
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false while disabled leaves the touch unconsumed, so the page never drags.
		return mSwipeEnabled && super.onTouchEvent(event);
	}
}
