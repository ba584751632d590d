/*
 * Crops the image named by the intent's data Uri at a fixed aspect ratio and writes the crop to
 * the path of the MediaStore.EXTRA_OUTPUT Uri extra. It then returns the crop rectangle to the
 * caller with RESULT_OK.
 */
package com.yy.vip.app.photo.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.yy.androidlib.widget.cropper.CropImageView;
import com.yy.vip.app.photo.R;
import com.yy.vip.app.photo.common.ImageUtil;

public class CropImageActivity extends ActionBarActivity {
    private CropImageView cropImageView;
    private Bitmap source;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().hide();

        setContentView(R.layout.activity_crop_image);

        Bundle bundle = getIntent().getExtras();

        // The ratio is 1:1 when the extras omit aspectX or aspectY, and the fixed-ratio setting
        // keeps the crop box at that shape.
        int aspectX = bundle.getInt("aspectX", 1);
        int aspectY = bundle.getInt("aspectY", 1);

        Uri imageUri = getIntent().getData();

        cropImageView = (CropImageView)findViewById(R.id.crop_image_view);
        cropImageView.setAspectRatio(aspectX, aspectY);
        cropImageView.setFixedAspectRatio(true);
        // The image is loaded synchronously, so the bitmap exists before it is handed to the view.
        source = ImageLoader.getInstance().loadImageSync(imageUri.toString());
        cropImageView.setImageBitmap(source);

        Button finishBtn = (Button)findViewById(R.id.crop_save_btn);
        finishBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bitmap cropImage = cropImageView.getCroppedImage();

                RectF cropRect = cropImageView.getActualCropRect();

                // The cropped bitmap goes only to the file at the Uri's path. The result intent
                // carries only the crop rectangle, under "cropped-rect".
                Uri fileUri = (Uri) getIntent().getExtras().get(MediaStore.EXTRA_OUTPUT);
                ImageUtil.saveBitmapToFile(cropImage, fileUri.getPath());

                Intent data = new Intent();
                data.putExtra("cropped-rect", cropRect);
                setResult(RESULT_OK, data);

                finish();
            }
        });
    }
}
