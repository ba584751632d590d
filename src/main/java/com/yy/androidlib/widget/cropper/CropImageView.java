/*
 * Keeps two rectangles in view coordinates: image, the bitmap's drawn bounds, and window, the crop
 * area. resetWindow recomputes both after the bitmap, the aspect ratio or the view size changes.
 * Touch events move or resize window inside image, onDraw shades image outside it, and
 * getActualCropRect maps window back through the inverse image matrix to bitmap pixels for
 * getCroppedImage.
 */
package com.yy.androidlib.widget.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * An image with a crop window on it: drag inside the window to move it, drag a corner to size it
 * (keeping the aspect ratio when fixed). The window never leaves the image.
 */
public class CropImageView extends ImageView {

    private final Paint border = new Paint();
    private final Paint shade = new Paint();
    /**
     * Empty until resetWindow runs with a bitmap in a laid-out view; onDraw draws nothing while it
     * is empty.
     */
    private final RectF window = new RectF();
    private final RectF image = new RectF();
    /**
     * Touch radius of a corner, 24 dip in px; twice this is the smallest window side when
     * resizing.
     */
    private final float cornerRadius;
    private Bitmap bitmap;
    private int aspectX = 1;
    private int aspectY = 1;
    private boolean fixedAspectRatio;
    /** 0 none, 1 move, 2..5 the corner left-top, right-top, left-bottom, right-bottom */
    private int dragging;
    /**
     * Position of the previous event, so that each move is applied as a delta.
     */
    private float lastX, lastY;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        border.setStyle(Paint.Style.STROKE);
        border.setColor(Color.WHITE);
        border.setStrokeWidth(3);
        shade.setColor(0x99000000);
        cornerRadius = 24 * getResources().getDisplayMetrics().density;
    }

    public void setAspectRatio(int aspectX, int aspectY) {
        this.aspectX = aspectX;
        this.aspectY = aspectY;
        // Rebuilds the window, so any crop the user has dragged is dropped.
        resetWindow();
    }

    public void setFixedAspectRatio(boolean fixed) {
        fixedAspectRatio = fixed;
        resetWindow();
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        super.setImageBitmap(bitmap);
        resetWindow();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Only a change of size resets the window; layout passes with the same bounds keep the
        // user's crop.
        if (changed) {
            resetWindow();
        }
    }

    /** the largest window of the aspect ratio (or 80% of the image when free), centred on the image */
    private void resetWindow() {
        if (bitmap == null || getWidth() == 0) {
            return;
        }
        image.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // The image matrix maps bitmap pixels into the content area, and the padding offset turns
        // that into view coordinates.
        getImageMatrix().mapRect(image);
        image.offset(getPaddingLeft(), getPaddingTop());
        float w = image.width(), h = image.height();
        if (fixedAspectRatio) {
            // Keeps the largest window of the ratio inside the image: a 400x300 image at 1:1 gives
            // 400 > 300, so w = 300 and the window is 300x300; a free ratio gives 320x240.
            if (w * aspectY > h * aspectX) {
                w = h * aspectX / aspectY;
            } else {
                h = w * aspectY / aspectX;
            }
        } else {
            w *= 0.8f;
            h *= 0.8f;
        }
        window.set(image.centerX() - w / 2, image.centerY() - h / 2, image.centerX() + w / 2, image.centerY() + h / 2);
        invalidate();
    }

    /** the crop window in the bitmap's own pixels */
    public RectF getActualCropRect() {
        if (bitmap == null) {
            return new RectF();
        }
        // Gives a call made before the first layout a chance to build the window.
        if (window.isEmpty()) {
            resetWindow();
        }
        Matrix inverse = new Matrix();
        getImageMatrix().invert(inverse);
        RectF rect = new RectF(window);
        // Undoes the padding offset of resetWindow before the inverse matrix, mirroring the
        // forward mapping.
        rect.offset(-getPaddingLeft(), -getPaddingTop());
        inverse.mapRect(rect);
        rect.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        return rect;
    }

    public Bitmap getCroppedImage() {
        RectF rect = getActualCropRect();
        // The whole bitmap is returned when there is nothing to cut, including a crop under one
        // pixel wide or high.
        if (bitmap == null || rect.width() < 1 || rect.height() < 1) {
            return bitmap;
        }
        // Left, top, width and height are each truncated: a left of 10.7 with width 100.6 gives x
        // 10, width 100.
        return Bitmap.createBitmap(bitmap, (int) rect.left, (int) rect.top, (int) rect.width(), (int) rect.height());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (window.isEmpty()) {
            return;
        }
        // The top and bottom bands span the full image width and the side bands only the window
        // height, so no area is shaded twice.
        canvas.drawRect(image.left, image.top, image.right, window.top, shade);
        canvas.drawRect(image.left, window.bottom, image.right, image.bottom, shade);
        canvas.drawRect(image.left, window.top, window.left, window.bottom, shade);
        canvas.drawRect(window.right, window.top, image.right, window.bottom, shade);
        canvas.drawRect(window, border);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Corners are tested before the inside, so a press near a corner resizes rather
                // than moves.
                dragging = corner(x, y);
                if (dragging == 0 && window.contains(x, y)) {
                    dragging = 1;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging == 1) {
                    // The delta is clamped between image.left - window.left (never positive) and
                    // image.right - window.right (never negative): with the window 2 px from the
                    // image's left edge, a drag of -5 moves it only -2.
                    float dx = Math.max(image.left - window.left, Math.min(image.right - window.right, x - lastX));
                    float dy = Math.max(image.top - window.top, Math.min(image.bottom - window.bottom, y - lastY));
                    window.offset(dx, dy);
                } else if (dragging > 1) {
                    resize(x, y);
                }
                invalidate();
                break;
            default:
                // Up, cancel and any other action end the drag, so the return value below then
                // falls through to the ImageView.
                dragging = 0;
        }
        // Updated on every event, down included, so the first move's delta is measured from the
        // press point.
        lastX = x;
        lastY = y;
        return dragging != 0 || super.onTouchEvent(event);
    }

    private int corner(float x, float y) {
        // The index order matches the dragging codes: corner i returns i + 2.
        float[] xs = {window.left, window.right, window.left, window.right};
        float[] ys = {window.top, window.top, window.bottom, window.bottom};
        for (int i = 0; i < 4; i++) {
            if (Math.hypot(x - xs[i], y - ys[i]) <= cornerRadius) {
                return i + 2;
            }
        }
        return 0;
    }

    /** moves the dragged corner to (x, y) within the image; the opposite corner stays */
    private void resize(float x, float y) {
        // Corners 2 and 4 are on the left, corners 2 and 3 on the top.
        boolean left = dragging == 2 || dragging == 4, top = dragging == 2 || dragging == 3;
        float fixedX = left ? window.right : window.left, fixedY = top ? window.bottom : window.top;
        float min = 2 * cornerRadius;
        // The side is the distance from the fixed edge to the finger, capped at the room left to
        // the image edge and raised to min: a fixed right edge at 300, image left at 50 and finger
        // at 20 give min(280, 250) = 250.
        float w = Math.max(min, Math.min(left ? fixedX - x : x - fixedX, left ? fixedX - image.left : image.right - fixedX));
        float h = Math.max(min, Math.min(top ? fixedY - y : y - fixedY, top ? fixedY - image.top : image.bottom - fixedY));
        // Only the longer side is cut to the ratio, so the window shrinks and stays inside the
        // image.
        if (fixedAspectRatio) {
            if (w * aspectY > h * aspectX) {
                w = h * aspectX / aspectY;
            } else {
                h = w * aspectY / aspectX;
            }
        }
        window.set(left ? fixedX - w : fixedX, top ? fixedY - h : fixedY, left ? fixedX : fixedX + w, top ? fixedY : fixedY + h);
    }
}
