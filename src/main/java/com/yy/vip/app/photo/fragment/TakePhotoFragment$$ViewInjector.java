/*
 * Binds the twelve views of the capture layout into TakePhotoFragment's fields and clears them
 * again. inject looks up each id in the source through the finder. If an id is missing, the finder
 * fails and its message uses the quoted field name. Each view found is cast to its field's type.
 * reset nulls the same twelve fields so the fragment no longer holds its view references after
 * onDestroy.
 */
package com.yy.vip.app.photo.fragment;

import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.yy.vip.app.photo.R;

public class TakePhotoFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.yy.vip.app.photo.fragment.TakePhotoFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.top_container, "field 'topContainer'");
    target.topContainer = (FrameLayout) view;
    view = finder.findRequiredView(source, R.id.preview_photo, "field 'previewPhoto'");
    target.previewPhoto = (SurfaceView) view;
    view = finder.findRequiredView(source, R.id.bottom_container, "field 'bottomContainer'");
    target.bottomContainer = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.custom_action_bar, "field 'customActionBar'");
    target.customActionBar = (FrameLayout) view;
    view = finder.findRequiredView(source, R.id.photo_btn_container, "field 'photoBtnContainer'");
    target.photoBtnContainer = (FrameLayout) view;
    // gridLines is declared as a plain View, so it is assigned without a cast.
    view = finder.findRequiredView(source, R.id.grid_lines, "field 'gridLines'");
    target.gridLines = view;
    view = finder.findRequiredView(source, R.id.cancel, "field 'cancelBtn'");
    target.cancelBtn = (ImageButton) view;
    view = finder.findRequiredView(source, R.id.lines, "field 'linesBtn'");
    target.linesBtn = (ImageButton) view;
    view = finder.findRequiredView(source, R.id.photo_flash, "field 'flashBtn'");
    target.flashBtn = (ImageButton) view;
    view = finder.findRequiredView(source, R.id.bf_camera, "field 'changeCamera'");
    target.changeCamera = (ImageButton) view;
    view = finder.findRequiredView(source, R.id.take_photo, "field 'takeBtn'");
    target.takeBtn = (ImageButton) view;
    view = finder.findRequiredView(source, R.id.select_photo, "field 'selectPhotoBtn'");
    target.selectPhotoBtn = (ImageButton) view;
  }

  /**
   * Must stay field for field in step with inject; any field left out here would keep its view
   * alive.
   */
  public static void reset(com.yy.vip.app.photo.fragment.TakePhotoFragment target) {
    target.topContainer = null;
    target.previewPhoto = null;
    target.bottomContainer = null;
    target.customActionBar = null;
    target.photoBtnContainer = null;
    target.gridLines = null;
    target.cancelBtn = null;
    target.linesBtn = null;
    target.flashBtn = null;
    target.changeCamera = null;
    target.takeBtn = null;
    target.selectPhotoBtn = null;
  }
}
