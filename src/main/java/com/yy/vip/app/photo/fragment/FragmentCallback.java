/*
 * Declares backToTop, a single no-argument callback for implementers.
 */
package com.yy.vip.app.photo.fragment;

public interface FragmentCallback {

	public void backToTop();
}
