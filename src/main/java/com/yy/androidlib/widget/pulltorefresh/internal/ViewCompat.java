/*
 * Sets a view's background through View.setBackground, available from API level 16.
 */
package com.yy.androidlib.widget.pulltorefresh.internal;

import android.graphics.drawable.Drawable;
import android.view.View;

public class ViewCompat {

	public static void setBackground(View view, Drawable background) {
		view.setBackground(background);
	}
}
