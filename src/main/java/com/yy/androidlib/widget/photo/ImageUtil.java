package com.yy.androidlib.widget.photo;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.util.LruCache;

import com.yy.androidlib.util.apache.FileUtils;
import com.yy.androidlib.util.apache.MapWithIndex;
import com.yy.androidlib.widget.R;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Local images for the photo picker: the MediaStore images grouped by folder name, and small cached
 * thumbnails of them.
 */
public class ImageUtil {

  /**
   * Holds up to 4 MiB of thumbnails, counted in bitmap bytes; a 100x100 ARGB_8888 thumbnail is
   * 40000 bytes.
   */
  private static final LruCache<String, Bitmap> thumbs = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
    @Override protected int sizeOf(String key, Bitmap value) {
      return value.getByteCount();
    }
  };

  /**
   * Folder name to image paths, newest first; the first entry, named R.string.all_photos, holds every
   * image. Never null, and no list in it is empty.
   */
  public static MapWithIndex<String, ArrayList<String>> loadAllImages(Context context) {
    MapWithIndex<String, ArrayList<String>> result = new MapWithIndex<String, ArrayList<String>>();
    ArrayList<String> all = new ArrayList<String>();
    Map<String, ArrayList<String>> catalogs = new LinkedHashMap<String, ArrayList<String>>();
    Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
        new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media._ID + " DESC");
    if (cursor != null) {
      while (cursor.moveToNext()) {
        String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
        // Rows whose file is gone are skipped, so no list holds a missing file.
        if (path == null || !new File(path).exists()) {
          continue;
        }
        // Keyed by the folder's own name, so two folders with the same name share one list.
        String catalog = FileUtils.getFileName(FileUtils.getDirOfFilePath(path));
        if (!catalogs.containsKey(catalog)) {
          catalogs.put(catalog, new ArrayList<String>());
        }
        catalogs.get(catalog).add(path);
        all.add(path);
      }
      cursor.close();
    }
    if (!all.isEmpty()) {
      result.put(context.getString(R.string.all_photos), all);
      for (Map.Entry<String, ArrayList<String>> entry : catalogs.entrySet()) {
        // A folder named like the all-photos entry is left out rather than replacing it.
        if (!result.containsKey(entry.getKey())) {
          result.put(entry.getKey(), entry.getValue());
        }
      }
    }
    return result;
  }

  /** A thumbnail of about the grid cell size, or null if the file can't be decoded. Thread-safe. */
  public static Bitmap createThumbFromLocal(Context context, String path) {
    Bitmap bitmap = thumbs.get(path);
    if (bitmap != null) {
      return bitmap;
    }
    // Falls back to 100 px until a SelectPhotoAdapter has set IMAGE_WIDTH.
    int size = SelectPhotoAdapter.IMAGE_WIDTH > 0 ? SelectPhotoAdapter.IMAGE_WIDTH : 100;
    BitmapFactory.Options options = new BitmapFactory.Options();
    // The first pass reads only the size.
    options.inJustDecodeBounds = true;
    BitmapFactory.decodeFile(path, options);
    options.inSampleSize = 1;
    // Doubles the sample while both halved sides stay at least size. For 4000x3000 at size 350
    // this gives 8, a 500x375 thumbnail. If the bounds can't be read, they are not positive and
    // the sample stays 1.
    while (options.outWidth / (options.inSampleSize * 2) >= size && options.outHeight / (options.inSampleSize * 2) >= size) {
      options.inSampleSize *= 2;
    }
    options.inJustDecodeBounds = false;
    bitmap = BitmapFactory.decodeFile(path, options);
    if (bitmap != null) {
      thumbs.put(path, bitmap);
    }
    return bitmap;
  }
}
