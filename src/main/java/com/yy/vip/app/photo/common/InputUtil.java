/*
 * Shows or hides the soft keyboard for a given view. Showing makes the view focusable, gives it
 * focus, then forces the keyboard open and also toggles it. Hiding clears the view's focus and
 * hides the keyboard through the view's window token.
 */
package com.yy.vip.app.photo.common;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class InputUtil {
	public static void SoftInputShowWithEText(Activity activity, View view) {
		
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		view.requestFocus();
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
	}

	public static void SoftInputHideWithEText(Activity activity, View view) {

		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		view.clearFocus();
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

	}

}
