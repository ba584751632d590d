/*
 * Wraps a bitmap in a BitmapDrawable before handing it to the zoom view, and reports each
 * confirmed single tap, with its view coordinates, to an optional listener before the zoom view's
 * own tap handling.
 */
package com.yy.androidlib.widget.photo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

/**
 * Pinch-zoom and pan image view that reports a single tap; a bitmap is held as a BitmapDrawable.
 */
public class ZoomImageView extends ImageViewTouch {

    public interface OnViewTapListener {
        void onViewTap(View view, float x, float y);
    }

    private OnViewTapListener onViewTapListener;

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        onViewTapListener = listener;
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        // The drawable is built with the view's resources so its density follows the screen; null
        // clears the image.
        setImageDrawable(bitmap == null ? null : new BitmapDrawable(getResources(), bitmap));
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        if (onViewTapListener != null) {
            onViewTapListener.onViewTap(this, e.getX(), e.getY());
        }
        // The listener runs first; the result is still the zoom view's own.
        return super.onSingleTapConfirmed(e);
    }
}
