/*
 * Binds the views of EditPhotoLabelActivity: inject looks up eight view ids through the
 * ButterKnife finder and casts each to its field's declared widget type, and reset sets those same
 * eight fields back to null.
 */
package com.yy.vip.app.photo.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.yy.vip.app.photo.R;

public class EditPhotoLabelActivity$$ViewInjector {
  /**
   * Each findRequiredView call fails with an exception that names the quoted field if the id is
   * missing from source, so the layout must contain all eight ids. A view of another class fails
   * at the cast instead.
   */
  public static void inject(ButterKnife.Finder finder, final com.yy.vip.app.photo.activity.EditPhotoLabelActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.change_layout, "field 'changeLayout'");
    target.changeLayout = (com.yy.vip.app.photo.widget.KbRelativeLayout) view;
    view = finder.findRequiredView(source, R.id.label_container, "field 'layoutContainer'");
    target.layoutContainer = (android.widget.FrameLayout) view;
    view = finder.findRequiredView(source, R.id.crop_image, "field 'photoImage'");
    target.photoImage = (android.widget.ImageView) view;
    view = finder.findRequiredView(source, R.id.photo_location, "field 'photoLocation'");
    target.photoLocation = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.close_comment, "field 'closeBtn'");
    target.closeBtn = (android.widget.ImageButton) view;
    view = finder.findRequiredView(source, R.id.photo_label, "field 'commentText'");
    target.commentText = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.photo_label_input, "field 'inputCommentText'");
    target.inputCommentText = (android.widget.EditText) view;
    view = finder.findRequiredView(source, R.id.send_photo_btn, "field 'finishBtn'");
    target.finishBtn = (android.widget.ImageButton) view;
  }

  /**
   * Clears only the fields that inject filled, so the activity drops its references to the views;
   * source itself is not touched.
   */
  public static void reset(com.yy.vip.app.photo.activity.EditPhotoLabelActivity target) {
    target.changeLayout = null;
    target.layoutContainer = null;
    target.photoImage = null;
    target.photoLocation = null;
    target.closeBtn = null;
    target.commentText = null;
    target.inputCommentText = null;
    target.finishBtn = null;
  }
}
