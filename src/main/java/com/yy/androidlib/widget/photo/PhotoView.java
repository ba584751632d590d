/*
 * A frame layout that shows one image in a zoomable view, with a progress spinner and an optional
 * save button; the image is loaded asynchronously through the shared ImageLoader singleton.
 * showImage is the entry point. It wires the tap callback, starts the load, and on completion
 * hides the spinner and reveals the save button when canSave is set. The save button writes the
 * displayed bitmap into the media store through saveBitmap and getFilePath. The listener setters
 * only store fields that the callbacks read when they fire, so they may be called before or after
 * showImage.
 */
package com.yy.androidlib.widget.photo;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.yy.androidlib.util.apache.StringUtils;
import com.yy.androidlib.util.logging.Logger;
import com.yy.androidlib.widget.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PhotoView extends FrameLayout {
    public static final String KEY_IMAGES = "com.duowan.mobile.KEY_IMAGES";

    /**
     * Options for every load: memory cache on, disk cache off, 16-bit RGB_565 bitmaps (half the
     * memory of ARGB_8888) scaled exactly to the target view.
     */
    public static final DisplayImageOptions DISPLAY_IMAGE_OPTIONS = new DisplayImageOptions.Builder()
            .cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY).cacheOnDisk(false)
            .build();
    private ZoomImageView zoomImageView;
    private ImageView ivSave;
    private ProgressBar pbLoading;
    private OnLoadingFailedListener onLoadingFailedListener;
    private OnPhotoSavedListener onPhotoSavedListener;
    private OnPhotoClickListener onPhotoClickListener;
    private boolean canSave;

    public PhotoView(Context context) {
        super(context);
        initView();
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Every constructor calls this, so the three child fields are assigned before showImage or any
     * callback can use them.
     */
    private void initView() {
        View root = LayoutInflater.from(getContext()).inflate(R.layout.view_photo, this, true);
        zoomImageView = (ZoomImageView) root.findViewById(R.id.ziv_photo);
        ivSave = (ImageView) root.findViewById(R.id.iv_photo_save);
        pbLoading = (ProgressBar) root.findViewById(R.id.pb_photo_loading);
    }

    public void showImage(final String imageUrl) {
        // onPhotoClickListener is read at tap time, so a listener set after showImage still
        // receives taps.
        zoomImageView.setOnViewTapListener(new ZoomImageView.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                if (onPhotoClickListener != null) {
                    onPhotoClickListener.onPhotoClick();
                }
            }
        });
        ImageLoader imageLoader = ImageLoader.getInstance();
        // The singleton is given a default configuration only if nothing has initialised it yet,
        // so a configuration set up elsewhere in the app is kept.
        if (!imageLoader.isInited()) {
            imageLoader.init(ImageLoaderConfiguration.createDefault(getContext()));
        }
        // fixScheme turns a bare local path into a file URI, so local files and remote URLs go
        // through the same call.
        imageLoader.displayImage(fixScheme(imageUrl), zoomImageView, DISPLAY_IMAGE_OPTIONS,
                new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        if (onLoadingFailedListener != null) {
                            onLoadingFailedListener.onLoadingFailed();
                        }
                        // Both failure and completion remove the spinner; the save button stays
                        // hidden after a failure.
                        hideLoading();
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        hideLoading();
                        // canSave is read when the load finishes, not when showImage is called, so
                        // setCanSave only has effect if called before completion.
                        if (canSave) {
                            ivSave.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                    }
                });
        ivSave.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String path = null;
                // If nothing is displayed yet, path stays null and the listener is told the save
                // failed.
                if (zoomImageView.getDrawable() != null) {
                    BitmapDrawable drawable = (BitmapDrawable) zoomImageView.getDrawable();
                    try {
                        // The image URL doubles as the media store title; any exception from
                        // inserting or renaming is logged and reported as a failure through the
                        // null path.
                        path = saveBitmap(drawable.getBitmap(), imageUrl);
                    } catch (Exception e) {
                        Logger.error(this, "save Bitmap failed: %s", e);
                    }
                }
                if (onPhotoSavedListener != null) {
                    if (path == null) {
                        onPhotoSavedListener.onSaveFail();
                    } else {
                        onPhotoSavedListener.onSaveSuccess(path);
                    }
                }
            }
        });
    }

    /**
     * save image to Pictures Folder
     */
    private String saveBitmap(Bitmap bitmap, String title) {
        // Inserts into the media store first, then renames the file it created to a time-stamped
        // name, e.g. yy_20240101_093000123.jpg, and points the media store row at it.
        String url = MediaStore.Images.Media.insertImage(getContext().getContentResolver(), bitmap, title, "yy_plugin");
        // insertImage returns the content URI of the new row, and getFilePath maps that URI to the
        // file the media store wrote.
        File f = new File(getFilePath(url));
        // Quoted parts of the pattern are literal; the milliseconds keep two saves within the same
        // second from producing the same name.
        SimpleDateFormat sdf = new SimpleDateFormat("'yy'_yyyyMMdd_HHmmssSSS.'jpg'");
        // The renamed file stays in the directory the media store chose for the insert.
        String newPath = f.getParent() + File.separator + sdf.format(new Date());
        File newFile = new File(newPath);
        boolean isSuccess = f.renameTo(newFile);
        // Only after a successful rename is the row's DATA column pointed at the new path and a
        // scan requested; otherwise nothing is updated and null is returned, which the click
        // handler reports as a failed save.
        if (isSuccess) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, newPath);
            getContext().getContentResolver().update(Uri.parse(url), values, null, null);
            // Asks the media scanner to index the file under its new name.
            Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            scanIntent.setData(Uri.fromFile(newFile));
            Logger.debug("Orange", "new file url = " + Uri.fromFile(newFile).toString());
            getContext().sendBroadcast(scanIntent);
        }
        return isSuccess ? newPath : null;
    }

    /**
     * get file path
     */
    private String getFilePath(String url) {
        // Reads the DATA column, the on-disk path, of the row behind the content URI; a path is
        // returned only when exactly one row matches, otherwise null.
        Cursor c = getContext().getContentResolver().query(Uri.parse(url), null, null, null, null);
        String filePath = null;
        if (c.getCount() == 1 && c.moveToFirst()) {
            filePath = c.getString(c.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
        }
        c.close();
        return filePath;
    }

    private static String fixScheme(String url) {
        if (StringUtils.isNotEmpty(url) && ImageDownloader.Scheme.ofUri(url) == ImageDownloader.Scheme.UNKNOWN) {
            url = ImageDownloader.Scheme.FILE.wrap(url);
        }
        return url;
    }

    public void setCanSave(boolean canSave) {
        this.canSave = canSave;
    }

    private void hideLoading() {
        pbLoading.setVisibility(View.GONE);
    }

    public void setOnLoadingFailedListener(OnLoadingFailedListener onLoadingFailedListener) {
        this.onLoadingFailedListener = onLoadingFailedListener;
    }

    public void setOnPhotoSavedListener(OnPhotoSavedListener onPhotoSavedListener) {
        this.onPhotoSavedListener = onPhotoSavedListener;
    }

    public void setOnPhotoClickListener(OnPhotoClickListener onPhotoClickListener) {
        this.onPhotoClickListener = onPhotoClickListener;
    }

    public static interface OnLoadingFailedListener {
        public void onLoadingFailed();
    }

    public static interface OnPhotoClickListener {
        public void onPhotoClick();
    }

    /**
     * onSaveSuccess receives the renamed file's path. onSaveFail covers three cases: nothing
     * displayed, an exception while saving, or a failed rename.
     */
    public static interface OnPhotoSavedListener {
        public void onSaveSuccess(String path);

        public void onSaveFail();
    }
}
