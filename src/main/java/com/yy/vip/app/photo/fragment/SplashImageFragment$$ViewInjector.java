/*
 * Binds the splash_image view from the given source into the fragment's imageView field, failing
 * if that id is missing, and reset nulls the field again so the view is released.
 */
package com.yy.vip.app.photo.fragment;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.yy.vip.app.photo.R;

public class SplashImageFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.yy.vip.app.photo.fragment.SplashImageFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.splash_image, "field 'imageView'");
    target.imageView = (ImageView) view;
  }

  public static void reset(com.yy.vip.app.photo.fragment.SplashImageFragment target) {
    target.imageView = null;
  }
}
