package com.yy.vip.app.photo.common;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Bitmap helpers of the camera and crop screens: save as JPEG, crop, scale and flip.
 */
public class ImageUtil {

	/**
	 * Saves at full JPEG quality, 100.
	 */
	public static boolean saveBitmapToFile(Bitmap bitmap, String path) {
		return saveBitmapToFile(bitmap, path, 100);
	}

	public static boolean saveBitmapToFile(Bitmap bitmap, String path, int quality) {
		OutputStream out = null;
		try {
			// Any error, including a failed open, gives false. The stream is still closed below,
			// and a close error is ignored.
			out = new FileOutputStream(FileUtil.createFile(path));
			return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		} catch (Exception e) {
			return false;
		} finally {
			try {
				if (out != null)
					out.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Cuts a w x h part at (x, y). A rect reaching outside the bitmap is moved back inside it and cut
	 * down to the bitmap's size.
	 */
	public static Bitmap imageCrop(Bitmap bitmap, int x, int y, int w, int h) {
		w = Math.min(w, bitmap.getWidth());
		h = Math.min(h, bitmap.getHeight());
		// Example: for a 100x80 bitmap, the request (90, -5, 50, 100) becomes h 80, x 50, y 0.
		x = Math.max(0, Math.min(x, bitmap.getWidth() - w));
		y = Math.max(0, Math.min(y, bitmap.getHeight() - h));
		return Bitmap.createBitmap(bitmap, x, y, w, h);
	}

	public static Bitmap imageScale(Bitmap bitmap, int width, int height) {
		// Filtering smooths the scaled result.
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	public static Bitmap imageTransform(Bitmap bitmap, boolean flipHorizontal, boolean flipVertical) {
		Matrix matrix = new Matrix();
		// A -1 scale mirrors that axis. createBitmap moves the result back into place, so the
		// source size is kept.
		matrix.postScale(flipHorizontal ? -1 : 1, flipVertical ? -1 : 1);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
}
