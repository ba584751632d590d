/*
 * Grid adapter for picking several local photos. Each row shows a thumbnail, a checkbox and a
 * highlight background. Check clicks add or remove the row's path in the owning SelectPhotoView,
 * which keeps the selection list. The adapter itself only enforces the cap, selectRestriction (9
 * unless changed by setSelectRestriction), and rejects a check once that many photos are already
 * chosen.
 */
package com.yy.androidlib.widget.photo;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.yy.androidlib.widget.R;

/**
 * adapter managing local multi photo
 */
public class SelectMultiPhotoAdapter extends SelectPhotoAdapter {

  private SelectPhotoView selectPhotoView;
  private OnPhotoCheckedListener photoCheckedListener;
  /**
   * Maximum number of selected photos; SelectPhotoView replaces the default 9 with its
   * SelectMaxNumber attribute.
   */
  private int selectRestriction;

  public SelectMultiPhotoAdapter(Context context, SelectPhotoView selectPhotoView) {
    super(context);
    this.selectPhotoView = selectPhotoView;
    this.selectRestriction = 9;
  }

  public void setOnPhotoCheckedListener(OnPhotoCheckedListener l) {
    this.photoCheckedListener = l;
  }

  public void setSelectRestriction(int selectRestriction) {
    this.selectRestriction = selectRestriction;
  }

  public int getSelectRestriction() {
    return this.selectRestriction;
  }

  @Override public View createView() {
    return LayoutInflater.from(context).inflate(R.layout.layout_select_multi_photo_item, null);
  }

  @Override public void customView(View rootView, final int position) {
    final ImageView imageView = (ImageView) rootView.findViewById(R.id.iv_photo);
    final CheckBox checkBox = (CheckBox) rootView.findViewById(R.id.cb_photo);
    final View background = rootView.findViewById(R.id.bg_photo);
    // A null thumbnail falls back to the default_portrait drawable.
    Bitmap bitmap = ImageUtil.createThumbFromLocal(context, getItem(position));
    if (bitmap == null) {
      imageView.setImageResource(R.drawable.default_portrait);
    }
    else {
      imageView.setImageBitmap(bitmap);
    }
    // The cast requires the image's parent in layout_select_multi_photo_item to be a
    // RelativeLayout; every thumbnail is forced to the shared fixed size.
    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
    params.height = SelectPhotoAdapter.IMAGE_HEIGHT;
    params.width = SelectPhotoAdapter.IMAGE_WIDTH;
    imageView.setLayoutParams(params);
    // Check state and highlight come from the owning view's list, not from the recycled row, so a
    // reused row shows the right state.
    if (selectPhotoView.isSelected(getItem(position))) {
      checkBox.setChecked(true);
      background.setVisibility(View.VISIBLE);
    }
    else {
      checkBox.setChecked(false);
      background.setVisibility(View.GONE);
    }
    // A click listener is used rather than a checked-change listener, so the setChecked calls made
    // while binding do not change the selection.
    checkBox.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // By the time onClick runs the CheckBox has already toggled, so isChecked is the new state
        // the user asked for.
        boolean isChecked = checkBox.isChecked();
        if (isChecked) {
          // check whether exceed select restriction
          if (selectPhotoView.getSelectedCount() >= selectRestriction) {
            selectPhotoView.exceedSelectRestriction();
            checkBox.setChecked(false);
            selectPhotoView.removeSelectPhoto(getItem(position));
            return;
          }
          background.setVisibility(View.VISIBLE);
          selectPhotoView.addSelectPhoto(getItem(position));
        }
        else {
          background.setVisibility(View.GONE);
          selectPhotoView.removeSelectPhoto(getItem(position));
        }
      }
    });
  }

  public interface OnPhotoCheckedListener {
    public void onCheckedChange(boolean isChecked, String localUrl);
  }

}
