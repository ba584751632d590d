/*
 * Shows a single image. It reads one URL or local path from the KEY_IMAGES string extra, passes it
 * to the layout's PhotoView, and shows a short failure toast if the load fails.
 */
package com.yy.androidlib.widget.photo;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.yy.androidlib.widget.R;

public class PhotoViewerActivity extends FragmentActivity {

    public static final String KEY_IMAGES = "com.duowan.mobile.KEY_IMAGES";
    public static final DisplayImageOptions DISPLAY_IMAGE_OPTIONS = new DisplayImageOptions.Builder()
            .cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY).cacheOnDisk(false)
            .build();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra gives null, which fixScheme passes through unchanged to the image
        // loader.
        String imageUrl = getIntent().getStringExtra(KEY_IMAGES);
        setContentView(R.layout.activity_photo_viewer);
        PhotoView photoView = (PhotoView) findViewById(R.id.pv_photo);
        // Registered before showImage starts the load; PhotoView reads the field when its load
        // callback fires.
        photoView.setOnLoadingFailedListener(new PhotoView.OnLoadingFailedListener() {
            @Override
            public void onLoadingFailed() {
                Toast.makeText(PhotoViewerActivity.this, "加载图片失败", Toast.LENGTH_SHORT).show();
            }
        });
        // The PhotoView's save button stays hidden here because setCanSave is never called.
        photoView.showImage(imageUrl);

    }

}
