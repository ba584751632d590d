/*
 * Grid adapter for picking one local photo; rows are plain thumbnails with no selection state.
 * createView inflates the item layout. customView loads the thumbnail for the row's path, falls
 * back to default_portrait when none can be made, and sizes it to the shared IMAGE_WIDTH and
 * IMAGE_HEIGHT.
 */
package com.yy.androidlib.widget.photo;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.yy.androidlib.widget.R;

public class SelectSinglePhotoAdapter extends SelectPhotoAdapter {

  public SelectSinglePhotoAdapter(Context context) {
    super(context);
  }

  @Override public View createView() {
    return LayoutInflater.from(context).inflate(R.layout.layout_select_photo_item, null);
  }

  @Override public void customView(View rootView, int position) {
    ImageView imageView = (ImageView) rootView.findViewById(R.id.iv_photo);
    Bitmap bitmap = ImageUtil.createThumbFromLocal(context, getItem(position));
    if (bitmap == null) {
      imageView.setImageResource(R.drawable.default_portrait);
    }
    else {
      imageView.setImageBitmap(bitmap);
    }
    // The cast requires the image's parent in layout_select_photo_item to be a LinearLayout,
    // unlike the RelativeLayout in the multi-select row.
    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imageView.getLayoutParams();
    params.height = SelectPhotoAdapter.IMAGE_HEIGHT;
    params.width = SelectPhotoAdapter.IMAGE_WIDTH;
    imageView.setLayoutParams(params);
  }
}
