package com.yy.androidlib.widget.photo;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.yy.androidlib.util.sdk.DimensionUtil;

import java.util.List;

/**
 * Grid adapter over local image paths; a row is made by createView and filled by customView.
 */
public abstract class SelectPhotoAdapter extends BaseAdapter {

  /** thumbnail size in px: a third of the screen width, less the spacing */
  public static int IMAGE_WIDTH;
  /**
   * Same as IMAGE_WIDTH: thumbnails are square.
   */
  public static int IMAGE_HEIGHT;

  protected Context context;
  protected int loadingImageResId;
  private List<String> paths;

  public SelectPhotoAdapter(Context context) {
    this.context = context;
    // Static, so each new adapter resets the size for everyone. A 1080 px screen gives 350.
    IMAGE_WIDTH = DimensionUtil.getScreenWidth(context) / 3 - 10;
    IMAGE_HEIGHT = IMAGE_WIDTH;
  }

  public void setData(List<String> paths) {
    this.paths = paths;
    notifyDataSetChanged();
  }

  public void setLoadingImageResId(int resId) {
    loadingImageResId = resId;
  }

  @Override public int getCount() {
    return paths == null ? 0 : paths.size();
  }

  @Override public String getItem(int position) {
    // Valid only after setData with a non-null list.
    return paths.get(position);
  }

  @Override public long getItemId(int position) {
    return position;
  }

  @Override public View getView(int position, View convertView, ViewGroup parent) {
    View view = convertView == null ? createView() : convertView;
    customView(view, position);
    return view;
  }

  public abstract View createView();

  public abstract void customView(View rootView, int position);
}
