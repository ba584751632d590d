/*
 * Binds CropPhotoFragment's layout views to its package-visible fields and clears them again.
 * ButterKnife.inject and ButterKnife.reset in the fragment route to the two methods here.
 */
package com.yy.vip.app.photo.fragment;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.yy.vip.app.photo.R;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

public class CropPhotoFragment$$ViewInjector {
  /**
   * Each id must exist in source, or findRequiredView fails and names the field in its message.
   * Each view is cast to its field's type, so a layout view of another type causes a
   * ClassCastException.
   */
  public static void inject(ButterKnife.Finder finder, final CropPhotoFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.top_container, "field 'topContainer'");
    target.topContainer = (FrameLayout) view;
    view = finder.findRequiredView(source, R.id.preview_image, "field 'previewImage'");
    target.previewImage = (ImageViewTouch) view;
    view = finder.findRequiredView(source, R.id.custom_action_bar, "field 'customActionBar'");
    target.customActionBar = (FrameLayout) view;
    view = finder.findRequiredView(source, R.id.cancel, "field 'cancelBtn'");
    target.cancelBtn = (ImageButton) view;
    view = finder.findRequiredView(source, R.id.bottom_container, "field 'bottomContainer'");
    target.bottomContainer = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.photo_location, "field 'locationText'");
    target.locationText = (TextView) view;
    view = finder.findRequiredView(source, R.id.location_btn, "field 'locationBtn'");
    target.locationBtn = (ImageButton) view;
    view = finder.findRequiredView(source, R.id.crop_photo, "field 'cropBtn'");
    target.cropBtn = (ImageButton) view;
    view = finder.findRequiredView(source, R.id.photo_btn_container, "field 'photoBtnContainer'");
    target.photoBtnContainer = (FrameLayout) view;
    view = finder.findRequiredView(source, R.id.image_function_bar, "field 'imageFunctionBar'");
    target.imageFunctionBar = (FrameLayout) view;
    view = finder.findRequiredView(source, R.id.photo_touch_tips, "field 'photoTouchTips'");
    target.photoTouchTips = (TextView) view;
  }

  /**
   * Nulls each field that inject set, so the fragment keeps no view references after onDestroy
   * calls ButterKnife.reset.
   */
  public static void reset(CropPhotoFragment target) {
    target.topContainer = null;
    target.previewImage = null;
    target.customActionBar = null;
    target.cancelBtn = null;
    target.bottomContainer = null;
    target.locationText = null;
    target.locationBtn = null;
    target.cropBtn = null;
    target.photoBtnContainer = null;
    target.imageFunctionBar = null;
    target.photoTouchTips = null;
  }
}
