/*
 * RelativeLayout that passes each size change from layout on to one optional listener, e.g. when
 * the window shrinks for a soft keyboard.
 */
package com.yy.vip.app.photo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout that reports its size changes, e.g. when the soft keyboard resizes the window.
 */
public class KbRelativeLayout extends RelativeLayout {

	public interface OnSizeChangedListener {
		void onSizeChanged(int w, int h, int oldw, int oldh);
	}

	/**
	 * Only one listener is kept; setting another replaces it, and null turns reporting off.
	 */
	private OnSizeChangedListener onSizeChangedListener;

	public KbRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnSizeChangedListener(OnSizeChangedListener listener) {
		onSizeChangedListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (onSizeChangedListener != null) {
			onSizeChangedListener.onSizeChanged(w, h, oldw, oldh);
		}
	}
}
