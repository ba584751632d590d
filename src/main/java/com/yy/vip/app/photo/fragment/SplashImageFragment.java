/*
 * Shows one raw image resource in an ImageView. The resource id travels in the fragment arguments.
 * onCreateView reads the id back, reads the raw stream into a byte array, decodes it to a bitmap
 * and sets it on the view. onDestroy clears the view binding and then recycles that bitmap.
 */
package com.yy.vip.app.photo.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.yy.vip.app.photo.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class SplashImageFragment extends Fragment {

    @InjectView(R.id.splash_image)
    ImageView imageView;

    /**
     * Zero means no image; onCreateView overwrites it with the value from the arguments.
     */
    private int imageResource = 0;

    private Bitmap bitMap;

    /**
     * The no-argument form stores 0, so the layout is inflated but the view gets no image.
     */
    public SplashImageFragment() {
        this(0);
    }

    // The resource goes in the arguments, which the system keeps when it makes the fragment anew.
    public SplashImageFragment(int imageResource) {
        super();
        Bundle arguments = new Bundle();
        arguments.putInt("imageResource", imageResource);
        setArguments(arguments);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View content = inflater.inflate(R.layout.item_splash_image, container, false);
        ButterKnife.inject(this, content);
        imageResource = getArguments().getInt("imageResource");
        // Only positive ids are loaded; any exception while reading or decoding leaves the view
        // empty and still returns the layout.
        if (imageResource > 0) {
            try {
                // The stream is read fully into memory so BitmapFactory decodes from a byte array.
                InputStream in = getActivity().getResources().openRawResource(imageResource);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int len;
                while((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                in.close();
                byte[] imageData = out.toByteArray();
                bitMap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
                imageView.setImageBitmap(bitMap);
            } catch (Exception e) {
            }
        }
        return content;
    }

    @Override
    public void onDestroy() {
        ButterKnife.reset(this);
        // Recycles only a bitmap that was decoded and not yet recycled, which frees its pixels
        // once the fragment is gone.
        if (bitMap != null && !bitMap.isRecycled()) {
            bitMap.recycle();
        }
        super.onDestroy();
    }
}
