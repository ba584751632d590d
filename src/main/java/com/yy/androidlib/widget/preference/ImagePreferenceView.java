/*
 * A preference row with a title on the left, centred vertically, and an image pinned to the right
 * edge. The superclass constructor builds the title through the overridden createTitleView; only
 * after it returns does this constructor build the image from the styled attributes and add it as
 * the second child.
 */
package com.yy.androidlib.widget.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yy.androidlib.widget.R;

/**
 * Preference View with Image to indicate select type, suitable for multiple selection type of
 * preference.
 * 
 *
 */
public class ImagePreferenceView extends PreferenceView<String> {
	/**
	 * Fallback size in pixels, used by getLayoutDimension when the width or height attribute is
	 * absent.
	 */
	private static final int DEFAULT_IMAGE_HEIGHT = 30;
	private static final int DEFAULT_IMAGE_WIDTH = 30;
	private final ImageView valueView;

	public ImagePreferenceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		valueView = createValueView(context, attrs);
		addView(valueView);
	}

	/**
	 * Runs from the superclass constructor, before this class's fields are assigned, so it must
	 * not touch valueView.
	 */
	protected TextView createTitleView(Context context, AttributeSet attrs) {
		TextView titleView = super.createTitleView(context, attrs);
		final LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		// Centres the title vertically.
		lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		titleView.setLayoutParams(lp);
		return titleView;
	}

	protected ImageView createValueView(Context context, AttributeSet attrs) {
		final ImageView valueView = new ImageView(context);

		final TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.ImagePreferenceView);

		final int width = typedArray.getLayoutDimension(
				R.styleable.ImagePreferenceView_preferenceImageWidth,
				DEFAULT_IMAGE_WIDTH);

		final int height = typedArray.getLayoutDimension(
				R.styleable.ImagePreferenceView_preferenceImageHeight,
				DEFAULT_IMAGE_HEIGHT);
		
		int resId = typedArray.getResourceId(R.styleable.ImagePreferenceView_preferenceSrc, 0);
		
		typedArray.recycle();

		// An id of 0 means no preferenceSrc was given, so the image stays empty.
		if(resId != 0){
		    valueView.setImageResource(resId);
		}
		
		final LayoutParams lp = new LayoutParams(width, height);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		valueView.setLayoutParams(lp);
		return valueView;
	}

	public void setImageResource(int id) {
		valueView.setImageResource(id);
	}
	
	/**
	 * The new layout params carry no rules, so the right-edge alignment set in createValueView
	 * does not carry over.
	 */
	public void setImageHeight(int width, int height){
	    valueView.setLayoutParams(new LayoutParams(width, height));
	}

	public ImageView getValueView() {
		return valueView;
	}

    public void setOnImageClickListener(final OnClickListener onImageClickListener) {
        valueView.setOnClickListener(onImageClickListener);
    }

}
