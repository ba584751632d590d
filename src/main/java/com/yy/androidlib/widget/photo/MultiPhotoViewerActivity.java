/*
 * Full-screen viewer for a list of image strings passed in the starting intent. onCreate reads the
 * list and the start index from the intent and hands them to a MultiPhotoView. It then wires the
 * view's callbacks: an emptied photo list or a tap on a photo closes the activity, and a failed
 * load shows a long toast.
 */
package com.yy.androidlib.widget.photo;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;
import android.widget.Toast;

import com.yy.androidlib.widget.R;

import java.util.List;

public class MultiPhotoViewerActivity extends FragmentActivity {

  public static final String EXTRA_IMAGES = "images";
  public static final String EXTRA_ITEM = "item";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Window features must be requested before content is set, so this has to come ahead of
    // super.onCreate and setContentView.
    getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.multi_photo_viewer);
    MultiPhotoView multiPhotoView = (MultiPhotoView) findViewById(R.id.multi_photo_viewer);
    List<String> images = getIntent().getStringArrayListExtra(EXTRA_IMAGES);
    if (images == null || images.size() == 0) {
      finish();
    }
    multiPhotoView.setImages(images);
    // Without an item extra the viewer opens at index 0, the first image.
    multiPhotoView.setCurrentItem(getIntent().getIntExtra(EXTRA_ITEM, 0));
    multiPhotoView.setOnPhotoListEmptyListener(new MultiPhotoView.OnPhotoListEmptyListener() {
      @Override public void onPhotoListEmpty() {
        finish();
      }
    });
    multiPhotoView.setOnPhotoLoadingFailedListener(new MultiPhotoView.OnPhotoLoadingFailedListener() {
      @Override public void onPhotoLoadingFailed() {
        Toast.makeText(MultiPhotoViewerActivity.this, "photo load fail", Toast.LENGTH_LONG).show();
      }
    });
    multiPhotoView.setOnPhotoClickListener(new MultiPhotoView.OnPhotoClickListener() {
      @Override public void onClick() {
        finish();
      }
    });
  }
}
